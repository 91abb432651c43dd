package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;

/**
 * ImageView that shows a picture from the network. Pictures are fetched off the UI thread and
 * kept in a small cache shared by all instances.
 */
public class RemoteImageView extends ImageView {

	private static final LruCache<URI, Bitmap> sCache = new LruCache<URI, Bitmap>(40);

	private int mLoadingRes;
	private int mErrorRes;
	/**
	 * The last URI asked for. A row that was recycled meanwhile ignores the older answer.
	 */
	private URI mUri;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0 keeps the current image while loading or on error.
	 */
	public void configure(int loadingRes, int errorRes) {
		mLoadingRes = loadingRes;
		mErrorRes = errorRes;
	}

	public void loadURI(final URI uri) {
		mUri = uri;
		Bitmap cached = sCache.get(uri);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		if (mLoadingRes != 0) {
			setImageResource(mLoadingRes);
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return download(uri);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					sCache.put(uri, bitmap);
				}
				if (!uri.equals(mUri)) {
					return;
				}
				if (bitmap != null) {
					setImageBitmap(bitmap);
				} else if (mErrorRes != 0) {
					setImageResource(mErrorRes);
				}
			}
		}.execute();
	}

	/**
	 * The picture at the address, or null when it can't be had.
	 */
	public static Bitmap download(URI uri) {
		InputStream in = null;
		try {
			URLConnection connection = uri.toURL().openConnection();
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

	public static void clearCache() {
		sCache.evictAll();
	}

	/**
	 * Later loads of uri show this bitmap without going to the network.
	 */
	public static void updateImage(URI uri, Bitmap bitmap) {
		sCache.put(uri, bitmap);
	}
}
