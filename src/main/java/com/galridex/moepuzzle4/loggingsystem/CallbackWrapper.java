/*
 * Carries one request outcome to a ResponseListener on the handler's thread; a set error wins over
 * any response, so run calls onError, otherwise onResponseReceived.
 */
package com.galridex.moepuzzle4.loggingsystem;

import org.apache.http.HttpResponse;

public class CallbackWrapper implements Runnable {
	private HttpResponse response;
	private String error = null;
	
	private ResponseListener callbackActivity;
	
	public CallbackWrapper(ResponseListener callback) {
		callbackActivity = callback;
	}
	
	@Override
	public void run() {
		if (error != null) {
			callbackActivity.onError(error);
		} else {
			callbackActivity.onResponseReceived(response);
		}
	}
	
	public void setResponse(HttpResponse resp) {
		response = resp;
	}
	
	public void setError(String err) {
		error = err;
	}
		
}
