/*
 * Serializable user profile built from a server JSON object, with getters and setters over its
 * fields. The JSON constructor reads flat keys, joins province and city into area, and takes
 * driverTypeName and schoolName from nested objects when they are present. The user id and the
 * token are mirrored in SettingManager: their setters write through to it, and their getters fall
 * back to the stored value when the field is unset.
 */
package com.meltavex.driving_school.bean;

import com.meltavex.driving_school.manage.SettingManager;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEntity implements Serializable {
	/**
	 * Fixed stream version; if the fields change incompatibly, copies saved earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int UserId;
	private String UserName = "";
	private String UserAvatarUrl = "";
	private String Longitude = "";
	private String Latitude = "";
	private int Sex;
	private String MobilePhone;
	private String token;
	private String hash = "";
	private String area;		//所在地区
	/**
	 * Holds "0" only for an instance made by the no-arg constructor; the JSON constructor
	 * overwrites it, with "" when the key is absent.
	 */
	private String schoolId = "0";
	private String loginTime;
	private String onlyToken = "";
	private int isSign = 0;
	private String schoolName = "";
	private String driverTypeName;
	private String driverTypeId;
	private String learningStatus = "";
	private String passWordMD5 = "";

	public UserInfoEntity() {
	}

	public UserInfoEntity(JSONObject obj) throws JSONException {
		 
		// optInt and optString return 0 or "" for absent keys instead of throwing, so missing
		// fields leave zero or empty values.
		this.UserId = obj.optInt("id");
		this.UserName = obj.optString("userName");
		this.UserAvatarUrl = obj.optString("userAvatar");
		this.Sex = obj.optInt("gender");
		this.hash = obj.optString("hash");
		this.isSign = obj.optInt("isSign");
		this.Longitude = obj.optString("Longitude");
		this.Latitude = obj.optString("Latitude");
		this.MobilePhone = obj.optString("mobilePhone");
		this.loginTime = obj.optString("loginTime");
		this.area = obj.optString("province");
		// area is the province followed directly by the city with no separator, so province
		// "Guangdong" and city "Shenzhen" give "GuangdongShenzhen".
		this.area += obj.optString("city");
		this.schoolId = obj.optString("schoolId");
		this.driverTypeId = obj.optString("driverTypeId");
		String driverType = obj.optString("driverType");
		String school = obj.optString("school");
		this.learningStatus = obj.optString("learningStatus");
		this.onlyToken = obj.optString("onlyToken");
		// A JSON null comes back from optString as the text "null" and a missing key as "", so
		// driverTypeName and schoolName keep their defaults then; any other non-object value
		// makes getJSONObject throw JSONException out of this constructor.
		if (!driverType.equals("null") && !driverType.equals("")) 
			this.driverTypeName = obj.getJSONObject("driverType").optString("name");
		LQUIHelper.println("temp1====>"+school);
		if (!school.equals("") && !school.equals("null")) {
			this.schoolName = obj.getJSONObject("school").optString("name");
			LQUIHelper.println("schoolName====>"+schoolName);
		}
		
	}

	public void setOnlyToken(String onlyToken) {
		this.onlyToken = onlyToken;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}
	
	public String getOnlyToken() {
		return onlyToken;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getLearningStatus() {
		return learningStatus;
	}

	public void setLearningStatus(String learningStatus) {
		this.learningStatus = learningStatus;
	}

	public String getDriverTypeName() {
		return driverTypeName;
	}

	public String getDriverTypeId() {
		return driverTypeId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getHash() {
		return hash;
	}

	public String getToken() {
		// A null or empty token is reloaded from SettingManager's TOKEN setting and cached in the
		// field for later calls.
		if(token == null||token.equals("")){
			token = SettingManager.getInstance().readSetting(SettingManager.TOKEN, "", "").toString();
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		// Writing through lets getToken on a fresh instance recover the token from SettingManager.
		SettingManager.getInstance().writeSetting(SettingManager.TOKEN, this.token);
	}

	public int getUserId() {
		 // An id of zero or below counts as unset and is replaced by the stored USER_ID; parseInt
		 // throws NumberFormatException if that stored text is not an integer.
		 if(UserId <= 0){
			 UserId = Integer.parseInt(SettingManager.getInstance().readSetting(SettingManager.USER_ID, 0, 0).toString());
			}
		return UserId;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
		// Persisting the id lets getUserId on another instance recover it when that instance's own
		// field is zero.
		SettingManager.getInstance().writeSetting(SettingManager.USER_ID, this.UserId);
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getUserAvatarUrl() {
		return UserAvatarUrl;
	}

	public void setUserAvatarUrl(String userAvatarUrl) {
		this.UserAvatarUrl = userAvatarUrl;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		this.Sex = sex;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
}
