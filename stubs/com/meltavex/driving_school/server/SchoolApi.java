// API server replacement (see ApiServer): the school, coach, sign-up, booking and home-tab endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SchoolApi {

	static void register() {
		route("/api/schools", r -> {
			double lat = parse(r.p("latitude")), lng = parse(r.p("longitude"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = rows("schools");
			for (int i = 0; i < all.length(); i++) {
				JSONObject s = all.getJSONObject(i);
				if (r.i("hot", 0) == 1 && s.optInt("hot") != 1)
					continue;
				JSONObject o = pick(s, "id", "name", "starLevel", "avatar", "traineeNumber", "price", "latitude",
						"longitude", "city", "address", "tel");
				o.put("coachNumber", count(rows("coaches"), "schoolId", s.get("id")));
				o.put("commentNumber", count(rows("schoolComments"), "schoolId", s.get("id")));
				o.put("distance", String.format("%.1f", distanceKm(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"))));
				list.add(o);
			}
			list.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			return new Top(page(new JSONArray(list), r.i("start", 0), r.i("size", 20)), "telephone",
					data.getJSONObject("hotlines").optString(r.p("city")));
		});
		route("/api/Schools/detail", r -> {
			JSONObject s = school(r.p("schoolId"));
			s.put("visitors", s.optInt("visitors") + 1);
			JSONObject o = pick(s, "id", "name", "price", "starLevel", "avatar", "traineeNumber", "latitude", "longitude",
					"briefIntroduction", "address", "goods", "city", "hot", "visitors", "advisories", "geohash", "businessField");
			o.put("commentNumber", count(rows("schoolComments"), "schoolId", s.get("id")));
			o.put("coachNumber", count(rows("coaches"), "schoolId", s.get("id")));
			o.put("signup", count(rows("signUps"), "schoolId", s.get("id")));
			o.put("tel", s.optString("tel").isEmpty() ? new JSONArray() : new JSONArray().put(s.getString("tel")));
			JSONArray fields = new JSONArray(), own = s.optJSONArray("trainingFields");
			for (int i = 0; own != null && i < own.length(); i++) {
				JSONObject f = own.getJSONObject(i);
				fields.put(pick(f, "id", "name").put("schoolId", s.get("id")).put("img", f.getJSONArray("imgs").optString(0)));
			}
			o.put("trainingFields", fields);
			o.put("distance", String.format("%.1f", distanceKm(parse(r.p("latitude")), parse(r.p("longitude")),
					s.getDouble("latitude"), s.getDouble("longitude"))));
			return o;
		});
		route("/api/coach", r -> {
			JSONArray out = new JSONArray(), all = rows("coaches");
			for (int i = 0; i < all.length(); i++)
				if (r.p("schoolId").isEmpty() || all.getJSONObject(i).optString("schoolId").equals(r.p("schoolId")))
					out.put(coach(all.getJSONObject(i), parse(r.p("latitude")), parse(r.p("longitude"))));
			return new Top(page(out, r.i("start", 0), r.i("size", 20)), "telephone",
					data.getJSONObject("hotlines").optString(r.p("city")));
		});
		route("/api/Schools/comments", r -> comments("schoolComments", "schoolId", r.p("schoolId"), "schoolname",
				school(r.p("schoolId")).getString("name"), r));
		route("/api/Coach/comments", r -> comments("coachComments", "coachId", r.p("coachId"), "coachname",
				coachRow(r.p("coachId")).getString("name"), r));
		route("/api/Schools/trainingfields", r -> {
			JSONObject s = school(r.p("schoolId"));
			JSONArray out = new JSONArray(), own = s.optJSONArray("trainingFields");
			for (int i = 0; own != null && i < own.length(); i++) {
				JSONObject f = own.getJSONObject(i);
				JSONArray imgs = new JSONArray();
				for (int j = 0; j < f.getJSONArray("imgs").length(); j++)
					imgs.put(new JSONObject().put("id", j + 1).put("name", f.get("name"))
							.put("imgurl", f.getJSONArray("imgs").getString(j)).put("trainingId", f.get("id")));
				out.put(pick(f, "id", "name").put("schoolname", s.get("name")).put("schoolId", s.get("id"))
						.put("training_img", imgs));
			}
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/Schools/user_guide", r -> new JSONObject().put("url", BASE + "/page/user_guide"));
		route("/api/Schools/sign_up", r -> {
			JSONObject u = r.needUser(), s = school(r.p("schoolId"));
			if (u.optInt("isSign") == 2)
				throw new ApiError(10005, "您已经成功报名其他驾校");
			JSONArray all = rows("signUps");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optInt("uid") == u.getInt("id") && all.getJSONObject(i).optInt("status") == 1
						&& all.getJSONObject(i).optString("schoolId").equals(s.optString("id")))
					throw new ApiError(10006, "您已报名该驾校,请等待审核");
			JSONObject row = pick(new JSONObject(r.params), "name", "phone", "idCode", "address", "message", "driverTypeId")
					.put("id", nextId(all)).put("uid", u.get("id")).put("schoolId", s.get("id")).put("status", 1)
					.put("createdTime", now());
			all.put(row);
			return row;
		});
		route("/api/User/school_sign_up", r -> {
			JSONObject u = r.needUser();
			JSONArray out = new JSONArray(), all = rows("signUps");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject row = all.getJSONObject(i), s = find(rows("schools"), "id", row.get("schoolId"));
				if (row.optInt("uid") != u.getInt("id") || s == null)
					continue;
				JSONObject o = pick(row, "id", "name", "driverTypeId", "idCode", "phone", "uid", "address", "message",
						"schoolId", "createdTime", "status").put("agreementImageUrl", "");
				o.put("schoolname", s.get("name")).put("starLevel", (int) s.getDouble("starLevel"))
						.put("avatar", s.optString("avatar")).put("traineeNumber", s.opt("traineeNumber"))
						.put("commentNumber", count(rows("schoolComments"), "schoolId", s.get("id")))
						.put("coachNumber", count(rows("coaches"), "schoolId", s.get("id")));
				out.put(o);
			}
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/Coach/freetime", r -> {
			JSONObject c = coachRow(r.p("coachId"));
			String date = date(r.p("atime"));
			return new JSONArray().put(new JSONObject().put("coachId", c.get("id")).put("atime", date)
					.put("freeTime", freeTime(c, date)));
		});
		route("/api/Coach/lianju", r -> {
			JSONObject u = r.needUser(), c = coachRow(r.p("coachId"));
			if (u.optInt("isSign") != 2 || !u.optString("schoolId").equals(c.optString("schoolId")))
				throw new ApiError(10007, "您没有报名这驾校");
			String[] when = r.p("appointment").split("\\|", 2);
			String date = date(when[0]), type = r.p("type").isEmpty() ? "2" : r.p("type");
			if (when.length < 2 || when[1].isEmpty())
				throw new ApiError(10008, "请选择学车时段");
			JSONObject free = freeTime(c, date);
			JSONArray slots = new JSONArray();
			for (String t : when[1].split(",")) {
				JSONObject slot = null;
				for (String period : new String[] { "morning", "afternoon", "night" })
					for (int i = 0; i < free.getJSONArray(period).length(); i++) {
						JSONObject f = free.getJSONArray(period).getJSONObject(i);
						if (f.getString("time").equals(t) && f.getString("type").equals(type))
							slot = f;
					}
				if (slot == null || slot.getInt("number") >= ("3".equals(type) ? 3 : 4))
					throw new ApiError(10009, "该时段已约满: " + t);
				slots.put(t);
			}
			JSONArray all = rows("bookings");
			JSONObject row = pick(new JSONObject(r.params), "place", "name", "phone", "pickupPlace", "message", "driverTypeId")
					.put("id", nextId(all)).put("uid", u.get("id")).put("coachId", c.get("id")).put("date", date)
					.put("slots", slots).put("type", type).put("status", 1).put("createdTime", now());
			all.put(row);
			return row;
		});
		route("/api/User/driving_date", r -> {
			JSONObject u = r.needUser();
			JSONArray out = new JSONArray(), all = rows("bookings");
			String today = LocalDate.now().toString();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject b = all.getJSONObject(i), c = find(rows("coaches"), "id", b.get("coachId"));
				if (b.optInt("uid") != u.getInt("id") || c == null)
					continue;
				JSONObject o = pick(b, "id", "driverTypeId", "message", "coachId", "uid", "name", "phone", "place",
						"createdTime", "pickupPlace");
				o.put("appointment", b.getString("date") + "|" + join(b.getJSONArray("slots")));
				o.put("status", b.getString("date").compareTo(today) < 0 ? 3 : b.optInt("status"));
				o.put("isCancel", b.getString("date").compareTo(today) > 0 ? 1 : 0);
				o.put("agreementImageUrl", "");
				JSONObject info = coach(c, 0, 0);
				o.put("coachName", c.get("name"));
				for (String k : new String[] { "starLevel", "avatar", "coachAge", "signup", "commentNumber", "visitors",
						"advisories" })
					o.put(k, info.opt(k));
				out.put(o);
			}
			return page(out, r.i("start", 0), r.i("size", 20));
		});
		route("/api/User/cancel_car", r -> {
			JSONObject u = r.needUser();
			JSONArray all = rows("bookings");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("id").equals(r.p("id"))
						&& all.getJSONObject(i).optInt("uid") == u.getInt("id")) {
					all.remove(i);
					return "";
				}
			throw new ApiError(10010, "没有找到您的这次约车");
		});
		route("/api/Tool/banner", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = rows("banners");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optInt("sid") == r.i("sid", 1))
					out.put(all.getJSONObject(i));
			return out;
		});
		route("/api/Message/prompt", r -> pick(r.needUser(), "schoolId", "learningStatus", "isSign"));
	}

	static JSONObject school(String id) throws Exception {
		JSONObject s = find(rows("schools"), "id", id);
		if (s == null)
			throw new ApiError(10003, "驾校不存在");
		return s;
	}

	static JSONObject coachRow(String id) throws Exception {
		JSONObject c = find(rows("coaches"), "id", id);
		if (c == null)
			throw new ApiError(10004, "教练不存在");
		return c;
	}

	/** A coach as the coach list decodes it (26 keys), with its school's place and first training field. */
	static JSONObject coach(JSONObject c, double lat, double lng) throws Exception {
		JSONObject s = school(c.optString("schoolId"));
		JSONObject o = pick(c, "id", "name", "price", "starLevel", "avatar", "coachAge", "briefIntroduction", "visitors",
				"advisories", "schoolId", "mobile", "geohash");
		o.put("schoolname", s.get("name")).put("addres", s.get("address")).put("city", s.get("city"));
		o.put("latitude", s.get("latitude")).put("longitude", s.get("longitude"));
		o.put("commentNumber", count(rows("coachComments"), "coachId", c.get("id")));
		o.put("signup", count(rows("bookings"), "coachId", c.get("id")));
		JSONArray types = new JSONArray(), ids = c.getJSONArray("driverTypeIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject t = find(rows("driverTypes"), "id", ids.get(i));
			if (t != null)
				types.put(pick(t, "id", "name"));
		}
		o.put("driverType", types);
		JSONObject field = s.optJSONArray("trainingFields") == null ? null : s.getJSONArray("trainingFields").optJSONObject(0);
		o.put("trainingField", field == null ? "" : field.get("id")).put("trainingname", field == null ? "" : field.get("name"))
				.put("trainingimg", field == null ? "" : field.getJSONArray("imgs").optString(0));
		o.put("relationStatus", 0).put("createdTime", c.optLong("createdTime"));
		o.put("distance", String.format("%.1f", distanceKm(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"))));
		return o;
	}

	/** One page of comments, newest first, with the writer's name and avatar and the time as the screens show it; commentTotal beside success_info. */
	static Object comments(String key, String idKey, String id, String nameKey, String name, Request r) throws Exception {
		JSONArray out = new JSONArray(), all = rows(key);
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			if (!c.optString(idKey).equals(id))
				continue;
			JSONObject u = find(rows("users"), "id", c.get("uid"));
			out.put(pick(c, "id", idKey, "uid", "teachingAttitude", "content", "teachingCharge", "teachingTechnology")
					.put("createdTime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(c.getLong("createdTime") * 1000)))
					.put(nameKey, name).put("userName", u == null ? "" : u.optString("userName"))
					.put("userAvatar", u == null ? "" : u.optString("userAvatar")));
		}
		return new Top(page(out, r.i("start", 0), r.i("size", 20)), "commentTotal", out.length());
	}

	/** The coach's slots for that date, each with the number of stored bookings that take it. */
	static JSONObject freeTime(JSONObject c, String date) throws Exception {
		JSONObject out = new JSONObject();
		JSONArray bookings = rows("bookings");
		for (String period : new String[] { "morning", "afternoon", "night" }) {
			JSONArray slots = new JSONArray(), own = c.getJSONObject("freeTime").getJSONArray(period);
			for (int i = 0; i < own.length(); i++) {
				JSONObject f = own.getJSONObject(i);
				int n = 0;
				for (int j = 0; j < bookings.length(); j++) {
					JSONObject b = bookings.getJSONObject(j);
					if (b.optString("coachId").equals(c.optString("id")) && b.optString("date").equals(date)
							&& b.optString("type").equals(f.optString("type")) && b.getJSONArray("slots").toString()
									.contains("\"" + f.getString("time") + "\""))
						n++;
				}
				slots.put(new JSONObject().put("time", f.get("time")).put("state", "0").put("type", f.optString("type"))
						.put("number", n));
			}
			out.put(period, slots);
		}
		return out;
	}

	/** "2025-6-1" or "2025-06-01" as yyyy-MM-dd. */
	static String date(String s) throws ApiError {
		String[] p = s.trim().split("-");
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
		} catch (RuntimeException e) {
			throw new ApiError(10011, "请选择学车日期");
		}
	}

	static String join(JSONArray a) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			sb.append(i == 0 ? "" : ",").append(a.getString(i));
		return sb.toString();
	}

	static int nextId(JSONArray rows) throws Exception {
		int max = 0;
		for (int i = 0; i < rows.length(); i++)
			max = Math.max(max, rows.getJSONObject(i).optInt("id"));
		return max + 1;
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int count(JSONArray rows, String key, Object value) throws Exception {
		int n = 0;
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(String.valueOf(value)))
				n++;
		return n;
	}

	/** Great-circle distance in kilometres. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
