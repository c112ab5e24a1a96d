package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: class rooms and group rooms (Muc/MucRoom.ashx) and homework
 * (ClassWork.ashx). Tables:
 * classRooms {owner = teacher, name "c&lt;id&gt;", naturalName, description, creationDate (ms text),
 * members [uid]}, also made on ejabberd as c&lt;id&gt;@class.campus.example;
 * cwCategories {owner, classname};
 * classworks {owner = teacher, name, description, begintime, endtime ("yyyy-MM-dd HH:mm:ss"),
 * scoretype, isallowlate, isallowredo, isactive, classid = category, receivertype, receiverIds};
 * cwUserWorks {classwork, owner = receiver, flag 0 not submitted / 1 submitted / 2 reviewed, isredo,
 * reply, replytime, comment, score, isscored};
 * cwFiles {kind work|reply|comment, ref = classwork or user-work id, name, url, size, extension}.
 * Group rooms are made by the app over XMPP, so their list and members are read from ejabberd.
 * The homework answers are {"status":"ok","content":...} ("error" with a message on a refusal).
 */
public class Classwork {
	static final String MUC = Accounts.READ + "Muc/MucRoom.ashx";
	static final String CW_READ = Accounts.READ + "ClassWork.ashx";
	static final String CW_WRITE = Accounts.WRITE + "ClassWork.ashx";
	static final String CLASS_SERVICE = "class." + Xmpp.DOMAIN;
	static final String GROUP_SERVICE = "group." + Xmpp.DOMAIN;
	static final String DONE = "操作成功";
	/** ejabberd changes that the app does not wait for, in order. */
	private static final ExecutorService XMPP = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xmpp-rooms");
		t.setDaemon(true);
		return t;
	});
	/** ejabberd reads of many group rooms at once. */
	private static final ExecutorService READERS = Executors.newFixedThreadPool(6, r -> {
		Thread t = new Thread(r, "xmpp-room-reader");
		t.setDaemon(true);
		return t;
	});

	static void register(Api api) {
		Db db = api.db;
		for (JsonObject room : db.rows("classRooms", x -> true)) {
			String name = str(room, "name");
			XMPP.execute(() -> ctl("create_room", name, CLASS_SERVICE, Xmpp.DOMAIN));
		}
		registerRooms(api, db);
		registerClassworks(api, db);
	}

	// ---------------------------------------------------------------- rooms

	private static void registerRooms(Api api, Db db) {
		api.legacy(MUC, "createClass", r -> {
			if (num(r.user(), "usertype") != 2) {
				throw new Api.ApiError("30001", "只有老师可以创建班级");
			}
			JsonObject room = new JsonObject();
			room.addProperty("owner", r.uid());
			room.addProperty("naturalName", nonEmpty(r.get("name"), "name"));
			room.addProperty("description", nonEmpty(r.get("desc"), "desc"));
			room.addProperty("creationDate", String.valueOf(System.currentTimeMillis()));
			room.add("members", new JsonArray());
			db.insert("classRooms", room);
			String name = "c" + num(room, "id");
			room.addProperty("name", name);
			// a room of this name that ejabberd kept from an earlier run of this server is replaced
			XMPP.execute(() -> {
				ctl("destroy_room", name, CLASS_SERVICE);
				ctl("create_room", name, CLASS_SERVICE, Xmpp.DOMAIN);
			});
			return "rid:" + num(room, "id");
		});
		api.legacy(MUC, "editClass", r -> {
			JsonObject room = ownedRoom(db, r);
			room.addProperty("naturalName", nonEmpty(r.get("name"), "name"));
			room.addProperty("description", nonEmpty(r.get("desc"), "desc"));
			return "编辑完成";
		});
		api.legacy(MUC, "delClass", r -> {
			JsonObject room = ownedRoom(db, r);
			db.table("classRooms").remove(room);
			String name = str(room, "name");
			XMPP.execute(() -> ctl("destroy_room", name, CLASS_SERVICE));
			return "删除完成";
		});
		api.legacy(MUC, "quitClass", r -> {
			JsonArray members = room(db, r.getInt("rid", 0)).getAsJsonArray("members");
			if (!members.remove(new JsonPrimitive(r.uid()))) {
				throw new Api.ApiError("30003", "不是班级成员");
			}
			return "退出完成";
		});
		api.legacy(MUC, "addStudent", r -> {
			JsonObject room = ownedRoom(db, r);
			JsonArray members = room.getAsJsonArray("members");
			for (int uid : ids(r.need("uidStr"))) {
				JsonPrimitive m = new JsonPrimitive(Accounts.user(db, uid).get("id").getAsInt());
				if (uid != num(room, "owner") && !members.contains(m)) {
					members.add(m);
				}
			}
			return "添加完成";
		});
		api.legacy(MUC, "delStudent", r -> {
			JsonArray members = ownedRoom(db, r).getAsJsonArray("members");
			for (int uid : ids(r.need("uidStr"))) {
				members.remove(new JsonPrimitive(uid));
			}
			return "删除完成";
		});
		// the owner is not in the list: the app puts the owner first itself
		api.raw(MUC, "getMembersByRoomID", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement m : room(db, r.getInt("rid", 0)).getAsJsonArray("members")) {
				out.add(member(m.getAsInt() + "@" + Xmpp.DOMAIN));
			}
			return listAnswer(out);
		});
		api.raw(MUC, "getMembersByRoomName", r -> {
			Map<String, String> aff = affiliations(nonEmpty(r.get("rname"), "rname"));
			if (aff == null) {
				throw new Api.ApiError("30004", "没有这个群");
			}
			JsonArray out = new JsonArray();
			aff.forEach((jid, a) -> {
				if (!a.equals("owner")) {
					out.add(member(jid));
				}
			});
			return listAnswer(out);
		});
		api.legacy(MUC, "quitRoom", r -> {
			String room = nonEmpty(r.get("rname"), "rname"), jid = r.uid() + "@" + Xmpp.DOMAIN;
			Map<String, String> aff = affiliations(room);
			if (aff == null || !aff.containsKey(jid)) {
				throw new Api.ApiError("30003", "不是群成员");
			}
			ctl("set_room_affiliation", room, GROUP_SERVICE, jid, "none");
			return "success";
		});
		api.raw(MUC, "getRoomsByJidHasNum", r -> {
			String jid = nonEmpty(r.get("jid"), "jid");
			if (!jid.matches("\\d+@" + Xmpp.DOMAIN)) {
				throw new Api.ApiError("10001", "bad jid " + jid);
			}
			int uid = Integer.parseInt(jid.substring(0, jid.indexOf('@')));
			JsonArray out = new JsonArray();
			for (JsonObject room : db.rows("classRooms", x -> num(x, "owner") == uid
					|| x.getAsJsonArray("members").contains(new JsonPrimitive(uid)))) {
				out.add(roomInfo(num(room, "id"), 4, str(room, "name"), str(room, "naturalName"), str(room, "description"),
						str(room, "creationDate"), num(room, "owner") + "@" + Xmpp.DOMAIN, CLASS_SERVICE,
						room.getAsJsonArray("members").size() + 1));
			}
			for (JsonObject group : groupRooms(jid)) {
				out.add(group);
			}
			return listAnswer(out);
		});
	}

	private static JsonObject room(Db db, int rid) {
		JsonObject room = db.byId("classRooms", rid);
		if (room == null) {
			throw new Api.ApiError("30004", "没有这个班级");
		}
		return room;
	}

	private static JsonObject ownedRoom(Db db, Req r) {
		JsonObject room = room(db, r.getInt("rid", 0));
		if (num(room, "owner") != r.uid()) {
			throw new Api.ApiError("30002", "不是班级的创建者");
		}
		return room;
	}

	private static JsonObject member(String jid) {
		JsonObject o = new JsonObject();
		o.addProperty("jid", jid);
		return o;
	}

	/** A MucRoom list answer: flag "1" with data as a JSON array (CommonDataType). */
	private static JsonObject listAnswer(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", "1");
		o.add("data", data);
		return o;
	}

	private static JsonObject roomInfo(int roomId, int serviceId, String name, String naturalName, String description,
			String creationDate, String owner, String service, int num) {
		JsonObject o = new JsonObject();
		o.addProperty("roomId", roomId);
		o.addProperty("serviceId", serviceId);
		o.addProperty("name", name);
		o.addProperty("naturalName", naturalName);
		o.addProperty("description", description);
		o.addProperty("creationDate", creationDate);
		o.addProperty("owner", owner);
		o.addProperty("jid", name + "@" + service);
		o.addProperty("num", num);
		return o;
	}

	/** The group rooms on ejabberd where the user is owner, admin or member. */
	private static List<JsonObject> groupRooms(String jid) throws Exception {
		List<Future<JsonObject>> found = new ArrayList<>();
		for (String line : ctl("muc_online_rooms", GROUP_SERVICE).split("\n")) {
			String name = line.trim();
			if (!name.endsWith("@" + GROUP_SERVICE)) {
				continue;
			}
			String room = name.substring(0, name.indexOf('@'));
			found.add(READERS.submit(() -> {
				Map<String, String> aff = affiliations(room);
				if (aff == null || !aff.containsKey(jid)) {
					return null;
				}
				String owner = "";
				for (Map.Entry<String, String> a : aff.entrySet()) {
					if (a.getValue().equals("owner")) {
						owner = a.getKey();
						break;
					}
				}
				Map<String, String> options = new HashMap<>();
				for (String o : ctl("get_room_options", room, GROUP_SERVICE).split("\n")) {
					String[] kv = o.split("\t", 2);
					options.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
				// the app names a group by the ms time it made it and keys it by the last 9 digits
				boolean ms = room.matches("\\d{9,}");
				return roomInfo(ms ? Integer.parseInt(room.substring(room.length() - 9)) : room.hashCode() & 0x3fffffff, 5,
						room, options.getOrDefault("title", room), options.getOrDefault("description", ""),
						ms ? room : "0", owner, GROUP_SERVICE, aff.size());
			}));
		}
		List<JsonObject> out = new ArrayList<>();
		for (Future<JsonObject> f : found) {
			JsonObject o = f.get(60, TimeUnit.SECONDS);
			if (o != null) {
				out.add(o);
			}
		}
		return out;
	}

	/** Bare jid → affiliation (owner, admin, member) of a group room, or null when there is no such room. */
	private static Map<String, String> affiliations(String room) {
		String out = ctl("get_room_affiliations", room, GROUP_SERVICE);
		if (out == null) {
			return null;
		}
		Map<String, String> aff = new java.util.LinkedHashMap<>();
		for (String line : out.split("\n")) {
			String[] f = line.split("\t");
			if (f.length >= 3 && (f[2].equals("owner") || f[2].equals("admin") || f[2].equals("member"))) {
				aff.put(f[0] + "@" + f[1], f[2]);
			}
		}
		return aff;
	}

	/** Runs ejabberdctl; its output, or null when it failed. */
	static String ctl(String... args) {
		try {
			List<String> cmd = new ArrayList<>();
			cmd.add("ejabberdctl");
			cmd.addAll(List.of(args));
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
				System.err.println("ejabberdctl " + String.join(" ", args) + " failed: " + out.trim());
				return null;
			}
			return out;
		} catch (Exception e) {
			System.err.println("ejabberdctl " + String.join(" ", args) + " failed: " + e);
			return null;
		}
	}

	// ---------------------------------------------------------------- homework

	private static void registerClassworks(Api api, Db db) {
		cw(api, CW_READ, "CW_GetAssignedList", r -> {
			List<JsonObject> works = db.rows("classworks", x -> num(x, "owner") == r.uid());
			works.sort(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed());
			JsonObject page = page(works, r);
			JsonArray rows = new JsonArray();
			for (JsonElement e : page.getAsJsonArray("classworks")) {
				JsonObject w = e.getAsJsonObject();
				List<JsonObject> uws = userWorks(db, num(w, "id"));
				int corrected = (int) uws.stream().filter(u -> num(u, "flag") == 2).count();
				JsonObject o = new JsonObject();
				o.addProperty("id", num(w, "id"));
				o.addProperty("name", str(w, "name"));
				o.addProperty("begintime", str(w, "begintime"));
				o.addProperty("endtime", str(w, "endtime"));
				o.addProperty("correctedcount", corrected);
				o.addProperty("recivercount", uws.size());
				o.addProperty("isfinished", corrected == uws.size());
				o.addProperty("postedcount", uws.stream().filter(u -> num(u, "flag") >= 1).count());
				o.addProperty("redocount", uws.stream().filter(u -> u.get("isredo").getAsBoolean()).count());
				rows.add(o);
			}
			page.add("classworks", rows);
			return page;
		});
		cw(api, CW_READ, "CW_GetMyReceivedClassWork", r -> {
			List<JsonObject> mine = db.rows("cwUserWorks", x -> num(x, "owner") == r.uid());
			mine.sort(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed());
			JsonObject page = page(mine, r);
			JsonArray rows = new JsonArray();
			long now = System.currentTimeMillis();
			for (JsonElement e : page.getAsJsonArray("classworks")) {
				JsonObject uw = e.getAsJsonObject();
				JsonObject w = db.byId("classworks", num(uw, "classwork"));
				JsonObject o = new JsonObject();
				o.addProperty("id", num(uw, "id"));
				o.addProperty("classworkid", num(w, "id"));
				o.addProperty("name", str(w, "name"));
				o.addProperty("creatorname", str(db.user(num(w, "owner")), "nickname"));
				o.addProperty("creatorid", num(w, "owner"));
				o.addProperty("begintime", str(w, "begintime"));
				o.addProperty("endtime", str(w, "endtime"));
				// 1 not started, 2 open for an answer (or a redo), 3 submitted, 4 closed unanswered
				int flag = now < ms(str(w, "begintime")) ? 1 : num(uw, "flag") >= 1 ? 3 : open(w, now) ? 2 : 4;
				o.addProperty("flag", flag);
				o.addProperty("isredo", uw.get("isredo").getAsBoolean());
				rows.add(o);
			}
			page.add("classworks", rows);
			return page;
		});
		cw(api, CW_READ, "CW_GetClassWorkByID", r -> {
			JsonObject w = work(db, r.getInt("id", 0));
			JsonObject o = new JsonObject();
			for (String f : new String[] { "id", "name", "description", "begintime", "endtime", "scoretype",
					"isallowlate", "isallowredo", "isactive", "classid" }) {
				o.add(f, w.get(f));
			}
			o.addProperty("userid", num(w, "owner"));
			o.addProperty("username", str(db.user(num(w, "owner")), "nickname"));
			return o;
		});
		cw(api, CW_READ, "CW_GetClassWorkProgress", r -> {
			boolean done = Boolean.parseBoolean(r.get("isdone"));
			JsonArray users = new JsonArray();
			for (JsonObject uw : userWorks(db, work(db, r.getInt("id", 0)).get("id").getAsInt())) {
				if ((num(uw, "flag") >= 1) != done) {
					continue;
				}
				JsonObject u = db.user(num(uw, "owner"));
				JsonObject o = new JsonObject();
				o.addProperty("id", num(uw, "id"));
				o.addProperty("userid", num(uw, "owner"));
				o.addProperty("username", str(u, "nickname"));
				o.addProperty("portrait", str(u, "headpic"));
				o.addProperty("flag", num(uw, "flag"));
				o.addProperty("isredo", uw.get("isredo").getAsBoolean());
				o.addProperty("score", str(uw, "score"));
				o.addProperty("replytime", str(uw, "replytime"));
				users.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("classworkusers", users);
			return o;
		});
		cw(api, CW_READ, "CW_GetClassWorkUserByID", r -> {
			JsonObject uw = userWork(db, r.getInt("id", 0));
			JsonObject o = new JsonObject();
			o.addProperty("id", num(uw, "id"));
			o.addProperty("reply", str(uw, "reply"));
			o.addProperty("comment", str(uw, "comment"));
			o.addProperty("score", str(uw, "score"));
			o.addProperty("isscored", uw.get("isscored").getAsBoolean());
			return o;
		});
		cw(api, CW_READ, "CW_GetClassWorkClass", r -> {
			JsonArray classes = new JsonArray();
			for (JsonObject c : db.rows("cwCategories", x -> num(x, "owner") == r.uid())) {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(c, "id"));
				o.addProperty("classname", str(c, "classname"));
				classes.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("classes", classes);
			return o;
		});
		cw(api, CW_READ, "CW_GetClazzes", r -> {
			JsonArray clazzes = new JsonArray();
			for (JsonObject c : db.rows("classRooms", x -> num(x, "owner") == r.uid())) {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(c, "id"));
				o.addProperty("clazzname", str(c, "naturalName"));
				clazzes.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("clazzes", clazzes);
			return o;
		});
		cw(api, CW_READ, "CW_GetClassWorkFiles", r -> {
			int flag = r.getInt("flag", 0);
			return files(db, "work", work(db, r.getInt("id", 0)).get("id").getAsInt(),
					f -> flag == 0 || (flag == 2) == str(f, "url").endsWith(".amr"));
		});
		cw(api, CW_READ, "CW_GetReplyFiles", r -> files(db, "reply", r.getInt("id", 0), f -> true));
		cw(api, CW_READ, "CW_GetCommentFiles", r -> files(db, "comment", r.getInt("id", 0), f -> true));

		cw(api, CW_WRITE, "CW_CreateClassWorkClass", r -> {
			JsonObject c = new JsonObject();
			c.addProperty("owner", r.uid());
			c.addProperty("classname", nonEmpty(r.get("classname"), "classname"));
			db.insert("cwCategories", c);
			JsonObject o = new JsonObject();
			o.addProperty("id", num(c, "id"));
			return o;
		});
		cw(api, CW_WRITE, "CW_AssignClassWork", r -> {
			if (num(r.user(), "usertype") != 2) {
				throw new Api.ApiError("30001", "只有老师可以布置作业");
			}
			int receivertype = r.getInt("receivertype", 0);
			Set<Integer> receivers = new LinkedHashSet<>();
			if (receivertype == 1) {
				JsonObject room = room(db, Integer.parseInt(r.need("receiverIds").trim()));
				if (num(room, "owner") != r.uid()) {
					throw new Api.ApiError("30002", "不是班级的创建者");
				}
				room.getAsJsonArray("members").forEach(m -> receivers.add(m.getAsInt()));
			} else {
				for (int uid : ids(r.need("receiverIds"))) {
					receivers.add(Accounts.user(db, uid).get("id").getAsInt());
				}
			}
			if (receivers.isEmpty()) {
				throw new Api.ApiError("10001", "接收人不能为空");
			}
			String begin = r.need("beginTime"), end = r.need("endTime");
			if (ms(end) < ms(begin)) {
				throw new Api.ApiError("10001", "结束时间早于开始时间");
			}
			JsonObject w = new JsonObject();
			w.addProperty("owner", r.uid());
			w.addProperty("name", nonEmpty(r.get("name"), "name"));
			w.addProperty("description", nonEmpty(r.get("description"), "description"));
			w.addProperty("begintime", begin);
			w.addProperty("endtime", end);
			w.addProperty("scoretype", r.getInt("scoretype", 1));
			w.addProperty("isallowlate", Boolean.parseBoolean(r.get("isallowlate")));
			w.addProperty("isallowredo", Boolean.parseBoolean(r.get("isallowredo")));
			w.addProperty("isactive", Boolean.parseBoolean(r.get("isactive")));
			w.addProperty("classid", r.getInt("classid", 0));
			w.addProperty("receivertype", receivertype);
			w.addProperty("receiverIds", r.get("receiverIds"));
			db.insert("classworks", w);
			for (int uid : receivers) {
				JsonObject uw = new JsonObject();
				uw.addProperty("classwork", num(w, "id"));
				uw.addProperty("owner", uid);
				uw.addProperty("flag", 0);
				uw.addProperty("isredo", false);
				uw.addProperty("reply", "");
				uw.addProperty("replytime", "");
				uw.addProperty("comment", "");
				uw.addProperty("score", "");
				uw.addProperty("isscored", false);
				db.insert("cwUserWorks", uw);
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", num(w, "id"));
			return o;
		});
		cw(api, CW_WRITE, "CW_DeleteClassWork", r -> {
			JsonObject w = ownedWork(db, r, r.getInt("id", 0));
			for (JsonObject uw : userWorks(db, num(w, "id"))) {
				db.delete("cwFiles", f -> !str(f, "kind").equals("work") && num(f, "ref") == num(uw, "id"));
			}
			db.delete("cwUserWorks", uw -> num(uw, "classwork") == num(w, "id"));
			db.delete("cwFiles", f -> str(f, "kind").equals("work") && num(f, "ref") == num(w, "id"));
			db.table("classworks").remove(w);
			return DONE;
		});
		cw(api, CW_WRITE, "CW_ReplyClassWork", r -> {
			JsonObject uw = userWork(db, r.getInt("id", 0));
			if (num(uw, "owner") != r.uid()) {
				throw new Api.ApiError("30005", "不是你的作业");
			}
			JsonObject w = db.byId("classworks", num(uw, "classwork"));
			long now = System.currentTimeMillis();
			if (now < ms(str(w, "begintime")) || !open(w, now)) {
				throw new Api.ApiError("30006", "不在作答时间内");
			}
			if (num(uw, "flag") != 0 && !w.get("isallowredo").getAsBoolean()) {
				throw new Api.ApiError("30007", "不允许重复提交");
			}
			// a new answer replaces the earlier one and its review
			uw.addProperty("reply", nonEmpty(r.get("reply"), "reply"));
			uw.addProperty("replytime", format(now));
			uw.addProperty("flag", 1);
			uw.addProperty("isredo", false);
			uw.addProperty("comment", "");
			uw.addProperty("score", "");
			uw.addProperty("isscored", false);
			db.delete("cwFiles", f -> !str(f, "kind").equals("work") && num(f, "ref") == num(uw, "id"));
			return DONE;
		});
		cw(api, CW_WRITE, "CW_CorrectClassWork", r -> {
			JsonObject uw = userWork(db, r.getInt("id", 0));
			JsonObject w = ownedWork(db, r, num(uw, "classwork"));
			if (num(uw, "flag") == 0) {
				throw new Api.ApiError("30008", "作业还没有提交");
			}
			int score = Integer.parseInt(r.need("score").trim());
			if (score < 0 || score > (num(w, "scoretype") == 1 ? 100 : 5)) {
				throw new Api.ApiError("10001", "分数超出范围");
			}
			boolean redo = Boolean.parseBoolean(r.get("isredo"));
			uw.addProperty("score", String.valueOf(score));
			uw.addProperty("comment", r.get("comment") == null ? "" : r.get("comment"));
			uw.addProperty("isscored", true);
			uw.addProperty("isredo", redo);
			uw.addProperty("flag", redo ? 0 : 2);
			return DONE;
		});
		cw(api, CW_WRITE, "CW_UploadFile", r -> {
			ownedWork(db, r, r.getInt("id", 0));
			return addFile(api, db, "work", r);
		});
		cw(api, CW_WRITE, "CW_ReplyFile", r -> {
			JsonObject uw = userWork(db, r.getInt("id", 0));
			if (num(uw, "owner") != r.uid()) {
				throw new Api.ApiError("30005", "不是你的作业");
			}
			return addFile(api, db, "reply", r);
		});
		cw(api, CW_WRITE, "CW_CommentFile", r -> {
			ownedWork(db, r, num(userWork(db, r.getInt("id", 0)), "classwork"));
			return addFile(api, db, "comment", r);
		});
	}

	/** Registers a homework op: its answer is wrapped as {"status":"ok","content":...}. */
	private static void cw(Api api, String path, String op, Api.Op fn) {
		api.raw(path, op, r -> {
			JsonObject o = new JsonObject();
			try {
				Object content = fn.run(r);
				o.addProperty("status", "ok");
				o.add("content", content instanceof JsonElement ? (JsonElement) content : Api.GSON.toJsonTree(content));
			} catch (Api.ApiError e) {
				o.addProperty("status", "error");
				o.add("content", null);
				o.addProperty("message", e.getMessage());
			}
			return o;
		});
	}

	/** One page of rows: {pagecount, recordcount, classworks}. */
	private static JsonObject page(List<JsonObject> rows, Req r) {
		int size = Math.max(1, r.getInt("pagesize", 20));
		int index = Math.max(1, r.getInt("pageindex", 1));
		JsonArray part = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) {
			part.add(rows.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("pagecount", (rows.size() + size - 1) / size);
		o.addProperty("recordcount", rows.size());
		o.add("classworks", part);
		return o;
	}

	private static JsonObject work(Db db, int id) {
		JsonObject w = db.byId("classworks", id);
		if (w == null) {
			throw new Api.ApiError("30009", "作业不存在");
		}
		return w;
	}

	private static JsonObject ownedWork(Db db, Req r, int id) {
		JsonObject w = work(db, id);
		if (num(w, "owner") != r.uid()) {
			throw new Api.ApiError("30010", "不是你布置的作业");
		}
		return w;
	}

	private static JsonObject userWork(Db db, int id) {
		JsonObject uw = db.byId("cwUserWorks", id);
		if (uw == null) {
			throw new Api.ApiError("30009", "作业不存在");
		}
		return uw;
	}

	private static List<JsonObject> userWorks(Db db, int classwork) {
		return db.rows("cwUserWorks", x -> num(x, "classwork") == classwork);
	}

	/** Still open for answers: before the end time, or late answers allowed. */
	private static boolean open(JsonObject w, long now) {
		return now <= ms(str(w, "endtime")) || w.get("isallowlate").getAsBoolean();
	}

	private static JsonObject files(Db db, String kind, int ref, java.util.function.Predicate<JsonObject> match) {
		JsonArray files = new JsonArray();
		for (JsonObject f : db.rows("cwFiles", x -> str(x, "kind").equals(kind) && num(x, "ref") == ref && match.test(x))) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "name", "url", "size", "extension" }) {
				o.add(k, f.get(k));
			}
			files.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("files", files);
		return o;
	}

	/** Keeps an uploaded file (already stored by Req as a server path in the "file" field). */
	private static String addFile(Api api, Db db, String kind, Req r) throws Exception {
		String url = r.need("file");
		Path stored = api.files.resolve(url.substring(1));
		if (!url.startsWith("/upload/") || !Files.isRegularFile(stored)) {
			throw new Api.ApiError("10001", "missing file");
		}
		String name = url.substring(url.indexOf('_') + 1);
		JsonObject f = new JsonObject();
		f.addProperty("kind", kind);
		f.addProperty("ref", r.getInt("id", 0));
		f.addProperty("name", name);
		f.addProperty("url", url);
		f.addProperty("size", Files.size(stored));
		f.addProperty("extension", name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "");
		db.insert("cwFiles", f);
		return DONE;
	}

	private static List<Integer> ids(String list) {
		List<Integer> out = new ArrayList<>();
		for (String s : list.split(",")) {
			if (!s.trim().isEmpty()) {
				try {
					out.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException e) {
					throw new Api.ApiError("10001", "bad id " + s);
				}
			}
		}
		return out;
	}

	private static String nonEmpty(String v, String field) {
		if (v == null || v.trim().isEmpty()) {
			throw new Api.ApiError("10001", field + " 不能为空");
		}
		return v;
	}

	private static long ms(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim()).getTime();
		} catch (ParseException e) {
			throw new Api.ApiError("10001", "bad time " + time);
		}
	}

	private static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(ms));
	}
}
