// API server replacement (see ApiServer): the community, car and message endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CommunityApi {

	static void register() {
		route("/api/Circle/classification", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : each(rows("circleClasses")))
				if (c.optString("sid").equals(r.p("sid"))) {
					JSONObject o = pick(c, "id", "name", "sid", "createdTime", "img", "content");
					List<String> users = new ArrayList<String>();
					int topics = 0;
					for (JSONObject t : each(rows("topics")))
						if (t.optString("sid").equals(c.optString("id"))) {
							topics++;
							if (!users.contains(t.optString("uid")))
								users.add(t.optString("uid"));
						}
					out.put(o.put("totalTopic", topics).put("totalUser", users.size()));
				}
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/Circle/tag", r -> {
			JSONArray out = new JSONArray();
			if (r.p("sortingRule").isEmpty()) {// a category group's tags
				for (JSONObject t : each(rows("circleTags")))
					if (t.optString("sid").equals(r.p("sid")))
						out.put(pick(t, "id", "name", "sid"));
			} else {// a category's pinned topics
				for (JSONObject t : sorted(rows("topics"), "1"))
					if (t.optString("sid").equals(r.p("sid")) && t.optInt("isTop") == 1)
						out.put(new JSONObject().put("id", t.get("id")).put("sid", t.get("sid"))
								.put("name", t.optString("title").isEmpty() ? t.optString("content") : t.optString("title")));
			}
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/Circle", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : sorted(rows("topics"), r.p("sortingRule")))
				if (match(t, "sid", r.p("sid")) && match(t, "tagId", r.p("tag")) && match(t, "isTop", r.p("isTop"))
						&& match(t, "uid", r.p("uid")) && match(t, "city", r.p("city")))
					out.put(topic(t));
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/Circle/topic_info", r -> {
			JSONObject t = needTopic(r.p("id"));
			JSONArray likers = new JSONArray();
			for (JSONObject g : each(rows("topicGoods")))
				if (g.optString("topicId").equals(t.optString("id")) && likers.length() < r.i("size", 5)) {
					JSONObject u = user(g.opt("uid"));
					likers.put(new JSONObject().put("uid", g.get("uid")).put("userName", u.optString("userName"))
							.put("userAvatar", u.optString("userAvatar")));
				}
			return topic(t).put("goodinfo", likers.length() == 0 ? JSONObject.NULL : likers);
		});
		route("/api/Circle/topic_reply", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : sorted(rows("topicReplies"), "1"))
				if (p.optString("topicId").equals(r.p("id")))
					out.put(reply(p));
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/Circle/topic_reply_add", r -> {
			JSONObject u = r.needUser();
			JSONObject t = needTopic(r.p("topicId"));
			if (r.p("content").trim().isEmpty())
				throw new ApiError(10003, "回复内容为空！");
			JSONObject p = new JSONObject().put("id", nextId(rows("topicReplies"))).put("topicId", t.get("id"))
					.put("uid", u.get("id")).put("memberId", t.get("uid")).put("content", r.p("content"))
					.put("repId", r.p("eventId")).put("type", r.p("type")).put("city", r.p("city")).put("createdTime", now());
			rows("topicReplies").put(p);
			return reply(p);
		});
		route("/api/Circle/topic_good_add", r -> {
			JSONObject u = r.needUser();
			JSONObject t = needTopic(r.p("topicId"));
			boolean liked = false; // one like per user and topic: a repeat stores nothing
			for (JSONObject g : each(rows("topicGoods")))
				liked |= g.optString("topicId").equals(t.optString("id")) && g.optString("uid").equals(u.optString("id"));
			if (!liked)
				rows("topicGoods").put(new JSONObject().put("id", nextId(rows("topicGoods"))).put("topicId", t.get("id"))
						.put("uid", u.get("id")).put("memberId", t.get("uid")).put("createdTime", now()));
			return new JSONObject().put("goods", count(rows("topicGoods"), "topicId", t.get("id")));
		});
		route("/api/Circle/release", r -> {
			JSONObject u = r.needUser();
			if (r.p("content").trim().isEmpty())
				throw new ApiError(10003, "请输入内容");
			JSONObject t = new JSONObject().put("id", nextId(rows("topics"))).put("uid", u.get("id")).put("sid", r.p("sid"))
					.put("tagId", r.p("tagId")).put("title", r.p("title")).put("content", r.p("content")).put("isTop", 0)
					.put("createdTime", now()).put("city", r.p("city")).put("fileId", r.p("fileId")).put("fileUrl", "")
					.put("report", 0);
			rows("topics").put(t);
			return topic(t);
		});
		route("/api/carservice", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : each(rows("cars")))
				if (match(c, "brandId", r.p("brandId")) && match(c, "seriesId", r.p("seriesId")) && match(c, "isHot", r.p("isHot"))
						&& match(c, "isDiscount", r.p("isDiscount")) && match(c, "country", r.p("country")))
					out.put(pick(c, "branName", "id", "brandId", "content", "country", "startPrice", "endPrice", "carLeve",
							"displacement", "carBlock", "tagId", "seriesId", "name", "avatar", "isHot", "isDiscount", "brandSeriesName"));
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/message", r -> {
			String me = r.needUser().optString("id");
			JSONArray out = new JSONArray();
			int type = r.i("type", 1);
			if (type == 1 || type == 2) {// stored private and system messages
				for (JSONObject m : sorted(rows("messages"), "1")) {
					if (m.optInt("type") != type || !(m.optString("uid").equals(me) || type == 2 && m.optInt("uid") == 0))
						continue;
					JSONObject from = user(m.opt("friendId"));
					JSONObject o = pick(m, "id", "createdTime", "uid", "friendId", "content", "title");
					o.put("friendName", type == 2 ? "系统消息" : from.optString("userName")).put("active", 1).put("sid", type);
					if (type == 1)
						o.put("userAvatar", from.optString("userAvatar")).put("repId", "").put("fileId", "").put("topicId", "")
								.put("etime", m.get("createdTime")).put("isdeleteFriend", 0).put("isDelete", 0)
								.put("city", from.optString("city")).put("eventContent", "");
					out.put(o);
				}
			} else if (type == 3) {// others' replies on my topics
				for (JSONObject p : sorted(rows("topicReplies"), "1"))
					if (p.optString("memberId").equals(me) && !p.optString("uid").equals(me)) {
						JSONObject from = user(p.opt("uid"));
						JSONObject t = find(rows("topics"), "id", p.opt("topicId"));
						out.put(new JSONObject().put("memberName", from.optString("userName"))
								.put("userAvatar", from.optString("userAvatar")).put("id", p.get("id"))
								.put("createdTime", p.get("createdTime")).put("etime", p.get("createdTime")).put("douser", p.get("uid"))
								.put("tab", "topic").put("sid", t.opt("sid")).put("name", t.optString("content")).put("active", 1)
								.put("content", p.get("content")).put("memberId", me).put("friendId", p.get("uid"))
								.put("isDelete", 0).put("isdeleteFriend", 0).put("type", 3));
					}
			} else {// others' likes of my topics
				for (JSONObject g : sorted(rows("topicGoods"), "1"))
					if (g.optString("memberId").equals(me) && !g.optString("uid").equals(me)) {
						JSONObject from = user(g.opt("uid"));
						JSONObject t = find(rows("topics"), "id", g.opt("topicId"));
						out.put(new JSONObject().put("friendName", from.optString("userName"))
								.put("userAvatar", from.optString("userAvatar")).put("id", g.get("id"))
								.put("createdTime", g.get("createdTime")).put("etime", g.get("createdTime")).put("douser", g.get("uid"))
								.put("active", 1).put("tab", "topic").put("table_name", "topic").put("infoId", g.get("topicId"))
								.put("replyId", "").put("topicId", g.get("topicId")).put("memberId", me).put("isDelete", 0)
								.put("isdeleteFriend", 0).put("eventContent", t.optString("content")));
					}
			}
			return page(out, 0, out.length());
		});
	}

	/** A topic as the lists read it: the poster, its category, tag, pictures, likes and replies. */
	static JSONObject topic(JSONObject t) throws Exception {
		JSONObject u = user(t.opt("uid"));
		JSONObject c = find(rows("circleClasses"), "id", t.opt("sid"));
		JSONObject tag = find(rows("circleTags"), "id", t.opt("tagId"));
		JSONObject type = find(rows("driverTypes"), "id", u.opt("driverTypeId"));
		JSONObject o = pick(t, "id", "uid", "content", "sid", "isTop", "createdTime", "title", "fileId", "report", "tagId",
				"city", "fileUrl");
		o.put("userName", u.optString("userName")).put("userAvatar", u.optString("userAvatar"))
				.put("goods", count(rows("topicGoods"), "topicId", t.get("id")))
				.put("reply", count(rows("topicReplies"), "topicId", t.get("id")))
				.put("sidName", c == null ? "" : c.optString("name")).put("tag", tag == null ? JSONObject.NULL : pick(tag, "id", "name"))
				.put("driverTypeName", type == null ? "" : type.optString("name")).put("province", u.optString("province"))
				.put("usercity", u.optString("city")).put("driverTypeId", u.optString("driverTypeId"))
				.put("learningStatus", u.optInt("learningStatus")).put("gender", u.optString("gender"));
		return o;
	}

	/** A reply floor as the details screen reads it; dlist holds the replies made to it. */
	static JSONObject reply(JSONObject p) throws Exception {
		JSONObject u = user(p.opt("uid"));
		JSONArray sub = new JSONArray();
		for (JSONObject q : each(rows("topicReplies")))
			if (q.optString("repId").equals(p.optString("id")))
				sub.put(new JSONObject().put("id", q.get("id")).put("friendName", user(q.opt("uid")).optString("userName"))
						.put("content", q.get("content")));
		JSONObject t = find(rows("topics"), "id", p.opt("topicId"));
		return new JSONObject().put("friendName", u.optString("userName")).put("userAvatar", u.optString("userAvatar"))
				.put("id", p.get("id")).put("createdTime", p.get("createdTime")).put("uid", p.get("uid"))
				.put("friendId", p.get("memberId")).put("active", 1).put("sid", t == null ? "" : t.opt("sid"))
				.put("repId", p.opt("repId")).put("fileId", "").put("topicId", p.get("topicId")).put("content", p.get("content"))
				.put("etime", p.get("createdTime")).put("isdeleteFriend", 0).put("isDelete", 0)
				.put("dlist", sub.length() == 0 ? JSONObject.NULL : sub).put("fileUrl", "");
	}

	static JSONObject needTopic(String id) throws Exception {
		JSONObject t = find(rows("topics"), "id", id);
		if (t == null)
			throw new ApiError(10004, "话题不存在");
		return t;
	}

	static JSONObject user(Object id) throws Exception {
		JSONObject u = find(rows("users"), "id", id);
		return u == null ? new JSONObject() : u;
	}

	/** An empty filter matches every row. */
	static boolean match(JSONObject o, String key, String value) {
		return value.isEmpty() || o.optString(key).equals(value);
	}

	/** Newest first; sorting rule 2 (hot) puts the most liked and replied first. */
	static List<JSONObject> sorted(JSONArray rows, String rule) throws Exception {
		List<JSONObject> list = each(rows);
		JSONArray goods = rows("topicGoods"), replies = rows("topicReplies");
		Comparator<JSONObject> newest = Comparator.comparingLong(o -> -o.optLong("createdTime"));
		if (rule.equals("2"))
			list.sort(Comparator.<JSONObject>comparingInt(o -> -(count(goods, "topicId", o.opt("id"))
					+ count(replies, "topicId", o.opt("id")))).thenComparing(newest));
		else
			list.sort(newest.thenComparing(Comparator.comparingInt(o -> -o.optInt("id"))));
		return list;
	}

	static List<JSONObject> each(JSONArray rows) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++)
			list.add(rows.getJSONObject(i));
		return list;
	}

	static int count(JSONArray rows, String key, Object value) {
		int n = 0;
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString(key).equals(String.valueOf(value)))
				n++;
		return n;
	}

	static int nextId(JSONArray rows) {
		int max = 0;
		for (int i = 0; i < rows.length(); i++)
			max = Math.max(max, rows.optJSONObject(i).optInt("id"));
		return max + 1;
	}
}
