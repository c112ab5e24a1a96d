package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: sign-in (a plain stand-in for the sign-in service that
 * checks the seeded e-mail and password and issues a token), users' base info and friends.
 */
public class Accounts {
	static final String READ = "/mobileAPI/Read/";
	static final String WRITE = "/mobileAPI/Write/";

	/** Failed sign-ins per e-mail; the fifth and later ones are refused with code 5. */
	private static final java.util.Map<String, Integer> failures = new java.util.HashMap<>();

	static void register(Api api) {
		Db db = api.db;
		api.unauthenticated("/mobileAPI/OAuth/Authen.ashx", "Authen_Login", r -> {
			String email = r.need("email").trim();
			JsonObject u = db.first("users", x -> str(x, "email").equalsIgnoreCase(email));
			if (failures.getOrDefault(email, 0) >= 5) {
				throw new Api.ApiError("5", "too many failures");
			}
			if (u == null || !str(u, "password").equals(r.need("password"))) {
				failures.merge(email, 1, Integer::sum);
				throw new Api.ApiError("11", "wrong user or password");
			}
			failures.remove(email);
			if (num(u, "isenterprise") == 1) {
				throw new Api.ApiError("3", "enterprise user");
			}
			JsonObject data = new JsonObject();
			data.addProperty("token", db.issueToken(num(u, "id")));
			data.addProperty("client", "android-" + num(u, "id"));
			data.addProperty("userid", num(u, "id"));
			return data;
		});
		// asked by ejabberd's external authentication (stubs/xmpp/extauth.py)
		api.unauthenticated("/xmpp/auth", "auth", r -> {
			JsonObject u = db.userByToken(r.get("password"));
			if (u == null || !String.valueOf(num(u, "id")).equals(r.get("user"))) {
				throw new Api.ApiError("10002", "token invalid");
			}
			return "ok";
		});
		api.unauthenticated("/xmpp/auth", "isuser", r -> user(db, r.getInt("user", 0)).get("id"));
		api.legacy(READ + "Space.ashx", "space_my_baseinfo", r -> baseInfo(db, r.user(), true));
		api.legacy(READ + "Space.ashx", "space_user_baseinfo", r -> baseInfo(db, user(db, r.getInt("uid", 0)), false));
		api.legacy(READ + "Friend.ashx", "friend_my_friendbestsimple", r -> {
			JsonArray out = new JsonArray();
			out.add(new JsonArray()); // element 0 is a header the app skips
			for (JsonObject f : db.rows("friends", x -> num(x, "owner") == r.uid())) {
				JsonObject u = db.user(num(f, "friend"));
				JsonArray row = new JsonArray();
				row.add(num(u, "id"));
				row.add(str(u, "nickname"));
				row.add(str(f, "remark"));
				row.add(str(u, "headpic"));
				row.add(str(u, "email"));
				row.add(num(u, "isenterprise"));
				row.add(str(f, "group"));
				row.add(num(u, "usertype"));
				out.add(row);
			}
			return out;
		});
	}

	static JsonObject user(Db db, int id) {
		JsonObject u = db.user(id);
		if (u == null) {
			throw new Api.ApiError("20001", "no such user");
		}
		return u;
	}

	static JsonObject baseInfo(Db db, JsonObject u, boolean mine) {
		int id = num(u, "id");
		JsonObject d = new JsonObject();
		d.addProperty("email", str(u, "email"));
		d.addProperty("username", str(u, "nickname"));
		d.addProperty("userid", id);
		d.addProperty("usertype", Friends.typeName(num(u, "usertype"))); // the app compares it with "教师"
		d.addProperty("sex", "0".equals(str(u, "sex")) ? "女" : "男");
		d.addProperty("province", str(u, "province"));
		d.addProperty("city", str(u, "city"));
		if (mine) {
			d.addProperty("provinceid", num(u, "provinceid"));
			d.addProperty("cityid", num(u, "cityid"));
		}
		d.addProperty("euserid", str(u, "euserid"));
		d.addProperty("eusername", str(u, "eusername"));
		d.addProperty("headpic_small", str(u, "headpic"));
		JsonObject res = new JsonObject();
		res.addProperty("blog", owned(db, "articles", id));
		res.addProperty("video", owned(db, "videos", id));
		res.addProperty("vipvideo", 0);
		res.addProperty("friend", owned(db, "friends", id));
		res.addProperty("leaveword", owned(db, "leavewords", id));
		res.addProperty("miniblog", owned(db, "miniblogs", id));
		res.addProperty("album", owned(db, "albums", id));
		List<JsonObject> visits = db.rows("visits", x -> num(x, "owner") == id);
		res.addProperty("visit_today", Friends.visitsToday(visits));
		res.addProperty("visit_sum", visits.size());
		d.add("res_count", res);
		return d;
	}

	/** Rows of a table owned by a user. */
	static int owned(Db db, String table, int uid) {
		return db.rows(table, x -> num(x, "owner") == uid).size();
	}
}
