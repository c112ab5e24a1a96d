package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Db.num;
import static stubserver.Db.str;
import static stubserver.Miniblogs.date;

/**
 * Part of the backend replacement: albums, photos, photo comments and videos.
 * Tables: albums {owner, name, description, privacy 0 all, 1 same network and friends, 2 friends,
 * 3 only me, time}, photos {owner, album, file (under uploadImage/photo/c0 and h0), description,
 * views, time}, photoComments {owner, photo, content, time}, videos {owner, title, column,
 * time, pic_path, total_time, play_num, playid, server, description}. Video comments
 * (videoComments) and video columns (columns of type 1) are served by Miniblogs and Articles.
 * Also a plain stand-in for the ForceTV P2P daemon on 127.0.0.1:9906 (/cmd.xml) that the
 * video player asks to switch to a video's channel.
 */
public class Media {
	static final String ALBUM_R = "/mobileAPI/Read/Album.ashx";
	static final String ALBUM_W = "/mobileAPI/Write/Album.ashx";
	static final String PHOTO_R = "/mobileAPI/Read/Photo.ashx";
	static final String PHOTO_W = "/mobileAPI/Write/Photo.ashx";
	static final String VIDEO_R = "/mobileAPI/Read/Video.ashx";
	static final String VIDEO_W = "/mobileAPI/Write/Video.ashx";
	static final int VIDEO_PAGE = 20;

	static void register(Api api) {
		Db db = api.db;
		// ---------- albums ----------
		api.legacy(ALBUM_R, "album_user_list", r -> {
			int owner = num(Accounts.user(db, r.getInt("uid", 0)), "id");
			List<JsonObject> albums = db.rows("albums", a -> num(a, "owner") == owner && visible(db, a, r.uid()));
			albums.sort(Comparator.comparingInt((JsonObject a) -> num(a, "id")).reversed());
			JsonArray out = new JsonArray();
			for (JsonObject a : albums.subList(0, Math.min(albums.size(), r.getInt("count", 100)))) {
				List<JsonObject> photos = newest(photos(db, a));
				JsonObject o = new JsonObject();
				o.addProperty("AlbumId", String.valueOf(num(a, "id")));
				o.addProperty("AlbumName", str(a, "name"));
				o.addProperty("Description", str(a, "description"));
				o.addProperty("ImagesCount", String.valueOf(photos.size()));
				o.addProperty("HeadPic", photos.isEmpty() ? "" : "/uploadImage/photo/c0/" + str(photos.get(0), "file"));
				o.addProperty("Privacy", num(a, "privacy"));
				out.add(o);
			}
			JsonObject d = new JsonObject();
			d.add("Albums", out);
			return d;
		});
		api.legacy(ALBUM_W, "album_add", r -> {
			String name = Miniblogs.nonEmpty(r.get("title"), "title").trim();
			if (db.first("albums", a -> num(a, "owner") == r.uid() && str(a, "name").equals(name)) != null) {
				throw new Api.ApiError("40001", "相册名已存在");
			}
			JsonObject a = new JsonObject();
			a.addProperty("owner", r.uid());
			a.addProperty("time", System.currentTimeMillis());
			fill(a, name, r);
			db.insert("albums", a);
			JsonObject d = new JsonObject();
			d.addProperty("AlbumId", String.valueOf(num(a, "id")));
			return d;
		});
		api.legacy(ALBUM_W, "album_edit", r -> {
			JsonObject a = Articles.own(db, "albums", r.getInt("albumid", 0), r.uid());
			fill(a, Miniblogs.nonEmpty(r.get("title"), "title").trim(), r);
			return "";
		});
		api.legacy(ALBUM_W, "album_delete", r -> {
			JsonObject a = Articles.own(db, "albums", r.getInt("albumid", 0), r.uid());
			for (JsonObject p : photos(db, a)) {
				deletePhoto(db, p);
			}
			db.delete("albums", x -> x == a);
			return "";
		});

		// ---------- photos ----------
		api.legacy(PHOTO_R, "get_album_photoes", r -> {
			JsonObject a = seeAlbum(db, db.byId("albums", r.getInt("albumid", 0)), r.uid());
			// one group a day, newest day first; "count" groups a page
			Map<String, JsonArray> days = new LinkedHashMap<>();
			for (JsonObject p : newest(photos(db, a))) {
				JsonObject o = new JsonObject();
				o.addProperty("PhotoId", String.valueOf(num(p, "id")));
				o.addProperty("PostTime", date(p.get("time").getAsLong()));
				o.addProperty("FilePath", str(p, "file"));
				days.computeIfAbsent(new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("time").getAsLong())),
						k -> new JsonArray()).add(o);
			}
			int count = Math.max(1, r.getInt("count", 5));
			List<String> keys = new ArrayList<>(days.keySet());
			int from = Math.max(0, r.getInt("page", 1) - 1) * count;
			JsonArray out = new JsonArray();
			for (String day : keys.subList(Math.min(from, keys.size()), Math.min(from + count, keys.size()))) {
				JsonObject g = new JsonObject();
				g.addProperty("DTime", day);
				g.add("Photoes", days.get(day));
				out.add(g);
			}
			JsonObject d = new JsonObject();
			d.addProperty("Page_Count", (keys.size() + count - 1) / count);
			d.add("PhotoList", out);
			return d;
		});
		// read by the app with Gson straight into {flag:int, data:{...}}
		api.retro(PHOTO_R, "get_photo_info", r -> {
			JsonObject p = photo(db, r.getInt("photoid", 0), r.uid());
			JsonObject a = db.byId("albums", num(p, "album"));
			if (num(p, "owner") != r.uid()) {
				p.addProperty("views", num(p, "views") + 1);
			}
			JsonObject d = new JsonObject();
			d.addProperty("PhotoId", String.valueOf(num(p, "id")));
			d.addProperty("AlbumId", String.valueOf(num(a, "id")));
			d.addProperty("Views", String.valueOf(num(p, "views")));
			d.addProperty("PostTime", date(p.get("time").getAsLong()));
			d.addProperty("ImagesCount", String.valueOf(photos(db, a).size()));
			d.addProperty("FilePath", str(p, "file"));
			d.addProperty("Description", str(p, "description"));
			d.addProperty("Comments", String.valueOf(comments(db, p).size()));
			d.addProperty("Title", str(a, "name"));
			d.addProperty("Privacy", num(a, "privacy"));
			return d;
		});
		// read by the app with Gson straight into {flag, data:[...]}
		api.retro(PHOTO_R, "get_photo_comment", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : newest(comments(db, photo(db, r.getInt("photoid", 0), r.uid())))) {
				JsonObject u = db.user(num(c, "owner"));
				String head = u == null ? "" : str(u, "headpic");
				JsonObject o = new JsonObject();
				o.addProperty("PostTime", date(c.get("time").getAsLong()));
				o.addProperty("UserName", u == null ? "" : str(u, "nickname"));
				o.addProperty("HeadPic", head.substring(head.lastIndexOf('/') + 1));
				o.addProperty("Content", str(c, "content"));
				out.add(o);
			}
			return out;
		});
		api.legacy(PHOTO_W, "photo_add_comment", r -> {
			JsonObject p = photo(db, r.getInt("photoid", 0), r.uid());
			JsonObject c = new JsonObject();
			c.addProperty("owner", r.uid());
			c.addProperty("photo", num(p, "id"));
			c.addProperty("content", Miniblogs.nonEmpty(r.get("content"), "content"));
			c.addProperty("time", System.currentTimeMillis());
			db.insert("photoComments", c);
			return "";
		});
		api.legacy(PHOTO_W, "photoes_delete", r -> {
			for (JsonObject p : myPhotos(db, r)) {
				deletePhoto(db, p);
			}
			return "";
		});
		api.legacy(PHOTO_W, "photoes_move", r -> {
			JsonObject a = Articles.own(db, "albums", r.getInt("albumid", 0), r.uid());
			for (JsonObject p : myPhotos(db, r)) {
				p.addProperty("album", num(a, "id"));
			}
			return "";
		});
		api.legacy(PHOTO_W, "photo_upload", r -> {
			JsonObject a = Articles.own(db, "albums", r.getInt("albumid", 0), r.uid());
			byte[] jpeg = Base64.getMimeDecoder().decode(Miniblogs.nonEmpty(r.get("photo"), "photo"));
			String file = UUID.randomUUID().toString().substring(0, 12) + ".jpg";
			for (String size : new String[] {"c0", "h0"}) {
				Path target = api.files.resolve("uploadImage/photo/" + size + "/" + file);
				Files.createDirectories(target.getParent());
				Files.write(target, jpeg);
			}
			JsonObject p = new JsonObject();
			p.addProperty("owner", r.uid());
			p.addProperty("album", num(a, "id"));
			p.addProperty("file", file);
			p.addProperty("description", "");
			p.addProperty("views", 0);
			p.addProperty("time", System.currentTimeMillis());
			db.insert("photos", p);
			JsonObject d = new JsonObject();
			d.addProperty("PhotoId", String.valueOf(num(p, "id")));
			return d;
		});

		// ---------- videos ----------
		api.legacy(VIDEO_R, "video_my_timeline", r -> videoPage(db, r, r.uid(), 0));
		api.unauthenticated(VIDEO_R, "video_user_timeline",
				r -> videoPage(db, r, num(Accounts.user(db, r.getInt("uid", 0)), "id"), 0));
		// with uid: another user's column, sent without a token; without: my own
		api.unauthenticated(VIDEO_R, "video_my_column_video", r -> {
			if (r.get("uid") == null && r.user() == null) {
				throw new Api.ApiError("10002", "token invalid");
			}
			int uid = r.get("uid") == null ? r.uid() : num(Accounts.user(db, r.getInt("uid", 0)), "id");
			return videoPage(db, r, uid, Math.max(1, r.getInt("bid", 0)));
		});
		api.legacy(VIDEO_R, "video_view", r -> {
			JsonObject v = db.byId("videos", r.getInt("vid", 0));
			if (v == null) {
				throw new Api.ApiError("30004", "no such video");
			}
			JsonObject c = db.byId("columns", num(v, "column"));
			JsonObject d = videoBrief(db, v);
			d.addProperty("loginflag", 0);
			d.addProperty("commentflag", 1);
			d.addProperty("collectflag", 0);
			d.addProperty("playid", str(v, "playid"));
			d.addProperty("videoUrl", "http://api.example/k=" + str(v, "server") + "/" + str(v, "playid") + ".mp4");
			d.addProperty("description", str(v, "description"));
			d.addProperty("spacemenuid", num(v, "column"));
			d.addProperty("spacemenuname", c == null ? "" : str(c, "menuname"));
			return d;
		});
		api.legacy(VIDEO_W, "video_delete", r -> {
			int id = num(Articles.own(db, "videos", r.getInt("vid", 0), r.uid()), "id");
			db.delete("videoComments", x -> num(x, "bid") == id);
			db.delete("videos", x -> num(x, "id") == id);
			return "";
		});
		startForceTv(db);
	}

	private static void fill(JsonObject album, String name, Req r) {
		album.addProperty("name", name);
		album.addProperty("description", r.get("desc") == null ? "" : r.get("desc").trim());
		album.addProperty("privacy", Math.min(3, Math.max(0, r.getInt("visible", 0))));
	}

	/** Whether a user may see an album: its owner always; others by its privacy. */
	static boolean visible(Db db, JsonObject album, int viewer) {
		int owner = num(album, "owner");
		int privacy = num(album, "privacy");
		boolean friend = db.first("friends", f -> num(f, "owner") == owner && num(f, "friend") == viewer) != null;
		return owner == viewer || privacy <= 1 || (privacy == 2 && friend);
	}

	static JsonObject seeAlbum(Db db, JsonObject album, int viewer) {
		if (album == null || !visible(db, album, viewer)) {
			throw new Api.ApiError("40002", "相册不存在或无权查看");
		}
		return album;
	}

	static JsonObject photo(Db db, int id, int viewer) {
		JsonObject p = db.byId("photos", id);
		if (p == null) {
			throw new Api.ApiError("40003", "照片不存在");
		}
		seeAlbum(db, db.byId("albums", num(p, "album")), viewer);
		return p;
	}

	static List<JsonObject> photos(Db db, JsonObject album) {
		return db.rows("photos", p -> num(p, "album") == num(album, "id"));
	}

	static List<JsonObject> comments(Db db, JsonObject photo) {
		return db.rows("photoComments", c -> num(c, "photo") == num(photo, "id"));
	}

	/** The photos named by "photoids" ("a,b,c"), all of which must be the user's. */
	static List<JsonObject> myPhotos(Db db, Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (String id : r.need("photoids").split(",")) {
			out.add(Articles.own(db, "photos", Integer.parseInt(id.trim()), r.uid()));
		}
		return out;
	}

	static void deletePhoto(Db db, JsonObject p) {
		db.delete("photoComments", c -> num(c, "photo") == num(p, "id"));
		db.delete("photos", x -> x == p);
	}

	static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).thenComparingInt(x -> num(x, "id")).reversed());
		return rows;
	}

	/** A page of a user's videos, newest first; of one column (and its children) if column > 0. */
	static JsonObject videoPage(Db db, Req r, int uid, int column) {
		List<JsonObject> videos = newest(db.rows("videos", v -> num(v, "owner") == uid && (column == 0
				|| num(v, "column") == column || db.first("columns", c -> num(c, "id") == num(v, "column")
						&& num(c, "parent") == column) != null)));
		JsonArray out = new JsonArray();
		for (JsonObject v : Miniblogs.slice(videos, r.getInt("page", 1), VIDEO_PAGE)) {
			out.add(videoBrief(db, v));
		}
		JsonObject d = new JsonObject();
		d.addProperty("page_count", (videos.size() + VIDEO_PAGE - 1) / VIDEO_PAGE);
		d.add("Videos", out);
		return d;
	}

	static JsonObject videoBrief(Db db, JsonObject v) {
		JsonObject o = new JsonObject();
		o.addProperty("id", num(v, "id"));
		o.addProperty("title", str(v, "title"));
		o.addProperty("pic_path", str(v, "pic_path"));
		o.addProperty("create_date", date(v.get("time").getAsLong()));
		o.addProperty("comment_count", db.rows("videoComments", c -> num(c, "bid") == num(v, "id") && num(c, "parent") == 0).size());
		o.addProperty("play_num", num(v, "play_num"));
		o.addProperty("total_time", str(v, "total_time"));
		return o;
	}

	/**
	 * ForceTV daemon stand-in: switch_chan (id = a video's playid, server) starts that channel and
	 * counts a play of the video; stop_chan stops the channel that is playing; exit_process.
	 * Answers reason="success" or reason="fail", as the app's ForceTVTools reads it.
	 */
	static void startForceTv(Db db) {
		String[] playing = {null};
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9906), 16);
			http.createContext("/cmd.xml", ex -> {
				Map<String, String> q = new HashMap<>();
				String raw = ex.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = pair.split("=", 2);
					q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				String cmd = String.valueOf(q.get("cmd"));
				boolean ok;
				synchronized (db) {
					if (cmd.equals("switch_chan")) {
						JsonObject v = db.first("videos", x -> str(x, "playid").equals(q.get("id")));
						ok = v != null && str(v, "server").equals(q.get("server"));
						if (ok) {
							v.addProperty("play_num", num(v, "play_num") + 1);
							playing[0] = q.get("id");
						}
					} else if (cmd.equals("stop_chan")) {
						ok = q.get("id") != null && q.get("id").equals(playing[0]);
						if (ok) {
							playing[0] = null;
						}
					} else {
						ok = cmd.equals("exit_process");
					}
				}
				String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result cmd=\"" + cmd + "\" reason=\""
						+ (ok ? "success" : "fail") + "\"/>\n";
				Api.send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			});
			http.start();
		} catch (java.io.IOException e) {
			System.err.println("ForceTV stand-in not started: " + e);
		}
	}
}
