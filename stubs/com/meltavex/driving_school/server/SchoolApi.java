// API server replacement (see ApiServer): the school, coach and home-tab endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

import java.util.ArrayList;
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
						"longitude", "city", "address", "coachNumber");
				o.put("commentNumber", count(rows("schoolComments"), "schoolId", s.get("id")));
				o.put("distance", String.format("%.1f", distanceKm(lat, lng, s.getDouble("latitude"), s.getDouble("longitude"))));
				list.add(o);
			}
			list.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			return page(new JSONArray(list), r.i("start", 0), r.i("size", 20));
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
