/*
 * Keeps WeChat, QQ and Weibo app IDs, keys and secrets in public, non-final static fields that any
 * class can read or reassign.
 */
package com.dravilio.UMengUtils;

public class Constant {
	
	/** 开放平台申请的AppId*/
	 public static String weixinAppId = "YOUR_WEIXIN_APP_ID";
	 public static String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
	 public static String qqAppId = "YOUR_QQ_APP_ID";
	 public static String qqAppKEY = "YOUR_QQ_APP_KEY";
	 public static String weiboAppId="YOUR_WEIBO_APP_ID";
	 public static String weiboAppSecret="YOUR_WEIBO_APP_SECRET";
}
