package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Request: a Graph API call. With no Facebook to send it to,
 * executing it records it in executedForTest and completes its callback at once.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	/** Requests executed so far, for tests. */
	public static final List<Request> executedForTest = new ArrayList<Request>();

	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mGraphPath = graphPath;
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request r : requests) {
			r.executeAsync();
		}
	}

	public void executeAsync() {
		executedForTest.add(this);
		if (mCallback != null) {
			mCallback.onCompleted(new Response());
		}
	}

	public String getGraphPath() {
		return mGraphPath;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public HttpMethod getHttpMethod() {
		return mHttpMethod;
	}
}
