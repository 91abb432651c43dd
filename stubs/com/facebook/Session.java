package com.facebook;

import android.content.Context;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Session: the player's sign-in to Facebook. There is no
 * Facebook here, so the code can't log anyone in; only a test's openForTest opens a session.
 * The callbacks of live UiLifecycleHelpers hear of each state change of the active session.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActive;
	static final List<StatusCallback> sCallbacks = new ArrayList<StatusCallback>();

	private SessionState mState = SessionState.CREATED;
	private String mToken;
	private GraphUser mUser;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static void setActiveSession(Session session) {
		sActive = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public String getAccessToken() {
		return mToken;
	}

	/**
	 * Logging in needs Facebook: a session the test didn't open ends closed.
	 */
	public void open() {
		if (!isOpened()) {
			setState(SessionState.CLOSED);
		}
	}

	/**
	 * The user the session was opened for (what Facebook would answer for "me").
	 */
	public GraphUser getUser() {
		return mUser;
	}

	private void setState(SessionState state) {
		mState = state;
		if (this == sActive) {
			for (StatusCallback c : new ArrayList<StatusCallback>(sCallbacks)) {
				c.call(this, state, null);
			}
		}
	}

	/**
	 * Test hook: the player logs in to Facebook as the given user; the session opened becomes the
	 * active one.
	 */
	public static void openForTest(String accessToken, final String userId, final String username) {
		Session s = new Session(null);
		s.mToken = accessToken;
		s.mUser = new GraphUser() {
			public String getId() {
				return userId;
			}

			public String getUsername() {
				return username;
			}
		};
		setActiveSession(s);
		s.setState(SessionState.OPENED);
	}

	/**
	 * Test hook: nobody signed in and nobody listening.
	 */
	public static void resetForTest() {
		sActive = null;
		sCallbacks.clear();
	}
}
