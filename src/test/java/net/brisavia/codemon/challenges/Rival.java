package net.brisavia.codemon.challenges;

import java.net.URLEncoder;

import net.brisavia.codemon.TestUtil;

/**
 * The other player, on another device: posts to the game's server as its client would.
 */
public class Rival {

	final String name;
	final long id;
	private final String mToken;

	public Rival(String device) throws Exception {
		String xml = TestUtil.post("getKey.php", "deviceId=" + device);
		mToken = TestUtil.attr(xml, "token", "value");
		name = TestUtil.attr(xml, "userInfo", "username");
		id = Long.parseLong(TestUtil.attr(xml, "userInfo", "userId"));
	}

	/** Scans a barcode; gives the id of the codemon caught, if one was. */
	public String scan(String barcode) throws Exception {
		String xml = TestUtil.post("scan", "auth_token=" + mToken + "&barcode=" + barcode);
		return xml.contains("<codemon ") ? TestUtil.attr(xml, "codemon", "globalId") : null;
	}

	/** Opens a challenge, for everybody or for the named player, maybe with a scroll (type, rarity); gives its id. */
	public String challenge(String codemonId, String target, String... scroll) throws Exception {
		String to = target == null ? "" : "&target_username=" + URLEncoder.encode(target, "UTF-8");
		to += scroll.length == 0 ? "" : "&scroll_type=" + scroll[0] + "&scroll_rarity=" + scroll[1];
		return TestUtil.attr(TestUtil.post("battle/create", "auth_token=" + mToken + "&isMystery=0&codemonId=" + codemonId + to), "challenge", "id");
	}

	public void accept(String challengeId, String codemonId) throws Exception {
		TestUtil.post("battle/accept", "auth_token=" + mToken + "&challenge_id=" + challengeId + "&codemonId=" + codemonId);
	}

	/** How many challenges the server lists for this player alone. */
	public int challengesToMe() throws Exception {
		return TestUtil.post("battle/target", "auth_token=" + mToken).split("<challenge ").length - 1;
	}

	public void cancel(String challengeId) throws Exception {
		TestUtil.post("battle/cancel", "auth_token=" + mToken + "&challenge_id=" + challengeId);
	}
}
