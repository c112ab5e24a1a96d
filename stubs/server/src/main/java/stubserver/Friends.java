/*
 * Registers the friend endpoints on the Api over Db rows. Deleting a friend removes the link in
 * both directions and adds a flag-2 row to the other user's friendLogs. A friend request is
 * refused for oneself, for an existing friend, or while one from the same sender is already
 * pending, and it is pushed over Xmpp. User search matches nickname or email case-insensitively,
 * or the exact id, and returns fixed pages of SEARCH_PAGE_SIZE rows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: friends (details, delete, change log), friend groups, friend
 * requests, user search, detailed profiles and space visits. Uses the users, friends and
 * friendGroups tables of seed.json (see Accounts); writes friendRequests as Notices reads them
 * {owner = receiver, sender, content, friendgroupid, remarksname, time}, friendLogs
 * {owner, friend, flag: 0 added, 2 deleted by the other side} and visits
 * {owner = visited user, visitor, time}.
 */
public class Friends {
	static final String READ = Accounts.READ;
	static final String WRITE = Accounts.WRITE;
	static final int SEARCH_PAGE_SIZE = 10;

	static void register(Api api) {
		Db db = api.db;
		api.legacy(READ + "Friend.ashx", "get_userinfo_byid", r -> {
			JsonObject f = friendRow(db, r.uid(), r.getInt("friendid", 0));
			if (f == null) {
				throw new Api.ApiError("20003", "对方不是你的好友");
			}
			JsonObject u = Accounts.user(db, num(f, "friend"));
			JsonObject d = new JsonObject();
			d.addProperty("username", str(u, "nickname"));
			d.addProperty("remarkname", str(f, "remark"));
			d.addProperty("usertype", typeName(num(u, "usertype")));
			d.addProperty("email", str(u, "email"));
			d.addProperty("sex", str(u, "sex"));
			d.addProperty("province", str(u, "provinceid"));
			d.addProperty("city", str(u, "cityid"));
			d.addProperty("euserid", str(u, "euserid"));
			d.addProperty("eusername", str(u, "eusername"));
			d.addProperty("groupname", str(f, "group"));
			d.addProperty("headpic_small", str(u, "headpic"));
			return d;
		});
		api.legacy(WRITE + "Message.ashx", "friend_delete", r -> {
			int me = r.uid();
			int other = r.getInt("friendid", 0);
			if (db.delete("friends", x -> num(x, "owner") == me && num(x, "friend") == other) == 0) {
				throw new Api.ApiError("20003", "对方不是你的好友");
			}
			db.delete("friends", x -> num(x, "owner") == other && num(x, "friend") == me);
			// the other side learns of it from its friend change log
			logFriendChange(db, other, me, 2);
			return "ok";
		});
		api.legacy(READ + "FriendLog.ashx", "GetListByUserId", r -> friendLogs(db, r.uid(), Integer.MIN_VALUE));
		api.legacy(READ + "FriendLog.ashx", "GetListByUserIdAndId", r -> friendLogs(db, r.uid(), r.getInt("id", 0)));
		api.legacy(READ + "FriendGroup.ashx", "friendgroup_my_friendgroup", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : db.rows("friendGroups", x -> num(x, "owner") == r.uid())) {
				JsonObject o = new JsonObject();
				o.addProperty("GroupId", num(g, "id"));
				o.addProperty("GroupName", str(g, "name"));
				o.addProperty("Count", db.rows("friends",
						x -> num(x, "owner") == r.uid() && str(x, "group").equals(str(g, "name"))).size());
				out.add(o);
			}
			return out;
		});
		api.legacy(WRITE + "FriendGroup.ashx", "add_friendgroup", r -> {
			String name = r.need("groupname").trim();
			if (name.isEmpty()) {
				throw new Api.ApiError("10001", "分组名不能为空");
			}
			JsonObject g = new JsonObject();
			g.addProperty("owner", r.uid());
			g.addProperty("name", name);
			db.insert("friendGroups", g);
			JsonObject d = new JsonObject();
			d.addProperty("Id", num(g, "id"));
			d.addProperty("GroupName", name);
			return d;
		});
		api.legacy(WRITE + "Message.ashx", "message_friendrequest_submit", r -> {
			int me = r.uid();
			int other = num(Accounts.user(db, r.getInt("friendid", 0)), "id");
			if (other == me) {
				throw new Api.ApiError("20004", "不能添加自己为好友");
			}
			if (friendRow(db, me, other) != null) {
				throw new Api.ApiError("20005", "对方已经是你的好友");
			}
			if (db.first("friendRequests", x -> num(x, "owner") == other && num(x, "sender") == me) != null) {
				throw new Api.ApiError("20006", "已发送过好友请求，请耐心等待对方验证");
			}
			JsonObject req = new JsonObject();
			req.addProperty("owner", other);
			req.addProperty("sender", me);
			req.addProperty("content", r.get("info") == null ? "" : r.get("info"));
			req.addProperty("friendgroupid", r.getInt("friendgroupid", 0));
			req.addProperty("remarksname", r.get("remarksname") == null ? "" : r.get("remarksname"));
			req.addProperty("time", System.currentTimeMillis());
			db.insert("friendRequests", req);
			Xmpp.push(other, "requestFriend", str(r.user(), "nickname") + "请求加您为好友");
			return "ok";
		});
		api.legacy(READ + "Search.ashx", "search_user", r -> {
			String key = r.need("key").trim().toLowerCase(Locale.ROOT);
			List<JsonObject> found = db.rows("users", u -> !key.isEmpty()
					&& (str(u, "nickname").toLowerCase(Locale.ROOT).contains(key)
					|| str(u, "email").toLowerCase(Locale.ROOT).contains(key) || str(u, "id").equals(key)));
			int page = Math.max(1, r.getInt("page", 1));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * SEARCH_PAGE_SIZE; i < Math.min(found.size(), page * SEARCH_PAGE_SIZE); i++) {
				JsonObject u = found.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("UserId", num(u, "id"));
				o.addProperty("UserName", str(u, "nickname"));
				o.addProperty("HeadPic_Small", str(u, "headpic"));
				o.addProperty("UserType", typeName(num(u, "usertype")));
				o.addProperty("EUserId", str(u, "euserid"));
				o.addProperty("EUserName", str(u, "eusername"));
				o.addProperty("ProvinceId", str(u, "provinceid"));
				o.addProperty("City", str(u, "cityid"));
				o.addProperty("Sex", String.valueOf(!str(u, "sex").equals("0")));
				list.add(o);
			}
			JsonObject d = new JsonObject();
			d.addProperty("PageCount", (found.size() + SEARCH_PAGE_SIZE - 1) / SEARCH_PAGE_SIZE);
			d.add("List", list);
			return d;
		});
		api.legacy("/mobileApp/UserInfo.ashx", "get_detail_userinfo", r -> {
			JsonObject u = Accounts.user(db, r.getInt("uid", 0));
			JsonObject d = new JsonObject();
			d.addProperty("SpaceName", str(u, "spacename"));
			d.addProperty("Presentation", str(u, "presentation"));
			d.addProperty("HomeProv", str(u, "homeprov"));
			d.addProperty("HomeCity", str(u, "homecity"));
			d.addProperty("Birthday", str(u, "birthday"));
			d.addProperty("QQ", str(u, "qq"));
			d.addProperty("Mobile", str(u, "mobile"));
			return d;
		});
		api.legacy(WRITE + "Visit.ashx", "visit_add", r -> {
			JsonObject v = new JsonObject();
			v.addProperty("owner", num(Accounts.user(db, r.getInt("uid", 0)), "id"));
			v.addProperty("visitor", r.uid());
			v.addProperty("time", System.currentTimeMillis());
			return num(db.insert("visits", v), "id");
		});
	}

	/** The row that makes friend a friend of owner, or null. */
	static JsonObject friendRow(Db db, int owner, int friend) {
		return db.first("friends", x -> num(x, "owner") == owner && num(x, "friend") == friend);
	}

	/** Adds a row to owner's friend change log (flag 0 added, 2 deleted by the other side). */
	static void logFriendChange(Db db, int owner, int friend, int flag) {
		JsonObject log = new JsonObject();
		log.addProperty("owner", owner);
		log.addProperty("friend", friend);
		log.addProperty("flag", flag);
		db.insert("friendLogs", log);
	}

	/** How many of the given visits were made since today's start. */
	static long visitsToday(List<JsonObject> visits) {
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return visits.stream().filter(v -> v.get("time").getAsLong() >= today).count();
	}

	/** A user's friend changes after the given log id, oldest first. */
	static JsonArray friendLogs(Db db, int owner, int afterId) {
		JsonArray out = new JsonArray();
		for (JsonObject l : db.rows("friendLogs", x -> num(x, "owner") == owner && num(x, "id") > afterId)) {
			JsonObject o = new JsonObject();
			o.addProperty("Id", num(l, "id"));
			o.addProperty("FriendId", num(l, "friend"));
			o.addProperty("Flag", num(l, "flag"));
			out.add(o);
		}
		return out;
	}

	/** The user type as the app shows it (usertype 1 student, 2 teacher). */
	static String typeName(int usertype) {
		return usertype == 1 ? "学生" : usertype == 2 ? "教师" : "其他";
	}
}
