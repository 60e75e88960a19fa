/*
 * Callback contract that serverRequest implements anonymously and hands to RequestServer: one
 * error method and two despatch overloads.
 */
package com.meltavex.driving_school.http;

public interface IHttpURLs {

	/**
	 * 当有错误时调用
	 * @param errStr
	 */
	public void handleErrorInfo(String errStr);
	
	/**
	 * 成功获得数据时调用
	 * @param jsonObj
	 */
	public void despatch(Object jsonObj);
	
	/**
	 * 获取到的错误信息
	 * @param errStr
	 */
	public void despatch(Object jsonObj,Object errStr);

}
