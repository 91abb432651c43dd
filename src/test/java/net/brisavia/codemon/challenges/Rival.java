package net.brisavia.codemon.challenges;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brisavia.codemon.api.remote.PlattySoftComposedApi;

/**
 * The other player, on another device: posts to the game's server as its client would.
 */
public class Rival {

	final String name;
	final long id;
	private final String mToken;

	public Rival(String device) throws Exception {
		String xml = post("getKey.php", "deviceId=" + device);
		mToken = attr(xml, "token", "value");
		name = attr(xml, "userInfo", "username");
		id = Long.parseLong(attr(xml, "userInfo", "userId"));
	}

	/** Scans a barcode; gives the id of the codemon caught, if one was. */
	public String scan(String barcode) throws Exception {
		String xml = post("scan", "auth_token=" + mToken + "&barcode=" + barcode);
		return xml.contains("<codemon ") ? attr(xml, "codemon", "globalId") : null;
	}

	/** Opens a challenge, for everybody or for the named player, maybe with a scroll (type, rarity); gives its id. */
	public String challenge(String codemonId, String target, String... scroll) throws Exception {
		String to = target == null ? "" : "&target_username=" + URLEncoder.encode(target, "UTF-8");
		to += scroll.length == 0 ? "" : "&scroll_type=" + scroll[0] + "&scroll_rarity=" + scroll[1];
		return attr(post("battle/create", "auth_token=" + mToken + "&isMystery=0&codemonId=" + codemonId + to), "challenge", "id");
	}

	public void accept(String challengeId, String codemonId) throws Exception {
		post("battle/accept", "auth_token=" + mToken + "&challenge_id=" + challengeId + "&codemonId=" + codemonId);
	}

	/** How many challenges the server lists for this player alone. */
	public int challengesToMe() throws Exception {
		return post("battle/target", "auth_token=" + mToken).split("<challenge ").length - 1;
	}

	public void cancel(String challengeId) throws Exception {
		post("battle/cancel", "auth_token=" + mToken + "&challenge_id=" + challengeId);
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(PlattySoftComposedApi.sServerBaseUri + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	private static String attr(String xml, String tag, String name) {
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*\\b" + name + "=\"([^\"]*)\"").matcher(xml);
		if (!m.find()) {
			throw new IllegalStateException(tag + "." + name + " not in " + xml);
		}
		return m.group(1);
	}
}
