/* Stand-in (stubs/) for one host of the game SDK platform server: see the class comment below. */
package stubserver;

import static stubserver.StubServer.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in (stubs/) for one host of the game SDK's platform server, answering from its own accounts, devices, login
 * codes, relogin keys, bindings, products, payment tokens and orders. A Facebook or Google access token stands for its
 * user: the token without a trailing "-login number" (as the Facebook stand-in makes them), with the app_id.
 * Errors: msgId 1411 signed in on another device (device{name, validKey}), 1311 binding refused (the identity belongs
 * to another account), 1002 not bound, 8 unknown uid, key or code, 1511 maintenance (while system property
 * stub.maintain holds a message).
 */
final class Platform {
	/** One platform account. */
	private static final class Account {
		String uid;
		String username;
		String deviceId = "";
		String deviceName = "";
		String key = UUID.randomUUID().toString();
		boolean bound;
	}

	private final Map<String, Account> accounts = new HashMap<>();
	/** app_id:user of a Facebook or Google sign-in → account. */
	private final Map<String, Account> identities = new HashMap<>();
	/** device_id → its guest account. */
	private final Map<String, Account> guests = new HashMap<>();
	/** login code → account. */
	private final Map<String, Account> codes = new HashMap<>();
	/** validKey of a pending move → {account, device_id, device name}. */
	private final Map<String, Object[]> moves = new HashMap<>();
	/** device_id → the fields it last registered. */
	private final Map<String, Map<String, String>> devices = new HashMap<>();
	/** productId → consumable ("true"/"false"). */
	private final Map<String, String> products = new LinkedHashMap<>();
	/** PayUserToken → the fields it was issued for. */
	private final Map<String, Map<String, String>> payTokens = new HashMap<>();
	/** orderIds already credited. */
	private final Set<String> orders = new HashSet<>();

	Platform() {
		products.put("point_100", "true");
		products.put("point_500", "true");
		products.put("monthly_pass", "false");
	}

	/** {uid, relogin key} of the account a login code was issued to, or null. */
	String[] exchange(String code) {
		Account a = codes.get(code);
		return a == null ? null : new String[] {a.uid, a.key};
	}

	/** The answer for a request path with its fields, or null for a path this server does not have. */
	Object answer(String path, Map<String, String> p) {
		String api = path.substring(path.lastIndexOf('/') + 1);
		String device = p.getOrDefault("device_id", "");
		switch (api) {
		case "fb_guest.html":
		case "google_accessGuest.html":
			Account a = identities.get(identity(p));
			if (a == null) {
				a = newAccount("user");
				a.bound = true;
				identities.put(identity(p), a);
			}
			return signIn(a, p);
		case "login_sdkguest.html":
			Account g = guests.get(device);
			if (g == null) {
				g = newAccount("guest");
				guests.put(device, g);
			}
			return signIn(g, p);
		case "login_sdkrelogin_json.html":
			Account r = byKey(p.get("password"));
			return r == null ? error("8", "unknown relogin key") : signIn(r, p);
		case "login_code.html":
			Object[] move = moves.remove(p.get("valid_code"));
			if (move == null) {
				return error("8", "unknown valid_code");
			}
			Account m = (Account) move[0];
			m.deviceId = (String) move[1];
			m.deviceName = (String) move[2];
			return signIn(m, p);
		case "guestbinding_checkbinding.html":
			Account c = accounts.get(p.get("uid"));
			if (c == null) {
				return error("8", "unknown uid");
			}
			return c.bound ? obj("valid", true, "msgId", "0", "msg", "bound", "username", c.username)
					: error("1002", "not bound");
		case "guestbinding.html":
			Account b = accounts.get(p.get("uid"));
			Account owner = identities.get(identity(p));
			if (b == null) {
				return error("8", "unknown uid");
			}
			if (owner != null && owner != b) {
				return error("1311", "this account is already bound to another uid");
			}
			identities.put(identity(p), b);
			b.bound = true;
			return obj("valid", true, "msgId", "0", "msg", "bound", "username", b.username, "uid", b.uid);
		case "sdk_default.html":
			Map<String, String> known = devices.get(device);
			return obj("valid", true, "msgId", "0", "client_id", p.get("client_id"),
					"push_id", known == null ? "" : known.getOrDefault("push_id", ""), "products", products.size());
		case "deviceinfo.html":
		case "deviceinfo_PushRegister.html":
			devices.put(device, p);
			String maintain = System.getProperty("stub.maintain");
			return maintain != null ? error("1511", maintain) : obj("valid", true, "msgId", "0", "msg", "registered");
		case "payment_productlist.html":
			List<Object> list = new ArrayList<>();
			for (Map.Entry<String, String> e : products.entrySet()) {
				list.add(obj("productId", e.getKey(), "consumable", e.getValue()));
			}
			return list;
		case "payment_userregister.html":
			if (p.getOrDefault("GameUid", "").isEmpty()) {
				return obj("msg_code", "401", "msg", "no GameUid");
			}
			String token = UUID.randomUUID().toString();
			payTokens.put(token, p);
			return obj("msg_code", "200", "msg", "ok", "PayUserToken", token,
					"Expiration", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		case "payment_check.html":
			return check(p);
		default:
			return null;
		}
	}

	/**
	 * A receipt (the purchase's JSON) is credited once when its payload is a PayUserToken issued here and
	 * its product is listed; msg_code 200 with Del_Receipt "true" then, and again for an order already credited.
	 */
	private Object check(Map<String, String> p) {
		Map<?, ?> receipt;
		try {
			receipt = (Map<?, ?>) new StubServer.Json(p.getOrDefault("Receipt", "")).value();
		} catch (Exception e) {
			return obj("msg_code", "400", "msg", "unreadable receipt", "Del_Receipt", "false");
		}
		String token = String.valueOf(receipt.get("developerPayload"));
		if (!payTokens.containsKey(token)) {
			token = p.get("PayUserToken");
		}
		if (!payTokens.containsKey(token)) {
			return obj("msg_code", "401", "msg", "unknown PayUserToken", "Del_Receipt", "false");
		}
		if (!products.containsKey(receipt.get("productId"))) {
			return obj("msg_code", "404", "msg", "unknown product " + receipt.get("productId"), "Del_Receipt", "false");
		}
		boolean fresh = orders.add(String.valueOf(receipt.get("orderId")));
		return obj("msg_code", "200", "msg", fresh ? "credited" : "already credited", "Del_Receipt", "true",
				"productId", receipt.get("productId"));
	}

	/** Moves the account's sign-in to the caller's device, or answers 1411 while another device holds it. */
	private Object signIn(Account a, Map<String, String> p) {
		String device = p.getOrDefault("device_id", "");
		if (!a.deviceId.isEmpty() && !a.deviceId.equals(device)) {
			String validKey = UUID.randomUUID().toString();
			moves.put(validKey, new Object[] {a, device, p.getOrDefault("device", "")});
			return obj("valid", false, "msgId", "1411", "msg", "signed in on another device",
					"device", obj("name", a.deviceName, "validKey", validKey));
		}
		a.deviceId = device;
		a.deviceName = p.getOrDefault("device", "");
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, a);
		return obj("valid", true, "msgId", "0", "msg", "ok", "code", code, "username", a.username, "uid", a.uid);
	}

	private Account newAccount(String prefix) {
		Account a = new Account();
		a.uid = String.valueOf(100001 + accounts.size());
		a.username = prefix + a.uid;
		accounts.put(a.uid, a);
		return a;
	}

	private Account byKey(String key) {
		for (Account a : accounts.values()) {
			if (a.key.equals(key)) {
				return a;
			}
		}
		return null;
	}

	private static String identity(Map<String, String> p) {
		return p.get("app_id") + ":" + String.valueOf(p.get("access_token")).replaceFirst("-\\d+$", "");
	}

	private static Object error(String msgId, String msg) {
		return obj("valid", false, "msgId", msgId, "msg", msg);
	}
}
