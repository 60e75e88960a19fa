/*
 * Runs one HTTP GET, meant to be executed on a worker thread, and reports the outcome to a
 * Handler. A 200 response body is read as UTF-8 and sent as message what 17, with the text under
 * "value". Any other status, timeouts included, or any thrown error makes the finally block send
 * what -1 with a fixed "err" text.
 */
package com.meltavex.driving_school.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 发送Get 采用HttpClient
 */
public class getRequestServer implements Runnable{
	/**
	 * 错误标识
	 */
	boolean bErr = false;
	/**
	 * 错误字符串
	 */
	private String errStr = null;
	
	HttpClient client;
	HttpResponse httpResponse;
	 String url;
	 Activity mContext;
	 Handler handler;
	private int responsecode;
	
	/**
	 * 构造函数
	 *
	 * @param url url地址
	 * @param handler 接收结果的Handler
	 */
	public getRequestServer(String url,Handler handler){
		this.url=url;
		// A new client is made for each instance, and run() uses it for its request.
		client = new DefaultHttpClient(); // 开启一个客户端 HTTP 请求
		
		this.handler = handler;
	}
	
	@Override
	public void run() {
		HttpGet httpRequest = new HttpGet(url);
		try {
			httpResponse = client.execute(httpRequest);// 发送HTTP
			responsecode = httpResponse.getStatusLine().getStatusCode();
			switch(responsecode){// 请求和响应都成功了
				case HttpStatus.SC_OK :{
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); //读取服务器返回过来的json字符串数据		
					Message msg = new Message();
					msg.what=17;
					msg.getData().putString("value", strResult);
					handler.sendMessage(msg);
					break;
				}
				//请求服务器超时
				case HttpStatus.SC_REQUEST_TIMEOUT :
				//网关超时
				case HttpStatus.SC_GATEWAY_TIMEOUT : { 
					// Sets bErr so that the finally block still notifies the handler of the
					// timeout.
					System.err.println("请求服务器超时");
					bErr = true;
				}
				break;
				// Any other status, for example 404 or 500, reaches the handler only as the
				// generic network error.
				default :
					bErr = true;
					break;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			bErr = true;
			// The return does not skip finally, so the error message is still sent.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			bErr = true;
			return;
		}
		catch (IllegalArgumentException e) {
			bErr = true;
			// errStr is kept on the object but is never placed in the message.
			errStr = "IllegalArgumentException: " + e.getMessage();
			return;
		}
		catch (ClassCastException e) {
			bErr = true;
			errStr = "ClassCastException" + e.getMessage();
			return;
		}
		catch (Exception e) {
			bErr = true;
			errStr = "Exception" + e.getMessage();
			return;
		}
		catch (Throwable e) {
			bErr = true;
			errStr = "Throwable: " + e.getMessage();
			return;
		}
		finally{
			if (bErr) {
				System.err.println("服务器异常");
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", "网络异常!");
				handler.sendMessage(msg);
			}
		}
	} 

}
