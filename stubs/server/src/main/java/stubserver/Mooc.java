package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: online courses (base/mooc). All these calls read
 * {"flag":n,"data":{...}}; paged lists carry PageCount, RecordCount and Courses, Notes or
 * Questions. Writing a note, a question or an answer answers with its new id as the flag.
 * <p>
 * Tables: moocClassify {type (1-4), parent (0 = first level), name}; moocCourses {owner, name, pic,
 * description, suit, type, classify, child, apply (true = joining needs the publisher's approval),
 * status (0 = closed), time}; moocSections {course, title}; moocHours {section, title, flag (1 =
 * text, 0 = video), content (HTML), video (path on this server), preview (open to everyone)};
 * moocMembers {owner, course, state ("joined", "applying", "invited")}; moocFinished {owner, hour};
 * moocFavs {owner, course}; moocEvals {owner, course, star, content, time}; moocNotes {owner,
 * hour, content, secret, time, support}; moocQuestions {owner, hour, simple, detail, time,
 * support}; moocAnswers {owner, question, content, time}. Times are milliseconds, sent as text.
 * A course's progress for a user is the share of its hours that user has finished.
 */
public class Mooc {
	static final String R = "/mobileAPI/Read/MOOC/";
	static final String W = "/mobileAPI/Write/MOOC.ashx";

	static void register(Api api) {
		Db db = api.db;

		// ---- home page, search and categories
		api.retro(R + "Recommend.ashx", "getHotCourse", r -> courses(db, r, c -> true,
				Comparator.comparingInt((JsonObject c) -> learners(db, c)).reversed()));
		api.retro(R + "Recommend.ashx", "getNewCourse", r -> courses(db, r, c -> true, newest()));
		api.retro(R + "Recommend.ashx", "getRecTeacher", r -> {
			List<JsonObject> teachers = db.rows("users", u -> !publicCourses(db, num(u, "id")).isEmpty());
			teachers.sort(Comparator.comparingInt((JsonObject u) -> publicCourses(db, num(u, "id")).size()).reversed());
			JsonArray out = new JsonArray();
			for (JsonObject u : teachers.subList(0, Math.min(teachers.size(), r.getInt("num", 12)))) {
				out.add(userInfo(u, "HeadImg"));
			}
			return out;
		});
		api.retro(R + "Search.ashx", "searchCourse", r -> {
			String key = r.need("key").trim().toLowerCase(Locale.ROOT);
			return courses(db, r, c -> str(c, "name").toLowerCase(Locale.ROOT).contains(key), newest());
		});
		api.retro(R + "Classify.ashx", "getClassify", r -> {
			int type = r.getInt("type", 0);
			JsonArray out = new JsonArray();
			for (JsonObject one : db.rows("moocClassify", c -> num(c, "type") == type && num(c, "parent") == 0)) {
				JsonObject o = classify(one);
				JsonArray child = new JsonArray();
				for (JsonObject two : db.rows("moocClassify", c -> num(c, "parent") == num(one, "id"))) {
					child.add(classify(two));
				}
				o.add("Child", child);
				out.add(o);
			}
			return out;
		});
		api.retro(R + "Classify.ashx", "getCoursesByClassify", r -> {
			int one = r.getInt("one", 0), two = r.getInt("two", 0), three = r.getInt("three", 0);
			return courses(db, r, c -> (one == 0 || num(c, "type") == one) && (two == 0 || num(c, "classify") == two)
					&& (three == 0 || num(c, "child") == three), newest());
		});

		// ---- one course
		api.retro(R + "Course.ashx", "getCourse", r -> {
			JsonObject c = course(db, r.getInt("cid", 0), r.uid());
			JsonObject u = db.user(num(c, "owner"));
			JsonObject o = summary(db, c, r.uid());
			o.addProperty("Description", str(c, "description"));
			o.addProperty("SuitPepole", str(c, "suit"));
			o.addProperty("Publisher", str(u, "nickname"));
			o.addProperty("EUserName", str(u, "eusername"));
			o.addProperty("PublishID", num(u, "id"));
			o.addProperty("PublishHeadImg", str(u, "headpic"));
			o.addProperty("StudyState", studyState(db, c, r.uid()));
			o.addProperty("IsFav", fav(db, r.uid(), num(c, "id")) != null);
			return o;
		});
		api.retro(R + "Course.ashx", "getCatalog", r -> {
			JsonObject c = course(db, r.getInt("cid", 0), r.uid());
			JsonArray out = new JsonArray();
			for (JsonObject s : db.rows("moocSections", x -> num(x, "course") == num(c, "id"))) {
				JsonObject o = new JsonObject();
				o.addProperty("SectionTitle", str(s, "title"));
				JsonArray hours = new JsonArray();
				for (JsonObject h : db.rows("moocHours", x -> num(x, "section") == num(s, "id"))) {
					hours.add(hour(db, h, r.uid()));
				}
				o.add("CourseHours", hours);
				out.add(o);
			}
			return out;
		});
		api.retro(R + "Course.ashx", "getEvaluation", r -> {
			JsonObject c = course(db, r.getInt("cid", 0), r.uid());
			List<JsonObject> evals = db.rows("moocEvals", e -> num(e, "course") == num(c, "id"));
			evals.sort(newest());
			JsonObject mine = eval(db, r.uid(), num(c, "id"));
			JsonObject o = new JsonObject();
			o.addProperty("MyStar", mine == null ? 0 : num(mine, "star"));
			o.addProperty("MyContent", mine == null ? "" : str(mine, "content"));
			o.addProperty("EvalUserNum", evals.size());
			o.addProperty("AvgStar", stars(db, c));
			JsonArray list = new JsonArray();
			for (JsonObject e : evals.subList(0, Math.min(evals.size(), r.getInt("num", 20)))) {
				JsonObject x = userInfo(db.user(num(e, "owner")), "UserPic");
				x.addProperty("EvalTime", str(e, "time"));
				x.addProperty("EvalStar", num(e, "star"));
				x.addProperty("EvalContent", str(e, "content"));
				list.add(x);
			}
			o.add("EvalList", list);
			return o;
		});
		api.retro(R + "Course.ashx", "getQuestion", r -> {
			JsonObject c = course(db, r.getInt("cid", 0), r.uid());
			List<JsonObject> qs = db.rows("moocQuestions", q -> courseOf(db, q) == num(c, "id"));
			qs.sort(newest());
			return page(r, qs, "Questions", q -> question(db, q));
		});
		api.retro(R + "Course.ashx", "getNote", r -> {
			JsonObject c = course(db, r.getInt("cid", 0), r.uid());
			List<JsonObject> notes = db.rows("moocNotes", n -> courseOf(db, n) == num(c, "id") && visible(n, r.uid()));
			notes.sort(newest());
			return page(r, notes, "Notes", n -> {
				JsonObject o = userInfo(db.user(num(n, "owner")), "HeadImg");
				o.addProperty("NoteID", num(n, "id"));
				o.addProperty("Time", str(n, "time"));
				o.addProperty("Content", str(n, "content"));
				o.addProperty("IsSecret", n.get("secret").getAsBoolean());
				o.addProperty("Support", num(n, "support"));
				return o;
			});
		});
		api.retro(R + "Course.ashx", "getUserPubCourse", r -> {
			int uid = r.getInt("uid", 0);
			return courses(db, r, c -> num(c, "owner") == uid, newest());
		});

		// ---- one hour
		api.retro(R + "CourseHour.ashx", "getCourseHourBaseInfo", r -> {
			JsonObject h = hourRow(db, r.getInt("chid", 0), r.uid());
			JsonObject o = hour(db, h, r.uid());
			o.addProperty("CourseID", courseOf(db, h));
			o.addProperty("SectionID", num(h, "section"));
			o.addProperty("IsPreview", canStudy(db, h, r.uid()));
			o.addProperty("Content", str(h, "content"));
			o.addProperty("VideoPath", str(h, "video"));
			return o;
		});
		api.retro(R + "CourseHour.ashx", "getNote", r -> {
			JsonObject h = hourRow(db, r.getInt("chid", 0), r.uid());
			List<JsonObject> notes = db.rows("moocNotes", n -> num(n, "hour") == num(h, "id") && visible(n, r.uid()));
			notes.sort(newest());
			int max = r.getInt("num", 100);
			JsonArray mine = new JsonArray(), all = new JsonArray();
			for (JsonObject n : notes) {
				if (num(n, "owner") == r.uid() && mine.size() < max) {
					mine.add(hourNote(db, n));
				}
				if (all.size() < max) {
					all.add(hourNote(db, n));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("hourId", num(h, "id"));
			o.add("MyNoteList", mine);
			o.add("AllNoteList", all);
			return o;
		});
		api.retro(R + "CourseHour.ashx", "getQuestion", r -> {
			JsonObject h = hourRow(db, r.getInt("chid", 0), r.uid());
			List<JsonObject> qs = db.rows("moocQuestions", q -> num(q, "hour") == num(h, "id"));
			qs.sort(newest());
			JsonArray out = new JsonArray();
			for (JsonObject q : qs.subList(0, Math.min(qs.size(), r.getInt("num", 40)))) {
				out.add(question(db, q));
			}
			return out;
		});

		// ---- learning centre
		api.retro(R + "StudyCenter.ashx", "getCourseByType", r -> {
			int type = r.getInt("type", 0);
			int uid = r.uid();
			return page(r, newestFirst(db.rows("moocCourses", c -> {
				JsonObject m = member(db, uid, num(c, "id"));
				String state = m == null ? "" : str(m, "state");
				boolean done = progress(db, c, uid) == 100;
				return type == 0 ? state.equals("joined") && !done : type == 1 ? state.equals("joined") && done
						: state.equals(type == 2 ? "applying" : "invited");
			})), "Courses", c -> summary(db, c, uid));
		});
		api.retro(R + "StudyCenter.ashx", "getNote", r -> {
			int uid = r.uid();
			List<JsonObject> cs = db.rows("moocCourses", c -> !myNotes(db, uid, num(c, "id")).isEmpty());
			cs.sort(Comparator.comparingLong((JsonObject c) -> myNotes(db, uid, num(c, "id")).get(0).get("time").getAsLong()).reversed());
			return page(r, cs, "Notes", c -> {
				List<JsonObject> notes = myNotes(db, uid, num(c, "id"));
				JsonObject o = new JsonObject();
				o.addProperty("CourseID", num(c, "id"));
				o.addProperty("CourseName", str(c, "name"));
				o.addProperty("CoursePic", str(c, "pic"));
				o.addProperty("NoteCount", notes.size());
				o.addProperty("StudyTime", str(notes.get(0), "time"));
				return o;
			});
		});
		api.retro(R + "StudyCenter.ashx", "getNoteByCourse", r ->
				page(r, myNotes(db, r.uid(), r.getInt("cid", 0)), "Notes", n -> {
					JsonObject o = new JsonObject();
					o.addProperty("NoteID", num(n, "id"));
					o.addProperty("Content", str(n, "content"));
					o.addProperty("CreateTime", str(n, "time"));
					o.addProperty("CourseHourName", str(db.byId("moocHours", num(n, "hour")), "title"));
					return o;
				}));
		api.retro(R + "StudyCenter.ashx", "getQuestionOrAnswerList", r -> {
			int uid = r.uid();
			boolean answered = r.getInt("type", 0) == 1;
			List<JsonObject> qs = newestFirst(db.rows("moocQuestions", q -> answered
					? !db.rows("moocAnswers", a -> num(a, "question") == num(q, "id") && num(a, "owner") == uid).isEmpty()
					: num(q, "owner") == uid));
			return page(r, qs, "Questions", q -> {
				JsonObject o = question(db, q);
				o.addProperty("CourseName", str(db.byId("moocCourses", courseOf(db, q)), "name"));
				o.addProperty("AnswerCount", answers(db, q).size());
				return o;
			});
		});
		api.retro(R + "StudyCenter.ashx", "getQuestionDetail", r -> {
			JsonObject q = db.byId("moocQuestions", r.getInt("qid", 0));
			if (q == null) {
				throw new Api.ApiError("30004", "no such question");
			}
			List<JsonObject> answers = answers(db, q);
			JsonObject o = page(r, answers, "AnswerList", a -> {
				JsonObject x = userInfo(db.user(num(a, "owner")), "HeadImg");
				x.addProperty("AnswerID", num(a, "id"));
				x.addProperty("Time", str(a, "time"));
				x.addProperty("Content", str(a, "content"));
				return x;
			});
			for (java.util.Map.Entry<String, JsonElement> e : question(db, q).entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			o.addProperty("CourseName", str(db.byId("moocCourses", courseOf(db, q)), "name"));
			o.addProperty("AnswerCount", answers.size());
			return o;
		});
		api.retro(R + "StudyCenter.ashx", "getMyFavCourse", r -> {
			int uid = r.uid();
			return page(r, newestFirst(db.rows("moocCourses", c -> fav(db, uid, num(c, "id")) != null
					&& (num(c, "status") != 0 || num(c, "owner") == uid))), "Courses", c -> summary(db, c, uid));
		});
		api.retro(R + "StudyCenter.ashx", "getMyPubCourse", r -> {
			int uid = r.uid();
			return page(r, newestFirst(db.rows("moocCourses", c -> num(c, "owner") == uid)), "Courses",
					c -> summary(db, c, uid));
		});

		// ---- writes
		api.retro(W, "joinCourse", r -> {
			int uid = r.uid();
			JsonObject c = course(db, r.getInt("cid", 0), uid);
			JsonObject m = member(db, uid, num(c, "id"));
			String state = m == null ? "" : str(m, "state");
			boolean apply = r.getInt("type", 0) == 1;
			if (num(c, "owner") == uid || state.equals("joined") || state.equals("applying")) {
				throw new Api.ApiError("30006", "already a member or waiting");
			}
			if (!apply && c.get("apply").getAsBoolean() && !state.equals("invited")) {
				throw new Api.ApiError("30007", "this course must be applied for");
			}
			if (m == null) {
				m = new JsonObject();
				m.addProperty("owner", uid);
				m.addProperty("course", num(c, "id"));
				db.insert("moocMembers", m);
			}
			m.addProperty("state", apply ? "applying" : "joined");
			return "";
		});
		api.retro(W, "favCourse", r -> {
			int uid = r.uid();
			int cid = num(course(db, r.getInt("cid", 0), uid), "id");
			if (db.delete("moocFavs", f -> num(f, "owner") == uid && num(f, "course") == cid) == 0) {
				JsonObject f = new JsonObject();
				f.addProperty("owner", uid);
				f.addProperty("course", cid);
				db.insert("moocFavs", f);
			}
			return "";
		});
		api.retro(W, "evaluationCourse", r -> {
			int uid = r.uid();
			JsonObject c = course(db, r.getInt("cid", 0), uid);
			int star = r.getInt("star", 0);
			String content = r.need("content").trim();
			if (!joined(db, uid, c) || num(c, "owner") == uid) {
				throw new Api.ApiError("30008", "only learners rate a course");
			}
			if (star < 1 || star > 5 || content.isEmpty()) {
				throw new Api.ApiError("10001", "a rating needs 1-5 stars and a text");
			}
			JsonObject e = eval(db, uid, num(c, "id"));
			if (e == null) {
				e = new JsonObject();
				e.addProperty("owner", uid);
				e.addProperty("course", num(c, "id"));
				db.insert("moocEvals", e);
			}
			e.addProperty("star", star);
			e.addProperty("content", content);
			e.addProperty("time", System.currentTimeMillis());
			return "";
		});
		api.retro(W, "courseHourIsFinish", r -> {
			int uid = r.uid();
			JsonObject h = hourRow(db, r.getInt("chid", 0), uid);
			if (!joined(db, uid, db.byId("moocCourses", courseOf(db, h)))) {
				throw new Api.ApiError("30009", "join the course first");
			}
			// the app sends no state: each call turns the hour's finished mark over
			if (db.delete("moocFinished", f -> num(f, "owner") == uid && num(f, "hour") == num(h, "id")) == 0) {
				JsonObject f = new JsonObject();
				f.addProperty("owner", uid);
				f.addProperty("hour", num(h, "id"));
				db.insert("moocFinished", f);
			}
			return "";
		});
		api.retro(W, "writeNote", r -> {
			JsonObject h = studyHour(db, r);
			JsonObject n = new JsonObject();
			n.addProperty("owner", r.uid());
			n.addProperty("hour", num(h, "id"));
			n.addProperty("content", text(r, "content"));
			n.addProperty("secret", Boolean.parseBoolean(r.get("isSec")));
			n.addProperty("time", System.currentTimeMillis());
			n.addProperty("support", 0);
			return new Api.Flagged(num(db.insert("moocNotes", n), "id"), "");
		});
		api.retro(W, "editNote", r -> {
			JsonObject n = Articles.own(db, "moocNotes", r.getInt("nid", 0), r.uid());
			n.addProperty("content", text(r, "content"));
			n.addProperty("secret", Boolean.parseBoolean(r.get("isSec")));
			return "";
		});
		api.retro(W, "delNote", r -> {
			int id = num(Articles.own(db, "moocNotes", r.getInt("nid", 0), r.uid()), "id");
			db.delete("moocNotes", n -> num(n, "id") == id);
			return "";
		});
		api.retro(W, "askQuestion", r -> {
			JsonObject h = studyHour(db, r);
			JsonObject q = new JsonObject();
			q.addProperty("owner", r.uid());
			q.addProperty("hour", num(h, "id"));
			q.addProperty("simple", text(r, "simple"));
			q.addProperty("detail", r.get("detail") == null ? "" : r.get("detail"));
			q.addProperty("time", System.currentTimeMillis());
			q.addProperty("support", 0);
			return new Api.Flagged(num(db.insert("moocQuestions", q), "id"), "");
		});
		api.retro(W, "answerQuestion", r -> {
			JsonObject q = db.byId("moocQuestions", r.getInt("qid", 0));
			if (q == null) {
				throw new Api.ApiError("30004", "no such question");
			}
			JsonObject a = new JsonObject();
			a.addProperty("owner", r.uid());
			a.addProperty("question", num(q, "id"));
			a.addProperty("content", text(r, "content"));
			a.addProperty("time", System.currentTimeMillis());
			return new Api.Flagged(num(db.insert("moocAnswers", a), "id"), "");
		});
		api.retro(W, "delAnswer", r -> {
			int id = num(Articles.own(db, "moocAnswers", r.getInt("aid", 0), r.uid()), "id");
			db.delete("moocAnswers", a -> num(a, "id") == id);
			return "";
		});
	}

	// ---- lookups

	/** A course the user may see: open, or closed but his own. */
	static JsonObject course(Db db, int id, int uid) {
		JsonObject c = db.byId("moocCourses", id);
		if (c == null || (num(c, "status") == 0 && num(c, "owner") != uid)) {
			throw new Api.ApiError("30004", "course closed or missing");
		}
		return c;
	}

	static JsonObject hourRow(Db db, int id, int uid) {
		JsonObject h = db.byId("moocHours", id);
		if (h == null) {
			throw new Api.ApiError("30004", "no such hour");
		}
		course(db, courseOf(db, h), uid);
		return h;
	}

	/** The hour a note or question is written on; only who may study it may write. */
	static JsonObject studyHour(Db db, Req r) {
		JsonObject h = hourRow(db, r.getInt("chid", 0), r.uid());
		if (!canStudy(db, h, r.uid())) {
			throw new Api.ApiError("30009", "join the course first");
		}
		return h;
	}

	static int courseOf(Db db, JsonObject hourOrNote) {
		JsonObject h = hourOrNote.has("section") ? hourOrNote : db.byId("moocHours", num(hourOrNote, "hour"));
		return num(db.byId("moocSections", num(h, "section")), "course");
	}

	static JsonObject member(Db db, int uid, int cid) {
		return db.first("moocMembers", m -> num(m, "owner") == uid && num(m, "course") == cid);
	}

	static boolean joined(Db db, int uid, JsonObject c) {
		JsonObject m = member(db, uid, num(c, "id"));
		return m != null && str(m, "state").equals("joined");
	}

	static boolean canStudy(Db db, JsonObject h, int uid) {
		JsonObject c = db.byId("moocCourses", courseOf(db, h));
		return h.get("preview").getAsBoolean() || num(c, "owner") == uid || joined(db, uid, c);
	}

	static JsonObject fav(Db db, int uid, int cid) {
		return db.first("moocFavs", f -> num(f, "owner") == uid && num(f, "course") == cid);
	}

	static JsonObject eval(Db db, int uid, int cid) {
		return db.first("moocEvals", e -> num(e, "owner") == uid && num(e, "course") == cid);
	}

	static boolean finished(Db db, int uid, int hour) {
		return db.first("moocFinished", f -> num(f, "owner") == uid && num(f, "hour") == hour) != null;
	}

	static List<JsonObject> hours(Db db, int cid) {
		return db.rows("moocHours", h -> courseOf(db, h) == cid);
	}

	/** Percent of the course's hours the user has finished. */
	static int progress(Db db, JsonObject c, int uid) {
		List<JsonObject> hs = hours(db, num(c, "id"));
		int done = 0;
		for (JsonObject h : hs) {
			done += finished(db, uid, num(h, "id")) ? 1 : 0;
		}
		return hs.isEmpty() ? 0 : done * 100 / hs.size();
	}

	static int learners(Db db, JsonObject c) {
		return db.rows("moocMembers", m -> num(m, "course") == num(c, "id") && str(m, "state").equals("joined")).size();
	}

	static int stars(Db db, JsonObject c) {
		List<JsonObject> evals = db.rows("moocEvals", e -> num(e, "course") == num(c, "id"));
		int sum = 0;
		for (JsonObject e : evals) {
			sum += num(e, "star");
		}
		return evals.isEmpty() ? 0 : Math.round((float) sum / evals.size());
	}

	/** What the course screen offers the user: "申请" apply, "审核" wait, "加入" join, else study. */
	static String studyState(Db db, JsonObject c, int uid) {
		JsonObject m = member(db, uid, num(c, "id"));
		String state = m == null ? "" : str(m, "state");
		if (num(c, "owner") == uid || state.equals("joined")) {
			int p = progress(db, c, uid);
			return p == 0 ? "开始学习" : p == 100 ? "已学完" : "继续学习";
		}
		if (state.equals("applying")) {
			return "等待审核";
		}
		return state.equals("invited") || !c.get("apply").getAsBoolean() ? "加入课程" : "申请课程";
	}

	static List<JsonObject> publicCourses(Db db, int uid) {
		return db.rows("moocCourses", c -> num(c, "owner") == uid && num(c, "status") != 0);
	}

	/** Notes visible to the user: not secret, or his own. */
	static boolean visible(JsonObject n, int uid) {
		return !n.get("secret").getAsBoolean() || num(n, "owner") == uid;
	}

	static List<JsonObject> myNotes(Db db, int uid, int cid) {
		return newestFirst(db.rows("moocNotes", n -> num(n, "owner") == uid && courseOf(db, n) == cid));
	}

	static List<JsonObject> answers(Db db, JsonObject q) {
		return newestFirst(db.rows("moocAnswers", a -> num(a, "question") == num(q, "id")));
	}

	static String text(Req r, String field) {
		String v = r.need(field);
		if (v.trim().isEmpty()) {
			throw new Api.ApiError("10001", field + " is empty");
		}
		return v;
	}

	// ---- answers

	/** Open courses (or all of the owner's, for him) matching, one page in the given order. */
	static JsonObject courses(Db db, Req r, Predicate<JsonObject> match, Comparator<JsonObject> order) {
		List<JsonObject> found = db.rows("moocCourses", c -> num(c, "status") != 0 && match.test(c));
		found.sort(order);
		return page(r, found, "Courses", c -> summary(db, c, r.uid()));
	}

	static JsonObject summary(Db db, JsonObject c, int uid) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", num(c, "id"));
		o.addProperty("CourseID", num(c, "id"));
		o.addProperty("CourseName", str(c, "name"));
		o.addProperty("CoursePic", str(c, "pic"));
		o.addProperty("StudyCount", learners(db, c));
		o.addProperty("StarNum", stars(db, c));
		o.addProperty("Status", num(c, "status"));
		JsonObject m = member(db, uid, num(c, "id"));
		o.addProperty("StudyPercent", m != null && str(m, "state").equals("joined") ? progress(db, c, uid) + "%" : "");
		return o;
	}

	static JsonObject hour(Db db, JsonObject h, int uid) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", num(h, "id"));
		o.addProperty("Title", str(h, "title"));
		o.addProperty("Flag", num(h, "flag"));
		o.addProperty("IsFinish", finished(db, uid, num(h, "id")));
		return o;
	}

	static JsonObject hourNote(Db db, JsonObject n) {
		JsonObject u = db.user(num(n, "owner"));
		JsonObject o = new JsonObject();
		o.addProperty("ID", num(n, "id"));
		o.addProperty("Content", str(n, "content"));
		o.addProperty("IsSecret", n.get("secret").getAsBoolean());
		o.addProperty("CreateTime", str(n, "time"));
		o.addProperty("UserID", num(u, "id"));
		o.addProperty("UserHeader", str(u, "headpic"));
		o.addProperty("UserName", str(u, "nickname"));
		return o;
	}

	static JsonObject question(Db db, JsonObject q) {
		JsonObject o = userInfo(db.user(num(q, "owner")), "HeadImg");
		o.addProperty("QuestionID", num(q, "id"));
		o.addProperty("Time", str(q, "time"));
		o.addProperty("SimpleDes", str(q, "simple"));
		o.addProperty("Support", num(q, "support"));
		return o;
	}

	static JsonObject userInfo(JsonObject u, String headField) {
		JsonObject o = new JsonObject();
		o.addProperty("UserID", num(u, "id"));
		o.addProperty("UserName", str(u, "nickname"));
		o.addProperty(headField, str(u, "headpic"));
		return o;
	}

	static JsonObject classify(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", num(c, "id"));
		o.addProperty("ClassifyName", str(c, "name"));
		return o;
	}

	static Comparator<JsonObject> newest() {
		return Comparator.comparingLong((JsonObject x) -> x.get("time").getAsLong()).reversed();
	}

	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		rows.sort(newest());
		return rows;
	}

	/** One page (pi from 1, ps rows) with PageCount and RecordCount, the rows under listKey. */
	static JsonObject page(Req r, List<JsonObject> rows, String listKey, Function<JsonObject, JsonElement> fn) {
		int ps = Math.max(1, r.getInt("ps", 20));
		int pi = Math.max(1, r.getInt("pi", 1));
		JsonArray list = new JsonArray();
		for (int i = (pi - 1) * ps; i < Math.min(rows.size(), pi * ps); i++) {
			list.add(fn.apply(rows.get(i)));
		}
		JsonObject o = new JsonObject();
		o.addProperty("PageCount", (rows.size() + ps - 1) / ps);
		o.addProperty("RecordCount", rows.size());
		o.add(listKey, list);
		return o;
	}
}
