/*
 * Registers handlers for microblogs and their categories, for comments on microblogs, articles and
 * videos, and for merged activity feeds, all over rows of the shared Db. Comments are at most two
 * levels deep: a reply to a reply is stored under the same top-level comment, and deleting a
 * top-level comment also deletes its replies. Lists are sorted by time and then id, newest or
 * oldest first, and paged with slice; page counts round up, so 21 rows at 20 a page give 2 pages.
 * Feed items carry a temporary _time field so rows from three tables can be sorted together, and
 * it is removed before sending. Category 0 is the default and has no row.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: microblogs and their categories (MiniBlog.ashx), microblog
 * comments (MiniBlogComment.ashx), article and video comments (Comment.ashx) and the activity
 * feeds (Dynamic.ashx).
 * <p>
 * Tables: miniblogs {owner, classify (0 = the default category), content, time};
 * miniblogClassifies {owner, name, sort}; miniblogComments {miniblog, parent (0 = top level),
 * owner, content, time}; articleComments and videoComments {bid, parent, owner, content, time}.
 * The feeds also read the tables "articles" {owner, title, content, read_count, time} and "videos"
 * {owner, title, pic_path, total_time, play_num, time}, which the article and video ops keep. Times are milliseconds, sent as "/Date(ms)/".
 */
public class Miniblogs {
	static final String MB_R = "/mobileAPI/Read/MiniBlog.ashx";
	static final String MB_W = "/mobileAPI/Write/MiniBlog.ashx";
	static final String MBC_R = "/mobileAPI/Read/MiniBlogComment.ashx";
	static final String MBC_W = "/mobileAPI/Write/MiniBlogComment.ashx";
	static final String CM_R = "/mobileAPI/Read/Comment.ashx";
	static final String CM_W = "/mobileAPI/Write/Comment.ashx";
	static final String DYN_R = "/mobileAPI/Read/Dynamic.ashx";
	static final int PAGE = 20;
	static final int FEED_PAGE = 10;
	static final String DEFAULT_CLASSIFY = "默认分类";

	static void register(Api api) {
		Db db = api.db;

		// ---------- microblogs ----------
		api.legacy(MB_R, "miniblog_my_timeline", r -> timeline(db, r, r.uid(), -1, false));
		api.legacy(MB_R, "getmyminiblog_by_classify", r -> timeline(db, r, r.uid(), r.getInt("classifyid", 0), false));
		// sent without token: another user's microblogs are public
		api.unauthenticated(MB_R, "miniblog_user_timeline", r -> timeline(db, r, Accounts.user(db, r.getInt("uid", 0)).get("id").getAsInt(),
				r.getInt("classifyid", -1), true));
		api.legacy(MB_R, "miniblog_detail", r -> {
			JsonObject b = blog(db, r.getInt("miniblogid", 0));
			JsonObject d = new JsonObject();
			d.addProperty("Content", str(b, "content"));
			d.addProperty("PostTime", date(ms(b, "time")));
			d.addProperty("MenuID", num(b, "classify"));
			d.addProperty("MenuName", classifyName(db, num(b, "classify")));
			d.addProperty("CommentCount", db.rows("miniblogComments", c -> num(c, "miniblog") == num(b, "id")).size());
			d.add("PicUrls", new JsonArray());
			return d;
		});
		api.legacy(MB_R, "miniblog_my_classify", r -> classifies(db, r.uid()));
		api.legacy(MB_R, "miniblog_user_classify", r -> classifies(db, Accounts.user(db, r.getInt("uid", 0)).get("id").getAsInt()));

		api.legacy(MB_W, "miniblog_send", r -> {
			String content = nonEmpty(r.get("status"), "status");
			int classify = ownClassify(db, r.uid(), r.getInt("classifyId", 0));
			JsonObject b = new JsonObject();
			b.addProperty("owner", r.uid());
			b.addProperty("classify", classify);
			b.addProperty("content", content);
			b.addProperty("time", System.currentTimeMillis());
			db.insert("miniblogs", b);
			JsonObject d = new JsonObject();
			d.addProperty("Id", num(b, "id"));
			d.addProperty("ClassifyId", classify);
			d.addProperty("content", content);
			d.addProperty("PostTime", date(ms(b, "time")));
			return d;
		});
		api.legacy(MB_W, "miniblog_delete", r -> {
			JsonObject b = ownBlog(db, r, r.getInt("id", 0));
			db.delete("miniblogComments", c -> num(c, "miniblog") == num(b, "id"));
			db.delete("miniblogs", x -> x == b);
			return "";
		});
		api.legacy(MB_W, "miniblog_move", r -> {
			JsonObject b = ownBlog(db, r, r.getInt("bid", 0));
			b.addProperty("classify", ownClassify(db, r.uid(), r.getInt("classifyid", 0)));
			return "";
		});
		api.legacy(MB_W, "miniblog_edit", r -> {
			JsonObject b = ownBlog(db, r, r.getInt("bid", 0));
			String content = nonEmpty(r.get("content"), "content");
			b.addProperty("classify", ownClassify(db, r.uid(), r.getInt("classifyid", 0)));
			b.addProperty("content", content);
			return "";
		});

		// ---------- categories ----------
		api.legacy(MB_W, "miniblog_classify_add", r -> {
			String name = nonEmpty(r.get("menuName"), "menuName").trim();
			int sort = 0;
			for (JsonObject c : db.rows("miniblogClassifies", x -> num(x, "owner") == r.uid())) {
				if (str(c, "name").equals(name)) {
					throw new Api.ApiError("30002", "category exists");
				}
				sort = Math.max(sort, num(c, "sort"));
			}
			JsonObject c = new JsonObject();
			c.addProperty("owner", r.uid());
			c.addProperty("name", name);
			c.addProperty("sort", sort + 1);
			db.insert("miniblogClassifies", c);
			JsonObject d = new JsonObject();
			d.addProperty("Id", num(c, "id"));
			d.addProperty("MenuName", name);
			return d;
		});
		api.legacy(MB_W, "miniblog_classify_edit", r -> {
			JsonObject c = ownClassifyRow(db, r.uid(), r.getInt("classifyId", 0));
			c.addProperty("name", nonEmpty(r.get("menuName"), "menuName").trim());
			return "";
		});
		api.legacy(MB_W, "miniblog_classify_delete", r -> {
			JsonObject c = ownClassifyRow(db, r.uid(), r.getInt("classifyId", 0));
			// its microblogs go back to the default category
			for (JsonObject b : db.rows("miniblogs", x -> num(x, "classify") == num(c, "id"))) {
				b.addProperty("classify", 0);
			}
			db.delete("miniblogClassifies", x -> x == c);
			return "";
		});
		api.legacy(MB_W, "miniblog_classify_sort", r -> {
			List<JsonObject> order = new ArrayList<>();
			for (String id : nonEmpty(r.get("classifyids"), "classifyids").split(",")) {
				try {
					order.add(ownClassifyRow(db, r.uid(), Integer.parseInt(id.trim())));
				} catch (NumberFormatException e) {
					throw new Api.ApiError("10001", "bad classifyids");
				}
			}
			for (int i = 0; i < order.size(); i++) {
				order.get(i).addProperty("sort", i + 1);
			}
			return "";
		});

		// ---------- microblog comments ----------
		// read without token, like the app sends it
		api.unauthenticated(MBC_R, "miniblog_comment", r -> {
			int bid = num(blog(db, r.getInt("miniblogid", 0)), "id");
			List<JsonObject> tops = newest(db.rows("miniblogComments", c -> num(c, "miniblog") == bid && num(c, "parent") == 0));
			int maxId = r.getInt("max_id", 0);
			if (maxId > 0) {
				tops.removeIf(c -> num(c, "id") >= maxId);
			}
			JsonObject d = new JsonObject();
			d.addProperty("PageCount", (tops.size() + PAGE - 1) / PAGE);
			JsonArray out = new JsonArray();
			for (JsonObject c : slice(tops, maxId > 0 ? 1 : r.getInt("page", 1), PAGE)) {
				JsonObject o = blogComment(db, c);
				JsonArray replies = new JsonArray();
				for (JsonObject rc : oldest(db.rows("miniblogComments", x -> num(x, "parent") == num(c, "id")))) {
					replies.add(blogComment(db, rc));
				}
				o.add("ReplyComment", replies);
				out.add(o);
			}
			d.add("MiniBlogComments", out);
			return d;
		});
		api.legacy(MBC_W, "miniblog_comment_send", r -> {
			JsonObject b = blog(db, r.getInt("miniblogid", 0));
			String content = nonEmpty(r.get("content"), "content");
			int parent = r.getInt("commentid", 0);
			if (parent != 0) {
				JsonObject p = db.first("miniblogComments", c -> num(c, "id") == r.getInt("commentid", 0) && num(c, "miniblog") == num(b, "id"));
				if (p == null) {
					throw new Api.ApiError("30003", "no such comment");
				}
				// a reply to a reply joins the same top-level comment
				parent = num(p, "parent") != 0 ? num(p, "parent") : num(p, "id");
			}
			JsonObject c = comment(r.uid(), content, parent);
			c.addProperty("miniblog", num(b, "id"));
			db.insert("miniblogComments", c);
			JsonObject d = new JsonObject();
			d.addProperty("Id", num(c, "id"));
			d.addProperty("CommentID", parent);
			d.addProperty("Content", content);
			d.addProperty("MiniBlogID", num(b, "id"));
			d.addProperty("Commentator", r.uid());
			d.addProperty("PostTime", date(ms(c, "time")));
			return d;
		});
		api.legacy(MBC_W, "miniblog_comment_delete", r -> {
			JsonObject b = blog(db, r.getInt("miniblogid", 0));
			deleteComment(db, "miniblogComments", x -> num(x, "miniblog") == num(b, "id"), r.getInt("commentid", 0), r.uid(), num(b, "owner"));
			return "";
		});

		// ---------- article (blog) and video comments ----------
		for (String kind : new String[] {"blog", "video"}) {
			String key = kind.equals("blog") ? "bid" : "vid";
			String table = kind.equals("blog") ? "articleComments" : "videoComments";
			String owners = kind.equals("blog") ? "articles" : "videos";
			api.legacy(CM_R, "comment_" + kind + "_comment_list", r -> {
				int bid = r.getInt(key, 0);
				List<JsonObject> tops = newest(db.rows(table, c -> num(c, "bid") == bid && num(c, "parent") == 0));
				JsonObject d = new JsonObject();
				d.addProperty("page_count", (tops.size() + PAGE - 1) / PAGE);
				JsonArray out = new JsonArray();
				for (JsonObject c : slice(tops, r.getInt("page", 1), r.getInt("count", PAGE))) {
					JsonObject o = userComment(db, c);
					JsonArray children = new JsonArray();
					for (JsonObject rc : oldest(db.rows(table, x -> num(x, "parent") == num(c, "id")))) {
						children.add(userComment(db, rc));
					}
					o.addProperty("count", children.size());
					o.add("children", children);
					out.add(o);
				}
				d.add("datas", out);
				return d;
			});
			api.legacy(CM_W, "comment_" + kind + "_comment_submit", r -> {
				JsonObject target = bound(db, owners, r.getInt(key, 0));
				JsonObject c = comment(r.uid(), nonEmpty(r.get("content"), "content"), 0);
				c.addProperty("bid", num(target, "id"));
				db.insert(table, c);
				JsonObject u = r.user();
				JsonObject d = new JsonObject();
				d.addProperty("id", num(c, "id"));
				d.addProperty("userid", r.uid());
				d.addProperty("username", str(u, "nickname"));
				d.addProperty("headpic_small", str(u, "headpic"));
				d.addProperty("posttime", date(ms(c, "time")));
				d.addProperty("content", str(c, "content"));
				return d;
			});
			api.legacy(CM_W, "comment_" + kind + "_comment_reply", r -> {
				int bid = num(bound(db, owners, r.getInt(key, 0)), "id");
				JsonObject p = db.first(table, x -> num(x, "id") == r.getInt("commentid", 0) && num(x, "bid") == bid);
				if (p == null) {
					throw new Api.ApiError("30003", "no such comment");
				}
				JsonObject c = comment(r.uid(), nonEmpty(r.get("content"), "content"), num(p, "parent") != 0 ? num(p, "parent") : num(p, "id"));
				c.addProperty("bid", bid);
				db.insert(table, c);
				return userComment(db, c);
			});
			api.legacy(CM_W, "comment_" + kind + "_comment_delete", r -> {
				JsonObject target = bound(db, owners, r.getInt(key, 0));
				deleteComment(db, table, x -> num(x, "bid") == num(target, "id"), r.getInt("id", 0), r.uid(), num(target, "owner"));
				return "";
			});
		}

		// ---------- activity feeds ----------
		api.legacy(DYN_R, "dynamic_all_friend_with_comment", r -> {
			List<Integer> friends = new ArrayList<>();
			for (JsonObject f : db.rows("friends", x -> num(x, "owner") == r.uid())) {
				friends.add(num(f, "friend"));
			}
			return feed(db, r, friends);
		});
		api.legacy(DYN_R, "dynamic_user_by_uid_with_comment", r -> {
			int uid = r.get("uid") == null ? r.uid() : num(Accounts.user(db, r.getInt("uid", 0)), "id");
			return feed(db, r, List.of(uid));
		});
	}

	// ---------- microblog helpers ----------

	static Object timeline(Db db, Req r, int uid, int classify, boolean pageCount) {
		List<JsonObject> blogs = db.rows("miniblogs", b -> num(b, "owner") == uid && (classify == -1 || num(b, "classify") == classify));
		blogs.sort(Comparator.comparingInt((JsonObject b) -> num(b, "id")).reversed());
		int sinceId = r.getInt("since_id", 0);
		int maxId = r.getInt("max_id", 0);
		blogs.removeIf(b -> num(b, "id") <= sinceId || (maxId > 0 && num(b, "id") >= maxId));
		int count = r.getInt("count", PAGE);
		JsonObject d = new JsonObject();
		if (pageCount) {
			d.addProperty("record_count", blogs.size());
			d.addProperty("page_count", (blogs.size() + count - 1) / count);
		}
		JsonArray out = new JsonArray();
		for (JsonObject b : slice(blogs, r.getInt("page", 1), count)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", num(b, "id"));
			o.addProperty("menuid", num(b, "classify"));
			o.addProperty("content", str(b, "content"));
			o.addProperty("posttime", date(ms(b, "time")));
			o.add("pic_urls", new JsonArray());
			o.addProperty("commentCount", db.rows("miniblogComments", c -> num(c, "miniblog") == num(b, "id")).size());
			out.add(o);
		}
		d.add("MiniBlogs", out);
		return d;
	}

	/** The default category (id 0) first, then the user's own in their order. */
	static JsonArray classifies(Db db, int uid) {
		JsonArray out = new JsonArray();
		out.add(classify(db, uid, 0, DEFAULT_CLASSIFY));
		List<JsonObject> own = db.rows("miniblogClassifies", c -> num(c, "owner") == uid);
		own.sort(Comparator.comparingInt((JsonObject c) -> num(c, "sort")).thenComparingInt(c -> num(c, "id")));
		for (JsonObject c : own) {
			out.add(classify(db, uid, num(c, "id"), str(c, "name")));
		}
		return out;
	}

	static JsonObject classify(Db db, int uid, int id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("MenuId", id);
		o.addProperty("MenuName", name);
		o.addProperty("MiniBlogCount", db.rows("miniblogs", b -> num(b, "owner") == uid && num(b, "classify") == id).size());
		return o;
	}

	static String classifyName(Db db, int id) {
		JsonObject c = db.byId("miniblogClassifies", id);
		return c == null ? DEFAULT_CLASSIFY : str(c, "name");
	}

	static JsonObject blog(Db db, int id) {
		JsonObject b = db.byId("miniblogs", id);
		if (b == null) {
			throw new Api.ApiError("30001", "no such miniblog");
		}
		return b;
	}

	static JsonObject ownBlog(Db db, Req r, int id) {
		JsonObject b = blog(db, id);
		if (num(b, "owner") != r.uid()) {
			throw new Api.ApiError("10003", "not your miniblog");
		}
		return b;
	}

	static JsonObject ownClassifyRow(Db db, int uid, int id) {
		JsonObject c = db.byId("miniblogClassifies", id);
		if (c == null || num(c, "owner") != uid) {
			throw new Api.ApiError("30002", "no such category");
		}
		return c;
	}

	/** 0 (the default category) or one of the user's own. */
	static int ownClassify(Db db, int uid, int id) {
		return id == 0 ? 0 : num(ownClassifyRow(db, uid, id), "id");
	}

	static JsonObject blogComment(Db db, JsonObject c) {
		JsonObject u = db.user(num(c, "owner"));
		JsonObject o = new JsonObject();
		o.addProperty("Id", num(c, "id"));
		o.addProperty("UserId", num(c, "owner"));
		o.addProperty("UserName", u == null ? "" : str(u, "nickname"));
		o.addProperty("UserHeader", u == null ? "" : str(u, "headpic"));
		o.addProperty("PostTime", date(ms(c, "time")));
		o.addProperty("Content", str(c, "content"));
		return o;
	}

	// ---------- comment helpers ----------

	static JsonObject comment(int owner, String content, int parent) {
		JsonObject c = new JsonObject();
		c.addProperty("parent", parent);
		c.addProperty("owner", owner);
		c.addProperty("content", content);
		c.addProperty("time", System.currentTimeMillis());
		return c;
	}

	/** The comment's author or the owner of what it is on may delete it, with its replies. */
	static void deleteComment(Db db, String table, Predicate<JsonObject> onTarget, int id, int uid, int targetOwner) {
		JsonObject c = db.first(table, x -> num(x, "id") == id && onTarget.test(x));
		if (c == null) {
			throw new Api.ApiError("30003", "no such comment");
		}
		if (num(c, "owner") != uid && targetOwner != uid) {
			throw new Api.ApiError("10003", "not your comment");
		}
		db.delete(table, x -> x == c || (num(c, "parent") == 0 && num(x, "parent") == id && onTarget.test(x)));
	}

	static JsonObject bound(Db db, String table, int id) {
		JsonObject t = db.byId(table, id);
		if (t == null) {
			throw new Api.ApiError("30004", "nothing to comment on");
		}
		return t;
	}

	static JsonObject userComment(Db db, JsonObject c) {
		JsonObject u = db.user(num(c, "owner"));
		JsonObject user = new JsonObject();
		user.addProperty("userid", num(c, "owner"));
		user.addProperty("username", u == null ? "" : str(u, "nickname"));
		user.addProperty("headpic_small", u == null ? "" : str(u, "headpic"));
		JsonObject o = new JsonObject();
		o.addProperty("id", num(c, "id"));
		o.add("user", user);
		o.addProperty("posttime", date(ms(c, "time")));
		o.addProperty("content", str(c, "content"));
		return o;
	}

	// ---------- feed helpers ----------

	/** Microblogs (Type 40), articles (20) and videos (50) of the given users, newest first. */
	static JsonObject feed(Db db, Req r, List<Integer> users) {
		int top = r.getInt("top", 5);
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject b : db.rows("miniblogs", x -> users.contains(num(x, "owner")))) {
			JsonObject o = item(db, b, 40, ms(b, "time"), "miniblogComments", "miniblog", top);
			o.addProperty("Content", str(b, "content"));
			items.add(o);
		}
		for (JsonObject a : db.rows("articles", x -> users.contains(num(x, "owner")))) {
			JsonObject o = item(db, a, 20, ms(a, "time"), "articleComments", "bid", top);
			o.addProperty("Title", str(a, "title"));
			o.addProperty("Content", str(a, "content"));
			o.addProperty("ReadCount", num(a, "read_count"));
			items.add(o);
		}
		for (JsonObject v : db.rows("videos", x -> users.contains(num(x, "owner")))) {
			JsonObject o = item(db, v, 50, ms(v, "time"), "videoComments", "bid", top);
			o.addProperty("Title", str(v, "title"));
			o.addProperty("Pic_Path", str(v, "pic_path"));
			o.addProperty("Total_Time", str(v, "total_time"));
			o.addProperty("Play_Num", num(v, "play_num"));
			items.add(o);
		}
		items.sort(Comparator.comparingLong((JsonObject o) -> o.get("_time").getAsLong()).reversed());
		JsonObject d = new JsonObject();
		d.addProperty("Page_Count", (items.size() + FEED_PAGE - 1) / FEED_PAGE);
		JsonArray out = new JsonArray();
		for (JsonObject o : slice(items, r.getInt("page", 1), FEED_PAGE)) {
			o.remove("_time");
			out.add(o);
		}
		d.add("Content", out);
		return d;
	}

	static JsonObject item(Db db, JsonObject row, int type, long time, String comments, String link, int top) {
		JsonObject u = db.user(num(row, "owner"));
		JsonObject user = new JsonObject();
		user.addProperty("UserId", num(row, "owner"));
		user.addProperty("UserName", u == null ? "" : str(u, "nickname"));
		user.addProperty("HeadPic", u == null ? "" : str(u, "headpic"));
		List<JsonObject> all = db.rows(comments, c -> num(c, link) == num(row, "id"));
		JsonArray list = new JsonArray();
		for (JsonObject c : slice(newest(new ArrayList<>(all.stream().filter(c -> num(c, "parent") == 0).toList())), 1, top)) {
			JsonObject u2 = db.user(num(c, "owner"));
			JsonObject o = new JsonObject();
			o.addProperty("Id", num(c, "id"));
			o.addProperty("Content", str(c, "content"));
			o.addProperty("UserName", u2 == null ? "" : str(u2, "nickname"));
			o.addProperty("UserID", num(c, "owner"));
			o.addProperty("ReplyCount", all.stream().filter(x -> num(x, "parent") == num(c, "id")).count());
			o.addProperty("PostTime", date(ms(c, "time")));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("Id", num(row, "id"));
		o.addProperty("Type", type);
		o.addProperty("PostTime", date(time));
		o.add("User", user);
		o.addProperty("CommentCount", all.size());
		o.add("CommentList", list);
		o.addProperty("_time", time);
		return o;
	}

	// ---------- common ----------

	static long ms(JsonObject row, String field) {
		JsonElement e = row.get(field);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	static String nonEmpty(String v, String name) {
		if (v == null || v.trim().isEmpty()) {
			throw new Api.ApiError("10001", "missing " + name);
		}
		return v;
	}

	static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong()).thenComparingInt(c -> num(c, "id")).reversed());
		return rows;
	}

	static List<JsonObject> oldest(List<JsonObject> rows) {
		rows.sort(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong()).thenComparingInt(c -> num(c, "id")));
		return rows;
	}

	static List<JsonObject> slice(List<JsonObject> rows, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}
}
