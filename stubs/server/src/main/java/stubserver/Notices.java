package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: greetings, friend requests, private letters, space notices,
 * bulletins (org notices), institution notices (Message.ashx) and message boards (LeaveWord.ashx).
 * <p>
 * Tables: greetings {owner = receiver, sender, time}; friendRequests {owner = receiver, sender,
 * content, friendgroupid, remarksname, time}; letters {sender, receiver, title} with letterMessages
 * {letter, sender, receiver, content, files, time, read}; spaceNotices {owner, sender, type, info,
 * time, read}; sysNotices {euserid, publisher, title, content, time, readBy}; orgNotices {sender,
 * receivers, secret, title, content, time, readBy, deletedBy}; leavewords {owner = board owner,
 * author, content, time} with leavewordReplies {leaveword, author, content, time}.
 * Times are milliseconds, sent as "/Date(ms)/".
 */
public class Notices {
	static final String MSG_R = "/mobileAPI/Read/Message.ashx";
	static final String MSG_W = "/mobileAPI/Write/Message.ashx";
	static final String LW_R = "/mobileAPI/Read/LeaveWord.ashx";
	static final String LW_W = "/mobileAPI/Write/LeaveWord.ashx";
	static final int PAGE = 10;
	static final String HEAD_DIR = "/uploadImage/head/x0/";

	static void register(Api api) {
		Db db = api.db;

		// ---------- greetings ----------
		api.legacy(MSG_R, "message_my_greet", r -> {
			List<JsonObject> all = newest(db.rows("greetings", x -> num(x, "owner") == r.uid()));
			JsonObject d = new JsonObject();
			d.addProperty("Page_Count", pages(all));
			d.addProperty("Record_Count", all.size());
			d.add("Greets", page(all, r, g -> {
				JsonObject u = db.user(num(g, "sender"));
				JsonObject s = new JsonObject();
				s.addProperty("UserId", num(u, "id"));
				s.addProperty("UserName", str(u, "nickname"));
				s.addProperty("EUserName", str(u, "eusername"));
				s.addProperty("EUserId", intOf(str(u, "euserid")));
				s.addProperty("Headpic_Small", str(u, "headpic"));
				JsonObject o = new JsonObject();
				o.addProperty("Id", num(g, "id"));
				o.addProperty("PostTime", date(g));
				o.add("Sender", s);
				return o;
			}));
			return d;
		});
		api.legacy(MSG_W, "message_greet_submit", r -> greet(db, r.uid(), otherUser(db, r, "uid")));
		api.legacy(MSG_W, "message_greet_ignore", r -> removeGreetings(db, r.uid(), r.getInt("uid", 0)));
		// answering a greeting greets the sender back
		api.legacy(MSG_W, "message_greet_agree", r -> {
			int sender = otherUser(db, r, "uid");
			if (removeGreetings(db, r.uid(), sender) == 0) {
				throw new Api.ApiError("30001", "no greeting from this user");
			}
			return greet(db, r.uid(), sender);
		});

		// ---------- friend requests ----------
		api.legacy(MSG_R, "get_request_friends", r -> {
			List<JsonObject> all = newest(db.rows("friendRequests", x -> num(x, "owner") == r.uid()));
			JsonObject d = new JsonObject();
			d.addProperty("PageCount", pages(all));
			d.addProperty("RecordCount", all.size());
			d.add("RequestList", page(all, r, q -> {
				JsonObject u = db.user(num(q, "sender"));
				JsonObject o = new JsonObject();
				o.addProperty("Id", num(q, "id"));
				o.addProperty("PostTime", date(q));
				o.addProperty("Content", str(q, "content"));
				o.addProperty("UserId", num(u, "id"));
				o.addProperty("UserName", str(u, "nickname"));
				o.addProperty("HeadPic_Small", str(u, "headpic"));
				o.addProperty("EUserName", str(u, "eusername"));
				return o;
			}));
			return d;
		});
		api.legacy(MSG_W, "message_friendrequest_refuse", r -> {
			int sender = r.getInt("friendid", 0);
			if (db.delete("friendRequests", x -> num(x, "owner") == r.uid() && num(x, "sender") == sender) == 0) {
				throw new Api.ApiError("30002", "no request from this user");
			}
			return "ok";
		});
		api.legacy(MSG_W, "message_friendrequest_accept", r -> {
			int me = r.uid();
			int sender = r.getInt("friendid", 0);
			JsonObject q = db.byId("friendRequests", r.getInt("requestid", 0));
			if (q == null || num(q, "owner") != me || num(q, "sender") != sender) {
				throw new Api.ApiError("30002", "no such friend request");
			}
			String myGroup = r.get("friendgroupname") != null ? r.get("friendgroupname")
					: groupName(db, me, r.getInt("friendgroupid", 0));
			befriend(db, me, sender, myGroup, r.get("remarksname"));
			befriend(db, sender, me, groupName(db, sender, num(q, "friendgroupid")), str(q, "remarksname"));
			db.delete("friendRequests", x -> num(x, "owner") == me && num(x, "sender") == sender);
			return "ok";
		});

		// ---------- letters ----------
		api.legacy(MSG_W, "send_letter", r -> {
			String title = r.need("title");
			String content = r.need("content");
			JsonArray ids = new JsonArray();
			for (String id : r.need("friendids").split(",")) {
				int to = Integer.parseInt(id.trim());
				Accounts.user(db, to);
				JsonObject letter = new JsonObject();
				letter.addProperty("sender", r.uid());
				letter.addProperty("receiver", to);
				letter.addProperty("title", title);
				db.insert("letters", letter);
				letterMessage(api, r, num(letter, "id"), to, content);
				Xmpp.push(to, "sendLetter", str(r.user(), "nickname") + "给您发了私信");
				ids.add(num(letter, "id"));
			}
			return ids;
		});
		api.legacy(MSG_W, "reply_letter", r -> {
			JsonObject letter = letterOf(db, r, r.getInt("letterid", 0));
			int to = r.getInt("receiverid", 0);
			if (to == r.uid() || (to != num(letter, "sender") && to != num(letter, "receiver"))) {
				throw new Api.ApiError("30004", "receiver not in this letter");
			}
			return num(letterMessage(api, r, num(letter, "id"), to, r.need("content")), "id");
		});
		api.legacy(MSG_R, "get_receiver_letter_list", r -> letterList(db, r, true));
		api.legacy(MSG_R, "get_send_letter_list", r -> letterList(db, r, false));
		api.legacy(MSG_R, "get_letter_detail", r -> {
			JsonObject letter = letterOf(db, r, r.getInt("letterid", 0));
			JsonArray out = new JsonArray();
			for (JsonObject m : thread(db, num(letter, "id"))) {
				JsonObject u = db.user(num(m, "sender"));
				JsonObject o = new JsonObject();
				o.addProperty("Id", num(m, "id"));
				o.addProperty("PostTime", date(m));
				o.addProperty("Content", str(m, "content"));
				o.addProperty("IsRead", m.get("read").getAsBoolean());
				o.addProperty("SenderId", num(u, "id"));
				o.addProperty("SenderName", str(u, "nickname"));
				o.addProperty("HeadPic_Small", str(u, "headpic"));
				o.add("Attachment", m.get("files"));
				out.add(o);
				if (num(m, "receiver") == r.uid()) {
					m.addProperty("read", true);
				}
			}
			return out;
		});

		// ---------- space notices ----------
		api.legacy(MSG_R, "get_notice_list", r -> {
			List<JsonObject> all = newest(db.rows("spaceNotices", x -> num(x, "owner") == r.uid()));
			boolean update = r.getInt("updateflag", 0) == 1;
			JsonObject d = new JsonObject();
			d.addProperty("PageCount", pages(all));
			d.add("DataList", page(all, r, n -> {
				JsonObject u = db.user(num(n, "sender"));
				JsonObject o = new JsonObject();
				o.addProperty("IsRead", n.get("read").getAsBoolean());
				o.addProperty("MsgType", num(n, "type"));
				o.add("NoticeInfo", n.get("info"));
				o.addProperty("PostTime", date(n));
				o.addProperty("SenderId", num(u, "id"));
				o.addProperty("SenderName", str(u, "nickname"));
				o.addProperty("HeadPic_Small", str(u, "headpic"));
				if (update) {
					n.addProperty("read", true);
				}
				return o;
			}));
			return d;
		});

		// ---------- institution notices ----------
		api.legacy(MSG_R, "get_sys_notice", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject n : newest(db.rows("sysNotices", x -> sysVisible(x, r.user())))) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", num(n, "id"));
				o.addProperty("StartTime", date(n));
				o.addProperty("Title", str(n, "title"));
				o.addProperty("EUserId", intOf(str(n, "euserid")));
				o.addProperty("IsRead", has(n, "readBy", r.uid()));
				o.addProperty("UserName", str(db.user(num(n, "publisher")), "nickname"));
				o.addProperty("Content", str(n, "content"));
				out.add(o);
			}
			return out;
		});
		api.legacy(MSG_R, "get_sys_notice_detail", r -> {
			JsonObject n = db.byId("sysNotices", r.getInt("noticeid", 0));
			if (n == null || !sysVisible(n, r.user())) {
				throw new Api.ApiError("30005", "no such notice");
			}
			mark(n, "readBy", r.uid());
			JsonObject u = db.user(num(n, "publisher"));
			JsonObject o = new JsonObject();
			o.addProperty("Id", num(n, "id"));
			o.addProperty("StartTime", date(n));
			o.addProperty("Title", str(n, "title"));
			o.addProperty("HeadPic_Small", str(u, "headpic"));
			o.addProperty("PublisherId", num(u, "id"));
			o.addProperty("Publisher", str(u, "nickname"));
			o.addProperty("Content", str(n, "content"));
			return o;
		});

		// ---------- bulletins ----------
		api.legacy(MSG_R, "get_org_notice_list", r -> {
			List<JsonObject> all = newest(db.rows("orgNotices", x -> has(x, "receivers", r.uid()) && !has(x, "deletedBy", r.uid())));
			JsonObject d = new JsonObject();
			d.addProperty("PageCount", pages(all));
			d.add("NoticeList", page(all, r, n -> {
				JsonObject o = new JsonObject();
				o.addProperty("IsRead", has(n, "readBy", r.uid()));
				o.addProperty("IsSecret", n.get("secret").getAsBoolean());
				o.addProperty("Id", num(n, "id"));
				o.addProperty("SendTime", date(n));
				o.addProperty("Title", str(n, "title"));
				o.addProperty("Content", str(n, "content"));
				return o;
			}));
			return d;
		});
		api.legacy(MSG_R, "get_org_notice_detail", r -> {
			JsonObject n = orgNotice(db, r);
			mark(n, "readBy", r.uid());
			boolean secret = n.get("secret").getAsBoolean();
			JsonObject u = db.user(num(n, "sender"));
			JsonObject o = new JsonObject();
			o.addProperty("SendTime", date(n));
			o.addProperty("IsSecret", secret);
			o.addProperty("Title", str(n, "title"));
			o.addProperty("Content", str(n, "content"));
			o.addProperty("EUserId", num(u, "id"));
			o.addProperty("Sender", str(u, "nickname"));
			o.addProperty("HeadPic_Small", str(u, "headpic"));
			JsonArray receivers = new JsonArray();
			for (JsonElement e : n.getAsJsonArray("receivers")) {
				// 密送: a receiver sees no one but himself
				if (secret && num(n, "sender") != r.uid() && e.getAsInt() != r.uid()) {
					continue;
				}
				JsonObject ru = db.user(e.getAsInt());
				JsonObject x = new JsonObject();
				x.addProperty("UserId", num(ru, "id"));
				x.addProperty("UserName", str(ru, "nickname"));
				x.addProperty("HeadPic_Small", str(ru, "headpic"));
				receivers.add(x);
			}
			o.add("Receivers", receivers);
			return o;
		});
		api.legacy(MSG_W, "org_notice_delete", r -> {
			mark(orgNotice(db, r), "deletedBy", r.uid());
			return "ok";
		});

		// ---------- message boards ----------
		api.legacy(LW_R, "leaveword_my_timeline_simple", r -> board(db, r, r.uid()));
		api.legacy(LW_R, "leaveword_user_timeline_simple", r -> board(db, r, Accounts.user(db, r.getInt("uid", 0)).get("id").getAsInt()));
		api.legacy(LW_R, "leaveword_replylist_simple", r -> {
			JsonObject lw = db.byId("leavewords", r.getInt("tid", 0));
			if (lw == null) {
				throw new Api.ApiError("30006", "no such leave word");
			}
			JsonObject d = new JsonObject();
			d.addProperty("leaveright_flag", 0);
			JsonArray datas = new JsonArray();
			datas.add(leaveWord(db, lw, r.uid()));
			d.add("datas", datas);
			return d;
		});
		api.legacy(LW_W, "leaveword_submit", r -> {
			int owner = otherUser(db, r, "receiver");
			JsonObject lw = new JsonObject();
			lw.addProperty("owner", owner);
			lw.addProperty("author", r.uid());
			lw.addProperty("content", r.need("content"));
			lw.addProperty("time", System.currentTimeMillis());
			db.insert("leavewords", lw);
			if (owner != r.uid()) {
				JsonObject info = new JsonObject();
				info.addProperty("LeaveId", num(lw, "id"));
				info.addProperty("Desc", "给你留言：" + str(lw, "content"));
				spaceNotice(db, owner, r.uid(), 5, info);
			}
			JsonObject d = new JsonObject();
			JsonArray datas = new JsonArray();
			datas.add(brief(lw));
			d.add("datas", datas);
			return d;
		});
		api.legacy(LW_W, "leaveword_reply", r -> {
			int me = r.uid();
			JsonObject lw = db.byId("leavewords", r.getInt("leavewordid", 0));
			if (lw == null) {
				throw new Api.ApiError("30006", "no such leave word");
			}
			int owner = num(lw, "owner");
			if (me != owner && me != num(lw, "author")) {
				throw new Api.ApiError("30007", "only the board owner and the author reply");
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("leaveword", num(lw, "id"));
			reply.addProperty("author", me);
			reply.addProperty("content", r.need("content"));
			reply.addProperty("time", System.currentTimeMillis());
			db.insert("leavewordReplies", reply);
			// tell the one replied to, and the board owner when that is someone else
			int to = r.getInt("receiver", num(lw, "author"));
			String authorName = str(db.user(num(lw, "author")), "nickname");
			String ownerName = str(db.user(owner), "nickname");
			if (to != me && to != owner) {
				JsonObject info = replyInfo(lw, "你在" + ownerName + "留言板上的留言：" + str(lw, "content"));
				info.addProperty("ReceiverId", owner);
				info.addProperty("ReceiverName", ownerName);
				spaceNotice(db, to, me, 16, info);
			}
			if (owner != me) {
				JsonObject info = replyInfo(lw, authorName + "在你留言板上的留言：" + str(lw, "content"));
				info.addProperty("SenderId", me);
				info.addProperty("UserName", str(r.user(), "nickname"));
				spaceNotice(db, owner, me, 16, info);
			}
			return brief(reply);
		});
		api.legacy(LW_W, "leaveword_delete_simple", r -> {
			JsonObject lw = db.byId("leavewords", r.getInt("leavewordid", 0));
			if (lw == null || (num(lw, "owner") != r.uid() && num(lw, "author") != r.uid())) {
				throw new Api.ApiError("30008", "not allowed to delete");
			}
			db.delete("leavewordReplies", x -> num(x, "leaveword") == num(lw, "id"));
			db.delete("leavewords", x -> x == lw);
			return "ok";
		});
		api.legacy(LW_W, "leavewordreply_delete_simple", r -> {
			JsonObject reply = db.byId("leavewordReplies", r.getInt("lreplyid", 0));
			JsonObject lw = reply == null ? null : db.byId("leavewords", num(reply, "leaveword"));
			if (lw == null || (num(lw, "owner") != r.uid() && num(reply, "author") != r.uid())) {
				throw new Api.ApiError("30008", "not allowed to delete");
			}
			db.delete("leavewordReplies", x -> x == reply);
			return "ok";
		});
	}

	// ---------- helpers ----------

	static String date(JsonObject row) {
		return "/Date(" + row.get("time").getAsLong() + ")/";
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).reversed()
				.thenComparing(x -> -num(x, "id")));
		return rows;
	}

	static int pages(List<?> all) {
		return (all.size() + PAGE - 1) / PAGE;
	}

	/** One page (field "page", from 1) of the rows, each made into JSON by fn. */
	static JsonArray page(List<JsonObject> all, Req r, Function<JsonObject, JsonObject> fn) {
		int from = (Math.max(1, r.getInt("page", 1)) - 1) * PAGE;
		JsonArray out = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
			out.add(fn.apply(all.get(i)));
		}
		return out;
	}

	static boolean has(JsonObject row, String list, int uid) {
		JsonArray a = row.getAsJsonArray(list);
		if (a == null) {
			return false;
		}
		for (JsonElement e : a) {
			if (e.getAsInt() == uid) {
				return true;
			}
		}
		return false;
	}

	static void mark(JsonObject row, String list, int uid) {
		if (!row.has(list)) {
			row.add(list, new JsonArray());
		}
		if (!has(row, list, uid)) {
			row.getAsJsonArray(list).add(uid);
		}
	}

	/** Another existing user named by a field; not oneself. */
	static int otherUser(Db db, Req r, String field) {
		int id = num(Accounts.user(db, r.getInt(field, 0)), "id");
		if (id == r.uid()) {
			throw new Api.ApiError("30003", "that is yourself");
		}
		return id;
	}

	static String greet(Db db, int from, int to) {
		JsonObject g = new JsonObject();
		g.addProperty("owner", to);
		g.addProperty("sender", from);
		g.addProperty("time", System.currentTimeMillis());
		db.insert("greetings", g);
		return "ok";
	}

	static int removeGreetings(Db db, int owner, int sender) {
		return db.delete("greetings", x -> num(x, "owner") == owner && num(x, "sender") == sender);
	}

	static String groupName(Db db, int owner, int groupId) {
		JsonObject g = db.first("friendGroups", x -> num(x, "id") == groupId && num(x, "owner") == owner);
		return g == null ? "我的好友" : str(g, "name");
	}

	static void befriend(Db db, int owner, int friend, String group, String remark) {
		if (db.first("friends", x -> num(x, "owner") == owner && num(x, "friend") == friend) != null) {
			return;
		}
		JsonObject f = new JsonObject();
		f.addProperty("owner", owner);
		f.addProperty("friend", friend);
		f.addProperty("group", group);
		f.addProperty("remark", remark == null ? "" : remark);
		db.insert("friends", f);
		// the owner's other installs learn of it from the friend change log
		Friends.logFriendChange(db, owner, friend, 0);
	}

	/** A letter thread that the signed-in user is part of. */
	static JsonObject letterOf(Db db, Req r, int id) {
		JsonObject l = db.byId("letters", id);
		if (l == null || (num(l, "sender") != r.uid() && num(l, "receiver") != r.uid())) {
			throw new Api.ApiError("30004", "no such letter");
		}
		return l;
	}

	static List<JsonObject> thread(Db db, int letter) {
		List<JsonObject> ms = db.rows("letterMessages", x -> num(x, "letter") == letter);
		ms.sort(Comparator.comparingInt(x -> num(x, "id")));
		return ms;
	}

	/** Stores one message of a thread; files arrive as base64 joined by "|", names likewise. */
	static JsonObject letterMessage(Api api, Req r, int letter, int to, String content) throws Exception {
		JsonObject m = new JsonObject();
		m.addProperty("letter", letter);
		m.addProperty("sender", r.uid());
		m.addProperty("receiver", to);
		m.addProperty("content", content);
		m.addProperty("time", System.currentTimeMillis());
		m.addProperty("read", false);
		api.db.insert("letterMessages", m);
		JsonArray files = new JsonArray();
		if (r.get("files") != null && !r.get("files").isEmpty()) {
			String[] data = r.get("files").split("\\|");
			String[] names = r.need("filenames").split("\\|");
			for (int i = 0; i < data.length; i++) {
				String name = names[i].replaceAll(".*[/\\\\]", "");
				if (name.isEmpty() || name.equals("..")) {
					throw new Api.ApiError("30009", "bad file name");
				}
				String stored = "upload/letter/" + num(m, "id") + "/" + name;
				Path target = api.files.resolve(stored);
				Files.createDirectories(target.getParent());
				Files.write(target, Base64.getMimeDecoder().decode(data[i].getBytes(StandardCharsets.US_ASCII)));
				files.add(stored);
			}
		}
		m.add("files", files);
		return m;
	}

	/** Inbox: threads with a message to me; outbox: threads I started. Newest message first. */
	static JsonObject letterList(Db db, Req r, boolean inbox) {
		int me = r.uid();
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject l : db.rows("letters", x -> true)) {
			List<JsonObject> ms = thread(db, num(l, "id"));
			boolean toMe = ms.stream().anyMatch(m -> num(m, "receiver") == me);
			if (ms.isEmpty() || (inbox ? !toMe : num(l, "sender") != me)) {
				continue;
			}
			JsonObject last = ms.get(ms.size() - 1);
			JsonObject sender = db.user(num(l, "sender"));
			JsonObject talker = db.user(num(l, "sender") == me ? num(l, "receiver") : num(l, "sender"));
			JsonObject o = new JsonObject();
			o.addProperty("Id", num(l, "id"));
			o.addProperty("PostTime", date(last));
			o.addProperty("Title", str(l, "title"));
			o.addProperty("SenderId", num(sender, "id"));
			o.addProperty("SenderName", str(sender, "nickname"));
			o.addProperty("Head_Small", str(sender, "headpic"));
			o.addProperty("TalkerId", num(talker, "id"));
			o.addProperty("TalkerName", str(talker, "nickname"));
			o.addProperty("Count", ms.size());
			if (inbox) {
				o.addProperty("IsNew", ms.stream().anyMatch(m -> num(m, "receiver") == me && !m.get("read").getAsBoolean()) ? 1 : 0);
			}
			o.add("time", last.get("time"));
			all.add(o);
		}
		newest(all);
		JsonObject d = new JsonObject();
		d.addProperty("PageCount", pages(all));
		d.add("RequestList", page(all, r, o -> {
			o.remove("time");
			return o;
		}));
		return d;
	}

	static void spaceNotice(Db db, int owner, int sender, int type, JsonObject info) {
		JsonObject n = new JsonObject();
		n.addProperty("owner", owner);
		n.addProperty("sender", sender);
		n.addProperty("type", type);
		n.add("info", info);
		n.addProperty("time", System.currentTimeMillis());
		n.addProperty("read", false);
		db.insert("spaceNotices", n);
	}

	static JsonObject replyInfo(JsonObject lw, String desc) {
		JsonObject info = new JsonObject();
		info.addProperty("LeaveId", num(lw, "id"));
		info.addProperty("Desc", desc);
		return info;
	}

	/** Institution notices go to the users of the institution that published them. */
	static boolean sysVisible(JsonObject n, JsonObject user) {
		return !str(user, "euserid").isEmpty() && str(user, "euserid").equals(str(n, "euserid"));
	}

	/** A bulletin that the signed-in user received and kept, or sent. */
	static JsonObject orgNotice(Db db, Req r) {
		JsonObject n = db.byId("orgNotices", r.getInt("noticeid", 0));
		if (n == null || !(num(n, "sender") == r.uid() || has(n, "receivers", r.uid()) && !has(n, "deletedBy", r.uid()))) {
			throw new Api.ApiError("30005", "no such notice");
		}
		return n;
	}

	/** One board page: {page_count, datas: "<json text>"}. */
	static JsonObject board(Db db, Req r, int owner) {
		List<JsonObject> all = newest(db.rows("leavewords", x -> num(x, "owner") == owner));
		JsonObject d = new JsonObject();
		d.addProperty("page_count", pages(all));
		d.addProperty("datas", Api.GSON.toJson(page(all, r, lw -> leaveWord(db, lw, r.uid()))));
		return d;
	}

	static JsonObject leaveWord(Db db, JsonObject lw, int me) {
		boolean mine = num(lw, "owner") == me || num(lw, "author") == me;
		JsonObject o = brief(lw);
		o.add("user", lwUser(db, num(lw, "author")));
		o.addProperty("replyflag", mine ? 1 : 0);
		o.addProperty("deleteflag", mine ? 1 : 0);
		JsonArray children = new JsonArray();
		List<JsonObject> replies = db.rows("leavewordReplies", x -> num(x, "leaveword") == num(lw, "id"));
		replies.sort(Comparator.comparingInt(x -> num(x, "id")));
		for (JsonObject rep : replies) {
			JsonObject c = brief(rep);
			c.add("user", lwUser(db, num(rep, "author")));
			c.addProperty("deleteflag", num(lw, "owner") == me || num(rep, "author") == me ? 1 : 0);
			children.add(c);
		}
		o.addProperty("count", children.size());
		o.add("children", children);
		return o;
	}

	static JsonObject brief(JsonObject row) {
		JsonObject o = new JsonObject();
		o.addProperty("id", num(row, "id"));
		o.addProperty("content", str(row, "content"));
		o.addProperty("posttime", date(row));
		return o;
	}

	/** Board users carry only the head picture's file name (the app adds the folder). */
	static JsonObject lwUser(Db db, int id) {
		JsonObject u = db.user(id);
		JsonObject o = new JsonObject();
		o.addProperty("userid", id);
		o.addProperty("username", str(u, "nickname"));
		o.addProperty("isenterprise", num(u, "isenterprise") == 1);
		o.addProperty("headpic_small", str(u, "headpic").replace(HEAD_DIR, ""));
		return o;
	}
}
