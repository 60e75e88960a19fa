/*
 * Lets the user edit their avatar, nickname and gender on a list of six label/value rows filled
 * from userInfo, then submit them. A tap on a row is routed by its tag: row 0 starts a photo
 * capture whose result arrives in outputBitmap, and rows 1 and 2 open dialogs that write into the
 * tapped row's value view and into name or sex. outputBitmap shows the new picture at once and
 * uploads it on a background thread through postWithFiles, storing the returned URLs in avatar_url
 * and params_url. The header's right button sends the edit request and copies the edited values
 * back into userInfo.
 */
package com.meltavex.driving_school.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.PicBaseActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterEditDataActivity extends PicBaseActivity{
	private LinearLayout ll;
	/**
	 * The value view of the row tapped last; the dialogs and outputBitmap write into it, so it
	 * must be set by a row tap before they fire.
	 */
	private TextView commTextView = null;
	/**
	 * avatar_url starts as the user's own avatar and params_url empty; the upload thread in
	 * outputBitmap fills both when an upload reply is parsed.
	 */
	private volatile String avatar_url="";
	private volatile String params_url = "";
	/**
	 * Gender index as sent on submit: 0 is 男 and 1 is 女. Starts as the user's own.
	 */
	private int sex = 0;
	/**
	 * Nickname sent on submit; it starts as the user's own and the nickname dialog replaces it.
	 */
	private String name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_personal_center_edit_data);
		super.FatherInitViewHeader("编辑资料", NO_RIGHT_IMAGE);
		right.setText("提交");
		ll = (LinearLayout) findViewById(R.id.add_edit_data_item);
		initView();
	  }
	 
    private void initView()
    {
    	String[] labels = {"头像", "昵称", "性别", "地区", "报考驾照", "学车进度"};
    	// Row divider: full width and 2 pixels high.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
    	LinearLayout.LayoutParams params1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	String progress = "未报名";
    	// Maps status codes "1" to "5" to a stage label, and any other code keeps 未报名; for example
    	// "3" gives 科目三.
    	String LearningStatus = userInfo.getLearningStatus();
    	if (LearningStatus.equals("1")) {
    		progress = "科目一";
		}else if (LearningStatus.equals("2")) {
			progress = "科目二";
		}else if (LearningStatus.equals("3")) {
			progress = "科目三";
		}else if (LearningStatus.equals("4")) {
			progress = "科目四";
		}else if (LearningStatus.equals("5")) {
			progress = "完成,并拿证";
		}
    	String sexName = "男";
    	if (userInfo.getSex()==1) {
			sexName = "女";
		}
    	name = userInfo.getUserName();
    	this.sex = userInfo.getSex();
    	avatar_url = userInfo.getUserAvatarUrl();
    	// Holds values for rows 1 to 5 only. Row 0 is the avatar, so row i reads values[i-1].
    	String values[] = {userInfo.getUserName(), sexName, userInfo.getArea(), userInfo.getDriverTypeName(), progress};
		for(int i=0;i<labels.length;i++)
		{
			View v = getLayoutInflater().inflate(R.layout.user_personal_center_info_edit_item, null);
			TextView label = (TextView) v.findViewById(R.id.edit_item_01);
			label.setText(labels[i]);
			TextView value = (TextView) v.findViewById(R.id.edit_item_02);
			// Row 0 shows only the avatar drawable with the right arrow and no text.
			if (i==0) {
				value.setText("");
				value.setCompoundDrawablesWithIntrinsicBounds(LQUIHelper.Avatar, null, getResources().getDrawable(R.drawable.arrow_right), null);
			}else if (i>=1 && i<=5) {
				// For example i=3 reads values[2], the area.
				value.setText(values[i-1]);
			}
			ll.addView(v, params1);
			View line = new View(_activity);
			line.setBackgroundColor(getResources().getColor(R.color.gray_color01));
			ll.addView(line, params);
			// All rows share this id so onClick catches them in one case; the tag carries the row
			// index, boxed as an Integer to match the cast in onClick.
			v.setId(10086);
			v.setTag(i);
			v.setOnClickListener(this);
		}
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case 10086:
			int item_position = (Integer) v.getTag();
			LQUIHelper.println("点了===>"+item_position);
			// The tapped row's value view is stored before any action, so the dialog or photo
			// callback updates that same row.
			commTextView = (TextView) v.findViewById(R.id.edit_item_02);
			switch (item_position) {
			case 0:
				super.takePhoto();
				break;
			case 1:
				Dialog(1,"请输入");
				break;
			case 2:
				Dialog(2,"请输入");
				break;
			// Rows 3 to 5 do nothing when tapped.
			case 3:
				
				break;
			case 4:
				
				break;
			case 5:
				
				break;
			default:
				break;
			}
			break;
		case R.id.header_right:
			//修改头像 昵称 性别 需要网络请求
			super.startRequestServer("http://school.example/api/user", 1);
			// params_url is the file field of the upload reply; if no reply has been parsed yet it
			// is still empty and is sent that way. sex is sent as text, so 1 becomes "1".
			rs.editProfile(userInfo.getUserId()+"", name, params_url, sex+"", "广州市", "0", "6");
			
			// The local copy is updated right after the request call; msg has an empty body, so no
			// server reply changes these values.
			userInfo.setUserAvatarUrl(avatar_url);
			userInfo.setUserName(name);
			userInfo.setSex(sex);
			MainTabActivity.instance.setAvatar();
			break;
		}
	}
	
	@Override
	public void msg(Message msg) {
		
	}
	//type 1 ----->  表示昵称输入
	//其他   ----->  表示性别选择
    private void Dialog(final int type,String msg)
	{
    	if (type==1) {
			final EditText input = new EditText(_activity);
			new AlertDialog.Builder(_activity)
			.setTitle(msg)
			.setView(input)
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String nickname = input.getText().toString();
					commTextView.setText(nickname);
					name = nickname;
					dialog.dismiss();
				}
			}).create().show();
		}else{
			
			final String[] genders= {"男","女"};
			new AlertDialog.Builder(_activity)
			   .setTitle("请选择")
			   .setSingleChoiceItems(genders, userInfo.getSex(), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   commTextView.setText(genders[which]);
					   sex = which;
					   dialog.dismiss();
				   }
				}).create().show();
		}
	}
    
    public void outputBitmap(final Bitmap bitmap,String path)
    {
        super.outputBitmap(bitmap, path);
        // commTextView is the avatar row's value view when the photo came from a row 0 tap; when
        // it is null only the upload runs.
        if (commTextView!=null) {
        	BitmapDrawable bd = new BitmapDrawable(_activity.getResources(), bitmap);
        	commTextView.setCompoundDrawablesWithIntrinsicBounds(bd, null, getResources().getDrawable(R.drawable.arrow_right), null);
		}
        // The network call runs off the main thread; the URL fields are volatile so the submit
        // handler sees what this thread wrote.
        new Thread(){
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("hash", userInfo.getHash());
				map.put("type","1");
				List<String> list = new ArrayList<String>();
				list.add("/mnt/sdcard/123.jpg");
				String reply = postWithFiles(bitmap, "http://school.example/api/upload", map, list);
				
				LQUIHelper.println("上传返回信息是::::"+reply);
				
				if (reply == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(reply);
					// A reply without success_info throws and leaves both URL fields as they were;
					// a missing fileUrl or file yields an empty string through optString.
					JSONObject info = jsonObject.getJSONObject("success_info");
					avatar_url = info.optString("fileUrl");
					params_url = info.optString("file");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }.start();
    }
    
	
	/**
	 * Builds a multipart/form-data body by hand: one text part per textParams entry, then one part
	 * named file holding the bitmap as a JPEG, then the closing boundary. It returns the response
	 * body with each line ending in \n only when the status is 200, and otherwise null.
	 */
	public String postWithFiles(Bitmap bitmap, String actionUrl, 
	        Map<String, String> textParams, List<String> filePaths) {  
	    System.err.println("开始上传文件到服务器...");  
	    // A random UUID as the boundary makes it unlikely to occur inside any part's content.
	    String BOUNDARY = UUID.randomUUID().toString(); // 边界标识  
	    String PREFIX = "--", LINE_END = "\r\n";  
	    String CONTENT_TYPE = "multipart/form-data";  
		StringBuilder sb = new StringBuilder();  
	    // 上传的表单参数部分  
	    if (textParams != null) {
	    for (Map.Entry<String, String> entry : textParams.entrySet()) { 
	    	sb.append(PREFIX).append(BOUNDARY).append(LINE_END);  
	        sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() 
	        + "\"").append(LINE_END);  
	        sb.append("Content-Type: text/plain; charset=" 
	        + "UTF-8").append(LINE_END);  
	        sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);  
	        sb.append(LINE_END);  
	        sb.append(entry.getValue());  
	        sb.append(LINE_END);  
	    }  
	    }
	    DataOutputStream outStream = null;  
	    HttpURLConnection conn = null;  
	    try {  
	        URL url = new URL(actionUrl);  
	        conn = (HttpURLConnection) url.openConnection();  
	        conn.setDoInput(true);  
	        conn.setDoOutput(true);  
	        conn.setUseCaches(false);  
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("connection", "keep-alive");  
	        conn.setRequestProperty("Charset", "UTF-8");  
	        // 设置边界  
	        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="  
	        + BOUNDARY);  
	        // 请求的参数转换为byte数组  
	        byte[] paramsBytes = sb.toString().getBytes();  
	        // 拼接一下表单的结束符  
	        byte[] endBytes = ("--" + BOUNDARY + "--" + LINE_END).getBytes();  
	        // 获得输出流  
	        outStream = new DataOutputStream(conn.getOutputStream());  
	        // 将普通参数写入服务器端  
	        outStream.write(paramsBytes);  
	        // Only the last path segment, 123.jpg, is used as the filename; the image bytes come
	        // from bitmap, not from this path.
	        String file = "/mnt/sdcard/123.jpg";
	            file = file.substring(file.lastIndexOf("/") + 1);  
	            StringBuilder split = new StringBuilder();  
	            split.append(PREFIX).append(BOUNDARY).append(LINE_END);  
	            split.append("Content-Disposition: form-data; name=\"file" 
	            + "\"; filename=\"" + file + "\"" + LINE_END);  
	            split.append("Content-Type: application/octet-stream; "  
	                    + "charset=" + "UTF-8" + LINE_END);  
	            split.append(LINE_END);  
	            outStream.write(split.toString().getBytes());  
	            
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            // The whole JPEG at quality 100 is held in memory before it is written.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	            byte[] buffer = baos.toByteArray();
	            
	            outStream.write(buffer);  
	            outStream.write(LINE_END.getBytes());  
	        // 请求结束标志  
	        outStream.write(endBytes);  
	        outStream.flush();  
	        // 得到响应码  
	        int res = conn.getResponseCode();
	        // For a status of 400 or higher getInputStream throws IOException, which lands in the
	        // catch and returns null; any other status besides 200 leaves response null.
	        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
	        StringBuilder response = null;  
	        if (res == 200) {  
	            String line = null;  
	            response = new StringBuilder();
	            while ((line = br.readLine()) != null) 
	            {
	            	response.append(line).append("\n");
				}  
	        }  
	        br.close();
	        outStream.close();  
	        conn.disconnect();   
	        return response==null?null:response.toString();  
	    } catch (IOException e) {  
	        e.printStackTrace();
	        System.err.println("上传附件错误,错误码=" + e.getMessage().toString());  
	    }  
	    return null;  
	} 
}
