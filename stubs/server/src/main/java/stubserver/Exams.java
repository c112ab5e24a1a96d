/*
 * Registers the exam endpoints on the Api and keeps papers, collections, self-tests, assigned
 * exams and per-receiver takes as JSON rows in Db tables. Every read view (paperInfo, record,
 * examDetail, answerSheet) is built on parts, which merges a paper's questions with one attempt's
 * answers and scores. Writes go through saveAnswers, which replaces all stored answers and, on
 * hand-in, scores parts of types 1 to 4 by comparing option sets, and mark, which clamps each mark
 * to 0..question_score. Calls must come in order: test_questions without a test_id creates the
 * attempt, and take_exam_questionpart must run before a take can be saved or handed in. status
 * derives a take's state from the clock, the exam window and the paper's examtime.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static stubserver.Db.num;
import static stubserver.Db.str;

/**
 * Part of the backend replacement: online exams (base/exam). Papers with their parts and
 * questions, a teacher's subjects, collected papers and receiver groups, self-tests and assigned
 * exams. Answers are stored as sent; objective questions (types 1-4) are scored when a paper is
 * handed in, the others by whoever marks it. All these calls read {"flag":n,"data":{...}}.
 */
public class Exams {
	static final String READ = "/mobileAPI/Read/OnlineTest/";
	static final String WRITE = "/mobileAPI/Write/OnlineTest/";
	/** How the app reads a time that is not set. */
	static final String UNSET = "0001-01-01 00:00:00";

	static void register(Api api) {
		Db db = api.db;

		// ---- papers: search, my papers, collected papers, subjects, schools
		api.retro(READ + "Search.ashx", "search_paper", r -> {
			String key = r.get("key");
			int eid = r.getInt("eid", 0);
			int etype = r.getInt("etype", 0);
			List<JsonObject> found = db.rows("examPapers", p -> live(p)
					&& (key == null || str(p, "name").contains(key))
					&& (eid <= 0 || num(p, "eid") == eid)
					&& (etype <= 0 || num(school(db, p), "type") == etype));
			found.sort(Comparator.comparing((JsonObject p) -> str(p, "createtime")).reversed());
			return page(r, found, p -> paperInfo(db, p, false, false));
		});
		api.retro(READ + "Search.ashx", "enterprise_list_bytype", r -> {
			int type = r.getInt("type", 0);
			JsonArray out = new JsonArray();
			List<JsonObject> found = db.rows("enterprises", e -> num(e, "type") == type);
			found.sort(Comparator.comparing((JsonObject e) -> num(e, "id")).reversed());
			for (JsonObject e : found) {
				out.add(e.deepCopy());
			}
			return out;
		});
		api.retro(READ + "Subject.ashx", "my_subject_all", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject s : db.rows("examSubjects", s -> num(s, "owner") == r.uid())) {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(s, "id"));
				o.addProperty("name", str(s, "name"));
				o.addProperty("sharetype", num(s, "sharetype"));
				out.add(o);
			}
			return out;
		});
		api.retro(READ + "Paper.ashx", "my_paper_timeline", r -> {
			int subject = r.getInt("subject_id", 0);
			return page(r, newestFirst(db.rows("examPapers", p -> live(p) && num(p, "owner") == r.uid()
					&& (subject <= 0 || num(p, "subject") == subject))), p -> paperInfo(db, p, false, false));
		});
		api.retro(READ + "Paper.ashx", "my_paper_all", r -> page(r, newestFirst(db.rows("examPapers",
				p -> live(p) && num(p, "owner") == r.uid())), p -> paperInfo(db, p, false, false)));
		api.retro(READ + "Paper.ashx", "my_paper_collect_timeline", r -> {
			int subject = r.getInt("subject_id", 0);
			return page(r, newestFirst(db.rows("examCollects", c -> num(c, "owner") == r.uid()
					&& (subject <= 0 || num(c, "subject") == subject) && live(db.byId("examPapers", num(c, "paper"))))), c -> {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(c, "id"));
				o.add("paper", paperInfo(db, db.byId("examPapers", num(c, "paper")), false, false));
				o.addProperty("subjectname", str(db.byId("examSubjects", num(c, "subject")), "name"));
				o.addProperty("collecttime", str(c, "collecttime"));
				return o;
			});
		});
		api.retro(READ + "Paper.ashx", "my_paper_collect_all", r -> page(r, newestFirst(db.rows("examCollects",
				c -> num(c, "owner") == r.uid() && live(db.byId("examPapers", num(c, "paper"))))),
				c -> paperInfo(db, db.byId("examPapers", num(c, "paper")), false, false)));
		api.retro(READ + "Paper.ashx", "paper_info", r -> {
			JsonObject p = paper(db, r.getInt("paper_id", 0));
			int uid = r.uid();
			if (num(p, "owner") != uid && collect(db, uid, num(p, "id")) == null
					&& db.first("examTests", t -> num(t, "owner") == uid && num(t, "paper") == num(p, "id")) == null) {
				throw new Api.ApiError("30002", "no right to this paper");
			}
			return paperInfo(db, p, true, true);
		});
		api.retro(READ + "Paper.ashx", "paper_intro", r -> paperInfo(db, paper(db, r.getInt("paper_id", 0)), false, false));
		api.retro(WRITE + "Paper.ashx", "delete_paper", r -> {
			JsonObject p = paper(db, r.getInt("paper_id", 0));
			if (num(p, "owner") != r.uid()) {
				throw new Api.ApiError("30002", "not your paper");
			}
			// kept for the exams and tests made from it, but no longer listed
			p.addProperty("deleted", true);
			return "";
		});
		api.retro(WRITE + "Collect.ashx", "add_paper_collect", r -> {
			JsonObject p = paper(db, r.getInt("paper_id", 0));
			int uid = r.uid();
			JsonObject s = db.byId("examSubjects", r.getInt("subject_id", 0));
			if (num(p, "owner") == uid) {
				return new Api.Flagged(-2, "own paper");
			}
			if (s == null || num(s, "owner") != uid) {
				return new Api.Flagged(-3, "no right to this subject");
			}
			if (collect(db, uid, num(p, "id")) != null) {
				return new Api.Flagged(-1, "already collected");
			}
			JsonObject c = new JsonObject();
			c.addProperty("owner", uid);
			c.addProperty("paper", num(p, "id"));
			c.addProperty("subject", num(s, "id"));
			c.addProperty("collecttime", now());
			return num(db.insert("examCollects", c), "id");
		});
		api.retro(WRITE + "Collect.ashx", "delete_paper_collect", r -> {
			int id = r.getInt("id", 0);
			if (db.delete("examCollects", c -> num(c, "id") == id && num(c, "owner") == r.uid()) == 0) {
				throw new Api.ApiError("30004", "no such collection");
			}
			return "";
		});

		// ---- self-tests
		api.retro(READ + "Test.ashx", "my_test_timeline", r -> {
			Map<Integer, List<JsonObject>> byPaper = new LinkedHashMap<>();
			for (JsonObject t : newestFirst(db.rows("examTests", t -> num(t, "owner") == r.uid()))) {
				byPaper.computeIfAbsent(num(t, "paper"), k -> new ArrayList<>()).add(t);
			}
			List<JsonObject> groups = new ArrayList<>();
			for (Map.Entry<Integer, List<JsonObject>> g : byPaper.entrySet()) {
				JsonObject p = db.byId("examPapers", g.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("paperid", g.getKey());
				o.addProperty("papaername", str(p, "name"));
				JsonArray tests = new JsonArray();
				for (JsonObject t : g.getValue()) {
					JsonObject d = record(db, t, p, false, false);
					d.remove("question_part");
					tests.add(d);
				}
				o.add("tests", tests);
				groups.add(o);
			}
			return page(r, groups, g -> g);
		});
		api.retro(READ + "Test.ashx", "test_info", r -> {
			if (r.getInt("test_id", 0) > 0) {
				JsonObject t = test(db, r);
				return record(db, t, db.byId("examPapers", num(t, "paper")), false, false);
			}
			JsonObject p = paper(db, r.getInt("paper_id", 0));
			List<JsonObject> tests = newestFirst(db.rows("examTests", t -> num(t, "owner") == r.uid() && num(t, "paper") == num(p, "id")));
			// id 0: no attempt at this paper yet
			return record(db, tests.isEmpty() ? null : tests.get(0), p, false, false);
		});
		api.retro(READ + "Test.ashx", "test_questions", r -> {
			if (r.getInt("test_id", 0) > 0) {
				JsonObject t = test(db, r);
				return record(db, t, db.byId("examPapers", num(t, "paper")), true, false).get("question_part");
			}
			JsonObject p = paper(db, r.getInt("paper_id", 0));
			JsonObject t = new JsonObject();
			t.addProperty("owner", r.uid());
			t.addProperty("paper", num(p, "id"));
			t.addProperty("test_begintime", now());
			t.addProperty("posted", false);
			t.addProperty("post_time", UNSET);
			t.addProperty("scored", false);
			t.add("answers", new JsonObject());
			t.add("scores", new JsonObject());
			db.insert("examTests", t);
			// a new attempt: its id goes back as the flag
			return new Api.Flagged(num(t, "id"), record(db, t, p, true, false).get("question_part"));
		});
		api.retro(READ + "Test.ashx", "test_answersheet", r -> answerSheet(db, test(db, r)));
		api.retro(READ + "Test.ashx", "test_scoreinfo", r -> {
			JsonObject t = test(db, r);
			return record(db, t, db.byId("examPapers", num(t, "paper")), true, true);
		});
		for (String op : new String[]{"test_saveanswer", "test_postanswer"}) {
			api.retro(WRITE + "Test.ashx", op, r -> {
				JsonObject t = test(db, r);
				if (t.get("posted").getAsBoolean()) {
					throw new Api.ApiError("30005", "already handed in");
				}
				saveAnswers(db, t, db.byId("examPapers", num(t, "paper")), r.need("data"), op.equals("test_postanswer"), "post_time");
				return "";
			});
		}
		api.retro(WRITE + "Test.ashx", "test_score", r -> {
			JsonObject t = test(db, r);
			if (!t.get("posted").getAsBoolean()) {
				throw new Api.ApiError("30006", "not handed in");
			}
			mark(db, t, db.byId("examPapers", num(t, "paper")), r.need("data"));
			return "";
		});

		// ---- exams assigned by a teacher and taken by the receivers
		api.retro(READ + "Exam.ashx", "my_exam_timeline", r -> page(r, newestFirst(db.rows("examExams",
				e -> num(e, "owner") == r.uid())), e -> {
			List<JsonObject> takes = db.rows("examTakes", k -> num(k, "exam") == num(e, "id"));
			JsonObject o = new JsonObject();
			o.addProperty("id", num(e, "id"));
			o.addProperty("name", str(e, "name"));
			o.addProperty("begintime", str(e, "begintime"));
			o.addProperty("endtime", str(e, "endtime"));
			o.addProperty("test_user_count", takes.stream().filter(k -> k.get("test").getAsBoolean()).count());
			o.addProperty("user_count", takes.size());
			return o;
		}));
		api.retro(READ + "Exam.ashx", "my_exam_info", r -> {
			JsonObject e = myExam(db, r);
			JsonObject p = db.byId("examPapers", num(e, "paper"));
			JsonObject o = new JsonObject();
			o.addProperty("id", num(e, "id"));
			o.addProperty("paper_id", num(p, "id"));
			o.addProperty("paper_name", str(p, "name"));
			o.addProperty("description", str(e, "description"));
			o.addProperty("total_score", totalScore(p));
			o.addProperty("examtime", num(p, "examtime"));
			o.addProperty("begintime", str(e, "begintime"));
			o.addProperty("endtime", str(e, "endtime"));
			return o;
		});
		api.retro(READ + "Exam.ashx", "my_exam_takelist", r -> {
			JsonObject e = myExam(db, r);
			JsonArray out = new JsonArray();
			for (JsonObject k : db.rows("examTakes", k -> num(k, "exam") == num(e, "id"))) {
				JsonObject u = db.user(num(k, "owner"));
				JsonObject user = new JsonObject();
				user.addProperty("id", num(u, "id"));
				user.addProperty("name", str(u, "nickname"));
				user.addProperty("headpic_small", str(u, "headpic"));
				user.addProperty("headpic_large", str(u, "headpic"));
				user.addProperty("headpic_hd", str(u, "headpic"));
				user.addProperty("isenterprise", num(u, "isenterprise") == 1);
				JsonObject o = new JsonObject();
				o.addProperty("id", num(k, "id"));
				o.addProperty("examid", num(e, "id"));
				o.add("user", user);
				for (String f : new String[]{"test", "posted", "scored"}) {
					o.add(f, k.get(f));
				}
				o.addProperty("score", totalOf(k));
				o.addProperty("test_begintime", str(k, "test_begintime"));
				o.addProperty("posttime", str(k, "posttime"));
				out.add(o);
			}
			return out;
		});
		api.retro(READ + "Exam.ashx", "my_exam_usergroup_all", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : db.rows("examGroups", g -> num(g, "owner") == r.uid())) {
				JsonObject o = new JsonObject();
				o.addProperty("id", num(g, "id"));
				o.addProperty("name", str(g, "name"));
				out.add(o);
			}
			return out;
		});
		api.retro(READ + "Exam.ashx", "my_rcv_exam_timeline", r -> {
			List<JsonObject> takes = db.rows("examTakes", k -> num(k, "owner") == r.uid());
			takes.sort(Comparator.comparing((JsonObject k) -> num(k, "exam")).reversed());
			return page(r, takes, k -> examDetail(db, k, false, false));
		});
		api.retro(READ + "Exam.ashx", "take_exam_info", r -> examDetail(db, take(db, r), false, false));
		api.retro(READ + "Exam.ashx", "take_exam_questionpart", r -> {
			JsonObject k = take(db, r);
			int status = status(db, k);
			if (status != 4 && status != 5) {
				throw new Api.ApiError("30007", "the exam cannot be answered now");
			}
			if (!k.get("test").getAsBoolean()) {
				// the paper is taken out now: the answering time runs from here
				k.addProperty("test", true);
				k.addProperty("test_begintime", now());
			}
			int order = r.getInt("order", 0);
			int qtype = r.getInt("qtype", 0);
			for (JsonElement part : examDetail(db, k, true, false).getAsJsonArray("question_part")) {
				if (num(part.getAsJsonObject(), "order") == order && num(part.getAsJsonObject(), "type") == qtype) {
					return part;
				}
			}
			throw new Api.ApiError("30008", "no such part");
		});
		api.retro(READ + "Exam.ashx", "take_exam_answersheet", r -> answerSheet(db, take(db, r)));
		api.retro(READ + "Exam.ashx", "take_exam_scoreinfo", r -> {
			JsonObject k = take(db, r);
			JsonObject e = db.byId("examExams", num(k, "exam"));
			// the right answers only once marked and if the teacher allows it
			return examDetail(db, k, true, status(db, k) == 11 && e.get("allow_viewanswers").getAsBoolean());
		});
		api.retro(READ + "Exam.ashx", "my_exam_take_scoreinfo", r -> {
			JsonObject e = myExam(db, r);
			int id = r.getInt("take_exam_id", 0);
			JsonObject k = db.first("examTakes", x -> num(x, "id") == id && num(x, "exam") == num(e, "id"));
			if (k == null) {
				throw new Api.ApiError("30009", "no such taker");
			}
			return examDetail(db, k, true, true);
		});
		for (String op : new String[]{"take_exam_saveanswer", "take_exam_postanswer"}) {
			api.retro(WRITE + "Exam.ashx", op, r -> {
				JsonObject k = take(db, r);
				if (!k.get("test").getAsBoolean() || k.get("posted").getAsBoolean()) {
					throw new Api.ApiError("30007", "the exam cannot be answered now");
				}
				JsonObject e = db.byId("examExams", num(k, "exam"));
				saveAnswers(db, k, db.byId("examPapers", num(e, "paper")), r.need("data"), op.equals("take_exam_postanswer"), "posttime");
				return "";
			});
		}
		api.retro(WRITE + "Exam.ashx", "my_exam_score", r -> {
			JsonObject e = myExam(db, r);
			int id = r.getInt("take_exam_id", 0);
			JsonObject k = db.first("examTakes", x -> num(x, "id") == id && num(x, "exam") == num(e, "id"));
			if (k == null || !k.get("posted").getAsBoolean()) {
				throw new Api.ApiError("30006", "not handed in");
			}
			mark(db, k, db.byId("examPapers", num(e, "paper")), r.need("data"));
			return "";
		});
		api.retro(WRITE + "Exam.ashx", "add_exam", r -> {
			JsonObject d = JsonParser.parseString(r.need("data")).getAsJsonObject();
			int uid = r.uid();
			JsonObject p = paper(db, num(d, "paperid"));
			if (num(p, "owner") != uid && collect(db, uid, num(p, "id")) == null) {
				throw new Api.ApiError("30002", "no right to this paper");
			}
			if (str(d, "name").trim().isEmpty() || time(str(d, "endtime")) <= time(str(d, "begintime"))) {
				throw new Api.ApiError("30010", "name missing or end not after begin");
			}
			Set<Integer> receivers = new HashSet<>();
			if (num(d, "usertype") == 2) {
				JsonObject g = db.byId("examGroups", Integer.parseInt(str(d, "user_str").replace(",", "").trim()));
				if (g == null || num(g, "owner") != uid) {
					throw new Api.ApiError("30011", "no such group");
				}
				g.getAsJsonArray("members").forEach(m -> receivers.add(m.getAsInt()));
			} else {
				for (String s : str(d, "user_str").split(",")) {
					if (!s.trim().isEmpty() && db.user(Integer.parseInt(s.trim())) != null) {
						receivers.add(Integer.parseInt(s.trim()));
					}
				}
			}
			if (receivers.isEmpty()) {
				throw new Api.ApiError("30012", "no receivers");
			}
			JsonObject e = new JsonObject();
			e.addProperty("owner", uid);
			e.addProperty("paper", num(p, "id"));
			e.addProperty("name", str(d, "name").trim());
			e.addProperty("description", str(d, "description"));
			e.addProperty("begintime", str(d, "begintime"));
			e.addProperty("endtime", str(d, "endtime"));
			e.addProperty("allow_viewanswers", d.has("allow_viewanswers") && d.get("allow_viewanswers").getAsBoolean());
			e.addProperty("allow_viewscores", d.has("allow_viewscores") && d.get("allow_viewscores").getAsBoolean());
			db.insert("examExams", e);
			for (int u : receivers) {
				JsonObject k = new JsonObject();
				k.addProperty("exam", num(e, "id"));
				k.addProperty("owner", u);
				k.addProperty("test", false);
				k.addProperty("test_begintime", UNSET);
				k.addProperty("posted", false);
				k.addProperty("posttime", UNSET);
				k.addProperty("scored", false);
				k.add("answers", new JsonObject());
				k.add("scores", new JsonObject());
				db.insert("examTakes", k);
			}
			// the new exam's id goes back as the flag
			return new Api.Flagged(num(e, "id"), "");
		});
	}

	// ---- lookups

	static boolean live(JsonObject paper) {
		return paper != null && !(paper.has("deleted") && paper.get("deleted").getAsBoolean());
	}

	static JsonObject paper(Db db, int id) {
		JsonObject p = db.byId("examPapers", id);
		if (!live(p)) {
			throw new Api.ApiError("30001", "no such paper");
		}
		return p;
	}

	static JsonObject school(Db db, JsonObject paper) {
		JsonObject e = db.byId("enterprises", num(paper, "eid"));
		return e == null ? new JsonObject() : e;
	}

	static JsonObject collect(Db db, int uid, int paperId) {
		return db.first("examCollects", c -> num(c, "owner") == uid && num(c, "paper") == paperId);
	}

	static JsonObject test(Db db, Req r) {
		int id = r.getInt("test_id", 0);
		JsonObject t = db.first("examTests", x -> num(x, "id") == id && num(x, "owner") == r.uid());
		if (t == null) {
			throw new Api.ApiError("30003", "no such test");
		}
		return t;
	}

	static JsonObject take(Db db, Req r) {
		int id = r.getInt("take_exam_id", 0);
		JsonObject k = db.first("examTakes", x -> num(x, "id") == id && num(x, "owner") == r.uid());
		if (k == null) {
			throw new Api.ApiError("30003", "no such exam");
		}
		return k;
	}

	static JsonObject myExam(Db db, Req r) {
		int id = r.getInt("exam_id", 0);
		JsonObject e = db.first("examExams", x -> num(x, "id") == id && num(x, "owner") == r.uid());
		if (e == null) {
			throw new Api.ApiError("30003", "no such exam");
		}
		return e;
	}

	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject x) -> num(x, "id")).reversed());
		return rows;
	}

	/** One page of rows as {page_count, record_count, datas}. */
	static JsonObject page(Req r, List<JsonObject> rows, Function<JsonObject, JsonElement> fn) {
		int count = Math.max(1, r.getInt("count", 20));
		int page = Math.max(1, r.getInt("page", 1));
		JsonArray datas = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) {
			datas.add(fn.apply(rows.get(i)));
		}
		JsonObject o = new JsonObject();
		o.addProperty("page_count", (rows.size() + count - 1) / count);
		o.addProperty("record_count", rows.size());
		o.add("datas", datas);
		return o;
	}

	// ---- papers, parts and questions as the app reads them

	static int totalScore(JsonObject paper) {
		int sum = 0;
		for (JsonElement part : paper.getAsJsonArray("parts")) {
			sum += num(part.getAsJsonObject(), "question_score") * part.getAsJsonObject().getAsJsonArray("questions").size();
		}
		return sum;
	}

	static int questionCount(JsonObject paper) {
		int n = 0;
		for (JsonElement part : paper.getAsJsonArray("parts")) {
			n += part.getAsJsonObject().getAsJsonArray("questions").size();
		}
		return n;
	}

	static JsonObject paperInfo(Db db, JsonObject p, boolean questions, boolean answers) {
		JsonObject u = db.user(num(p, "owner"));
		JsonObject o = new JsonObject();
		o.addProperty("id", num(p, "id"));
		o.addProperty("name", str(p, "name"));
		o.addProperty("type", num(p, "type"));
		o.addProperty("score", totalScore(p));
		o.addProperty("examtime", num(p, "examtime"));
		o.addProperty("questions_count", questionCount(p));
		o.addProperty("username", str(u, "nickname"));
		o.addProperty("userid", num(p, "owner"));
		o.addProperty("eusername", str(school(db, p), "name"));
		o.addProperty("createtime", str(p, "createtime"));
		o.addProperty("subjectname", str(db.byId("examSubjects", num(p, "subject")), "name"));
		o.add("question_part", parts(db, p, null, questions, answers));
		return o;
	}

	/** The paper's parts, with the progress and scores of one attempt (a test or a take) if given. */
	static JsonArray parts(Db db, JsonObject p, JsonObject record, boolean questions, boolean answers) {
		JsonObject taken = record == null ? new JsonObject() : record.getAsJsonObject("answers");
		JsonObject scores = record == null ? new JsonObject() : record.getAsJsonObject("scores");
		String subject = str(db.byId("examSubjects", num(p, "subject")), "name");
		JsonArray out = new JsonArray();
		for (JsonElement pe : p.getAsJsonArray("parts")) {
			JsonObject part = pe.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("type", num(part, "type"));
			o.addProperty("subjectname", subject);
			o.addProperty("name", str(part, "name"));
			o.addProperty("order", num(part, "order"));
			JsonArray qs = part.getAsJsonArray("questions");
			o.addProperty("question_count", qs.size());
			o.addProperty("question_score", num(part, "question_score"));
			int done = 0;
			int takescore = 0;
			boolean scored = true;
			JsonArray list = new JsonArray();
			for (JsonElement qe : qs) {
				JsonObject q = qe.getAsJsonObject();
				String id = String.valueOf(num(q, "id"));
				JsonObject a = taken.has(id) ? taken.getAsJsonObject(id) : null;
				boolean isDone = a != null && a.get("done").getAsBoolean();
				done += isDone ? 1 : 0;
				takescore += scores.has(id) ? scores.get(id).getAsInt() : 0;
				scored &= scores.has(id);
				JsonObject x = new JsonObject();
				x.addProperty("id", num(q, "id"));
				x.addProperty("type", num(part, "type"));
				x.addProperty("description", str(q, "description"));
				JsonArray options = q.has("option") ? q.getAsJsonArray("option") : new JsonArray();
				x.add("option", options);
				x.addProperty("optioncount", q.has("optioncount") ? num(q, "optioncount") : options.size());
				x.add("answer", answers ? q.get("answer") : JsonNull.INSTANCE);
				x.addProperty("analysis", answers ? str(q, "analysis") : "");
				x.add("takeanswer", a == null ? JsonNull.INSTANCE : a.get("answer"));
				x.addProperty("done", isDone);
				x.addProperty("scored", scores.has(id));
				x.addProperty("takescore", scores.has(id) ? scores.get(id).getAsInt() : 0);
				list.add(x);
			}
			o.addProperty("question_done", done);
			o.addProperty("takescore", takescore);
			o.addProperty("scored", scored);
			if (questions) {
				o.add("questions", list);
			}
			out.add(o);
		}
		return out;
	}

	/** A self-test attempt (id 0 when there is none yet) with its paper and parts. */
	static JsonObject record(Db db, JsonObject t, JsonObject p, boolean questions, boolean answers) {
		JsonObject o = new JsonObject();
		o.addProperty("id", t == null ? 0 : num(t, "id"));
		o.addProperty("paperid", num(p, "id"));
		o.addProperty("papaername", str(p, "name"));
		o.addProperty("total_score", totalScore(p));
		o.addProperty("examtime", num(p, "examtime"));
		o.addProperty("questions_count", questionCount(p));
		o.addProperty("questions_done", t == null ? 0 : doneCount(t));
		o.addProperty("posted", t != null && t.get("posted").getAsBoolean());
		o.addProperty("post_time", t == null ? UNSET : str(t, "post_time"));
		o.addProperty("scored", t != null && t.get("scored").getAsBoolean());
		o.addProperty("score", t == null ? 0 : totalOf(t));
		o.addProperty("test_begintime", t == null ? UNSET : str(t, "test_begintime"));
		o.add("question_part", parts(db, p, t, questions, answers));
		return o;
	}

	static JsonObject examDetail(Db db, JsonObject k, boolean questions, boolean answers) {
		JsonObject e = db.byId("examExams", num(k, "exam"));
		JsonObject p = db.byId("examPapers", num(e, "paper"));
		JsonObject u = db.user(num(e, "owner"));
		JsonObject exam = new JsonObject();
		exam.addProperty("name", str(e, "name"));
		exam.addProperty("username", str(u, "nickname"));
		exam.addProperty("userid", num(e, "owner"));
		exam.addProperty("begintime", str(e, "begintime"));
		exam.addProperty("endtime", str(e, "endtime"));
		exam.addProperty("description", str(e, "description"));
		exam.addProperty("total_score", totalScore(p));
		exam.addProperty("examtime", num(p, "examtime"));
		int status = status(db, k);
		JsonObject o = new JsonObject();
		o.addProperty("id", num(k, "id"));
		o.add("exam", exam);
		o.addProperty("status", status);
		o.addProperty("status_str", new String[]{"", "", "", "未开始", "可以开始", "可以继续", "已超时", "未领卷", "未领卷",
				"已交卷", "已交卷", "已评分"}[status]);
		for (String f : new String[]{"test", "posted", "scored"}) {
			o.add(f, k.get(f));
		}
		o.addProperty("score", totalOf(k));
		o.addProperty("questions_count", questionCount(p));
		o.addProperty("questions_done", doneCount(k));
		o.addProperty("test_begintime", str(k, "test_begintime"));
		o.addProperty("allow_viewanswers", e.get("allow_viewanswers").getAsBoolean());
		o.add("question_part", parts(db, p, k, questions, answers));
		return o;
	}

	/** The answer card: per part, each question's id, type, done and the answer given. */
	static JsonObject answerSheet(Db db, JsonObject record) {
		JsonObject p = db.byId("examPapers", record.has("exam")
				? num(db.byId("examExams", num(record, "exam")), "paper") : num(record, "paper"));
		JsonArray parts = parts(db, p, record, true, false);
		for (JsonElement part : parts) {
			for (JsonElement q : part.getAsJsonObject().getAsJsonArray("questions")) {
				JsonObject x = q.getAsJsonObject();
				x.add("answer", x.remove("takeanswer"));
				for (String f : new String[]{"description", "option", "optioncount", "analysis", "scored", "takescore"}) {
					x.remove(f);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", num(record, "id"));
		o.addProperty("questions_count", questionCount(p));
		o.addProperty("questions_done", doneCount(record));
		o.add("question_part", parts);
		return o;
	}

	/**
	 * Status of one receiver's exam: 3 not open yet, 4 can start, 5 can go on, 6 time is up,
	 * 7 paper not taken out in time, 9/10 handed in (in time/late), 11 marked.
	 */
	static int status(Db db, JsonObject k) {
		JsonObject e = db.byId("examExams", num(k, "exam"));
		long now = System.currentTimeMillis();
		long begin = time(str(e, "begintime"));
		long end = time(str(e, "endtime"));
		if (k.get("scored").getAsBoolean()) {
			return 11;
		}
		if (k.get("posted").getAsBoolean()) {
			return time(str(k, "posttime")) <= end ? 9 : 10;
		}
		if (now < begin) {
			return 3;
		}
		if (!k.get("test").getAsBoolean()) {
			return now <= end ? 4 : 7;
		}
		long limit = time(str(k, "test_begintime")) + num(db.byId("examPapers", num(e, "paper")), "examtime") * 60000L;
		return now > end || now > limit ? 6 : 5;
	}

	// ---- answering and marking

	/** Stores the answers sent as [{type,id,done,answer}]; handing in also scores the objective questions. */
	static void saveAnswers(Db db, JsonObject record, JsonObject p, String data, boolean post, String postField) {
		JsonObject answers = new JsonObject();
		for (JsonElement ae : JsonParser.parseString(data).getAsJsonArray()) {
			JsonObject a = ae.getAsJsonObject();
			JsonObject x = new JsonObject();
			x.addProperty("done", a.has("done") && a.get("done").getAsBoolean());
			x.add("answer", a.has("answer") ? a.get("answer") : JsonNull.INSTANCE);
			answers.add(String.valueOf(num(a, "id")), x);
		}
		record.add("answers", answers);
		if (!post) {
			return;
		}
		record.addProperty("posted", true);
		record.addProperty(postField, now());
		JsonObject scores = new JsonObject();
		for (JsonElement pe : p.getAsJsonArray("parts")) {
			JsonObject part = pe.getAsJsonObject();
			int type = num(part, "type");
			if (type < 1 || type > 4) {
				continue;
			}
			for (JsonElement qe : part.getAsJsonArray("questions")) {
				JsonObject q = qe.getAsJsonObject();
				String id = String.valueOf(num(q, "id"));
				JsonElement given = answers.has(id) ? answers.getAsJsonObject(id).get("answer") : JsonNull.INSTANCE;
				scores.addProperty(id, same(q.get("answer"), given) ? num(part, "question_score") : 0);
			}
		}
		record.add("scores", scores);
	}

	/** A choice is right when it names the same option(s), in any order. */
	static boolean same(JsonElement right, JsonElement given) {
		if (given == null || given.isJsonNull()) {
			return false;
		}
		return options(right).equals(options(given));
	}

	static Set<Integer> options(JsonElement e) {
		Set<Integer> out = new HashSet<>();
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(x -> out.add((int) x.getAsDouble()));
		} else {
			out.add((int) e.getAsDouble());
		}
		return out;
	}

	/** Stores the marks sent as [{id,score}], each at most the part's score; the total is their sum. */
	static void mark(Db db, JsonObject record, JsonObject p, String data) {
		Map<Integer, Integer> max = new LinkedHashMap<>();
		for (JsonElement pe : p.getAsJsonArray("parts")) {
			for (JsonElement qe : pe.getAsJsonObject().getAsJsonArray("questions")) {
				max.put(num(qe.getAsJsonObject(), "id"), num(pe.getAsJsonObject(), "question_score"));
			}
		}
		JsonObject scores = record.getAsJsonObject("scores");
		for (JsonElement se : JsonParser.parseString(data).getAsJsonArray()) {
			int id = num(se.getAsJsonObject(), "id");
			if (max.containsKey(id)) {
				scores.addProperty(String.valueOf(id), Math.max(0, Math.min(max.get(id), num(se.getAsJsonObject(), "score"))));
			}
		}
		record.addProperty("scored", true);
		record.addProperty("score", totalOf(record));
	}

	static int totalOf(JsonObject record) {
		int sum = 0;
		for (Map.Entry<String, JsonElement> s : record.getAsJsonObject("scores").entrySet()) {
			sum += s.getValue().getAsInt();
		}
		return sum;
	}

	static int doneCount(JsonObject record) {
		int n = 0;
		for (Map.Entry<String, JsonElement> a : record.getAsJsonObject("answers").entrySet()) {
			n += a.getValue().getAsJsonObject().get("done").getAsBoolean() ? 1 : 0;
		}
		return n;
	}

	// ---- times as "yyyy-MM-dd HH:mm:ss"

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
