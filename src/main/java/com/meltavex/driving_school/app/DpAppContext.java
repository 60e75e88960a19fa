/*
 * Application subclass that, when the process starts, initializes the Baidu map SDK, sets up a
 * location request and JPush, and then keeps the last fix in public fields for other code to read.
 * The location listener fills location, Latitude, Longitude and city, stops the client after the
 * first non-null fix, and notifies whichever Handler was passed to setHandle. It also wraps
 * DpAppConfig for key/value settings, and it stores Serializable objects in private app files
 * through saveObject and readObject.
 */
package com.meltavex.driving_school.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DpAppContext extends Application
{
	public String isThirdLogin = "";
	public BDLocation location;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public String Latitude = "";
	public String Longitude = "";
	public String city;
	public boolean isHasNewVersion;
	public Activity mHome;
	private Handler handler = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());

		// initMyLocation must run before the start check below because it creates mLocationClient;
		// swapping the order would dereference null.
		initMyLocation();
		init();
		// Starts the location request only if it isn't already running; the listener stops it
		// again after one fix.
		if (!mLocationClient.isStarted())
		{
			mLocationClient.start();
		}
	}

	private void init()
	{
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

	}

	/**
	 * 判断应用程序本地sharedPreferences是否包含key
	 * @param key 
	 * @return true/false
	 */
	public boolean containsProperty(String key){  
		// Reads the preferences directly instead of going through the getAppConfig wrapper that
		// the other accessors use.
		SharedPreferences sp = DpAppConfig.getSharedPreferences(this);
        return sp.contains(key);  
    }  
  
    public void setProperty(String key,String value){  
    	DpAppConfig.getAppConfig(this).set(key, value);  
    }  
    
    public void setBoolean(String key,boolean value) {
    	DpAppConfig.getAppConfig(this).set(key, value);  
    }
    
    public void setInteger(String key,int value) {
    	DpAppConfig.getAppConfig(this).set(key, value);  
    }
  
    public String getProperty(String key){  
        return DpAppConfig.getAppConfig(this).get(key);  
    }  
    
    public boolean getBoolean(String key){  
        return DpAppConfig.getAppConfig(this).getBoolean(key);  
    }  
    
    public int getInteger(String key){  
        return DpAppConfig.getAppConfig(this).getInteger(key);  
    }  
  
    public void removeProperty(String... key){  
    	 DpAppConfig.getAppConfig(this).remove(key);  
    } 
	
	
	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 * @return
	 */
	public boolean saveObject(Serializable ser, String file)
	{
		// Stays false if opening, writing or flushing throws; MODE_PRIVATE replaces any earlier
		// content of the file.
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try
		{
			fos = this.openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the object stream first and then the file stream, ignoring any error from
			// either close.
			try
			{
				oos.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
			}
		}
		return isSuccess;
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file)
	{
		// A missing file returns null without opening anything, and a failed read also returns
		// null, so callers cannot tell the two apart.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try
		{
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException)
			{
				// Deleting the unreadable file makes the next call return null at the existence
				// check instead of failing again, for example after the stored class changed its
				// serialVersionUID.
				File data = getFileStreamPath(file);
				data.delete();
			}
		}
		finally
		{
			try
			{
				ois.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				fis.close();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * 判断缓存数据是否存在
	 * 
	 * @param cachefile
	 * @return
	 */
	public boolean isExistDataCache(String cachefile)
	{
		boolean exist = false;
		// getFileStreamPath resolves the name inside the app's private files directory, the same
		// place openFileOutput and openFileInput use.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 百度地图 定位
	 */
	public void initMyLocation()
	{
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系类型
		// Address lookup must be on for location.getCity() in the listener to return a value.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);       
	}

	/**
	 * Receives fixes from mLocationClient and copies them into the enclosing context's fields.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null)
			{
				DpAppContext.this.location = location;
				// Coordinates are kept as strings by appending an empty string, so 31.2304 becomes
				// "31.2304".
				Latitude = location.getLatitude() + "";
				Longitude = location.getLongitude() + "";
				city = location.getCity();
				System.err.println("纬度====>" + Latitude);
				System.err.println("经度====>" + Longitude);
				LQUIHelper.println("城市===>" + city);
				// Stopping after the first fix means each start yields one update; onCreate starts
				// the client once, so a later fix needs another start call.
				mLocationClient.stop();
				// The handler gets an empty message with what 100 only if setHandle was called
				// before the fix arrived; otherwise no one is notified.
				if (handler != null)
					handler.sendEmptyMessage(100);
			}
		}

	}

	/**
	 * Only one handler is kept: a later call replaces the earlier one, and passing null turns
	 * notifications off.
	 */
	public void setHandle(Handler handler)
	{
		this.handler = handler;
	}

	public void stopLocationClient(){
		mLocationClient.stop();
	}
}
