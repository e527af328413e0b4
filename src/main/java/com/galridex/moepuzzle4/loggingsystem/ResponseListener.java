/*
 * Callback pair receiving either a raw HTTP response or an error text.
 */
package com.galridex.moepuzzle4.loggingsystem;

import org.apache.http.HttpResponse;

public interface ResponseListener {
	void onResponseReceived(HttpResponse response);
	void onError(String err);
}
