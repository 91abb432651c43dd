package com.facebook.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.brisavia.codemon.players.ProfileActivity;

/**
 * Fetches a Facebook user's profile picture. Run with (String facebookId, ProfileActivity); the
 * activity gets the picture in onImageDownloaded, or nothing if the fetch fails.
 */
public class UpdateProfilePicFromFacebookTask extends AsyncTask<Object, Void, Bitmap> {

	private ProfileActivity mActivity;

	@Override
	protected Bitmap doInBackground(Object... params) {
		mActivity = (ProfileActivity) params[1];
		InputStream in = null;
		try {
			// 200x200, the size of a picture picked from the gallery
			URLConnection connection = new URL("https://graph.facebook.com/" + params[0]
					+ "/picture?width=200&height=200").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			mActivity.onImageDownloaded(bitmap);
		}
	}
}
