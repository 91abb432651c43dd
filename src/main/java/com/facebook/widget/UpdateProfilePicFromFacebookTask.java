package com.facebook.widget;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.net.URI;

import net.brisavia.codemon.players.ProfileActivity;
import net.brisavia.codemon.ui.RemoteImageView;

/**
 * Fetches a Facebook user's profile picture. Run with (String facebookId, ProfileActivity); the
 * activity gets the picture in onImageDownloaded, or nothing if the fetch fails.
 */
public class UpdateProfilePicFromFacebookTask extends AsyncTask<Object, Void, Bitmap> {

	private ProfileActivity mActivity;

	@Override
	protected Bitmap doInBackground(Object... params) {
		mActivity = (ProfileActivity) params[1];
		// 200x200, the size of a picture picked from the gallery
		return RemoteImageView.download(URI.create("https://graph.facebook.com/" + params[0]
				+ "/picture?width=200&height=200"));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			mActivity.onImageDownloaded(bitmap);
		}
	}
}
