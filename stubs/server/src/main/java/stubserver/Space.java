package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: my space (profile edits, head image), space visitors
 * (Visit.ashx, reading the visits table that Friends' visit_add writes: {owner = visited user,
 * visitor, time}), feedback (QuestionLog.ashx) and the exit log (LoginLog.ashx).
 * <p>
 * Profile edits write the users fields that Accounts (base info) and Friends
 * (get_detail_userinfo) read. Area names come from the app's own area list
 * (src/main/assets/area.txt), whose ids the app sends. Other tables: questionLogs {owner, brief,
 * contact, desc, ip, time}; loginLogs {owner, op, time}. The app update check
 * (GET /update/version.json) is a plain file under files/update.
 */
public class Space {
	static final String READ = Accounts.READ;
	static final String WRITE = Accounts.WRITE;
	static final String HEAD_DIR = "uploadImage/head/";
	static final Path AREAS = Paths.get("src/main/assets/area.txt");

	static void register(Api api) {
		Db db = api.db;
		api.legacy(WRITE + "Space.ashx", "edit_user_info", r -> {
			JsonObject u = r.user();
			Map<Integer, String[]> areas = areas();
			int prov = r.getInt("localprovince", 0);
			int city = r.getInt("localcity", 0);
			int homeProv = r.getInt("hometownprovince", 0);
			int homeCity = r.getInt("hometowncity", 0);
			checkArea(areas, prov, city);
			checkArea(areas, homeProv, homeCity);
			u.addProperty("spacename", text(r, "spacename"));
			u.addProperty("presentation", text(r, "personalprofile"));
			u.addProperty("birthday", text(r, "birthday"));
			u.addProperty("qq", text(r, "qq"));
			u.addProperty("mobile", text(r, "tel"));
			// an id of 0 means "not chosen": the stored place stays
			if (prov != 0) {
				u.addProperty("provinceid", prov);
				u.addProperty("province", areas.get(prov)[1]);
				u.addProperty("cityid", city);
				u.addProperty("city", city == 0 ? "" : areas.get(city)[1]);
			}
			if (homeProv != 0) {
				u.addProperty("homeprov", homeProv);
				u.addProperty("homecity", homeCity);
			}
			return "ok";
		});
		api.legacy(WRITE + "Space.ashx", "upload_head_portrait", r -> {
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(r.need("photo"));
			} catch (IllegalArgumentException e) {
				throw new Api.ApiError("10001", "头像数据无效");
			}
			boolean jpeg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
			boolean png = img.length > 8 && img[0] == (byte) 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
			if (!jpeg && !png) {
				throw new Api.ApiError("10001", "头像不是图片");
			}
			String name = "u" + r.uid() + "_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png");
			// the small head (x0) and the large one (z0) that the app asks for by the same name
			for (String size : new String[] {"x0/", "z0/"}) {
				Path f = api.files.resolve(HEAD_DIR + size + name);
				Files.createDirectories(f.getParent());
				Files.write(f, img);
			}
			r.user().addProperty("headpic", "/" + HEAD_DIR + "x0/" + name);
			return name;
		});

		api.legacy(READ + "Visit.ashx", "visitor_for_me", r -> {
			int owner = r.get("uid") == null ? r.uid() : num(Accounts.user(db, r.getInt("uid", 0)), "id");
			List<JsonObject> visits = db.rows("visits", v -> num(v, "owner") == owner);
			JsonObject d = page(db, latestBy(visits, "visitor"), "visitor", r);
			d.addProperty("sum", String.valueOf(visits.size()));
			d.addProperty("todaycount", String.valueOf(Friends.visitsToday(visits)));
			return d;
		});
		api.legacy(READ + "Visit.ashx", "visitor_by_me", r -> {
			int me = r.uid();
			return page(db, latestBy(db.rows("visits", v -> num(v, "visitor") == me && num(v, "owner") != me), "owner"), "owner", r);
		});

		api.legacy(WRITE + "QuestionLog.ashx", "write_question_log", r -> {
			JsonObject q = new JsonObject();
			q.addProperty("owner", r.uid());
			for (String f : new String[] {"brief", "contact", "desc"}) {
				if (text(r, f).isEmpty()) {
					throw new Api.ApiError("10001", "内容不能为空");
				}
				q.addProperty(f, text(r, f));
			}
			q.addProperty("ip", text(r, "ip"));
			q.addProperty("time", System.currentTimeMillis());
			return num(db.insert("questionLogs", q), "id");
		});
		api.legacy(WRITE + "LoginLog.ashx", "exit_log", r -> {
			JsonObject l = new JsonObject();
			l.addProperty("owner", r.uid());
			l.addProperty("op", "exit");
			l.addProperty("time", System.currentTimeMillis());
			return num(db.insert("loginLogs", l), "id");
		});
	}

	private static String text(Req r, String field) {
		return r.get(field) == null ? "" : r.get(field).trim();
	}

	/** The visits newest first, one per user in the given field (that user's latest visit). */
	private static List<JsonObject> latestBy(List<JsonObject> visits, String field) {
		visits.sort(Comparator.comparingLong((JsonObject v) -> v.get("time").getAsLong()).reversed());
		Map<Integer, JsonObject> latest = new LinkedHashMap<>();
		for (JsonObject v : visits) {
			latest.putIfAbsent(num(v, field), v);
		}
		return new ArrayList<>(latest.values());
	}

	/** One page (count, page) of visits as the app reads them; the other user is in the given field. */
	private static JsonObject page(Db db, List<JsonObject> visits, String field, Req r) {
		int count = Math.max(1, r.getInt("count", 40));
		int page = Math.max(1, r.getInt("page", 1));
		JsonArray datas = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(visits.size(), page * count); i++) {
			JsonObject v = visits.get(i);
			JsonObject u = db.user(num(v, field));
			String head = str(u, "headpic");
			JsonObject o = new JsonObject();
			o.addProperty("id", num(v, "id"));
			o.addProperty("visitorid", num(u, "id"));
			o.addProperty("visitorname", str(u, "nickname"));
			// the app puts the head folder's address before the file name
			o.addProperty("headpic_small", head.substring(head.lastIndexOf('/') + 1));
			o.addProperty("visittime", "/Date(" + v.get("time").getAsLong() + ")/");
			datas.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("page_count", (visits.size() + count - 1) / count);
		d.addProperty("datas", Api.GSON.toJson(datas));
		return d;
	}

	/** Refuses a place that is not in the area list, or a city outside its province. */
	private static void checkArea(Map<Integer, String[]> areas, int province, int city) {
		boolean ok = province == 0 ? city == 0
				: areas.containsKey(province) && areas.get(province)[0].equals("0")
				&& (city == 0 || areas.containsKey(city) && areas.get(city)[0].equals(String.valueOf(province)));
		if (!ok) {
			throw new Api.ApiError("10001", "地区不存在");
		}
	}

	/** id → {parent id, name}, from the app's area list ("ID,ParentID,Name" lines). */
	private static Map<Integer, String[]> areas() throws IOException {
		Map<Integer, String[]> out = new HashMap<>();
		for (String line : Files.readAllLines(AREAS, StandardCharsets.UTF_8)) {
			String[] p = line.trim().split(",");
			if (p.length == 3 && !line.startsWith("#")) {
				out.put(Integer.parseInt(p[0].trim()), new String[] {p[1].trim(), p[2].trim()});
			}
		}
		return out;
	}
}
