/*
 * Sends one HTTP request off the calling thread and hands the outcome back through a Handler. run
 * executes the request with a client shared by every sender, stores either the response or the
 * exception text in the CallbackWrapper, and posts that wrapper so the listener runs on the
 * handler's thread.
 */
package com.galridex.moepuzzle4.loggingsystem;

import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class AsynchronousSender extends Thread {
	private HttpUriRequest request = null;
	private Handler handler = null;
	private CallbackWrapper wrapper;
	
	protected AsynchronousSender(HttpUriRequest req, Handler hdl, CallbackWrapper wrap) {
		request = req;
		handler = hdl;
		wrapper = wrap;
	}
	
	private static DefaultHttpClient httpClient;
	
	/**
	 * Synchronized lazy creation, so concurrent senders end up with the same single client.
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient() {
		if(httpClient != null)
			return httpClient;
		httpClient = new DefaultHttpClient();
		
		ClientConnectionManager mgr = httpClient.getConnectionManager();
		HttpParams params = httpClient.getParams();
		// The first client only supplies its default params and scheme registry; the kept client
		// is built on a thread-safe connection manager so parallel senders can share it.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		
		return httpClient;
	}
	
	@Override
	public void run() {
		try {
			HttpResponse response = getThreadSafeClient().execute(request);
			wrapper.setResponse(response);
			handler.post(wrapper);
		} catch (Exception e) {
			// Any failure, I/O or protocol, reaches the listener as onError with the exception's
			// text.
			wrapper.setError(e.toString());
			handler.post(wrapper);
			e.printStackTrace();
		}
	}

}
