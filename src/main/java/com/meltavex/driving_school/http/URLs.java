/*
 * Holds the server API endpoint addresses, each built by appending a path to one of two base
 * hosts. Every constant here is a compile-time constant expression, so the compiler inlines the
 * final strings into the classes that use them. Changing a base or a path therefore requires
 * recompiling those callers, not just this interface.
 */
package com.meltavex.driving_school.http;

/**
 * Fields in an interface are implicitly public static final, so the modifiers written below change
 * nothing.
 */
public interface URLs {

	/**
	 * 地址
	 */
	public static final String URL = "http://api.example";
	
	
	/**
	 * Second base host; among the constants here, only uploadUrl is built on it, while all the
	 * others use URL.
	 */
	public static final String URL1 = "https://files.example";

	
	/**
	 * 登录
	 */
	public static final String login = URL + "/api/login";
	
	/**
	 * 注册
	 */
	public static final String register = URL + "/api/Login/register";
	
	/**
	 * 更新资料
	 */
	public static final String chang_data = URL +"/api/user";
	
	/**
	 * 请求得到验证码
	 */
	public static final String get_verify_code = URL+"/api/Login/get_verify_code";
	
	/**
	 * 通知
	 */
	public static final String message = URL+"/api/message";
	
	/**
	 * 教练
	 */
	public static final String coaches = URL+"/api/coach";
	
	/**
	 * 科目
	 */
	public static final String subjects = URL+"/api/subjects";
	
	/**
	 * 练车 车列表
	 */
	public static final String car_list = URL+"/api/carservice";
	
	/**
	 * Circle category list, unlike classification01 further down, which sits under the Subjects
	 * path.
	 */
	public static final String classification = URL+"/api/Circle/classification";
	
	public static final String subjects_user = URL+"/api/Subjects/user";

	public static final String banner = URL+"/api/Tool/banner";
	/**
	 * 热门驾校
	 */
	public static final String hot_driving_schools = URL+"/api/schools";
	
	
	/**
	 * The bare Circle path, which every other Circle constant in this interface extends with a
	 * further segment.
	 */
	public static final String community_huati= URL+"/api/Circle";
	
	/**
	 * 驾校查询报名
	 */
	public static final String sign_up = URL+"/api/Schools/sign_up";
	
	/**
	 * 发布话题和提交图片 
	 */
	public static final String release = URL+"/api/Circle/release";
	
	public static final String huati_details =URL+ "/api/Circle/topic_info";

	/**
	 * 移动资源站上传路径
	 */
	public static final String uploadUrl = URL1+"/api/attach/upload";
	
	/**
	 * 上传图片
	 */
	public static final String uploadFile = URL+"/api/upload";
	
	/**
	 * Companion to topic_reply_add below: the same Circle path prefix without the add suffix.
	 */
	public static final String topic_reply = URL+"/api/Circle/topic_reply";
	
	/**
	 * 评论话题和回复评论
	 */
	public static final String topic_reply_add = URL+"/api/Circle/topic_reply_add";
	
	public static final String good_dianzang = URL+"/api/Circle/good";
	
	/**
	 * Differs from good_dianzang only in its last path segment, so the two are separate endpoints.
	 */
	public static final String topic_good_add = URL+"/api/Circle/topic_good_add";
	
	/**
	 * Resolves to exactly the same address as release above; the two constants are independent, so
	 * editing one leaves the other pointing at the old path.
	 */
	public static final String fabu_huati = URL+"/api/Circle/release";
	
	public static final String tag = URL+"/api/Circle/tag";

	/**
	 * 考试秘籍
	 */
	public static final String kaoshi_miji = URL+"/api/Subjects/tips";
	
	/**
	 * 预约驾校
	 */
	public static final String applyED_schools = URL+"/api/User/school_sign_up";
	
	/**
	 * 预约约车
	 */
	public static final String applyED_yueche = URL+"/api/User/driving_date";
	
	/**
	 * 考试记录，成绩记录
	 */
	public static final String test_record = URL+"/api/Subjects/test_record";
	
	/**
	 * 考桂排名
	 */
	public static final String score_ranking = URL+"/api/Subjects/score_ranking";
	
	/**
	 * 使用帮助
	 */
	public static final String newbie = URL+"/api/Subjects/help";
	
	/**
	 * 考桂
	 */
	public static final String getKaoGui = URL+"/api/Subjects/answer_gauge";
	
	/**
	 * Coach counterpart of schools_comments below, on the Coach path.
	 */
	public static final String coaches_comments = URL+"/api/Coach/comments";
	
	/**
	 * 驾校详情
	 */
	public static final String schools_detail = URL+"/api/Schools/detail";
	
	/**
	 * 驾校评论
	 */
	public static final String schools_comments = URL+"/api/Schools/comments";
	
	/**
	 * 答案提交
	 */
	public static final String submission = URL+"/api/Subjects/submission";
			
	/**
	 * 错题和收藏
	 */
	public static final String error_and_favorite = URL+"/api/Subjects/question_error";
	
	/**
	 * 收藏和取消
	 */
	public static final String favorite_and_cancel = URL+"/api/Subjects/collection";
	
	/**
	 * 提示
	 */
	public static final String prompt = URL+"/api/Message/prompt";
	
	public static final String answer = URL+"/api/Subjects/answer";
	
	/**
	 * 修改密码
	 */
	public static final String find_password = URL+"/api/Login/find_password";
	
	/**
	 * 取消练车
	 */
	public static final String cancel_car = URL+"/api/User/cancel_car";
	/**
	 * 申请练车
	 */
	public static final String apply_yuecar = URL+"/api/Coach/lianju";
	
	public static final String getJiQiao = URL+"/api/Subjects/skill";
	
	public static final String movie = URL+"/api/Subjects/movie";
	
	public static final String trainingfields = URL+"/api/Schools/trainingfields";
	
	public static final String use_help = URL+"/api/Schools/user_guide";
	
	/**
	 * Subjects-side classification; see classification for the Circle one.
	 */
	public static final String classification01 = URL+"/api/Subjects/classification";
	
	public static final String various_questions_user = URL+"/api/Subjects/various_questions_user";
	
	public static final String traffic_class = URL+"/api/Subjects/traffic_class";
	
	public static final String freetime=URL+"/api/Coach/freetime";
	
	/**
	 * Served under the Tool path, like banner.
	 */
	public static final String about_us = URL+"/api/Tool/about";
}
