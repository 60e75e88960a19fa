/*
 * Drives the home tab: on create it either logs in with a remembered password or asks for up to
 * three hot schools straight away, and every server reply comes back through msg, keyed by the
 * flag passed to startRequestServer. The flags chain as login (4), then hot schools (1), then
 * banners (2). A parsed login also starts a ten-second timer that polls the booking status (3),
 * which can switch the tiles through changeBackGround. Banner pages sit in imageViews with
 * matching dots. A single-thread scheduler, created in onStart and shut down in onStop, advances
 * currentItem every five seconds and posts to handler, which moves the ViewPager on the UI thread.
 */
package com.meltavex.driving_school;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.ui.DrivingSchoolDetails;
import com.meltavex.driving_school.ui.LocationDrivingSchoolMap;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.SelectCoachActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MainWebViewActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
   
	/**
	 * Set to this in onCreate so other classes can reach the current activity.
	 */
	public static MainActivity instance = null;
	private int currentItem = 0;
	/**
	 * Kept so that onDestroy can cancel the booking-status poll.
	 */
	public TimerTask task =null;	//定时器
	/**
	 * Gates the poll: the timer sends a status request only while this is true and clears it on
	 * sending, and the flag-3 reply sets it back, so at most one request is pending.
	 */
	private boolean is_runing = true;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Created on the UI thread, so ScrollTask, which runs on the scheduler thread, only posts an
	 * empty message and the ViewPager is touched here.
	 */
	private Handler handler =new Handler(){//用来定时滚动广告
    public void handleMessage(android.os.Message msg) {
    	viewPager.setCurrentItem(currentItem);
		};
	};
	  
	private String[] titles;	//广告下标题
	private List<ImageView> imageViews;		//广告
	private int[] imageResId;				//广告图片的id
	private List<View> dots;					// 广告小圆点
	private ViewPager viewPager;			//广告轮播
	/**
	 * Each row holds seven strings from decodeJSON flag 1: id, name, star level, avatar, comment
	 * count, trainee count and price.
	 */
	private String[][] hot_data;			//三个热门驾校信息
	/**
	 * Each row holds five strings: id, sid, title, image URL and jump URL. Only index 3 is read in
	 * this class.
	 */
	private String[][] banner_data;		//广告轮播信息
	/**
	 * Index-matched to hot_data rows, so at most three schools are shown.
	 */
	private int hotSchoolIds[] = {R.id.main_centerlayout_1,R.id.main_centerlayout_2,
			R.id.main_centerlayout_3};
	/**
	 * Filled by changeBackGround on every call.
	 */
	private LinearLayout[] llS = new LinearLayout[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance= this;
      
		if (!userInfo.getHash().isEmpty()) {
			is_runing =true;
		}
		//判断是否已获取当前位置的经纬度
		if (ac.Latitude.isEmpty()) {		
			//未获取到经纬度,那么注册一个监听
			ac.setHandle(fatherHandler);
		} else {
			String phone = ac.getProperty("phone");
			String pass = ac.getProperty("pass");
			if (!pass.isEmpty()) {// 先看看有记住密码吗
				//有密码用户登录
				super.startRequestServer("http://driving-api.example/api/login", 4);
				rs.login(phone, pass);
			} else {
				// 没有密码，直接获取热门驾校
				super.startRequestServer("http://driving-api.example/api/schools", 1);
				rs.getSchools(0, 3,ac.city,ac.Latitude,ac.Longitude,1,"0");
			}
		}

		// 加载广告图片
		imageResId = new int[] { R.drawable.a, R.drawable.b, R.drawable.c,
				R.drawable.d, R.drawable.e };
		
		// Starts in the not-applied layout, with tiles 0 and 2 colored.
		changeBackGround(false);
		viewPager = (ViewPager) findViewById(R.id.vp);

		// 当广告轮播切换时动态改变点
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		super.setT(R.id.main_checkout_more_btn).setOnClickListener(this);

		super.setTags(null);
	}
	
	//改变背景
	public void changeBackGround(boolean is_apply){
		String color[] = {"#ff4949","#ffbb00","#00d1e4","#3fa2ff"};	
		llS[0] = (LinearLayout) findViewById(R.id.main_tongcheng_school_ll);
		llS[1] = (LinearLayout) findViewById(R.id.main_zizhu_yueche_ll);
		llS[2] = (LinearLayout) findViewById(R.id.main_help_ll);
		
		//共同的
		llS[0].setOnClickListener(this);
		llS[2].setOnClickListener(this);
		
		if(is_apply){
			llS[0].setVisibility(View.GONE);
			llS[1].setVisibility(View.VISIBLE);
			llS[1].setOnClickListener(this);
			GradientDrawable myGrad = (GradientDrawable) llS[1].getBackground();
			myGrad.setColor(Color.parseColor(color[2]));	
		}else{
			GradientDrawable myGrad = (GradientDrawable) llS[0].getBackground();
			myGrad.setColor(Color.parseColor(color[0]));
		}
		GradientDrawable myGrad = (GradientDrawable) llS[2].getBackground();
		myGrad.setColor(Color.parseColor(color[1]));	
	}
	
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		LQUIHelper.println("子类===>msg.what=="+msg.what);
		// Flags: 1 hot schools, 2 banners, 3 booking-status poll, 4 login, 5 user guide, 100 the
		// deferred login-or-schools choice.
		switch (msg.what) {
		//三个热门驾校
		case 1:	
			String data = msg.getData().getString("value");
			decodeJSON(data,1);
			// With two parsed rows, tiles 1 and 2 are filled and tile 3 keeps its layout
			// visibility.
			for(int i=0;hot_data!=null && i<hot_data.length && i<hotSchoolIds.length;i++){	//解析失败或不足三所时只显示已有的
				String school[] = hot_data[i];
				View v = findViewById(hotSchoolIds[i]);	
				v.setVisibility(View.VISIBLE);
				//设置本身
				v.setTag(school[0]);
				v.setOnClickListener(this);		
				TextView comment = (TextView) v.findViewById(R.id.main_center_lv_comment);
				TextView comnon_money = (TextView) v.findViewById(R.id.comnon_money);
				RatingBar ratingBar1  = (RatingBar) v.findViewById(R.id.ratingBar1);
				TextView select_trainee  = (TextView) v.findViewById(R.id.comnon_bottom_text);
				TextView name = (TextView) v.findViewById(R.id.main_hot_school_lv_title);
				TextView image = (TextView) v.findViewById(R.id.main_hot_school_lv_image);
				String price;
				String starLevel;
				comment.setText(school[4] +"条评价");
				price  = "￥"+school[6] +" 起";
				// Passes the range of the final character only. For "￥2800 起" that is length-1 to
				// length, at size 8 in black.
				comnon_money.setText(LQUIHelper.addColorSpan(price, price.length()-1, price.length(), 8,Color.BLACK));
				starLevel = school[2];
				// Truncates rather than rounds: "4.7" becomes 4, and an empty value gives 0.
				if(starLevel.contains(".")){
					int position = starLevel.indexOf(".");
					starLevel = starLevel.substring(0,position);
				}
				ratingBar1.setProgress(starLevel.isEmpty() ? 0 : Integer.valueOf(starLevel));	//还没有星级时为0
				// Appended to whatever text the tile's view already holds.
				select_trainee.append(school[5]);
				name.setText(school[1]);
				// Only values containing "http:" are loaded; any other value leaves the tile's
				// default image.
				if(school[3].contains("http:"))
				bitmapUtils.display(image,school[3]);
			}
			
			//加载广告
			super.startRequestServer("http://driving-api.example/api/Tool/banner", 2);
			rs.getBanners(1);
			break;
			
		//轮播广告
		case 2:	
			data = msg.getData().getString("value");
			decodeJSON(data,2);
			// banner_data stays null only until a banner reply first parses. A later parse failure
			// keeps the earlier rows.
			if(banner_data==null)	//解析失败
				break;
			imageViews = new ArrayList<ImageView>();
			// 点
			dots = new ArrayList<View>();
			LinearLayout ll = (LinearLayout) findViewById(R.id.viewpage_focused);
			ll.removeAllViews();
			// Raw 20×20 pixel size for each dot.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			for (int i = 0; i < banner_data.length; i++) {
				ImageView imageView = new ImageView(this);
				// Without an http URL, the bundled third image is shown instead.
				if(banner_data[i][3].contains("http://"))
				{
					bitmapUtils.display(imageView, banner_data[i][3]);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}else{
					imageView.setImageResource(imageResId[2]);
				}

				imageViews.add(imageView);
				
				View dot = getLayoutInflater().inflate(R.layout.viewpage_focused_item, null);
				
				TextView v_dot = (TextView) dot.findViewById(R.id.v_dot);
				// Matches MyPageChangeListener.oldPosition, which starts at 0.
				if(i==0)	//第一个点设为选中
				v_dot.setBackgroundResource(R.drawable.dot_focused);
				
				dots.add(v_dot);		
				ll.addView(dot, params);
			}
			//定时切换广告并填充ViewPager
			if(!scheduledExecutorService.isShutdown())	//已停止时由onStart开始滚动
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,TimeUnit.SECONDS);
			// Set only after imageViews and banner_data are filled, because getCount reads
			// banner_data.length.
			viewPager.setAdapter(new MyAdapter());
			break;
		//轮询 预约状态
		case 3:	
			// Reopens the poll gate on every reply, even one that fails to parse.
			this.is_runing = true;
			 data = msg.getData().getString("value");
			try {
				JSONObject json = new JSONObject(data).getJSONObject("success_info");
				int schoolId = json.optInt("schoolId");
				int learningStatus = json.optInt("learningStatus");
				int isSign = json.optInt("isSign");
				// Only isSign 2 updates the shared user info and switches the tiles to the applied
				// layout.
				if(isSign==2){
					userInfo = UserManager.getInstance().getUserInfo();
					userInfo.setSchoolId(schoolId+"");
					userInfo.setLearningStatus(learningStatus+"");
					userInfo.setIsSign(isSign);
					changeBackGround(true);
				}
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		//在主页登录的结果
		case 4:	
			// Hot schools are requested whatever the login result, before the reply is parsed.
			super.startRequestServer("http://driving-api.example/api/schools", 1);
			rs.getSchools(0, 3,ac.city,ac.Latitude,ac.Longitude,1,"0");
			data = msg.getData().getString("value");
			try {
				JSONObject json = new JSONObject(data).getJSONObject("success_info");
				UserInfoEntity info = new UserInfoEntity(json);
				// Any school id other than "0" switches the tiles to the applied layout.
				if(!info.getSchoolId().equals("0"))
				{
					changeBackGround(true);
				}
				UserManager.getInstance().setUserInfo(info);
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure leaves before the toast, the polling start and the avatar
				// refresh.
				break;
			}
			super.Toast("登录成功!");
			startTiming();
			MainTabActivity.instance.setAvatar();
			break;
		//使用指南
		case 5:	
			data = msg.getData().getString("value");
			try {
				JSONObject  obj  =  new JSONObject(data).getJSONObject("success_info");
				String url = obj.optString("url");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", "使用指南");
				// Opens the returned guide URL in the web-view screen with a fixed title.
				LQUIHelper.jump(_activity, Tab3MainWebViewActivity.class,bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	
			break;
		// Runs the same choice as onCreate when the location was known there.
		case 100:	//登录或获取热门驾校
			String phone = ac.getProperty("phone");
			String pass = ac.getProperty("pass");
			if (!pass.isEmpty()) {// 先看看有记住密码吗
				//有密码用户登录
				super.startRequestServer("http://driving-api.example/api/login", 4);
				rs.login(phone, pass);
			} else {
				// 没有密码，直接获取热门驾校
				super.startRequestServer("http://driving-api.example/api/schools", 1);
				rs.getSchools(0, 3,ac.city,ac.Latitude,ac.Longitude,1,"0");
			}
			break;
		}
		
	}
	
	/**
	 * 轮询网络请求 --> 加载预约状态用
	 */
	public void startTiming() {
		// The Timer fires at once and then every 10000 ms on its own thread. The body moves to the
		// UI thread, clears is_show_load and sends a status request only when is_runing allows.
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						is_show_load = false;
						if(is_runing){
							startRequestServer("http://driving-api.example/api/Message/prompt", 3);
							rs.getMessagePrompt();
							is_runing=false;
						}
					
					}
				});
			}
		};
		Timer timer =new Timer();
		timer.schedule(task, 0, 10000);
	}
	
	@Override
	public void decodeJSON(String json,int flag) {
		LQUIHelper.println("开始解析JSON数据");
		try {
			JSONObject jsonObj =  new JSONObject(json);
			JSONArray arr =  jsonObj.getJSONArray("success_info");
			if(flag==1)
			{
				hot_data = new String[arr.length()][];
				for(int i=0;i<arr.length();i++){
					JSONObject obj =  arr.getJSONObject(i);
					LQUIHelper.println("obj的长度是:"+obj.length());
					hot_data[i] = new String[7];
					hot_data[i][0] = obj.optString("id");
					hot_data[i][1] = obj.optString("name");
					hot_data[i][2] = obj.optString("starLevel");
					hot_data[i][3] = obj.optString("avatar");
					hot_data[i][4] = obj.optString("commentNumber");			
					hot_data[i][5] = obj.optString("traineeNumber");
					hot_data[i][6] = obj.optString("price");
				}
			}else{
				banner_data = new String[arr.length()][];
				for(int i=0;i<arr.length();i++){
					JSONObject obj =  arr.getJSONObject(i);
					banner_data[i] = new String[5];
					banner_data[i][0] = obj.optString("id");
					banner_data[i][1] = obj.optString("sid");
					banner_data[i][2] = obj.optString("title");
					banner_data[i][3] = obj.optString("imageUrl");	
					banner_data[i][4] = obj.optString("jumpUrl");
				}
			}
			LQUIHelper.println("开始解析JSON数据完毕");
		} catch (JSONException e) {
			LQUIHelper.println("开始解析JSON出错!");
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {	
		switch (v.getId()) 
		{
			case R.id.main_tongcheng_school_ll:
				LQUIHelper.jump(this, LocationDrivingSchoolMap.class);
				break;
			case R.id.main_zizhu_yueche_ll:
				// Reloads the shared user info so that a school id set by login or the poll is
				// used.
				userInfo = UserManager.getInstance().getUserInfo();	
				Bundle bundle = new Bundle();
				bundle.putString("schoolId",userInfo.getSchoolId());
				bundle.putString("name",userInfo.getSchoolName());
				LQUIHelper.jump(this, SelectCoachActivity.class,bundle);
				break;
			case R.id.main_help_ll:
				super.startRequestServer("http://driving-api.example/api/Schools/user_guide", 5);
				rs.getUserGuide();
				break;
			case R.id.main_centerlayout_1:
			case R.id.main_centerlayout_2:
			case R.id.main_centerlayout_3:		
				// The tag holds the school id set in case 1 of msg.
				String id = (String) v.getTag();
				bundle = new Bundle();
				bundle.putString("id",id);
				LQUIHelper.jump(this, DrivingSchoolDetails.class,bundle);
				break;
			case R.id.main_checkout_more_btn:
				LQUIHelper.jump(this, SelectCoachActivity.class);		
				break;
			default:
				break;
		} 
				
	}

	// 切换图片的adapter
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// imageViews is built to the same length in case 2 of msg.
			return banner_data.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key is the ImageView itself, returned by instantiateItem.
			return arg0 == arg1;
		}

		/**
		 * 销毁方法
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 添加当前页面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	// 当广告轮播切换时动态改变点
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the dot that case 2 focuses first.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// Written back so that auto-scrolling continues from a manual swipe.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
		
			oldPosition = position;
		}

	}
	
	/**
	 * 执行轮播图切换任务
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps to the first page: with five banners, 4 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	@Override
	protected void onStart() {
		// A fresh executor on every start, because one shut down in onStop accepts no new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// On the first visit imageViews is still null, and case 2 of msg does the scheduling.
		if(imageViews!=null)	//回到页面时轮播接着滚动
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops further scroll runs. Case 2 of msg checks isShutdown before adding a task.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the tab host's title and right button each time this tab resumes.
		MainTabActivity.instance.title.setText("广州  ∨");
		MainTabActivity.instance.user_right.setBackgroundResource(R.drawable.main_top_coupon);
		System.err.println("MainActivity---->onResume()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(task!=null)
			task.cancel();
		LQUIHelper.println("MainActivity===>onDestroy()");
	}
	
}
