/*
 * Sends one HTTP request as a GET, a form POST or a JSON POST on a background thread and hands the
 * result to an IHttpListener. Callers construct it with a URL and a listener, call setParams with
 * the parameter list and method, then call start(). start spawns HttpThread, which waits 100 ms
 * and calls send once, so both listener methods run on that worker thread. bRun is cleared on the
 * first pass and never set again, so one instance sends at most one request, and a second start()
 * begins a thread that exits at once.
 */
package com.meltavex.driving_school.http.request;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 反馈数据请求
 */
public class HttpConnectPost {
	
	/**
	 * post请求方式
	 */
	public static final int METHOD_POST = 1;
	/**
	 * get请求方式
	 */
	public static final int METHOD_GET = 2;
	
	/**
	 * json请求方式
	 */
	public static final int METHOD_POST_JSON = 3;
	/**
	 * 设置线程是否运行标识
	 */
	private volatile boolean bRun = true;
	/**
	 * 错误字符串
	 */
	private String errStr = null;
	/**
	 * 响应码
	 */
	private int responsecode;
	/**
	 * 接口
	 */
	private IHttpListener processor;
	/**
	 * 超时链接时间
	 */
	private static final int CONNECTION_TIMEOUT = 30*1000;
	
	/**
	 * Null until setParams runs; for GET and JSON, send then fails on params.size() and reports
	 * the generic network error.
	 */
	private List<NameValuePair> params = null;
	private HttpClient client;
	private HttpThread httpthread;
	public String url;
	private int method = METHOD_POST;
	private Context context = null;
	
	/**
	 * 构造函数
	 * @param url 请求的服务器地址
	 * @param processor 接口
	 * @param context Activity
	 */
	public HttpConnectPost(String url,IHttpListener processor,Context context){
		this.url = url;
		this.processor = processor;
		this.context = context;
	}
	
	/**
	 * 发送请求
	 * @throws Throwable 
	 */
	private void send() throws Throwable{
		boolean bErr = false;
		try{
			client = new DefaultHttpClient(); // 开启一个客户端 HTTP 请求
			// Sets only the 30 s connection timeout; no limit on reads after connecting is set
			// here.
			client.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			HttpResponse httpResponse;
			//get方式
			if(method == METHOD_GET){
				HttpGet httpRequest;
				StringBuffer paramStr = new StringBuffer();
				NameValuePair nav ;
				// Builds name=value pairs joined by &, with values URL-encoded as UTF-8. For
				// example, a=1 and b="x y" give ?a=1&b=x+y, and an empty list adds no ?.
				for (int i = 0; i < params.size(); i++) {
					nav = params.get(i);
					paramStr.append(nav.getName()).append("=").
							append(URLEncoder.encode(nav.getValue(), "UTF-8"));
					if(i<params.size()-1){
						paramStr.append("&");
					}
				}
				httpRequest = new HttpGet(url+(paramStr.length()>0?("?"+paramStr.toString()):""));// 创建 HttpGet对象
				httpResponse = client.execute(httpRequest);// 发送HTTP GET请求
			}else if(method == METHOD_POST_JSON){
				NameValuePair nav;
				String jsonString ="";
				StringBuffer paramStr = new StringBuffer();
				// token、timestamp、sign 放在地址上，json 作为请求体
				for (int i = 0; i < params.size(); i++) {
					nav = params.get(i);
					if(nav.getName().equals("token")){
						paramStr.append(nav.getName()).append("=").
						append(nav.getValue());
						if(i<params.size()-2){
							paramStr.append("&");
						}
					}else if(nav.getName().equals("timestamp")){
						paramStr.append(nav.getName()).append("=").
						append(nav.getValue());
						if(i<params.size()-2){
							paramStr.append("&");
						}
					}else if(nav.getName().equals("sign")){
						paramStr.append(nav.getName()).append("=").
						append(nav.getValue());
						if(i<params.size()-2){
							paramStr.append("&");
						}
					}else if(nav.getName().equals("json")){
						// With no json entry, the body stays an empty string.
						jsonString = nav.getValue();
					}
				
				}
				HttpPost httpRequest = new HttpPost(url+(paramStr.length() > 0 ? "?" + paramStr.toString() : ""));// 创建HttpPost对象

				StringEntity stringEntity = new StringEntity(jsonString,"UTF-8"); // 解决中文乱码问题  

		        stringEntity.setContentType("application/json"); 
				httpRequest.setEntity(stringEntity); 
				httpResponse = client.execute(httpRequest);// 发送HTTP POST请求
			}
			else {// post方式
				HttpPost httpRequest = new HttpPost(url);// 创建HttpPost对象
				httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded");
	            httpRequest.setHeader("Charset", "UTF-8");
	            // Every form POST carries this fixed Authorization header; the GET and JSON
	            // branches send none.
	            httpRequest.setHeader("Authorization","token=YOUR_TOKEN,appkey=YOUR_APP_KEY,sig=YOUR_SIG");
				UrlEncodedFormEntity stringEntity = new UrlEncodedFormEntity(params,"UTF-8"); // 解决中文乱码问题  
				httpRequest.setEntity(stringEntity); 
				httpResponse = client.execute(httpRequest);// 发送HTTP POST请求
			}
			System.out.println(url);
			responsecode = httpResponse.getStatusLine().getStatusCode();
			switch(responsecode){// 请求和响应都成功了
				case HttpStatus.SC_OK :{
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); //读取服务器返回过来的json字符串数据		
					try {
						processor.decode(strResult); //调用请求数据
					} catch (Exception e) {
						e.printStackTrace();
						// If decode throws, it is called a second time with the same text. A
						// second failure reaches the outer catches, which set bErr and lead to
						// handleError.
						processor.decode(strResult); //调用请求数据
					}
					break;
				}
				//请求服务器超时
				case HttpStatus.SC_REQUEST_TIMEOUT :
				//网关超时
				case HttpStatus.SC_GATEWAY_TIMEOUT : { 
					// Timeouts call handleError directly with their own text and leave bErr false,
					// so the finally block adds no second call.
					processor.handleError("请求服务器超时");
				}
				break;
				default :
					// Other statuses, such as 404 or 500, reach the listener only as the generic
					// error.
					bErr = true;
					break;
			}
		} catch (ConnectTimeoutException e) {
			bErr = true;
			errStr = "ConnectTimeoutException" + e.getMessage();
		}
		catch (IllegalArgumentException e) {
			bErr = true;
			errStr = "IllegalArgumentException: " + e.getMessage();
		}
		catch (ClassCastException e) {
			bErr = true;
			errStr = "ClassCastException" + e.getMessage();
		}
		catch (IOException e) {
			bErr = true;
			errStr = "IOException" + e.getMessage();
		}
		catch (Exception e) {
			bErr = true;
			errStr = "Exception" + e.getMessage();
		}
		catch (Throwable e) {
			bErr = true;
			errStr = "Throwable: " + e.getMessage();
		}
		finally{
			if (bErr) {
				// errStr is only printed; the listener always receives the same fixed text.
				System.out.println("errStr -- " + errStr);
				processor.handleError("网络异常!");
			}
		}
	}
	
	public List<NameValuePair> getParams() {
		return params;
	}
	
	public void setParams(List<NameValuePair> params,int method) {
		this.params = params;
		this.method = method;
	} 
	
	public void start()throws IllegalStateException {	
		httpthread = new HttpThread();	
		httpthread.start();
	}
	class HttpThread extends Thread{
		@Override
		public void run(){
			// The loop body runs once: bRun is cleared before send, so send is not repeated even
			// when it fails.
			while(bRun){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				bRun = false;
				try {
					send();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
