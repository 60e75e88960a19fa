// API server replacement (see ApiServer): the account endpoints.
package com.meltavex.driving_school.server;

import static com.meltavex.driving_school.server.ApiServer.*;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONObject;

class AccountApi {

	private static final SecureRandom random = new SecureRandom();

	static void register() {
		route("/api/login", r -> {
			JSONObject u = find(rows("users"), "mobilePhone", r.p("mobilePhone"));
			if (u == null || !u.getString("passWord").equals(r.p("passWord")))
				throw new ApiError(10002, "手机号码或密码错误");
			u.put("hash", UUID.randomUUID().toString().replace("-", ""));
			u.put("loginTime", now());
			return userInfo(u);
		});
		route("/api/Login/get_verify_code", r -> {
			String phone = r.p("mobilePhone");
			if (!phone.matches("1\\d{10}"))
				throw new ApiError(10003, "手机号码格式不正确");
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes().put(phone, code);
			return new JSONObject().put("verifyCode", code).put("mobilePhone", phone);
		});
		route("/api/Login/register", r -> {
			String phone = r.p("mobilePhone");
			checkCode(phone, r.p("verifyCode"), r.p("passWord"));
			if (find(rows("users"), "mobilePhone", phone) != null)
				throw new ApiError(10005, "该手机号码已注册");
			int id = 0;
			for (int i = 0; i < rows("users").length(); i++)
				id = Math.max(id, rows("users").getJSONObject(i).getInt("id"));
			JSONObject u = new JSONObject().put("id", id + 1).put("userName", phone).put("mobilePhone", phone)
					.put("passWord", r.p("passWord")).put("userAvatar", "http://files.example/img/placeholder.png")
					.put("gender", 0).put("province", "").put("city", "").put("schoolId", 0).put("isSign", 0)
					.put("learningStatus", 0).put("driverTypeId", 0).put("hash", "").put("onlyToken", r.p("onlyToken"));
			rows("users").put(u);
			codes().remove(phone);
			return "";
		});
		route("/api/Login/find_password", r -> {
			String phone = r.p("mobilePhone");
			checkCode(phone, r.p("verifyCode"), r.p("passWord"));
			JSONObject u = find(rows("users"), "mobilePhone", phone);
			if (u == null)
				throw new ApiError(10006, "该手机号码未注册");
			u.put("passWord", r.p("passWord"));
			codes().remove(phone);
			return "";
		});
		route("/api/Tool/about", r -> {
			if (!data.getJSONObject("pages").has("about"))
				throw new ApiError(10007, "页面不存在");
			return new JSONObject().put("url", BASE + "/page/about");
		});
		route("/api/upload", r -> {
			r.needUser();
			byte[] img = r.file("file");
			if (img == null || img.length == 0)
				throw new ApiError(10008, "请选择图片");
			String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			files.put(name, img);
			return new JSONObject().put("fileUrl", "http://files.example/img/" + name).put("file", name);
		});
		route("/api/user", r -> {
			JSONObject u = r.needUser();
			if (r.p("userName").trim().isEmpty())
				throw new ApiError(10009, "昵称不能为空");
			String file = r.p("userAvatar");
			if (!file.isEmpty() && !files.containsKey(file))
				throw new ApiError(10010, "头像图片不存在");
			u.put("userName", r.p("userName").trim());
			u.put("gender", r.i("gender", 0) == 1 ? 1 : 0);
			if (!file.isEmpty())
				u.put("userAvatar", "http://files.example/img/" + file);
			return userInfo(u);
		});
	}

	/** The last verification code sent to each phone. */
	private static JSONObject codes() throws Exception {
		if (!data.has("verifyCodes"))
			data.put("verifyCodes", new JSONObject());
		return data.getJSONObject("verifyCodes");
	}

	/** Refuses a code other than the one last sent to that phone, and an empty password. */
	private static void checkCode(String phone, String code, String pass) throws Exception {
		if (code.isEmpty() || !code.equals(codes().optString(phone)))
			throw new ApiError(10004, "验证码不正确");
		if (pass.isEmpty())
			throw new ApiError(10004, "请输入密码");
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
