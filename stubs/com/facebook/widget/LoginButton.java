package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x LoginButton. Logging in needs Facebook, so a click only
 * reports who is signed in: the user of an open session, else null. While on screen it reports
 * again on each change of the active session.
 */
public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback mCallback;
	private final UiLifecycleHelper mTracker = new UiLifecycleHelper(null, new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			report();
		}
	});

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
			}
		});
	}

	public void setPublishPermissions(List<String> permissions) {
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTracker.onCreate(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		mTracker.onDestroy();
		super.onDetachedFromWindow();
	}

	private void report() {
		Session s = Session.getActiveSession();
		if (mCallback != null) {
			mCallback.onUserInfoFetched(s != null && s.isOpened() ? s.getUser() : null);
		}
	}
}
