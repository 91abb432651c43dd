package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games GameHelper: signs an activity in to Play Games. There is no Play
 * Games account here, so signing in fails unless a test allowed it with
 * setSignInAllowedForTest(true). Its GoogleApiClient is connected while signed in.
 */
public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private static boolean sSignInAllowed;

	private GameHelperListener mListener;
	private boolean mSignedIn;
	private final GoogleApiClient mApiClient = new GoogleApiClient() {
		@Override
		public boolean isConnected() {
			return mSignedIn;
		}
	};

	public GameHelper(Activity activity, int clientsToUse) {
	}

	/**
	 * Test hook: whether the player's Play Games account lets sign-ins through.
	 */
	public static void setSignInAllowedForTest(boolean allowed) {
		sSignInAllowed = allowed;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	/**
	 * Signs in by itself, as for a player who signed in before.
	 */
	public void onStart(Activity activity) {
		signIn();
	}

	public void onStop() {
		mSignedIn = false;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void signOut() {
		mSignedIn = false;
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void beginUserInitiatedSignIn() {
		signIn();
	}

	private void signIn() {
		mSignedIn = sSignInAllowed;
		if (mSignedIn) {
			mListener.onSignInSucceeded();
		} else {
			mListener.onSignInFailed();
		}
	}
}
