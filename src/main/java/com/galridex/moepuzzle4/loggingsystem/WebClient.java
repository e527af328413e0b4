/*
 * Builds authenticated POST requests to the logging server and starts an AsynchronousSender for
 * each.
 */
package com.galridex.moepuzzle4.loggingsystem;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

import net.iharder.Base64;

public class WebClient {
	public static final String AUTH_STRING = "USERNAME:PASSWORD";
	public static final String BASE_URL = "https://logging.example/post/";
	// The system property moepuzzle4.logging.url points the posts at another logging server.
	public static final String URL_SETTING = "moepuzzle4.logging.url";
	
	public static final boolean AUTH = true;
	
	public static void sendPost(String url, HttpEntity entity, ResponseListener callback) {
		// The target is the system property's value, or BASE_URL when unset, with the path
		// appended; neither part adds a slash, so the base must end with one.
		HttpPost post = new HttpPost(System.getProperty(URL_SETTING, BASE_URL) + url);
		post.setEntity(entity);
		post.setHeader("User-Agent", "Android");
		post.setHeader("Accept", "*/*");
		if (AUTH) {
			// The Basic header carries AUTH_STRING Base64-encoded in the platform default charset.
			post.setHeader("Authorization", "Basic " + Base64.encodeBytes(AUTH_STRING.getBytes()));
		}
		sendRequest(post, callback);
	}
	
	public static void sendRequest(HttpUriRequest request, ResponseListener callback) {
		// new Handler() binds to the calling thread's Looper, so callers must be on a Looper
		// thread, and the listener later runs there.
		new AsynchronousSender(request, new Handler(), new CallbackWrapper(callback)).start();
	}
}
