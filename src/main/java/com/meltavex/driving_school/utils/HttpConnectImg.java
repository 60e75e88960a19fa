/*
 * Sends one POST request on a background thread and passes the outcome to an IHttpListener.
 * start() launches HttpThread, which waits 300 ms and then calls send(). send() writes the
 * URL-encoded addHeadInfo pairs followed by the raw postData bytes as one body. A 200 reply is
 * read as UTF-8 text and passed to decode(). Any other status code, or any thrown error, closes
 * the stream and connection and then calls handleError() with a fixed message.
 */
package com.meltavex.driving_school.utils;

import com.meltavex.driving_school.http.request.IHttpListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpConnectImg {
    /**
     * These pairs are sent as form text at the start of the body, not as HTTP headers; each value
     * is cast to String, so a non-String value raises ClassCastException inside send().
     */
    private Map<String, Object> addHeadInfo;
    private HttpURLConnection httpConn;
    private String url;
    private HttpThread httpthread;
    private IHttpListener processor;
    private int responsecode;
    private String POST = "POST";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private int TIMEOUT = 30000;
    private String errStr = null;
    /**
     * Volatile because HttpThread clears it; nothing sets it back to true, so each instance sends
     * at most once through start().
     */
    private volatile boolean bRun = true;
    private byte[] postData = null;

    class HttpThread extends Thread {
        public void run() {
            while (bRun) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }
                // Cleared before send() so the loop ends after this single attempt, whether send()
                // returns or throws.
                bRun = false;
                try {
                    send();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public HttpConnectImg(String url, IHttpListener processor) {
        this.url = url;
        this.processor = processor;
    }

    public void send() throws Throwable {
        InputStream in = null;
        OutputStream out = null;
        boolean bErr = false;
        try {
            URL url_ = new URL(this.url);// 第一步：生成Url对象
            // 第二步：生成HttpURLConnection对象，参数是url对象
            httpConn = (HttpURLConnection) url_.openConnection();
            httpConn.setDoOutput(true);// 打开向服务器写数据的通道
            httpConn.setDoInput(true);// 打开从服务器读数据的通道
            httpConn.setUseCaches(false);// 不使用缓存
            httpConn.setRequestMethod(POST);// 传递方式
            httpConn.setConnectTimeout(TIMEOUT);// 设置连接超时
            httpConn.setReadTimeout(TIMEOUT);
            httpConn.setRequestProperty("Content-type",
                    "application/x-java-serialized-object");// 内容类型
            httpConn.setRequestProperty("Charset", "UTF-8");
            StringBuilder temp=new StringBuilder();
			if (this.addHeadInfo!=null){
				for(String key:this.getAddHeadInfo().keySet()){
					// Example: {a="1", b="x y"} builds "a=1&b=x+y&" before the trailing "&" is
					// cut; pair order follows the map's key iteration order.
					temp.append(URLEncoder.encode(key,"UTF-8")+"="+URLEncoder.encode((String) this.getAddHeadInfo().get(key),"UTF-8")+"&");
				}
			}
			// 去掉末尾多余的"&"
			String str_=temp.length()>0?temp.toString().substring(0, temp.toString().length()-1):"";
			LQUIHelper.println("\ufffd\u03f4\ufffd\u037c\u01ac\ufffd\u0132\ufffd\ufffd\ufffd======"+str_);
			DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream() );
			dos.write(str_.getBytes("UTF-8") );
			dos.flush();
			// postData goes to the same output stream after the form text, so the server receives
			// both joined in one body.
			if (postData != null) {
	            out = httpConn.getOutputStream();
	            out.write(postData);
	            out.flush();
	        }
			
            httpConn.connect();
            responsecode = httpConn.getResponseCode();// 得到的返回码
            System.err.println("\ufffd\ufffd\ufffd\ufffd\u05f4\u032c -- "+httpConn.getResponseCode());
            // Only 200 reaches decode(). Every other code, 408 and 504 included, ends in
            // handleError().
            switch (responsecode) {
            case 200:
                String result = null;
                in = httpConn.getInputStream();
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer sb = new StringBuffer();
                while (true) {
                    int ch = reader.read();
                    if (ch == -1) {
                        break;
                    }
                    // The body is read as UTF-8 text, one char at a time.
                    sb.append((char) ch);
                }
                result = sb.toString().trim();
                this.processor.decode(result);
                break;
            case 408:
            case 504:
                bErr = true;
                break;
            default:
                bErr = true;
                this.errStr = "Response code: " + responsecode + " ";
                break;
            }
        } catch (ConnectTimeoutException e) {
            bErr = true;
            this.errStr = "ConnectTimeoutException" + e.getMessage();
        } catch (IllegalArgumentException e) {
            bErr = true;
            this.errStr = "IllegalArgumentException: " + e.getMessage();
        } catch (ClassCastException e) {
            bErr = true;
            this.errStr = "ClassCastException" + e.getMessage();
        } catch (IOException e) {
            bErr = true;
            this.errStr = "IOException" + e.getMessage();
        } catch (Exception e) {
            bErr = true;
            this.errStr = "Exception" + e.getMessage();
        } catch (Throwable e) {
            bErr = true;
            this.errStr = "Throwable: " + e.getMessage();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
            if (this.httpConn != null) {
                httpConn.disconnect();
            }
            // The listener gets a fixed message, not errStr; for 408 and 504 errStr is not
            // assigned, so the log shows whatever it held before, null at first.
            if (bErr) {
                System.err.println("errStr -- "+errStr);
                processor.handleError("\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        }
    }

    /**
     * decode() and handleError() run on this new thread, not on the caller's; once an earlier
     * thread has cleared bRun, a further call starts a thread that sends nothing.
     */
    public void start() throws IllegalStateException {
        httpthread = new HttpThread();
        httpthread.start();
    }

    /**
     * Does nothing until send() has opened a connection, since httpConn is still null before then.
     */
    public void close() {
        if (httpConn != null) {
            httpConn.disconnect();
        }
    }

    /**
     * Read only when send() writes the body; with null, the body holds just the form text.
     */
    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public Map<String, Object> getAddHeadInfo() {
		return addHeadInfo;
	}

	public void setAddHeadInfo(Map<String, Object> addHeadInfo) {
		this.addHeadInfo = addHeadInfo;
	}

}
