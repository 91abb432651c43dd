/*
 * Builds the profile picture URI for a user id on a fixed media host, falling back to a generic
 * folder URI and logging the id if construction throws.
 */
package net.brisavia.codemon.util;

import android.util.Log;

import java.net.URI;

public class UserUtils {

	public static URI createPicUrl(long userId) {
		URI url;
		try {
			// The multi-argument URI constructor quotes illegal characters in the path, so the id
			// is inserted as its decimal string.
			url = new URI("http", "media.gamehost.example", "/codemon/3.0/profilePicsById/" + userId + ".jpg", null);
		} catch (Exception e) {
			Log.e("UserUtils", String.valueOf(userId));
			url = URI.create("http://media.gamehost.example/codemon/profilePics/");
		}
		return url;
	}

}
