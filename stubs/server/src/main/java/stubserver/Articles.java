package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: articles (Blog.ashx), article and video columns (Columns.ashx)
 * and the article comment calls that the app makes through Retrofit (ApiService, host
 * app.study-portal.example; the comment module's NetUtils calls use the same paths elsewhere).
 * <p>
 * Tables: articles {owner, title, content (HTML), column, time, read_count}; columns {owner, type
 * (0 article, 1 video), parent (0 = first level), menuname, sort (-1 = fixed, listed last),
 * classify}; articleComments {owner, bid, parent (0 = comment, else the comment replied to),
 * content, time}, shared with Miniblogs. Videos are counted and moved by their "column". Times are milliseconds, sent as
 * "/Date(ms)/".
 */
public class Articles {
	static final String BLOG_R = "/mobileAPI/Read/Blog.ashx";
	static final String BLOG_W = "/mobileAPI/Write/Blog.ashx";
	static final String COL_R = "/mobileAPI/Read/Columns.ashx";
	static final String COL_W = "/mobileAPI/Write/Columns.ashx";
	static final String RETRO = "app.study-portal.example";
	static final int PAGE = 20;

	static void register(Api api) {
		Db db = api.db;

		// ---------- articles ----------
		api.legacy(BLOG_R, "blog_my_timeline", r -> timeline(db, r, r.uid(), 0));
		api.unauthenticated(BLOG_R, "blog_user_timeline", r -> timeline(db, r, r.getInt("uid", 0), 0));
		api.legacy(BLOG_R, "blog_my_column_blog", r -> timeline(db, r, r.uid(), r.getInt("sid", 0)));
		api.unauthenticated(BLOG_R, "blog_user_column_blog",
				r -> timeline(db, r, r.getInt("uid", 0), r.getInt("sid", 0)));
		api.legacy(BLOG_R, "blog_view", r -> {
			JsonObject a = article(db, r.getInt("bid", 0));
			a.addProperty("read_count", num(a, "read_count") + 1);
			return view(db, a);
		});
		api.legacy(BLOG_W, "blog_send", r -> {
			String title = r.need("title").trim();
			String content = r.need("content");
			if (title.isEmpty() || content.trim().isEmpty()) {
				throw new Api.ApiError("10001", "title and content are required");
			}
			JsonObject a = new JsonObject();
			a.addProperty("owner", r.uid());
			a.addProperty("title", title);
			a.addProperty("content", content);
			a.addProperty("column", num(leaf(db, r.uid(), r.getInt("columnid", 0), 0), "id"));
			a.addProperty("time", System.currentTimeMillis());
			a.addProperty("read_count", 0);
			return view(db, db.insert("articles", a));
		});
		api.legacy(BLOG_W, "blog_delete", r -> {
			int id = num(own(db, "articles", r.getInt("bid", 0), r.uid()), "id");
			db.delete("articleComments", x -> num(x, "bid") == id);
			db.delete("articles", x -> num(x, "id") == id);
			return "";
		});

		// ---------- columns ----------
		api.legacy(COL_R, "columns_my_columns", r -> columns(db, r.uid(), r.getInt("type", 0)));
		api.unauthenticated(COL_R, "columns_user_columns",
				r -> columns(db, r.getInt("uid", 0), r.getInt("type", 0)));
		api.legacy(COL_W, "add_column", r -> {
			int type = r.getInt("columntype", 0);
			int parent = r.getInt("parentid", 0);
			if (parent > 0 && num(column(db, r.uid(), parent, type), "parent") != 0) {
				throw new Api.ApiError("30002", "columns have two levels");
			}
			// a new column is listed first, as the app shows it (sort -1 marks fixed columns)
			for (JsonObject c : siblings(db, r.uid(), type, parent)) {
				if (num(c, "sort") != -1) {
					c.addProperty("sort", num(c, "sort") + 1);
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("owner", r.uid());
			c.addProperty("type", type);
			c.addProperty("parent", parent);
			c.addProperty("menuname", name(r));
			c.addProperty("sort", 0);
			c.addProperty("classify", 1);
			db.insert("columns", c);
			JsonObject d = new JsonObject();
			d.addProperty("id", num(c, "id"));
			d.addProperty("menutype", type);
			d.addProperty("menuname", str(c, "menuname"));
			return d;
		});
		api.legacy(COL_W, "alter_column_name", r -> {
			own(db, "columns", r.getInt("id", 0), r.uid()).addProperty("menuname", name(r));
			return "";
		});
		api.legacy(COL_W, "columns_delete", r -> {
			JsonObject c = own(db, "columns", r.getInt("id", 0), r.uid());
			if (num(c, "sort") == -1 || count(db, c) > 0
					|| !db.rows("columns", x -> num(x, "parent") == num(c, "id")).isEmpty()) {
				throw new Api.ApiError("30003", "column is fixed or not empty");
			}
			db.delete("columns", x -> x == c);
			return "";
		});
		api.legacy(COL_W, "columns_sort", r -> {
			String[] ids = r.need("columnids").split(",");
			for (int i = 0; i < ids.length; i++) {
				own(db, "columns", Integer.parseInt(ids[i].trim()), r.uid()).addProperty("sort", i);
			}
			return "";
		});
		api.legacy(COL_W, "item_move", r -> {
			int type = r.getInt("columntype", 0);
			JsonObject item = own(db, type == 0 ? "articles" : "videos", r.getInt("itemid", 0), r.uid());
			item.addProperty("column", num(leaf(db, r.uid(), r.getInt("sid", 0), type), "id"));
			return "";
		});

		// ---------- article comments (Retrofit) ----------
		api.retro(RETRO + "/mobileAPI/Read/Comment.ashx", "comment_blog_comment_list", r -> {
			int bid = num(article(db, r.getInt("bid", 0)), "id");
			List<JsonObject> all = db.rows("articleComments",
					x -> num(x, "bid") == bid && num(x, "parent") == 0);
			all.sort(Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).reversed());
			int count = Math.max(1, r.getInt("count", PAGE));
			int from = Math.max(0, r.getInt("page", 1) - 1) * count;
			JsonArray datas = new JsonArray();
			for (JsonObject c : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) {
				JsonObject o = comment(db, c);
				o.addProperty("type", 0);
				JsonArray children = new JsonArray();
				for (JsonObject reply : db.rows("articleComments", x -> num(x, "parent") == num(c, "id"))) {
					children.add(comment(db, reply));
				}
				o.add("children", children);
				datas.add(o);
			}
			JsonObject d = new JsonObject();
			d.addProperty("page_count", (all.size() + count - 1) / count);
			d.add("datas", datas);
			return d;
		});
		api.retro(RETRO + "/mobileAPI/Write/Comment.ashx", "comment_blog_comment_reply", r -> {
			int bid = num(article(db, r.getInt("bid", 0)), "id");
			int parent = r.getInt("commentid", 0);
			if (db.first("articleComments", x -> num(x, "id") == parent && num(x, "bid") == bid
					&& num(x, "parent") == 0) == null) {
				throw new Api.ApiError("40001", "no such comment");
			}
			String content = r.need("content");
			if (content.trim().isEmpty()) {
				throw new Api.ApiError("10001", "content is required");
			}
			JsonObject c = new JsonObject();
			c.addProperty("owner", r.uid());
			c.addProperty("bid", bid);
			c.addProperty("parent", parent);
			c.addProperty("content", content);
			c.addProperty("time", System.currentTimeMillis());
			return comment(db, db.insert("articleComments", c));
		});
		api.retro(RETRO + "/mobileAPI/Write/Comment.ashx", "comment_blog_comment_delete", r -> {
			JsonObject a = article(db, r.getInt("bid", 0));
			int id = r.getInt("id", 0);
			JsonObject c = db.first("articleComments", x -> num(x, "id") == id && num(x, "bid") == num(a, "id"));
			if (c == null || (num(c, "owner") != r.uid() && num(a, "owner") != r.uid())) {
				throw new Api.ApiError("40002", "cannot delete this comment");
			}
			db.delete("articleComments", x -> num(x, "id") == id || num(x, "parent") == id);
			return "1";
		});
	}

	static JsonObject article(Db db, int id) {
		JsonObject a = db.byId("articles", id);
		if (a == null) {
			throw new Api.ApiError("20002", "no such article");
		}
		return a;
	}

	/** A row of the signed-in user. */
	static JsonObject own(Db db, String table, int id, int uid) {
		JsonObject row = db.byId(table, id);
		if (row == null || num(row, "owner") != uid) {
			throw new Api.ApiError("20003", "not yours");
		}
		return row;
	}

	static JsonObject column(Db db, int uid, int id, int type) {
		JsonObject c = own(db, "columns", id, uid);
		if (num(c, "type") != type) {
			throw new Api.ApiError("30001", "wrong column type");
		}
		return c;
	}

	/** A second-level column: the only kind that holds articles and videos. */
	static JsonObject leaf(Db db, int uid, int id, int type) {
		JsonObject c = column(db, uid, id, type);
		if (num(c, "parent") == 0) {
			throw new Api.ApiError("30002", "not a second-level column");
		}
		return c;
	}

	static String name(Req r) {
		String name = r.need("columnname").trim();
		if (name.isEmpty()) {
			throw new Api.ApiError("10001", "name is required");
		}
		return name;
	}

	static String date(JsonObject row) {
		return "/Date(" + row.get("time").getAsLong() + ")/";
	}

	/** A page of a user's articles, newest first, of one second-level column if sid > 0. */
	static JsonObject timeline(Db db, Req r, int uid, int sid) {
		List<JsonObject> all = db.rows("articles", x -> num(x, "owner") == uid && (sid <= 0 || num(x, "column") == sid));
		all.sort(Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).reversed());
		int from = Math.max(0, r.getInt("page", 1) - 1) * PAGE;
		JsonArray blogs = new JsonArray();
		for (JsonObject a : all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))) {
			String content = str(a, "content");
			String text = content.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
			JsonArray pics = new JsonArray();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(content);
			while (m.find()) {
				pics.add(m.group(1));
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", num(a, "id"));
			o.addProperty("title", str(a, "title"));
			o.addProperty("content_sub", text.length() > 150 ? text.substring(0, 150) : text);
			o.addProperty("posttime", date(a));
			o.add("pic_urls", pics);
			o.addProperty("comment_count", comments(db, num(a, "id")));
			o.addProperty("read_count", num(a, "read_count"));
			blogs.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("page_count", (all.size() + PAGE - 1) / PAGE);
		d.add("Blogs", blogs);
		return d;
	}

	static int comments(Db db, int bid) {
		return db.rows("articleComments", x -> num(x, "bid") == bid).size();
	}

	static JsonObject view(Db db, JsonObject a) {
		JsonObject c = db.byId("columns", num(a, "column"));
		JsonObject d = new JsonObject();
		d.addProperty("id", num(a, "id"));
		d.addProperty("loginflag", 0);
		d.addProperty("commentflag", 1);
		d.addProperty("collectflag", 0);
		d.addProperty("title", str(a, "title"));
		d.addProperty("spacemenuid", num(a, "column"));
		d.addProperty("spacemenuname", c == null ? "" : str(c, "menuname"));
		d.addProperty("posttime", date(a));
		d.addProperty("read_count", num(a, "read_count"));
		d.addProperty("comment_count", comments(db, num(a, "id")));
		d.addProperty("isvip", 0);
		d.addProperty("content", str(a, "content"));
		d.addProperty("att_count", 0);
		d.add("attachment", new JsonArray());
		return d;
	}

	/** Columns of one level in their order: by sort, fixed (-1) ones last. */
	static List<JsonObject> siblings(Db db, int uid, int type, int parent) {
		List<JsonObject> cs = db.rows("columns",
				x -> num(x, "owner") == uid && num(x, "type") == type && num(x, "parent") == parent);
		cs.sort(Comparator.comparingInt((JsonObject x) -> num(x, "sort") == -1 ? Integer.MAX_VALUE : num(x, "sort")));
		return cs;
	}

	/** Articles or videos in a column, or in the children of a first-level one. */
	static int count(Db db, JsonObject c) {
		String table = num(c, "type") == 0 ? "articles" : "videos";
		int n = db.rows(table, x -> num(x, "column") == num(c, "id")).size();
		for (JsonObject child : db.rows("columns", x -> num(x, "parent") == num(c, "id"))) {
			n += count(db, child);
		}
		return n;
	}

	static JsonObject columns(Db db, int uid, int type) {
		JsonArray out = new JsonArray();
		for (JsonObject c : siblings(db, uid, type, 0)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", num(c, "id"));
			o.addProperty("classify", num(c, "classify"));
			o.addProperty("type", type);
			o.addProperty("menuname", str(c, "menuname"));
			o.addProperty("sort", num(c, "sort"));
			o.addProperty("count", count(db, c));
			JsonArray children = new JsonArray();
			for (JsonObject child : siblings(db, uid, type, num(c, "id"))) {
				JsonObject ch = new JsonObject();
				ch.addProperty("id", num(child, "id"));
				ch.addProperty("type", type);
				ch.addProperty("menuname", str(child, "menuname"));
				ch.addProperty("count", count(db, child));
				children.add(ch);
			}
			o.add("children", children);
			out.add(o);
		}
		JsonObject d = new JsonObject();
		d.add("Columns", out);
		return d;
	}

	/** A comment or reply as the Retrofit models read it. */
	static JsonObject comment(Db db, JsonObject c) {
		JsonObject u = db.user(num(c, "owner"));
		JsonObject user = new JsonObject();
		user.addProperty("userid", num(u, "id"));
		user.addProperty("username", str(u, "nickname"));
		user.addProperty("headpic_small", str(u, "headpic"));
		JsonObject o = new JsonObject();
		o.addProperty("id", num(c, "id"));
		o.addProperty("content", str(c, "content"));
		o.addProperty("posttime", date(c));
		o.add("user", user);
		return o;
	}
}
