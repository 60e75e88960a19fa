// API server replacement (see ApiServer): the exam endpoints (question bank, answers, favourites, mock exams, rankings, pages).
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExamApi {

	static final String[] QUESTION = { "id", "title", "questions", "correc", "type", "content", "totals", "isTrue",
			"isFalse", "sid", "tagId", "img", "starLevel", "driverTypeId" };
	static final String[] RECORD = { "id", "onlyToken", "type", "fraction", "createdTime", "whenUsed", "driverTypeId",
			"erroProblem", "totalProblem" };
	/** A mock exam is one page of /api/subjects (the app asks for 20). */
	static final int EXAM_SIZE = 20;

	static void register() throws JSONException {
		// seeded records give their age in seconds; their time counts back from the server's start,
		// and one of less than a day stays within today (a start just after midnight keeps it on today's list)
		JSONArray seeded = rows("records");
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		for (int i = 0; i < seeded.length(); i++) {
			long ago = seeded.getJSONObject(i).optLong("ago");
			if (!seeded.getJSONObject(i).has("createdTime"))
				seeded.getJSONObject(i).put("createdTime", Math.max(now() - ago, ago < 86400 ? today : 0));
		}

		route("/api/subjects", r -> {
			String sel = r.p("selectiveType");
			if (!sel.isEmpty() && !sel.equals("1") && !sel.equals("2"))
				throw new ApiError(10002, "参数错误");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject q : bank(r.i("type", 1))) {
				if (!r.p("sid").isEmpty() && !r.p("sid").equals(q.optString("sid")))
					continue;
				if (sel.equals("1") && q.optInt("starLevel") < 4) // 难题: four stars or more
					continue;
				if (sel.equals("2") && (q.optInt("isFalse") == 0 || q.optInt("isFalse") * 2 < q.optInt("totals")))
					continue; // 易错题: answered wrong at least half the time
				JSONObject o = pick(q, QUESTION);
				o.put("isCollection", mine(rows("favourites"), token(r), q) == null ? 0 : 1);
				list.add(o);
			}
			if (r.i("order", 1) == 2)
				Collections.shuffle(list);
			return page(new JSONArray(list), r.i("start", 0), r.i("size", 20));
		});
		route("/api/Subjects/answer", r -> {
			JSONObject q = question(r, "questionsId");
			int right = r.i("isTrue", 0);
			if (right != 1 && right != 2)
				throw new ApiError(10002, "参数错误");
			JSONObject a = mine(rows("answers"), token(r), q);
			if (a == null)
				rows("answers").put(a = new JSONObject().put("onlyToken", token(r)).put("questionId", q.get("id"))
						.put("type", q.get("type")));
			a.put("isTrue", right).put("createdTime", now());
			q.put("totals", q.optInt("totals") + 1);
			q.put(right == 1 ? "isTrue" : "isFalse", q.optInt(right == 1 ? "isTrue" : "isFalse") + 1);
			return a;
		});
		route("/api/Subjects/user", r -> {
			int right = 0, wrong = 0;
			List<JSONObject> bank = bank(r.i("type", 1));
			for (JSONObject q : bank) {
				JSONObject a = mine(rows("answers"), token(r), q);
				if (a != null && a.optInt("isTrue") == 1)
					right++;
				else if (a != null)
					wrong++;
			}
			return new JSONObject().put("correctAnswer", right).put("wrongAnswer", wrong)
					.put("noAnswer", bank.size() - right - wrong);
		});
		route("/api/Subjects/collection", r -> {
			JSONObject q = question(r, "questionId");
			JSONObject f = mine(rows("favourites"), token(r), q);
			if (r.i("method", 0) == 1 && f == null)
				rows("favourites").put(new JSONObject().put("onlyToken", token(r)).put("questionId", q.get("id")));
			else if (r.i("method", 0) != 1 && f != null)
				rows("favourites").remove(indexOf(rows("favourites"), f));
			return new JSONObject().put("questionId", q.get("id")).put("isCollection", r.i("method", 0) == 1 ? 1 : 0);
		});
		route("/api/Subjects/question_error", r -> {
			int method = r.i("method", 0);
			if (method != 1 && method != 2)
				throw new ApiError(10002, "参数错误");
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (JSONObject q : bank(r.i("type", 1))) {
				JSONObject a = mine(rows(method == 1 ? "answers" : "favourites"), token(r), q);
				if (a != null && (method == 2 || a.optInt("isTrue") == 2))
					counts.merge(q.optString("sid"), 1, Integer::sum);
			}
			JSONArray out = new JSONArray();
			int total = 0;
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				out.put(new JSONObject().put("count", e.getValue()).put("sid", e.getKey())
						.put("sidName", find(rows("classifications"), "id", e.getKey()).optString("name")));
				total += e.getValue();
			}
			return new Top(out, "total", total);
		});
		route("/api/Subjects/submission", r -> {
			int type = r.i("type", 1);
			List<JSONObject> bank = bank(type);
			if (token(r).isEmpty() || bank.isEmpty())
				throw new ApiError(10002, "参数错误");
			Set<String> wrong = ids(r.p("erroProblem"));
			int right = 0;
			for (String id : ids(r.p("totalProblem")))
				if (!wrong.contains(id) && find(new JSONArray(bank), "id", id) != null)
					right++;
			JSONArray all = rows("records");
			JSONObject rec = new JSONObject().put("id", all.length() + 1).put("onlyToken", token(r)).put("type", type)
					.put("fraction", right * 100 / Math.min(bank.size(), EXAM_SIZE)).put("createdTime", now())
					.put("whenUsed", r.i("whenUsed", 0)).put("driverTypeId", r.p("driverTypeId"))
					.put("erroProblem", r.p("erroProblem")).put("totalProblem", r.p("totalProblem"));
			all.put(rec);
			return pick(rec, "fraction", "whenUsed");
		});
		route("/api/Subjects/test_record", r -> {
			JSONArray out = new JSONArray(), all = rows("records");
			int max = 0;
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject rec = all.getJSONObject(i);
				if (rec.optString("onlyToken").equals(token(r)) && rec.optInt("type") == r.i("type", 1)) {
					out.put(pick(rec, RECORD));
					max = Math.max(max, rec.optInt("fraction"));
				}
			}
			return new Top(out, "max_fraction", max);
		});
		route("/api/Subjects/score_ranking", r -> {
			int period = r.i("timeRetrieval", 4);
			if (period < 1 || period > 4)
				throw new ApiError(10002, "参数错误");
			long from = period == 4 ? 0 : period == 1 ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
					: now() - (period == 2 ? 7 : 30) * 86400L;
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = rows("records");
			for (int i = 0; i < all.length(); i++) {
				JSONObject rec = all.getJSONObject(i);
				if (rec.optInt("type") == r.i("type", 1) && rec.optLong("createdTime") >= from)
					list.add(rec);
			}
			list.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("fraction"))
					.thenComparingInt(o -> o.optInt("whenUsed")).thenComparingLong(o -> o.optLong("createdTime")));
			JSONArray ranked = new JSONArray(), myRecord = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject rec = list.get(i), o = pick(rec, RECORD), u = userOf(rec);
				for (String k : new String[] { "city", "province", "userName", "userAvatar", "gender" })
					o.put(k, u == null ? (k.equals("userName") ? "驾考学员" : "") : u.opt(k));
				ranked.put(o);
				if (myRecord.length() == 0 && rec.optString("onlyToken").equals(token(r)))
					myRecord.put(pick(rec, "fraction", "whenUsed").put("ranking", i + 1));
			}
			int start = r.i("start", 0);
			return new Top(start == 0 && list.isEmpty() ? ranked : page(ranked, start, r.i("size", 20)), "myRecord", myRecord);
		});
		route("/api/Subjects/classification", r -> {
			JSONArray out = new JSONArray(), all = rows("classifications");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optInt("type") == r.i("type", 1))
					out.put(pick(all.getJSONObject(i), "id", "name", "type"));
			return out;
		});
		route("/api/Subjects/traffic_class", r -> {
			JSONArray out = new JSONArray(), all = rows("signClasses"), signs = rows("signs");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = pick(all.getJSONObject(i), "id", "name", "sid", "content", "images");
				if (!r.p("sid").isEmpty() && !r.p("sid").equals(c.optString("id")))
					continue;
				JSONArray list = new JSONArray();
				for (int j = 0; j < signs.length(); j++)
					if (signs.getJSONObject(j).optString("sid").equals(c.optString("id")))
						list.put(pick(signs.getJSONObject(j), "id", "name", "sid", "content", "images"));
				out.put(c.put("total", list.length()).put("dlist", list));
			}
			return out;
		});
		route("/api/Subjects/skill", r -> {
			JSONArray out = new JSONArray(), all = rows("skills");
			for (int i = 0; i < all.length() && i < 8; i++)
				out.put(pick(all.getJSONObject(i), "id", "name").put("url", pageUrl(all.getJSONObject(i).optString("page"))));
			return out;
		});
		// 考规: subjects one and four answer {"url": ...}, two and three (/tips) the url itself
		route("/api/Subjects/answer_gauge", r -> new JSONObject().put("url", rules(r, 1, 4)));
		route("/api/Subjects/tips", r -> rules(r, 2, 3));
		route("/api/Subjects/movie", r -> {
			JSONArray out = new JSONArray(), all = rows("movies");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optInt("sid") == r.i("sid", 2))
					out.put(all.getJSONObject(i));
			return new Top(page(out, r.i("start", 0), r.i("size", 20)), "total", out.length());
		});
		route("/api/Subjects/help", r -> {
			if (!data.getJSONObject("pages").has("help" + r.i("type", 0)))
				throw new ApiError(10002, "暂无内容");
			return new JSONObject().put("url", pageUrl("help" + r.i("type", 0)));
		});
	}

	/** The subject's questions (type 1 or 4), in id order. */
	static List<JSONObject> bank(int type) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = rows("questions");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optInt("type") == type)
				out.add(all.getJSONObject(i));
		return out;
	}

	/** The question the request names under that key, in the subject it sends. */
	static JSONObject question(Request r, String key) throws Exception {
		JSONObject q = find(rows("questions"), "id", r.p(key));
		if (q == null || q.optInt("type") != r.i("type", 1))
			throw new ApiError(10002, "题目不存在");
		if (token(r).isEmpty())
			throw new ApiError(10002, "参数错误");
		return q;
	}

	static String token(Request r) {
		return r.p("onlyToken");
	}

	/** This device's row (answer or favourite) for that question, or null. */
	static JSONObject mine(JSONArray rows, String token, JSONObject q) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			if (o.optString("onlyToken").equals(token) && o.optString("questionId").equals(q.optString("id")))
				return o;
		}
		return null;
	}

	static int indexOf(JSONArray rows, Object row) {
		for (int i = 0; i < rows.length(); i++)
			if (rows.opt(i) == row)
				return i;
		return -1;
	}

	/** The question ids of a comma list, without blanks and repeats. */
	static Set<String> ids(String list) {
		Set<String> out = new LinkedHashSet<String>();
		for (String s : list.split(","))
			if (!s.trim().isEmpty())
				out.add(s.trim());
		return out;
	}

	/** The record's user: a seeded record names it (uid), others hang on the token a user registered with. */
	static JSONObject userOf(JSONObject rec) throws JSONException {
		JSONObject u = rec.has("uid") ? find(rows("users"), "id", rec.get("uid")) : null;
		return u != null || rec.optString("onlyToken").isEmpty() ? u : find(rows("users"), "onlyToken", rec.optString("onlyToken"));
	}

	static String rules(Request r, int a, int b) throws Exception {
		int type = r.i("type", 0);
		if (type != a && type != b)
			throw new ApiError(10002, "暂无考规");
		return pageUrl("kaogui" + type);
	}

	static String pageUrl(String name) {
		return BASE + "/page/" + name;
	}
}
