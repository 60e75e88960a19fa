/*
 * Shows nearby driving schools as markers on a Baidu map, with the user's own position and compass
 * heading drawn on top. onCreate sets up the map, the sensor and the click listeners, then asks
 * the server for the school list. msg turns message 1 into rows in data, then feeds the stored
 * location to onReceiveLocation. While isFirstLocation is true and data has been parsed,
 * onReceiveLocation calls addInfosOverlay to draw one marker per row. Tapping a marker opens an
 * info window built from that row, and tapping the window opens the school's details page.
 */
package com.meltavex.driving_school.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.mapUtils.Info;
import com.meltavex.driving_school.mapUtils.MyOrientationListener;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDrivingSchoolMap extends BaseActivity{

	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Checked in onReceiveLocation before school markers are drawn; onCreate sets it to true.
	 */
	private volatile boolean isFirstLocation = true;
	
	/**
	 * One row per school, with the columns in the order decodeJSON fills them (0 id, 1 name, 4
	 * avatar, 7 coachNumber, 8 latitude, 9 longitude). It stays null until a reply has been
	 * parsed.
	 */
	private String[][] data;
	/**
	 * Holds an empty string until a reply supplies "telephone", so the call dialog can show an
	 * empty number.
	 */
	private String telephone ="";

	// 自定义覆盖物的图标
	private BitmapDescriptor mIconMaker;
	private RelativeLayout mMarkerInfoLy;
	/**
	 * The latest fix, kept so that heading updates and center2myLoc can reuse it; both are 0.0
	 * until onReceiveLocation runs.
	 */
	private double mCurrentLatitude;
	private double mCurrentLongitude;

	private int mXDirection;
	private float mCurrentAccuracy;

	private MyOrientationListener myOrientationListener;
	
	public static List<Info> infos = new ArrayList<Info>();
	static{
		//初始化坐标
		infos.clear();
		infos.add(new Info(23.172474, 113.443071,R.drawable.jiaoliangchang, "黄埔驾校","两名认证教练",	1456));
		infos.add(new Info(23.114584, 113.535071,R.drawable.jiaoliangchang, "广东理工大学","距离897米",	456));
		infos.add(new Info(23.146894, 113.957071,R.drawable.jiaoliangchang, "麻省理工学院","距离249米",	1456));
		infos.add(new Info(23.189134, 113.169071,R.drawable.jiaoliangchang, "哈佛大学","距离679米",		1456));
	}// 覆盖物列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_driving_school_map_activity);
		super.FatherInitViewHeader("附近驾校", NO_RIGHT_IMAGE);
		// The flag is reset on every creation, so a recreated activity draws the markers again.
		isFirstLocation = true;
		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置marker图标
		mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.position);
		// 设置标尺
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);
		// 初始化方向传感器
		initOrientationListener();
		initMarkerClickEvent();
		initMapClickEvent();
		
		//先发送请求，然后再传递信息
		super.startRequestServer("http://driving-school.example/api/schools", 1);
		// The request is sent with the city and coordinates held by ac; msg treats message 1 as
		// the school list reply.
		rs.getSchools(0, 100, ac.city, ac.Latitude, ac.Longitude, 0,"0");
	}

	@Override
	public void msg(Message msg) {
		String value="";
		switch (msg.what) {
		case 1:
			value = msg.getData().getString("value");
			decodeJSON(value, 1);
			// The location is applied only after decoding, because onReceiveLocation draws markers
			// only when data is non-null.
			initMyLocation();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void decodeJSON(String json, int flag) {
		try {
			// The phone button is wired before parsing, so it still responds when the JSON is
			// malformed.
			TextView phoneButton = super.setT(R.id.fast_phone_bt);
			phoneButton.setOnClickListener(this);
			JSONObject jsonObj = new JSONObject(json);
			telephone = jsonObj.optString("telephone");
			// This call throws JSONException when "success_info" is missing or is not an array.
			// The exception is printed and data keeps its earlier value.
			JSONArray arr = new JSONObject(json).getJSONArray("success_info");
			data = new String[arr.length()][];
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// 22 个字段，对象的键较少时也能全部存放
				data[i] = new String[Math.max(obj.length(), 22)];
				data[i][0] = obj.optString("id");
				data[i][1] = obj.optString("name");
				data[i][2] = obj.optString("price");
				data[i][3] = obj.optString("starLevel");
				data[i][4] = obj.optString("avatar");
				data[i][5] = obj.optString("commentNumber");
				data[i][6] = obj.optString("traineeNumber");
				data[i][7] = obj.optString("coachNumber");
				data[i][8] = obj.optString("latitude");
				data[i][9] = obj.optString("longitude");
				data[i][10] =obj.optString("briefIntroduction");
				data[i][11] = obj.optString("tel");
				data[i][12] = obj.optString("address");
				data[i][13] = obj.optString("goods");
				data[i][14] = obj.optString("city");
				data[i][15] = obj.optString("hot");
				data[i][16] = obj.optString("visitors");
				data[i][17] = obj.optString("advisories");
				data[i][18] = obj.optString("geohash");
				data[i][19] = obj.optString("signup");
				data[i][20] = obj.optString("businessField");
				data[i][21] = obj.optString("distance");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 地图的点击事件
	 */
	private void initMapClickEvent() {
		// A tap on empty map closes any open info window; returning false for POI taps leaves them
		// to the map's default handling.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * 此处将点击事件、infowindow的点击事件 放在同一个监听器内
	 */
	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// This is the row that addInfosOverlay attached to the marker. Index 1 is the
				// name, 4 the avatar, 7 the coach count and 0 the id passed to the details page.
				String[] info = marker.getExtraInfo().getStringArray("info");
				LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.main_center_lv_layout, null);
				v.findViewById(R.id.comnon_relativelayout).setBackgroundResource(R.drawable.location_tips);
				TextView temp = ((TextView)v.findViewById(R.id.comnon_money));
				temp.setText("");
				temp.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.arrow_right, 0);
				temp = ((TextView)v.findViewById(R.id.main_center_lv_comment));
				temp.setVisibility(View.GONE);
				bitmapUtils.display(((TextView)v.findViewById(R.id.main_hot_school_lv_image)),info[4]);
				((TextView)v.findViewById(R.id.main_hot_school_lv_title)).setText(info[1]+"\t\t\t\t\t\t\t\t\t\t");
				((TextView)v.findViewById(R.id.comnon_bottom_text)).setText(info[7]+"名认证教练");

				// 获取marker中的经纬度数据
				LatLng ll = marker.getPosition();
				// 将坐标转换为屏幕上点的坐标
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				// The anchor is moved 47 screen pixels above the marker, so a marker at y=500 puts
				// the window at y=453. The window is then given a further -47 offset.
				p.y -= 47;
				//将Point转换为LatLng
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v),llInfo,-47,new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                        Bundle bundle =new Bundle();
                        bundle.putString("id", info[0]);
                        // The school id is handed to DrivingSchoolDetails, and the window is
                        // hidden so it is gone when the user comes back.
                        LQUIHelper.jump(_activity,DrivingSchoolDetails.class,bundle);
                        mBaiduMap.hideInfoWindow();
                    }
                });
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true tells the map the tap was handled here.
				return true;
			}
		});
	}

	/**
	 * 初始化方向传感器
	 */
	private void initOrientationListener() {
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						// The heading is truncated to whole degrees, so 123.9 becomes 123.
						mXDirection = (int) x;

						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccuracy)
								.direction(mXDirection)
								.latitude(mCurrentLatitude)
								.longitude(mCurrentLongitude).build();
						// 设置定位数据
						mBaiduMap.setMyLocationData(locData);
						// 设置自定义图标
						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.navi_map_gps_locked);
					}
				});
	}
	
	/**
	 * 传递定位信息
	 */
	private void initMyLocation(){
		// This reuses the location already held by ac instead of waiting for a new fix.
		onReceiveLocation(ac.location);
	}

	/***
	 * 地图覆盖数据
	 */
	public void addInfosOverlay(List<Info> infos) {
		// Old overlays are cleared first, so a repeat call does not stack duplicate markers.
		mBaiduMap.clear();
		
		for (String[] info : data) {
			// 位置
			LatLng latLng = new LatLng(Double.valueOf(info[8]),Double.valueOf(info[9]));
			// 图标
			OverlayOptions optionsBuilder = new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(5);
			Marker marker = (Marker) mBaiduMap.addOverlay(optionsBuilder);
			Bundle b = new Bundle();
			b.putStringArray("info", info);
			marker.setExtraInfo(b);
		}
		// The camera centres on ac's coordinates, not on the fix passed to onReceiveLocation.
		LatLng latLng = new LatLng(Double.valueOf(ac.Latitude),Double.valueOf(ac.Longitude));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.setMapStatus(u);
	}

	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored, and so is any call after onDestroy has set mMapView to null.
		if (location != null && mMapView != null) {
			// 设置定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mXDirection).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// The radius and coordinates are saved so the orientation listener can rebuild
			// location data between fixes.
			mCurrentAccuracy = location.getRadius();
			mBaiduMap.setMyLocationData(locData);
			// 更新经纬度
			mCurrentLatitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			System.err.println("SchoolMap定位的纬度====>"+mCurrentLatitude);
			System.err.println("SchoolMap定位的经度====>"+mCurrentLongitude);

			// 设置自定义图标
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked);

			// 是否首次定位 (驾校数据解析失败时没有覆盖物)
			if (isFirstLocation && data != null) {
				addInfosOverlay(infos);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group, item id and order are all 1; onOptionsItemSelected matches on item id 1.
		menu.add(1, 1, 1, "我的位置");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			center2myLoc();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 拨打电话的点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fast_phone_bt:
			// Flag 1 is passed to the confirm dialog, whose continue button comes back through
			// this method as kaoshi_dialog_continue_btn.
			KaoShiExitDialog("确定拨打:  "+telephone+" ?",1);
			break;
		case R.id.kaoshi_dialog_continue_btn:
			CallPhone(telephone);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 移动到我的地址位置
	 */
	private void center2myLoc(){
		// Before the first fix this pans to 0.0, 0.0.
		LatLng ll=new LatLng(mCurrentLatitude,mCurrentLongitude);
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	
	@Override
	protected void onStart() {
		// 开启图层定位
		mBaiduMap.setMyLocationEnabled(true);
		// 开启方向传感器
		myOrientationListener.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 关闭图层定位
		mBaiduMap.setMyLocationEnabled(false);
		myOrientationListener.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before mIconMaker is recycled, so no marker still draws the
		// recycled bitmap.
		super.onDestroy();
		
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// 回收 bitmap 资源
		mIconMaker.recycle();
		//对象赋值为null,加快垃圾回收
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view's own resume and pause must follow the activity's, or its rendering keeps
		// running in the background.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
