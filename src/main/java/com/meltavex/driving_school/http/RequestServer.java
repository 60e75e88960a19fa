package com.meltavex.driving_school.http;

import android.app.Activity;

import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.http.request.HttpConnectPost;
import com.meltavex.driving_school.http.request.IHttpListener;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.utils.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @see 访问URL服务器的类
 * 
 */
public class RequestServer implements IHttpListener {

	/**
	 * Every request method posts through this one connection, which is built from the res
	 * given to the constructor. Each method sets conn's parameters for a form POST and then starts it.
	 */
	private HttpConnectPost conn;

	/**
	 * Receives every routed reply and every error for this instance.
	 */
	private IHttpURLs listener;

	private String TAG = "login";

	/**
	 * Field initializers run before this body even though they are written below it. On entry
	 * userInfo and hash are already set and onlyToken is still "".
	 */
	public RequestServer(IHttpURLs listener, Activity activity, String res) {
		this.listener = listener;
		this.conn = new HttpConnectPost(res, this, null);
		// getOnlyToken() must not return null here, or isEmpty throws before any request can be
		// made.
		if (userInfo.getOnlyToken().isEmpty()) {
			userInfo.setOnlyToken(SystemUtil.getIMEI(activity));
		}
		// The stored token is copied once. Later changes to the user info do not reach
		// requests made through this instance.
		onlyToken = userInfo.getOnlyToken();
	}

	/**
	 * Read from UserManager when the object is built; the constructor and the hash field both
	 * depend on it.
	 */
	private UserInfoEntity userInfo = UserManager.getInstance().getUserInfo();
	/**
	 * The hash is read once, when the object is built. A hash set on the user info afterwards is
	 * only sent by a RequestServer created after that.
	 */
	private String hash = userInfo.getHash();
	private String onlyToken = "";

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 *            手机号码
	 */
	public void requestVerifyCode(String phoneNumber) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilePhone", phoneNumber));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// The whole parameter list is logged to stderr. Methods that send a password log only a
		// leading subList instead.
		System.err.println("获取验证码发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 注册
	 * 
	 * @param mobilePhone
	 *            注册的手机号
	 * @param verifyCode
	 *            验证码
	 * @param passWord
	 *            密码
	 * @param onlyToken
	 *            用户IMAI
	 */
	public void register(String mobilePhone, String verifyCode,
			String passWord, String onlyToken) {
		// The onlyToken parameter hides the field of the same name. The token sent is the caller's
		// argument, not the one prepared in the constructor.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilePhone", mobilePhone));
		params.add(new BasicNameValuePair("verifyCode", verifyCode));
		params.add(new BasicNameValuePair("passWord", passWord));
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// 密码不写入日志
		System.err.println("注册发送的参数-->" + params.subList(0, 2).toString());
		conn.start();
	}

	/**
	 * 登录
	 * 
	 * @param mobilePhone
	 *            登录手机号
	 * @param passWord
	 *            密码
	 */
	public void login(String mobilePhone, String passWord) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilePhone", mobilePhone));
		params.add(new BasicNameValuePair("passWord", passWord));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// 密码不写入日志
		System.err.println("登录发送的参数-->" + params.subList(0, 1).toString());
		conn.start();
	}

	/**
	 * 找回密码
	 * 
	 * @param mobilePhone
	 *            手机号码
	 * @param verifyCode
	 *            验证码
	 * @param newPassWord
	 *            密码
	 */
	public void findPassword(String mobilePhone, String newPassWord,
			String verifyCode) {
		// Arguments arrive as mobilePhone, newPassWord, verifyCode, which is not the order the doc
		// above lists. Swapping the last two sends the code as the password.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilePhone", mobilePhone));
		params.add(new BasicNameValuePair("passWord", newPassWord));
		params.add(new BasicNameValuePair("verifyCode", verifyCode));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// 密码不写入日志
		System.err.println("找回密码发送的参数-->" + params.subList(0, 1).toString());
		conn.start();
	}

	/**
	 * 获取驾校列表
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            获取条目数
	 * @param city
	 *            城市
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param hot
	 *            热门
	 * @param sortingRule
	 *            排序规则
	 */
	public void getSchools(int start, int size, String city, String latitude,
			String longitude, int hot, String sortingRule) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// start, size and hot go out as decimal text, so start 20 and size 10 are sent as "20" and
		// "10".
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("hot", String.valueOf(hot)));
		params.add(new BasicNameValuePair("sortingRule", sortingRule));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取驾校列表发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 驾校详情
	 * 
	 * @param id
	 *            ID
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public void getSchoolDetails(String id, String latitude, String longitude) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id argument is sent under the key "schoolId", not "id".
		params.add(new BasicNameValuePair("schoolId", id));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("驾校详情发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取教练列表
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            获取条目数
	 * @param city
	 *            城市
	 * @param schoolId
	 *            培训学校
	 * @param driverType
	 *            驾照类型
	 * @param sortingRule
	 *            排序规则
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param isAuth
	 *            是否认证
	 */
	public void getCoaches(int start, int size, String city,
			String schoolId, String driverType, String sortingRule,
			String latitude, String longitude, String isAuth) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("driverType", driverType));
		params.add(new BasicNameValuePair("sortingRule", sortingRule));
		params.add(new BasicNameValuePair("isAuth", isAuth));
		// schoolId is added last, although the signature takes it fourth. Only the key names tie
		// values to fields.
		params.add(new BasicNameValuePair("schoolId", schoolId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取教练列表发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 报名驾校
	 * 
	 * @param schoolId
	 *            报考驾校ID
	 * @param driverTypeId
	 *            报考驾照类型
	 * @param uid
	 *            用户ID
	 * @param name
	 *            真实姓名
	 * @param phone
	 *            手机号码
	 * @param idCode
	 *            身份证号
	 * @param address
	 *            地址
	 * @param message
	 *            留言
	 */
	public void signUpSchool(String schoolId, String driverTypeId, String uid,
			String name, String phone, String idCode, String address,
			String message) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The hash captured at construction is sent as is, even if it is blank or out of date.
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("schoolId", schoolId));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("idCode", idCode));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("message", message));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("报名驾校发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 报名约车
	 * 
	 * @param coachId
	 *            教练ID
	 * @param driverTypeId
	 *            报考驾照类型
	 * @param appointment
	 *            预约时间
	 * @param place
	 * @param name
	 *            名字
	 * @param uid
	 *            用户ID
	 * @param phone
	 *            手机号码
	 * @param pickupPlace
	 * @param message
	 *            留言
	 * @param type
	 */
	public void bookCoach(String coachId, String driverTypeId,
			String appointment, String place, String name, String uid,
			String phone, String pickupPlace, String message, String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("coachId", coachId));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		params.add(new BasicNameValuePair("appointment", appointment));
		params.add(new BasicNameValuePair("place", place));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("pickupPlace", pickupPlace));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("type", type));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("报名约车发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 驾校评价列表 和 获取驾校的训练场
	 * 
	 * @param schoolId
	 *            驾校ID
	 * @param start
	 *            开始条目
	 * @param size
	 *            条目
	 */
	public void getSchoolCommentsOrFields(String schoolId, int start, int size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("schoolId", schoolId));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// The same pairs serve both uses named in the doc. The res given to the constructor
		// decides which one the server answers.
		System.err.println("驾校评价列表   和   获取驾校的训练场     发送的参数-->"
				+ params.toString());
		conn.start();
	}

	/**
	 * 教练评价列表
	 * 
	 * @param coachId
	 *            教练ID
	 * @param start
	 *            开始条目
	 * @param size
	 *            条目
	 */
	public void getCoachComments(String coachId, int start, int size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("coachId", coachId));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("教练评价列表发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 查看已报名驾校和查看已报名的自主约车
	 * 
	 * @param uid
	 *            用户ID
	 * @param start
	 *            开始条目
	 * @param size
	 *            条目
	 */
	public void getMySignUps(String uid, int start, int size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("查看已报考驾校和查看已报名的自主约车发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取车的列表信息
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            获取条目
	 * @param brandId
	 *            品牌ID
	 * @param seriesId
	 *            系列ID
	 * @param isHot
	 *            是否热销
	 * @param isDiscount
	 *            是否优惠
	 * @param country
	 *            区域
	 * @param quote
	 *            价格区间
	 */
	public void getCars(int start, int size, String brandId,
			String seriesId, String isHot, String isDiscount, String country,
			String quote) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("brandId", brandId));
		params.add(new BasicNameValuePair("seriesId", seriesId));
		params.add(new BasicNameValuePair("isHot", isHot));
		params.add(new BasicNameValuePair("isDiscount", isDiscount));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("quote", quote));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取车的列表信息发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取车社区话题分类信息
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            获取条目
	 * @param sid
	 *            父ID
	 */
	public void getTopicCategories(int start, int size, int sid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		// sid is an int here but a String in getTopics and getTopicTags, so callers format it
		// differently.
		params.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取车社区话题分类发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取社区精选话题列表
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            获取条目
	 * @param sid
	 *            父ID
	 * @param tag
	 *            标签
	 * @param city
	 *            城市
	 * @param isTop
	 *            是否置顶
	 * @param uid
	 *            用户ID
	 * @param sortingRule
	 *            排序规则
	 */
	public void getTopics(int start, int size, String sid, String tag,
			String city, String isTop, String uid, String sortingRule) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("tag", tag));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("isTop", isTop));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("sortingRule", sortingRule));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取社区精选话题发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取社区话题标签
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            获取条目
	 * @param sid
	 *            父ID
	 */
	public void getTopicTags(int start, int size, String sid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("sid", sid));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取社区话题标签发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取话题详情
	 * 
	 * @param size
	 *            条目
	 * @param id
	 *            话题ID
	 */
	public void getTopicDetails(int size, String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only size and id are sent; there is no start, so no offset goes with this request.
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("id", id));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取话题详情发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取话题的回复详情
	 * 
	 * @param start
	 *            开始条目
	 * @param size
	 *            条目
	 * @param id
	 *            话题ID
	 */
	public void getTopicReplies(int start, int size, String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("id", id));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println(" 获取话题的回复详情发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 添加点赞
	 * 
	 * @param uid
	 *            用户ID
	 * @param memberId
	 *            会员ID
	 * @param topicId
	 *            话题ID
	 * @param type
	 *            点赞类型
	 * @param eventId
	 */
	public void addLike(String uid, String memberId, String topicId,
			String type, String eventId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("memberId", memberId));
		params.add(new BasicNameValuePair("topicId", topicId));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("eventId", eventId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println(" 添加点赞发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取科目一和科目四考试题目以及对应题目的参考答案
	 * 
	 * @param type
	 * @param order
	 * @param start
	 *            开始条目
	 * @param size
	 *            条目
	 * @param sid
	 * @param driverTypeId
	 * @param selectiveType
	 *            选择类型
	 */
	public void getQuestions(String type, String order, int start, int size,
			String sid, String driverTypeId, String selectiveType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This is an exam and practice request, so it carries onlyToken and no hash, like the
		// other requests of that group.
		params.add(new BasicNameValuePair("selectiveType", selectiveType));  //选择类型
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("order", order));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("获取科目一和科目四考试题目以及对应题目的参考答案发送的参数-->"
						+ params.toString());
		conn.start();
	}

	/**
	 * 科目一和科目四考试提交
	 * 
	 * @param type
	 * @param erroProblem
	 * @param totalProblem
	 * @param trueNum
	 * @param whenUsed
	 * @param driverTypeId
	 */
	public void submitExam(String type, String erroProblem,
			String totalProblem, int trueNum, int whenUsed, String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("erroProblem", erroProblem));
		params.add(new BasicNameValuePair("totalProblem", totalProblem));
		// trueNum and whenUsed are turned into decimal text here. erroProblem and totalProblem
		// must already be formatted strings, because they are sent unchanged.
		params.add(new BasicNameValuePair("trueNum", String.valueOf(trueNum)));
		params.add(new BasicNameValuePair("whenUsed", String.valueOf(whenUsed)));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));

		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("科目一和科目四考试提交发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 用户科目一和科目四做题记录
	 * 
	 * @param type
	 * @param questionsId
	 * @param isTrue
	 * @param driverTypeId
	 */
	public void recordAnswer(String type, String questionsId, String isTrue,
			String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("questionsId", questionsId));
		params.add(new BasicNameValuePair("isTrue", isTrue));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("用户科目一和科目四做题记录发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取专项类型
	 * 
	 * @param type
	 *            1为科目一，2为科目四；
	 * @param driverTypeId
	 */
	public void getPracticeCategories(String type, String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取专项类型发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取交通图标分类
	 * 
	 * @param sid
	 */
	public void getSignClasses(String sid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("sid", sid));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println(" 获取交通图标分类发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 我的科目一和科目四（答对题，答错题，收藏）
	 * 
	 * @param type
	 *            1科目一，2科目四
	 * @param selectiveType
	 *            1答对题 ，2答错题，3收藏，4未答题 ，5 全部
	 * @param driverTypeId
	 */
	public void getMyQuestions(String type, String selectiveType,
			String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("selectiveType", selectiveType));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("我的科目一和科目四（答对题，答错题，收藏，未答题的题目详情）发送的参数-->"
						+ params.toString());
		conn.start();
	}

	/**
	 * 我的科目一和科目四（答错题，收藏）
	 * 
	 * @param type
	 *            1科目一，2科目四
	 * @param method
	 *            1收藏的题,2错题，3未做题，4答对题 ，5全部
	 * @param driverTypeId
	 */
	public void getMyWrongOrFavourites(String type, String method, String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("我的科目一和科目四（答错题，收藏）发送的参数-->"
				+ params.toString());
		conn.start();
	}

	/**
	 * 我的科目一和科目四 （ 返回数值）
	 * 
	 * @param type
	 *            1科目一，2科目四
	 * @param driverTypeId
	 */
	public void getAnswerCounts(String type, String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("我的科目一和科目四（答对题，答错题，收藏，未答题的数量）发送的参数-->"
						+ params.toString());
		conn.start();
	}

	/**
	 * 获取教练约车时间表
	 * 
	 * @param coachId
	 *            教练ID
	 * @param atime
	 *            计算时间 剩余时间
	 * @param size
	 *            数量
	 * @param compare
	 *            1 显示已约车
	 */
	public void getCoachFreeTimes(String coachId, String atime, String size,
			String compare) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("coachId", coachId));
		params.add(new BasicNameValuePair("atime", atime));
		// size is taken as a String and sent unchanged, unlike the int size of the other list
		// requests, so the caller does the formatting.
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("compare", compare));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("教练约车时间表发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 发布话题
	 * 
	 * @param content
	 *            内容
	 * @param title
	 *            标题
	 * @param sid
	 *            社区分类 IDs
	 * @param tagId
	 *            社区标签 IDs
	 * @param city
	 *            城市
	 * @param uid
	 *            用户 ID
	 * @param fileId
	 *            上传 uid
	 */
	public void publishTopic(String content, String title, String sid,
			String tagId, String city, String uid, String fileId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("tagId", tagId));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("fileId", fileId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("发布话题 发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 添加评论
	 * 
	 * @param uid
	 * @param memberId
	 * @param topicId
	 * @param content
	 * @param type
	 * @param eventId
	 * @param fileId
	 * @param city
	 */
	public void addReply(String uid, String memberId, String topicId,
			String content, String type, String eventId, String fileId,
			String city) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("memberId", memberId));
		params.add(new BasicNameValuePair("topicId", topicId));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("eventId", eventId));
		params.add(new BasicNameValuePair("fileId", fileId));
		params.add(new BasicNameValuePair("city", city));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("添加评论 发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 科目一和科目四考试记录
	 * 
	 * @param type
	 *            1为科目一，2为科目四；
	 * @param driverTypeId
	 *            驾照考试类型 1 C1 手动挡 汽车 2 C1 自动挡 汽车 3 Ｃ2 手动挡 汽车 4 A准驾车型 客车or货车 5 B准驾车型
	 *            客车or货车
	 */
	public void getExamRecords(String type, String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("科目一和科目四考试记录 发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取科目一和科目四成绩排行
	 * 
	 * @param start
	 *            开始条目，默认为0
	 * @param size
	 *            动态加载size默认是10
	 * @param type
	 *            类型：1为科目一，2为科目四
	 * @param areaRetrieval
	 *            区域检索
	 * @param timeRetrieval
	 *            时间检索 1：日 2:近一周 3：近一个月 4、近半年
	 * @param driverTypeId
	 *            驾照类型（1 C1 手动挡 汽车，2 C1 自动挡 汽车 ，3 Ｃ2 手动挡 汽车，4 A准驾车型 客车or货车，5 B准驾车型
	 *            客车or货车）
	 */
	public void getScoreRanking(int start, int size, String type,
			String areaRetrieval, String timeRetrieval, String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("areaRetrieval", areaRetrieval));
		params.add(new BasicNameValuePair("timeRetrieval", timeRetrieval));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("获取科目一和科目四成绩排行 发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取科目二和科目三的视频教程
	 * 
	 * @param sid
	 *            父ID
	 * @param start
	 *            开始条目
	 * @param size
	 *            条目
	 */
	public void getVideos(int sid, int start, int size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		// sid, start and size are all sent as decimal text.
		params.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("获取科目二和科目三的视频教程  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 收藏和取消收藏科目一和科目四
	 * 
	 * @param questionId
	 *            问题ID
	 * @param driverTypeId
	 *            驾照类型（1 C1 手动挡 汽车，2 C1 自动挡 汽车 ，3 Ｃ2 手动挡 汽车，4 A准驾车型 客车or货车，5 B准驾车型
	 *            客车or货车）
	 * @param type
	 *            类型：1为科目一，2为科目四
	 * @param method
	 *            1收藏和0移除
	 */
	public void toggleFavourite(String questionId, int type, int driverTypeId,
			int method) {
		// Parameter order is questionId, type, driverTypeId, method, while the doc lists
		// driverTypeId before type. The ints go out as decimal text, so method 0 becomes "0".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("questionId", questionId));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("driverTypeId", String.valueOf(driverTypeId)));
		params.add(new BasicNameValuePair("method", String.valueOf(method)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("收藏和取消收藏科目一和科目四  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 获取考规 和 考试技巧和最新法规
	 * 
	 * @param type
	 *            1考规，2 考试技巧,3 法规
	 */
	public void getRulesAndTips(int type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		// driverTypeId is always sent as "6" here, whatever the caller's settings.
		params.add(new BasicNameValuePair("driverTypeId", "6"));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("获取考规  和  考试技巧和最新法规  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 关于我们
	 */
	public void getAboutUs() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// From here on, several methods call setParams before the pairs are added. Those pairs
		// reach the request only if conn keeps this list rather than a copy, so keep that in mind
		// before reordering.
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// driverTypeId is always sent as "6" here, with no other pairs.
		params.add(new BasicNameValuePair("driverTypeId", "6"));
		System.err.println("关于我们  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 广告列表
	 * 
	 * @param sid
	 *            父ID
	 */
	public void getBanners(int sid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// sid is sent as decimal text, so 3 becomes "3".
		params.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		System.err.println("广告列表  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 领照须知和新手上路和实用驾车技巧
	 * 
	 * @param driverTypeId
	 * @param type
	 *            3:领照要知 2新手上路 1实用驾驶知识
	 */
	public void getDrivingGuides(int driverTypeId, int type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("driverTypeId", String.valueOf(driverTypeId)));
		// onlyToken is the token as it stood in this instance when the object was built.
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		System.err
				.println("领照须知和新手上路和实用驾车技巧  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 个人中心消息
	 * 
	 * @param type
	 *            2他人评论 3 他人点赞
	 * @param uid
	 *            用户ID
	 */
	public void getMessages(int type, String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// hash, uid and type are added only after setParams, so the note at getAboutUs applies.
		params.add(new BasicNameValuePair("hash", hash));
		params.add(new BasicNameValuePair("uid", uid));
		// type is sent as decimal text, so 2 becomes "2".
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		System.err.println("个人中心消息  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 消息提示接口
	 * 
	 */
	public void getMessagePrompt() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		// hash is the only pair, and it is added after setParams.
		params.add(new BasicNameValuePair("hash", hash));
		System.err.println("消息提示接口  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 个人中心资料修改
	 * 
	 * @param uid
	 *            用户ID
	 * @param userName
	 *            用户名
	 * @param userAvatar
	 *            上传uid
	 * @param gender
	 *            性别
	 * @param city
	 *            城市
	 * @param learningStatus
	 *            学习状态
	 * @param driverTypeId
	 *            准驾车型
	 */
	public void editProfile(String uid, String userName, String userAvatar,
			String gender, String city, String learningStatus,
			String driverTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hash", hash));
		// This is the only request that sends both hash and onlyToken.
		params.add(new BasicNameValuePair("onlyToken", onlyToken));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("userAvatar", userAvatar));
		// Every field is sent even when it is unchanged. Null arguments are passed to
		// BasicNameValuePair as they are.
		params.add(new BasicNameValuePair("gender", gender));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("learningStatus", learningStatus));
		params.add(new BasicNameValuePair("driverTypeId", driverTypeId));
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println("个人中心资料修改  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 用户取消已报名的自主约车
	 * 
	 * @param id
	 *            自主约车ID
	 * @param uid
	 *            用户ID
	 */
	public void cancelBooking(String id, String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		params.add(new BasicNameValuePair("hash", hash));
		// id is the booking to cancel, and uid must match the hash owner as the server expects.
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("uid", uid));
		// setParams is called again with the filled list, so the pairs are in place whether or not
		// conn copied the list on the first call.
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err
				.println("用户取消已报名的自主约车  发送的参数-->" + params.toString());
		conn.start();
	}

	/**
	 * 使用指南
	 * 
	 */
	public void getUserGuide() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		params.add(new BasicNameValuePair("hash", hash));
		// setParams is repeated after the add for the same reason as in cancelBooking.
		conn.setParams(params, HttpConnectPost.METHOD_POST);
		System.err.println(" 使用指南 发送的参数-->" + params.toString());
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Errors reported by the connection go straight to the listener, without being parsed.
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(String in) throws IOException {
		// All parsing is delegated to unmarshal, which catches its own exceptions. In practice
		// nothing from parsing is thrown out of decode.
		unmarshal(in);
	}

	/**
	 * Routes a reply to the listener by its "code" field. Each reply ends in exactly one despatch
	 * or handleErrorInfo call, unless despatch itself throws and the catch then adds an error.
	 */
	private void unmarshal(String in) {
		// Only a code equal to this value is treated as success.
		int SUCCESS_CODE = 0;
		try {
			// A null reply and an empty reply both end in the fixed parse-error message, and
			// despatch is not called.
			if (null != in && !in.equals("")) {
				System.err.println("请求到的JSON数据---->" + in);
				JSONObject obj = new JSONObject(in);
				// optInt gives 0 when "code" is missing or not a number, so a JSON object with no
				// code counts as success and is handed on whole.
				int code = obj.optInt("code");
				// optString gives "" when "msg" is missing, so either error path can pass the
				// listener an empty message.
				String err = obj.optString("msg");
				if (code == SUCCESS_CODE) {
					// Only the raw JSON text is passed on for code 0. The listener has to parse
					// the body itself.
					listener.despatch(in);
				} else if (code == 10012) {
					// Code 10012 is the only non-zero code sent to the two-argument despatch
					// together with its msg. Every other non-zero code goes to handleErrorInfo.
					listener.despatch(code, err);
				} else {
					listener.handleErrorInfo(err);
				}
			} else {
				listener.handleErrorInfo("数据解析异常");

			}

		} catch (Exception e) {
			// Every exception in the try ends here, including invalid JSON and anything thrown
			// inside the listener's despatch. The listener can therefore get this error after a
			// despatch call has already started.
			listener.handleErrorInfo("服务器异常，返回数据错误");
			e.printStackTrace();
		}

	}
}
