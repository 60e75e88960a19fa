// API server replacement (see ApiServer): the account endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

import java.util.UUID;

import org.json.JSONObject;

class AccountApi {

	static void register() {
		route("/api/login", r -> {
			JSONObject u = find(rows("users"), "mobilePhone", r.p("mobilePhone"));
			if (u == null || !u.getString("passWord").equals(r.p("passWord")))
				throw new ApiError(10002, "手机号码或密码错误");
			u.put("hash", UUID.randomUUID().toString().replace("-", ""));
			u.put("loginTime", now());
			return userInfo(u);
		});
	}

	/** The user as UserInfoEntity reads it. */
	static JSONObject userInfo(JSONObject u) throws Exception {
		JSONObject o = pick(u, "id", "userName", "userAvatar", "gender", "hash", "isSign", "mobilePhone", "loginTime",
				"province", "city", "schoolId", "driverTypeId", "learningStatus", "onlyToken");
		JSONObject type = find(rows("driverTypes"), "id", u.opt("driverTypeId"));
		o.put("driverType", type == null ? JSONObject.NULL : pick(type, "name"));
		JSONObject school = find(rows("schools"), "id", u.opt("schoolId"));
		o.put("school", school == null ? "" : pick(school, "name"));
		return o;
	}
}
