/*
 * Stand-in for the game's server. It is not the real server: a plain HTTP/1.1 server on 127.0.0.1
 * that answers every path the client posts to (api/remote/*ApiImpl, OtherApi) with the XML the
 * handlers in api/remote/handlers read, computed from in-memory state that earlier requests left.
 * A refusal is a 400 whose reason phrase is what the player is shown; an unknown token is a 401.
 * What no client request can make, the operators' events and the players' Facebook friends, is
 * set through startEvent and addFacebookFriend.
 * Plain sockets, because com.sun.net.httpserver always writes its own reason phrase.
 *
 * Run: java -cp <classes> gameserver.GameServer [port]   (port 18080 when none is given)
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

	private static final String[] PATHS = { "getKey.php", "updateUser.php", "getUser.php", "searchUsers.php",
			"syncFromVersion.php", "purchaseSlot.php", "achievementsGet.php", "achievementsUpdate.php", "friendsGet.php",
			"friendsAdd.php", "friendsDelete.php", "foesGet.php", "foesAdd.php", "foesDelete.php", "friendsSync.php",
			"transferUser.php", "shopQuery.php", "shopCodemonQuery.php", "shopMyListing.php", "shopMyCodemon.php",
			"shopListItem.php", "shopListCodemon.php", "shopPurchase.php", "shopCompletePurchase.php",
			"shopCancelListing.php", "purchasePotion.php", "potionApply.php", "verifyPurchase.php", "shop/summon", "scan",
			"codemons/release", "codemons/summonarcane", "codemons/sync", "aura/apply", "reward/claim", "battle/create",
			"battle/cancel", "battle/query", "battle/player", "battle/target", "battle/accept", "battle/retrieve",
			"message/send", "message/get", "message/delete", "message/unread" };
	private static final String[] TYPES = { "ELEMENT_1", "ELEMENT_2", "ELEMENT_3", "ELEMENT_4", "ELEMENT_5",
			"ELEMENT_6", "ELEMENT_7", "ELEMENT_8", "ATTACK", "DEFENSE", "POW", "THG", "DEX" };
	private static final List<String> POTIONS = Arrays.asList("Healing1", "Healing2", "Healing3", "DrinkMe0",
			"DrinkMe1", "DrinkMe2", "DrinkMe3", "DrinkMe4");
	// per potion, as PotionType has them: price, then life healed or least xp (in 1/100) and its range
	private static final int[] PRICE = { 100, 250, 400, 1000, 2000, 4000, 8000, 16000 };
	private static final int[] GAIN = { 30, 90, 150, 11500, 22500, 45000, 90000, 180000 };
	private static final int[] RANGE = { 0, 0, 0, 2000, 5000, 10000, 20000, 40000 };
	// spell then aura values by rarity, for elements, POW/THG/DEX, ATTACK/DEFENSE (Spell/Aura.getValue)
	private static final int[][] VALUE = { { 5, 10, 20 }, { 2, 2, 2 }, { 0, 5, 10 }, { 2, 5, 10 }, { 1, 1, 1 }, { 0, 2, 5 } };
	// ElementUtils' absortion by (defender - attacker + 8) % 8
	private static final int[] ABS = { 0, -25, -50, -25, 0, 50, 25, 50 };
	private static final String QUESTS = " Accept_Challenge=Healing1 Any10=Healing1 Any20=Healing1 Codemon10=Healing1"
			+ " Spell10=Healing1 Aura2=Healing1 Codemon1Spell1Aura1=Healing1 Any50=Healing2 Codemon20=Healing2"
			+ " CodemonPure5=Healing2 Spell20=Healing2 Aura5=Healing2 Codemon1Spell1Aura1SameElement=Healing2"
			+ " RareSpell1RareAura1=Healing2 CommonSpellExactly=Healing3 UncommonSpellExactly=DrinkMe0"
			+ " CodemonExactly=DrinkMe0 CommonAuraExactly=DrinkMe0 UncommonAuraExactly=DrinkMe1"
			+ " RareSpellExactly=DrinkMe1 RareAuraExactly=DrinkMe2";
	private static final long SCAN_WAIT = 24 * 3600000L, HEAL_STEP = 300000L;

	static class User {
		long id;
		String name, token, fbId, fbToken, c2dm;
		int credits = 200, codebucks, boxes = 5, dark, codemonSlots = 3, spellSlots = 5, auraSlots = 5;
		int version, won, total, basic, special, scans, potionVersion, daysInARow;
		long rewardDay;
		boolean doubleCredits;
		Map<String, int[]> spells = new TreeMap<>(), auras = new TreeMap<>();
		Map<String, Integer> potions = new TreeMap<>(), barcodes = new HashMap<>();
		Map<String, Long> lastScan = new HashMap<>();
		Set<User> friends = new LinkedHashSet<>(), foes = new LinkedHashSet<>();
		Set<String> achievements = new LinkedHashSet<>(), quests = new LinkedHashSet<>();
		List<Msg> inbox = new ArrayList<>();
	}

	static class Codemon implements Cloneable {
		long id, healed;
		User owner;
		int p, s, pct, atk, dex, pow, thg, xp, level, life, special;
		String bless, blessRarity;
		Challenge challenge;
		Listing listing;

		Codemon copy() {
			try {
				return (Codemon) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static class Challenge {
		long id;
		User owner, target;
		Codemon cm;
		boolean mystery, open = true, won;
		String scroll, scrollRarity, battle;
		int damage, xp, credits;
	}

	static class Listing {
		long id;
		String kind, type, rarity, status = "listed";
		User owner, buyer;
		Codemon cm;
		int price;
	}

	static class Msg {
		long id, time;
		User from;
		String text;
		boolean read;
	}

	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	private final ServerSocket mSocket;
	private Thread mThread;
	private String[] mEvent;
	private long mEventEnd;
	private final Map<String, String> mFacebookFriends = new LinkedHashMap<>();
	private long mNext = 1000;
	private final Random mRandom = new Random();
	private final Map<Long, User> mUsers = new LinkedHashMap<>();
	private final Map<String, User> mTokens = new HashMap<>(), mDevices = new HashMap<>();
	private final Map<Long, Codemon> mCodemons = new LinkedHashMap<>();
	private final Map<Long, Challenge> mChallenges = new LinkedHashMap<>();
	private final Map<Long, Listing> mListings = new LinkedHashMap<>();
	private final Set<String> mPurchaseTokens = new LinkedHashSet<>();
	private final Map<String, Integer> mRequests = new HashMap<>();
	private final Map<String, Map<String, String>> mLastRequests = new HashMap<>();
	private long mDaysPassed;
	/** Profile pictures as uploaded (JPEG bytes), by user id. */
	public final Map<Long, byte[]> pictures = new HashMap<>();

	private GameServer(ServerSocket socket) {
		mSocket = socket;
	}

	/**
	 * Binds 127.0.0.1:port and serves on daemon threads until stop().
	 */
	public static GameServer start(int port) {
		try {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress("127.0.0.1", port), 50);
			final GameServer server = new GameServer(socket);
			server.mThread = new Thread("gameserver") {
				@Override
				public void run() {
					server.serve();
				}
			};
			server.mThread.setDaemon(true);
			server.mThread.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("game server cannot listen on " + port, e);
		}
	}

	/**
	 * Returns once the port is free: the socket is let go when the accepting thread ends.
	 */
	public void stop() {
		try {
			mSocket.close();
			mThread.join();
		} catch (IOException e) {
			// already closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Starts an event, as the game's operators would: every answer tells of it until it ends.
	 */
	public synchronized void startEvent(String name, String type, int primary, int secondary, long millis) {
		mEvent = new String[] { name, type, String.valueOf(primary), String.valueOf(secondary) };
		mEventEnd = System.currentTimeMillis() + millis;
	}

	/**
	 * Someone the players are friends with on Facebook, which is out of reach here: offered to
	 * invite while no player has their Facebook id.
	 */
	public synchronized void addFacebookFriend(String facebookId, String name) {
		mFacebookFriends.put(facebookId, name);
	}

	private synchronized String announce(String xml) {
		long left = mEventEnd - System.currentTimeMillis();
		if (mEvent == null || left <= 0 || !xml.endsWith("</response>")) {
			return xml;
		}
		return xml.substring(0, xml.length() - 11) + "<event" + a("name", mEvent[0]) + a("type", mEvent[1]) + a("primary_element", mEvent[2])
				+ a("secondary_element", mEvent[3]) + a("remaining_time", left) + "/></response>";
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		Thread.sleep(Long.MAX_VALUE);
	}

	private void serve() {
		while (!mSocket.isClosed()) {
			try {
				final Socket s = mSocket.accept();
				Thread t = new Thread() {
					@Override
					public void run() {
						exchange(s);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * One request per connection: form or multipart body in, XML or a refusal out.
	 */
	private void exchange(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> head = new HashMap<>();
			for (String h; (h = readLine(in)).length() > 0;) {
				int i = h.indexOf(':');
				if (i > 0) {
					head.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(head.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
			}
			String length = head.get("content-length");
			byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
			new DataInputStream(in).readFully(body);
			URI uri = new URI(line[1]);
			Map<String, String> p = new HashMap<>();
			form(p, uri.getRawQuery());
			String type = head.get("content-type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(p, body, type);
			} else {
				form(p, new String(body, "UTF-8"));
			}
			int code = 200;
			String reason = "OK", xml;
			try {
				xml = announce(answer(uri.getPath(), p));
			} catch (Refusal r) {
				code = r.code;
				reason = r.getMessage();
				xml = "";
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = 400;
				reason = "Bad request";
				xml = "";
			}
			byte[] bytes = xml.getBytes("UTF-8");
			out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: "
					+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * The parameters of the last request to the path, for tests that look at what the game sent.
	 */
	public synchronized Map<String, String> lastRequest(String path) {
		return mLastRequests.get(path);
	}

	private synchronized String answer(String path, Map<String, String> p) {
		String k = null;
		for (String x : PATHS) {
			if (path.equals("/" + x) || path.endsWith("/" + x)) {
				k = x;
			}
		}
		if (k == null) {
			throw new Refusal(404, "Not Found");
		}
		mRequests.put(k, requests(k) + 1);
		mLastRequests.put(k, p);
		if (k.equals("getKey.php")) {
			return login(p);
		}
		User u = mTokens.get(p.get("auth_token"));
		if (u == null) {
			throw new Refusal(401, "Unknown token, please log in again");
		}
		StringBuilder b = new StringBuilder();
		switch (k) {
		case "updateUser.php": {
			String name = p.get("userName");
			if (name != null) {
				User o = user(name);
				if (name.trim().length() < 2) {
					throw refuse("This name is not valid");
				} else if (o != null && o != u) {
					throw refuse("This name is already taken");
				}
				u.name = name.trim();
			}
			if (p.containsKey("c2dm_token")) {
				u.c2dm = p.get("c2dm_token");
			}
			if (p.containsKey("facebookId")) {
				u.fbId = p.get("facebookId");
			}
			if (p.containsKey("facebookToken")) {
				u.fbToken = p.get("facebookToken");
			}
			if (p.containsKey("profilePic")) {
				pictures.put(u.id, bytes(p.get("profilePic")));
			}
			return ok(u, userInfo(u, null));
		}
		case "getUser.php": {
			User x = p.containsKey("userId") ? mUsers.get(num(p.get("userId"))) : user(p.get("userName"));
			if (x == null) {
				throw refuse("Unknown user");
			}
			return ok(u, userInfo(x, u));
		}
		case "searchUsers.php":
			for (User x : mUsers.values()) {
				if (x != u && x.name.toLowerCase().contains(p.get("search_string").toLowerCase())) {
					b.append(userInfo(x, u));
				}
			}
			return ok(u, b.toString());
		case "syncFromVersion.php":
			return syncFromVersion(u, p);
		case "purchaseSlot.php":
			return purchaseSlot(u, p.get("slotType"));
		case "achievementsGet.php": {
			User x = user(p.get("username"));
			if (x == null) {
				throw refuse("Unknown user");
			}
			for (String code : x.achievements) {
				b.append("<achievement" + a("code", code) + "/>");
			}
			return ok(u, b.toString());
		}
		case "achievementsUpdate.php":
			u.achievements.addAll(Arrays.asList(p.get("achievements").split(",")));
			return ok(u, "<ok/>");
		case "friendsGet.php":
			return ok(u, people("friend", u.friends));
		case "foesGet.php":
			return ok(u, people("foe", u.foes));
		case "friendsAdd.php":
		case "foesAdd.php": {
			boolean foe = k.startsWith("foes");
			List<User> added = new ArrayList<>();
			for (String n : p.get("target").split(",")) {
				User x = user(n.trim());
				if (x != null && x != u) {
					added.add(x);
				}
			}
			if (added.isEmpty()) {
				throw refuse("Unknown user");
			}
			(foe ? u.foes : u.friends).addAll(added);
			(foe ? u.friends : u.foes).removeAll(added);
			return ok(u, people(foe ? "foe" : "friend", added));
		}
		case "friendsDelete.php":
		case "foesDelete.php":
			for (String n : p.get("target").split(",")) {
				(k.startsWith("foes") ? u.foes : u.friends).remove(user(n.trim()));
			}
			return ok(u, "<ok/>");
		case "friendsSync.php":
			// Facebook's friend list is out of reach: the players who gave a Facebook id are offered,
			// then the Facebook friends no player is
			u.fbId = p.get("facebook_userid");
			Map<String, String> others = new LinkedHashMap<>(mFacebookFriends);
			for (User x : mUsers.values()) {
				others.remove(x.fbId);
				if (x != u && x.fbId != null && x.fbId.length() > 0 && !x.fbId.equals("0")) {
					b.append(basic("appUser", x));
				}
			}
			for (Map.Entry<String, String> f : others.entrySet()) {
				b.append("<nonAppUser" + a("friendName", f.getValue()) + a("facebook_userid", f.getKey())
						+ a("profilePicUrl", "http://graph.facebook.com/" + f.getKey() + "/picture") + "/>");
			}
			return ok(u, b.toString());
		case "transferUser.php": {
			User x = mUsers.get(num(p.get("dstUserId")));
			if (x == null || x == u) {
				throw refuse("Unknown user");
			} else if (u.codebucks < 20) {
				throw refuse("Not enough codebucks");
			}
			u.codebucks -= 20;
			for (Codemon c : mCodemons.values()) {
				if (c.owner == u && c.challenge == null && c.listing == null) {
					c.owner = x;
				}
			}
			return ok(u, "<ok/>");
		}
		case "shopQuery.php":
			for (Listing l : mListings.values()) {
				if (l.owner != u && l.kind.equals(p.get("itemType")) && l.status.equals("listed")
						&& in(p.get("attribute"), l.type) && in(p.get("rarity"), l.rarity)) {
					b.append(listing(l, true));
				}
			}
			return ok(u, b.toString());
		case "shopCodemonQuery.php": {
			int e1 = i(p, "element_primary"), e2 = i(p, "element_secondary");
			for (Listing l : mListings.values()) {
				Codemon c = l.cm;
				if (c != null && l.owner != u && l.status.equals("listed") && c.level >= i(p, "min_level")
						&& c.level <= i(p, "max_level") && (e1 == 8 || c.p == e1) && (e2 == 8 || c.s == e2)
						&& (!"1".equals(p.get("special")) || c.special % 2 == 1)) {
					b.append(listing(l, true));
				}
			}
			return ok(u, b.toString());
		}
		case "shopMyListing.php":
			return ok(u, listings(u, p.get("itemType")));
		case "shopMyCodemon.php":
			return ok(u, listings(u, "codemon"));
		case "shopListItem.php": {
			String kind = p.get("itemType"), key = p.get("attribute") + " " + p.get("rarity");
			int[] v = rack(u, kind).get(key);
			if (count(u, kind) >= (kind.equals("aura") ? u.auraSlots : u.spellSlots)) {
				throw refuse("No free slot in your shop");
			} else if (v == null || v[0] - v[1] < 1) {
				throw refuse("You have no such item to sell");
			}
			v[1]++;
			list(u, kind, p.get("attribute"), p.get("rarity"), null, i(p, "listingPrice"));
			return ok(u, listings(u, kind));
		}
		case "shopListCodemon.php": {
			Codemon c = free(u, p.get("codemonId"));
			if (count(u, "codemon") >= u.codemonSlots) {
				throw refuse("No free slot in your shop");
			}
			c.listing = list(u, "codemon", null, null, c, i(p, "listingPrice"));
			return ok(u, listings(u, "codemon"));
		}
		case "shopPurchase.php":
			return purchase(u, mListings.get(num(p.get("listing_id"))));
		case "shopCompletePurchase.php": {
			Listing l = mine(u, mListings.get(num(p.get("listing_id"))));
			if (!l.status.equals("sold")) {
				throw refuse("This item has not been sold yet");
			}
			mListings.remove(l.id);
			u.credits += l.price;
			if (l.cm != null) {
				mCodemons.remove(l.cm.id);
			}
			// the client adds the price itself
			return ok(u, listings(u, l.kind), false);
		}
		case "shopCancelListing.php": {
			Listing l = mine(u, mListings.get(num(p.get("listing_id"))));
			if (!l.status.equals("listed")) {
				throw refuse("This item has already been sold");
			}
			mListings.remove(l.id);
			if (l.cm != null) {
				l.cm.listing = null;
			} else {
				rack(u, l.kind).get(l.type + " " + l.rarity)[1]--;
			}
			return ok(u, listings(u, l.kind));
		}
		case "purchasePotion.php": {
			String t = p.get("potionType");
			int price = PRICE[potion(t)] * i(p, "amount");
			if (u.credits < price) {
				throw refuse("Not enough credits");
			}
			u.credits -= price;
			addPotion(u, t, i(p, "amount"));
			return ok(u, "<ok/>");
		}
		case "potionApply.php": {
			Codemon c = mine(u, p.get("codemonId"));
			String t = p.get("potionType");
			int n = potion(t);
			Integer have = u.potions.get(t);
			if (have == null || have < 1) {
				throw refuse("You have no such potion");
			}
			addPotion(u, t, -1);
			heal(c);
			if (n < 3) {
				c.life = Math.min(maxLife(c), c.life + GAIN[n]);
			} else {
				addXp(c, GAIN[n] + mRandom.nextInt(RANGE[n]));
			}
			return ok(u, sync(c));
		}
		case "verifyPurchase.php": {
			String data = p.get("signedData"), sku = json(data, "productId"), token = json(data, "purchaseToken");
			if (sku == null) {
				throw refuse("Unknown purchase");
			}
			// each purchase counts once; the beginner package has no contents the client names
			if (mPurchaseTokens.add(token == null ? data : token) && sku.matches("(credits|codebucks)_\\d+")) {
				int n = Integer.parseInt(sku.substring(sku.indexOf('_') + 1));
				if (sku.startsWith("credits")) {
					u.credits += n;
				} else {
					u.codebucks += n;
				}
			}
			return ok(u, "<notification" + a("id", sku) + a("token", token) + "/>");
		}
		case "shop/summon": {
			int n = i(p, "amount");
			if ("Basic".equals(p.get("itemType"))) {
				pay(u, 50000 * n, 0);
				u.basic += n;
			} else {
				pay(u, 0, 25 * n);
				u.special += n;
			}
			return ok(u, "<ok/>");
		}
		case "scan":
			return scan(u, p.get("barcode"));
		case "codemons/release":
			mCodemons.remove(free(u, p.get("codemonId")).id);
			return ok(u, "<ok/>");
		case "codemons/summonarcane":
			return summon(u, free(u, p.get("codemonId1")), free(u, p.get("codemonId2")), "Basic".equals(p.get("summonType")));
		case "codemons/sync":
			for (Map<String, String> e : elements(p.get("codemonsSync"))) {
				Codemon c = mCodemons.get(num(e.get("globalId")));
				if (e.containsKey("_id") && (c == null || c.owner != u)) {
					b.append("<deletecodemon" + a("_id", e.get("_id")) + "/>");
				}
			}
			for (Codemon c : mCodemons.values()) {
				if (c.owner == u) {
					b.append(sync(c));
				}
			}
			return ok(u, b.toString());
		case "aura/apply": {
			Codemon c = mine(u, p.get("codemonId"));
			take(u.auras, p.get("type"), p.get("rarity"), "You have no such aura");
			heal(c);
			c.bless = p.get("type");
			c.blessRarity = p.get("rarity");
			return ok(u, sync(c));
		}
		case "reward/claim": {
			String q = p.get("questCode");
			Matcher m = Pattern.compile(" " + Pattern.quote(q) + "=(\\w+)").matcher(QUESTS);
			if (q.equals("Scan_Something")) {
				b.append(sync(breed(u, md5(q + u.id))));
			} else if (m.find()) {
				addPotion(u, m.group(1), 1);
				b.append("<potion" + a("type", m.group(1)) + "/>");
			} else {
				throw refuse("Unknown quest");
			}
			u.quests.add(q);
			return ok(u, b.toString());
		}
		case "battle/create": {
			Codemon c = free(u, p.get("codemonId"));
			User t = p.containsKey("target_userId") ? mUsers.get(num(p.get("target_userId"))) : user(p.get("target_username"));
			if (t == null && (p.containsKey("target_userId") || p.containsKey("target_username"))) {
				throw refuse("Unknown user");
			}
			Challenge ch = new Challenge();
			ch.scroll = scroll(u, p);
			ch.scrollRarity = p.get("scroll_rarity");
			ch.id = mNext++;
			ch.owner = u;
			ch.cm = c;
			ch.target = t;
			ch.mystery = "1".equals(p.get("isMystery"));
			c.challenge = ch;
			mChallenges.put(ch.id, ch);
			return ok(u, "<challenge" + a("id", ch.id) + "/>");
		}
		case "battle/cancel": {
			Challenge ch = own(u, p.get("challenge_id"));
			if (!ch.open) {
				throw refuse("This challenge has already been accepted");
			}
			mChallenges.remove(ch.id);
			ch.cm.challenge = null;
			ch.cm.healed = System.currentTimeMillis();
			return ok(u, "<ok/>");
		}
		case "battle/query": {
			List<String> levels = Arrays.asList(String.valueOf(p.get("levels")).split(",\\s*"));
			for (Challenge ch : mChallenges.values()) {
				if (ch.open && ch.owner != u && ch.target == null && levels.contains(String.valueOf(ch.cm.level))
						&& ch.cm.level >= i(p, "minLevel") && ch.cm.level <= i(p, "maxLevel")) {
					b.append(challenge(ch));
				}
			}
			return ok(u, b.toString());
		}
		case "battle/player": {
			// own challenges, resolved ones until retrieved; another player's: the open ones
			User x = p.containsKey("owner") ? user(p.get("owner")) : u;
			if (x == null) {
				throw refuse("Unknown user");
			}
			for (Challenge ch : mChallenges.values()) {
				if (ch.owner == x && (!p.containsKey("owner") || ch.open && (ch.target == null || ch.target == u))) {
					b.append(challenge(ch));
				}
			}
			return ok(u, b.append(p.containsKey("owner") ? "" : reward(u, i(p, "timeOffset"))).toString());
		}
		case "battle/target":
			for (Challenge ch : mChallenges.values()) {
				if (ch.open && ch.target == u) {
					b.append(challenge(ch));
				}
			}
			return ok(u, b.toString());
		case "battle/accept": {
			Challenge ch = mChallenges.get(num(p.get("challenge_id")));
			if (ch == null || !ch.open || ch.target != null && ch.target != u) {
				throw refuse("This challenge is no longer available");
			} else if (ch.owner == u) {
				throw refuse("You cannot accept your own challenge");
			}
			Codemon c = free(u, p.get("codemonId"));
			// the client adds the battle's credits itself
			return ok(u, fight(ch, u, c, scroll(u, p), p.get("scroll_rarity")), false);
		}
		case "battle/retrieve": {
			Challenge ch = own(u, p.get("challenge_id"));
			if (ch.open) {
				throw refuse("This challenge has not been accepted yet");
			}
			apply(u, ch.cm, ch.damage, ch.won, ch.xp, ch.credits);
			ch.cm.challenge = null;
			mChallenges.remove(ch.id);
			return ok(u, ch.battle, false);
		}
		case "message/send": {
			User to = p.containsKey("message_rcpt_id") ? mUsers.get(num(p.get("message_rcpt_id"))) : user(p.get("message_rcpt"));
			if (to == null) {
				throw refuse("Unknown user");
			}
			Msg m = new Msg();
			m.id = mNext++;
			m.from = u;
			m.text = p.get("message_body");
			m.time = System.currentTimeMillis();
			to.inbox.add(m);
			return ok(u, "<ok/>");
		}
		case "message/get":
			for (Msg m : u.inbox) {
				b.append("<message" + a("id", m.id) + a("sender", m.from.name) + a("senderId", m.from.id) + a("content", m.text)
						+ a("timestamp", m.time) + a("isRead", m.read ? 1 : 0) + "/>");
				m.read = true;
			}
			return ok(u, b.toString());
		case "message/delete":
			for (Msg m : new ArrayList<>(u.inbox)) {
				if (String.valueOf(m.id).equals(p.get("message_id"))) {
					u.inbox.remove(m);
				}
			}
			return ok(u, "<ok/>");
		default: {
			int n = 0;
			for (Msg m : u.inbox) {
				n += m.read ? 0 : 1;
			}
			return ok(u, "<unread" + a("count", n) + "/>");
		}
		}
	}

	/**
	 * How many requests came for the path (as in PATHS).
	 */
	public synchronized int requests(String path) {
		Integer n = mRequests.get(path);
		return n == null ? 0 : n;
	}

	/**
	 * Moves the server's calendar a day on, for tests of what comes each day.
	 */
	public synchronized void passDay() {
		mDaysPassed++;
	}

	/**
	 * The daily reward, a Healing1 potion, comes with the player's first look at their own challenges
	 * on each day of theirs (UTC plus the hours they send) after the day they started; days in a
	 * row are counted.
	 */
	private String reward(User u, int hours) {
		long day = (System.currentTimeMillis() + hours * 3600000L) / 86400000L + mDaysPassed;
		if (u.rewardDay == 0) {
			u.rewardDay = day;
		}
		if (day == u.rewardDay) {
			return "";
		}
		u.daysInARow = day == u.rewardDay + 1 ? u.daysInARow + 1 : 1;
		u.rewardDay = day;
		addPotion(u, "Healing1", 1);
		return "<reward_potion" + a("numDays", u.daysInARow) + a("date", LocalDate.ofEpochDay(day)) + a("type", "Healing1") + "/>";
	}

	/**
	 * A user per device; a device seen before gets its user back.
	 */
	private String login(Map<String, String> p) {
		String device = p.get("deviceId") != null && p.get("deviceId").length() > 0 ? p.get("deviceId") : p.get("androidId");
		User u = device == null || device.length() == 0 ? null : mDevices.get(device);
		if (u == null) {
			u = new User();
			u.id = mNext++;
			u.name = "player_" + u.id;
			u.token = UUID.randomUUID().toString();
			mUsers.put(u.id, u);
			mTokens.put(u.token, u);
			if (device != null && device.length() > 0) {
				mDevices.put(device, u);
			}
		}
		return ok(u, "<token" + a("value", u.token) + "/>" + userInfo(u, null));
	}

	/**
	 * First launch of a version: takes over what the older app kept locally, then marks the
	 * version synced.
	 */
	private String syncFromVersion(User u, Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		int version = i(p, "currentVersion");
		if (u.version < version) {
			u.boxes = i(p, "numCodeboxes");
			u.spellSlots = i(p, "numSpellSlots");
			u.auraSlots = i(p, "numAuraSlots");
			u.codemonSlots = i(p, "numCodemonSlots");
			u.credits = i(p, "credits");
			for (String t : POTIONS) {
				if (p.containsKey(t) && i(p, t) > 0) {
					addPotion(u, t, i(p, t));
				}
			}
			for (String n : String.valueOf(p.get("friends")).split(",")) {
				User x = user(n.trim());
				if (x != null && x != u) {
					u.friends.add(x);
				}
			}
			for (String list : new String[] { "spellsSync", "aurasSync" }) {
				for (Map<String, String> e : elements(p.get(list))) {
					if (e.containsKey("attribute")) {
						int[] v = slot(list.startsWith("spells") ? u.spells : u.auras, e.get("attribute") + " " + e.get("rarity"));
						v[0] += Integer.parseInt(e.get("amount"));
					}
				}
			}
			for (Map<String, String> e : elements(p.get("codemonsSync"))) {
				Codemon held = mCodemons.get(num(e.get("globalId")));
				if (e.containsKey("_id") && (held == null || held.owner != u)) {
					Codemon c = new Codemon();
					c.id = mNext++;
					c.owner = u;
					c.p = n(e, "element_primary");
					c.s = n(e, "element_secondary");
					c.pct = n(e, "base_percent_primary");
					c.atk = n(e, "base_percent_attack");
					c.dex = n(e, "base_dex");
					c.pow = n(e, "base_pow");
					c.thg = n(e, "base_thg");
					c.xp = n(e, "experience");
					c.level = Math.max(1, n(e, "current_level"));
					c.life = n(e, "current_life");
					c.special = n(e, "special");
					c.bless = e.get("bless_type");
					c.blessRarity = e.get("bless_rarity");
					c.healed = System.currentTimeMillis();
					mCodemons.put(c.id, c);
					b.append("<codemonMapping" + a("localId", e.get("_id")) + a("globalId", c.id) + "/>");
				}
			}
			u.version = version;
		}
		b.append(userInfo(u, null)).append(people("friend", u.friends));
		for (String code : u.achievements) {
			b.append("<achievementSync" + a("name", code) + a("completed", 1) + "/>");
		}
		for (String q : u.quests) {
			b.append("<questSync" + a("name", q) + a("completed", 1) + "/>");
		}
		return ok(u, b.toString());
	}

	private String purchaseSlot(User u, String t) {
		int price = t.equals("CodemonShop") ? 40 : t.equals("AuraShop") ? 50 : t.equals("SpellShop") ? 10
				: t.equals("CodemonBattle") ? 200 * (u.boxes - 4) : t.equals("CodemonMysteryBattle") ? (u.dark == 0 ? 0 : 50)
				: t.equals("DoubleCreditsForever") ? 250 : -1;
		if (price < 0) {
			throw refuse("Unknown slot");
		}
		pay(u, 0, price);
		if (t.equals("CodemonShop")) {
			u.codemonSlots++;
		} else if (t.equals("AuraShop")) {
			u.auraSlots++;
		} else if (t.equals("SpellShop")) {
			u.spellSlots++;
		} else if (t.equals("DoubleCreditsForever")) {
			u.doubleCredits = true;
		} else {
			// dark codeboxes count among all codeboxes
			u.dark += t.equals("CodemonMysteryBattle") ? 1 : 0;
			u.boxes++;
		}
		return ok(u, userInfo(u, null));
	}

	private String purchase(User u, Listing l) {
		if (l == null || !l.status.equals("listed")) {
			throw refuse("This listing is gone");
		} else if (l.owner == u) {
			throw refuse("This is your own listing");
		}
		pay(u, l.price, 0);
		l.status = "sold";
		l.buyer = u;
		if (l.cm == null) {
			int[] v = rack(l.owner, l.kind).get(l.type + " " + l.rarity);
			v[0]--;
			v[1]--;
			slot(rack(u, l.kind), l.type + " " + l.rarity)[0]++;
			return ok(u, "<ok/>");
		}
		// the buyer gets the codemon under a new id; the seller's goes when the sale is collected
		Codemon c = l.cm.copy();
		c.id = mNext++;
		c.owner = u;
		c.listing = null;
		mCodemons.put(c.id, c);
		return ok(u, sync(c));
	}

	private String scan(User u, String code) {
		long now = System.currentTimeMillis();
		Long last = u.lastScan.get(code);
		if (last != null && now - last < SCAN_WAIT) {
			return ok(u, "<invalid" + a("remainingTime", last + SCAN_WAIT - now) + "/>");
		}
		u.lastScan.put(code, now);
		Integer n = u.barcodes.get(code);
		n = n == null ? 1 : n + 1;
		u.barcodes.put(code, n);
		u.scans++;
		// the barcode's hash decides the kind and what it holds
		byte[] h = md5(code);
		String item;
		int kind = b(h, 0) % 10, r = b(h, 1) % 10;
		if (kind < 6) {
			Codemon c = breed(u, h);
			item = "<codemon" + a("globalId", c.id) + cm(c) + "/>";
		} else {
			String rarity = r < 6 ? "COMMON" : r < 9 ? "UNCOMMON" : "RARE", type = TYPES[b(h, 2) % (r < 6 ? 8 : r < 9 ? 10 : 13)];
			slot(kind < 8 ? u.auras : u.spells, type + " " + rarity)[0]++;
			item = "<" + (kind < 8 ? "aura" : "spell") + a("rarity", rarity) + a("attribute", type) + "/>";
		}
		return ok(u, item + "<scanInfo" + a("numScans", n) + "/>");
	}

	private Codemon breed(User u, byte[] h) {
		Codemon c = new Codemon();
		c.id = mNext++;
		c.owner = u;
		c.p = b(h, 1) % 8;
		c.s = b(h, 2) % 8;
		c.pct = c.p == c.s ? 100 : 55 + b(h, 3) % 41;
		c.atk = 30 + b(h, 4) % 41;
		c.dex = 5 + b(h, 5) % 11;
		c.pow = 4 + b(h, 6) % 9;
		c.thg = 8 + b(h, 7) % 13;
		c.level = 1 + b(h, 8) % 5;
		c.xp = thr(c.level - 1);
		c.special = b(h, 9) % 20 == 0 ? 1 : 0;
		c.life = maxLife(c);
		c.healed = System.currentTimeMillis();
		mCodemons.put(c.id, c);
		return c;
	}

	/**
	 * Basic summons of low codemons may fail; a success takes both codemons for an arcane one.
	 */
	private String summon(User u, Codemon c1, Codemon c2, boolean basic) {
		if (basic && u.basic > 0) {
			u.basic--;
		} else if (!basic && u.special > 0) {
			u.special--;
		} else {
			pay(u, basic ? 50000 : 0, basic ? 0 : 25);
		}
		int level = (c1.level + c2.level + 1) / 2;
		if (basic && level < 10 && (c1.id + c2.id) % 10 >= level) {
			return ok(u, "<ok/>");
		}
		Codemon c = new Codemon();
		c.id = mNext++;
		c.owner = u;
		c.p = Math.min(c1.p, c2.p);
		c.s = Math.max(c1.p, c2.p);
		c.pct = 50;
		c.atk = (c1.atk + c2.atk) / 2;
		c.dex = (c1.dex + c2.dex) / 2;
		c.pow = (c1.pow + c2.pow) / 2;
		c.thg = (c1.thg + c2.thg) / 2;
		c.level = level;
		c.xp = thr(level - 1);
		c.special = 2 + (c1.special % 2 == 1 || c2.special % 2 == 1 ? 1 : 0);
		c.life = maxLife(c);
		c.healed = System.currentTimeMillis();
		mCodemons.remove(c1.id);
		mCodemons.remove(c2.id);
		mCodemons.put(c.id, c);
		return ok(u, sync(c));
	}

	/**
	 * A plain battle: sides take turns while both live and have attacks left. The acceptor's
	 * side is settled now, the challenger's when the challenge is retrieved.
	 */
	private String fight(Challenge ch, User u, Codemon c, String scroll, String scrollRarity) {
		Codemon[] cs = { ch.cm, c };
		User[] us = { ch.owner, u };
		String[] scrolls = { ch.scroll, scroll };
		int[][] f = { fighter(cs[0], cs[1], ch.scroll, ch.scrollRarity), fighter(cs[1], cs[0], scroll, scrollRarity) };
		int[] life = { f[0][3], f[1][3] }, left = { f[0][2], f[1][2] };
		Random r = new Random(ch.id);
		StringBuilder t = new StringBuilder("<turns>");
		int w = c.dex > ch.cm.dex ? 1 : 0;
		while (life[0] > 0 && life[1] > 0 && left[0] + left[1] > 0) {
			w = left[w] == 0 ? 1 - w : w;
			int roll = r.nextInt(100), orig = 0, damage = 0;
			String action = "Miss";
			if (roll >= 10 && roll < 10 + f[1 - w][7] / 10) {
				action = "Block";
			} else if (roll >= 10) {
				orig = f[w][0] + r.nextInt(f[w][1] - f[w][0] + 1);
				action = roll >= 100 - f[w][6] / 10 ? "Critial" : "Attack";
				orig *= action.equals("Critial") ? 2 : 1;
				damage = Math.max(1, orig * (100 - f[w][5]) / 100);
				life[1 - w] = Math.max(0, life[1 - w] - damage);
			}
			t.append("<turn" + a("attacker", w) + a("damage", damage) + a("originalDamage", orig) + a("action", action) + "/>");
			left[w]--;
			w = 1 - w;
		}
		int win = life[1] == 0 || life[0] > 0 && life[0] * f[1][4] >= life[1] * f[0][4] ? 0 : 1;
		Codemon wc = cs[win], lc = cs[1 - win];
		int xp = wc.level >= 100 ? 0 : 200 * lc.level;
		int credits = 10 * lc.level * (us[win].doubleCredits ? 2 : 1), lost = 2 * wc.level * (us[1 - win].doubleCredits ? 2 : 1);
		ch.battle = "<battle>" + side("challenger", cs[0], us[0], f[0], scrolls[0]) + side("challengee", cs[1], us[1], f[1], scrolls[1])
				+ "<result" + a("winner", win) + a("xp", xp) + a("credits", credits) + a("levelUp", xp > 0 && wc.xp + xp >= thr(wc.level))
				+ "/><loser" + a("xp", 0) + a("credits", lost) + a("levelUp", false) + "/>" + t + "</turns></battle>";
		ch.open = false;
		ch.won = win == 0;
		ch.damage = f[0][3] - life[0];
		ch.xp = ch.won ? xp : 0;
		ch.credits = ch.won ? credits : lost;
		apply(u, c, f[1][3] - life[1], win == 1, xp, win == 1 ? credits : lost);
		return ch.battle;
	}

	/**
	 * {min damage, max damage, attacks, life, max life, absortion, attack, defense}, as
	 * CodemonAdapter shows them, with blessing and scroll.
	 */
	private static int[] fighter(Codemon x, Codemon o, String scroll, String rarity) {
		heal(x);
		int pow = eff(x, "POW", x.pow, scroll, rarity), total = x.level * eff(x, "THG", x.thg, scroll, rarity);
		int abs = (x.pct * ABS[(o.p - x.p + 8) % 8] + (100 - x.pct) * ABS[(o.p - x.s + 8) % 8]) / 100;
		return new int[] { Math.max(1, pow * x.level / 4), Math.max(1, pow * x.level * 3 / 4),
				Math.max(1, eff(x, "DEX", x.dex, scroll, rarity) * x.level / 10), Math.min(x.life, total), total, abs,
				eff(x, "ATTACK", x.atk, scroll, rarity), eff(x, "DEFENSE", 100 - x.atk, scroll, rarity) };
	}

	private static String side(String tag, Codemon c, User u, int[] f, String scroll) {
		return "<" + tag + a("primary", c.p) + a("secondary", c.s) + a("absortion", f[5]) + a("level", c.level) + a("owner", u.name)
				+ a("initialLife", f[3]) + a("totalLife", f[4]) + a("special", c.special) + a("scrollType", scroll) + "/>";
	}

	/**
	 * Damage first, then the winner's xp, as Codemon.applyBatlleResult does.
	 */
	private static void apply(User u, Codemon c, int damage, boolean won, int xp, int credits) {
		heal(c);
		c.life = Math.max(0, c.life - damage);
		c.healed = System.currentTimeMillis();
		if (won) {
			addXp(c, xp);
			u.won++;
		}
		u.total++;
		u.credits += credits;
	}

	private static int eff(Codemon x, String type, int base, String scroll, String rarity) {
		return base + (type.equals(x.bless) ? value(true, type, x.blessRarity) : 0) + (type.equals(scroll) ? value(false, type, rarity) : 0);
	}

	private static int value(boolean aura, String type, String rarity) {
		int kind = type.startsWith("ELEMENT") ? 0 : "POW THG DEX".contains(type) ? 1 : 2;
		return VALUE[(aura ? 3 : 0) + kind]["RARE".equals(rarity) ? 2 : "UNCOMMON".equals(rarity) ? 1 : 0];
	}

	private static int thr(int level) {
		return level * 500 * (level + 1);
	}

	private static int maxLife(Codemon c) {
		return c.level * (c.thg + ("THG".equals(c.bless) ? value(true, "THG", c.blessRarity) : 0));
	}

	/**
	 * One life point each five minutes off challenge, as HealCodemonsTask heals.
	 */
	private static void heal(Codemon c) {
		long now = System.currentTimeMillis(), steps = (now - c.healed) / HEAL_STEP;
		if (c.challenge != null) {
			return;
		} else if (c.life >= maxLife(c)) {
			c.healed = now;
		} else {
			c.life = (int) Math.min(maxLife(c), c.life + steps);
			c.healed += steps * HEAL_STEP;
		}
	}

	/**
	 * As Codemon.addXP: xp is a running total, each threshold passed is a level and a full heal.
	 */
	private static void addXp(Codemon c, int xp) {
		if (c.level < 100) {
			c.xp += xp;
			while (c.xp >= thr(c.level)) {
				c.level++;
				c.life = maxLife(c);
				if (c.level == 100) {
					c.xp = thr(99) + 1;
					return;
				}
			}
		} else {
			c.xp = thr(99) + 1;
		}
	}

	private static void pay(User u, int credits, int codebucks) {
		if (u.credits < credits) {
			throw refuse("Not enough credits");
		} else if (u.codebucks < codebucks) {
			throw refuse("Not enough codebucks");
		}
		u.credits -= credits;
		u.codebucks -= codebucks;
	}

	private String scroll(User u, Map<String, String> p) {
		String t = p.get("scroll_type");
		if (t != null) {
			take(u.spells, t, p.get("scroll_rarity"), "You have no such scroll");
		}
		return t;
	}

	private static void take(Map<String, int[]> rack, String type, String rarity, String refusal) {
		int[] v = rack.get(type + " " + rarity);
		if (v == null || v[0] - v[1] < 1) {
			throw refuse(refusal);
		}
		v[0]--;
	}

	private static void addPotion(User u, String type, int n) {
		potion(type);
		Integer have = u.potions.get(type);
		u.potions.put(type, (have == null ? 0 : have) + n);
		u.potionVersion++;
	}

	private static int potion(String type) {
		int n = POTIONS.indexOf(type);
		if (n < 0) {
			throw refuse("Unknown potion");
		}
		return n;
	}

	private Listing list(User u, String kind, String type, String rarity, Codemon c, int price) {
		Listing l = new Listing();
		l.id = mNext++;
		l.owner = u;
		l.kind = kind;
		l.type = type;
		l.rarity = rarity;
		l.cm = c;
		l.price = price;
		mListings.put(l.id, l);
		return l;
	}

	private int count(User u, String kind) {
		int n = 0;
		for (Listing l : mListings.values()) {
			// a sold listing frees its slot, as the client counts them
			n += l.owner == u && l.kind.equals(kind) && l.status.equals("listed") ? 1 : 0;
		}
		return n;
	}

	private String listings(User u, String kind) {
		StringBuilder b = new StringBuilder();
		for (Listing l : mListings.values()) {
			if (l.owner == u && l.kind.equals(kind)) {
				b.append(listing(l, false));
			}
		}
		return b.toString();
	}

	/**
	 * Own listings carry no owner; an own codemon listing names its id listingId.
	 */
	private String listing(Listing l, boolean other) {
		String s = "<" + l.kind + a(l.cm != null && !other ? "listingId" : "id", l.id) + a("status", l.status);
		s += l.cm != null ? a("codemonId", l.cm.id) + cm(l.cm) + a("listingPrice", l.price)
				: a("attribute", l.type) + a("rarity", l.rarity) + a("price", l.price);
		return s + (other ? a("owner", l.owner.name) + a("ownerId", l.owner.id) : a("buyer", l.buyer == null ? null : l.buyer.name)) + "/>";
	}

	private static Listing mine(User u, Listing l) {
		if (l == null || l.owner != u) {
			throw refuse("This listing is gone");
		}
		return l;
	}

	private static Map<String, int[]> rack(User u, String kind) {
		return "aura".equals(kind) ? u.auras : u.spells;
	}

	private static int[] slot(Map<String, int[]> rack, String key) {
		if (!rack.containsKey(key)) {
			rack.put(key, new int[2]);
		}
		return rack.get(key);
	}

	private Challenge own(User u, String id) {
		Challenge ch = mChallenges.get(num(id));
		if (ch == null || ch.owner != u) {
			throw refuse("Unknown challenge");
		}
		return ch;
	}

	private String challenge(Challenge ch) {
		return "<challenge" + a("id", ch.id) + a("status", ch.open ? "open" : "resolved") + a("mistery", ch.mystery ? 1 : 0)
				+ a("element_primary", ch.cm.p) + a("element_secondary", ch.cm.s) + a("current_level", ch.cm.level)
				+ a("special", ch.cm.special) + a("codemonId", ch.cm.id) + a("owner", ch.owner.name) + a("ownerId", ch.owner.id) + "/>";
	}

	private Codemon mine(User u, String id) {
		Codemon c = mCodemons.get(num(id));
		if (c == null || c.owner != u) {
			throw refuse("Unknown codemon");
		}
		return c;
	}

	private Codemon free(User u, String id) {
		Codemon c = mine(u, id);
		if (c.challenge != null || c.listing != null) {
			throw refuse("This codemon is busy");
		}
		return c;
	}

	private User user(String name) {
		for (User x : mUsers.values()) {
			if (x.name.equalsIgnoreCase(String.valueOf(name).trim())) {
				return x;
			}
		}
		return null;
	}

	/**
	 * userInfo; about another player with the caller's relation to them instead of the economy.
	 */
	private String userInfo(User x, User viewer) {
		int[] n = new int[4];
		Set<String> races = new LinkedHashSet<>();
		for (Codemon c : mCodemons.values()) {
			if (c.owner == x) {
				int arcane = c.pct == 50 ? 2 : 0;
				n[arcane]++;
				n[arcane + 1] += races.add(arcane + " " + c.p + " " + c.s) ? 1 : 0;
			}
		}
		String s = "<userInfo" + a("userId", x.id) + a("username", x.name) + a("numChallengesWon", x.won)
				+ a("numChallengesTotal", x.total) + a("numBarcodes", x.barcodes.size()) + a("numScans", x.scans)
				+ a("numCodemons", n[0]) + a("numRaces", n[1]) + a("numArcaneCodemons", n[2]) + a("numArcaneRaces", n[3])
				+ a("numMysteryCodeboxes", x.dark);
		if (viewer != null) {
			return s + a("relation", viewer == x ? "self" : viewer.friends.contains(x) ? "friend" : viewer.foes.contains(x) ? "foe" : "none") + "/>";
		}
		return s + a("c2dmToken", x.c2dm) + a("numCodeboxes", x.boxes) + a("numAuraSlots", x.auraSlots) + a("numSpellSlots", x.spellSlots)
				+ a("numCodemonSlots", x.codemonSlots) + a("credits", x.credits) + a("codebucks", x.codebucks)
				+ a("lastSynchedVersion", x.version) + a("facebookId", x.fbId) + a("facebookToken", x.fbToken) + "/>";
	}

	private static String people(String tag, Iterable<User> users) {
		StringBuilder b = new StringBuilder();
		for (User x : users) {
			b.append(basic(tag, x));
		}
		return b.toString();
	}

	private static String basic(String tag, User x) {
		return "<" + tag + a("id", x.id) + a("username", x.name) + a("facebook_userid", x.fbId) + "/>";
	}

	private static String cm(Codemon c) {
		heal(c);
		return a("element_primary", c.p) + a("element_secondary", c.s) + a("base_percent_primary", c.pct) + a("base_percent_attack", c.atk)
				+ a("base_dex", c.dex) + a("base_pow", c.pow) + a("base_thg", c.thg) + a("experience", c.xp) + a("current_level", c.level)
				+ a("current_life", c.life) + a("special", c.special) + a("bless_type", c.bless) + a("bless_rarity", c.blessRarity);
	}

	private static String sync(Codemon c) {
		return "<synccodemon" + a("id", c.id) + cm(c) + "/>";
	}

	private static String ok(User u, String inner) {
		return ok(u, inner, true);
	}

	/**
	 * Every answer also carries the user's balances and racks, as ApiXmlHandler reads them.
	 */
	private static String ok(User u, String inner, boolean credits) {
		StringBuilder b = new StringBuilder("<response>").append(inner).append("<userSync");
		b.append(credits ? a("credits", u.credits) : "").append(a("codebucks", u.codebucks)).append(a("SummonBasicItem", u.basic))
				.append(a("SummonSpecialItem", u.special)).append(a("numBarcodes", u.barcodes.size())).append(a("numScans", u.scans))
				.append(a("beginner", false)).append(a("beginner_remaining_milis", 0)).append(a("doubleCredits", u.doubleCredits ? 1 : 0))
				.append("/>");
		for (String kind : new String[] { "spell", "aura" }) {
			b.append("<" + kind + "synclist>");
			for (Map.Entry<String, int[]> e : rack(u, kind).entrySet()) {
				String[] k = e.getKey().split(" ");
				b.append("<" + kind + "sync" + a("type", k[0]) + a("rarity", k[1]) + a("amount", e.getValue()[0])
						+ a("sellingamount", e.getValue()[1]) + "/>");
			}
			b.append("</" + kind + "synclist>");
		}
		b.append("<potionsynclist" + a("version", u.potionVersion) + ">");
		for (Map.Entry<String, Integer> e : u.potions.entrySet()) {
			b.append("<potionsync" + a("type", e.getKey()) + a("amount", e.getValue()) + "/>");
		}
		return b.append("</potionsynclist></response>").toString();
	}

	private static String a(String name, Object value) {
		return value == null ? "" : " " + name + "=\"" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;") + "\"";
	}

	private static Refusal refuse(String reason) {
		return new Refusal(400, reason);
	}

	private static int i(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key).trim());
	}

	private static int n(Map<String, String> e, String key) {
		return e.containsKey(key) && e.get(key).length() > 0 ? Integer.parseInt(e.get(key)) : 0;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static boolean in(String list, String value) {
		return list == null || Arrays.asList(list.replaceAll("[()' ]", "").split(",")).contains(value);
	}

	private static String json(String data, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(String.valueOf(data));
		return m.find() ? m.group(1) : null;
	}

	private static byte[] bytes(String latin1) {
		try {
			return latin1.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int b(byte[] h, int i) {
		return h[i] & 0xff;
	}

	private static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The elements of a small XML parameter (codemonsSync, spellsSync...), each as its attributes.
	 */
	private static List<Map<String, String>> elements(String xml) {
		List<Map<String, String>> list = new ArrayList<>();
		Matcher m = Pattern.compile("<\\w+((\\s+[\\w:]+\\s*=\\s*(\"[^\"]*\"|'[^']*'))*)\\s*/?>").matcher(String.valueOf(xml));
		while (m.find()) {
			Map<String, String> e = new HashMap<>();
			Matcher at = Pattern.compile("([\\w:]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(m.group(1));
			while (at.find()) {
				e.put(at.group(1), at.group(3) != null ? at.group(3) : at.group(4));
			}
			list.add(e);
		}
		return list;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	private static void form(Map<String, String> p, String s) throws UnsupportedEncodingException {
		if (s != null && s.length() > 0) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/**
	 * updateUser.php's profile picture comes as multipart: auth_token and profilePic.
	 */
	private static void multipart(Map<String, String> p, byte[] body, String type) throws UnsupportedEncodingException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (i > 0 && m.find() && m.start() < i) {
				String v = part.substring(i + 4);
				v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
				// the picture stays as its bytes, one char each
				p.put(m.group(1), m.group(1).equals("profilePic") ? v : new String(v.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}
}
