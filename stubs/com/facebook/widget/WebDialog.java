package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x WebDialog, here its app-request dialog. There is no
 * Facebook page to show: with an open session the request counts as sent (the listener gets a
 * "request" id), else it fails with a FacebookException. The last parameters shown are kept
 * for tests.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static Bundle lastParamsForTest;
	private static int sRequests;

	private Session mSession;
	private Bundle mParams;
	private OnCompleteListener mListener;

	public void show() {
		lastParamsForTest = mParams;
		if (mSession != null && mSession.isOpened()) {
			Bundle values = new Bundle();
			values.putString("request", String.valueOf(++sRequests));
			mListener.onComplete(values, null);
		} else {
			mListener.onComplete(null, new FacebookException("Session is not open"));
		}
	}

	public static class RequestsDialogBuilder {
		private final WebDialog mDialog = new WebDialog();

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			mDialog.mSession = session;
			mDialog.mParams = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mDialog.mListener = listener;
			return this;
		}

		public WebDialog build() {
			return mDialog;
		}
	}
}
