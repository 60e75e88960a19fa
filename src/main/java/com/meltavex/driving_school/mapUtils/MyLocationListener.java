/*
 * Receives Baidu location callbacks but ignores every fix, since onReceiveLocation has an empty
 * body.
 */
package com.meltavex.driving_school.mapUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation bdlocation) {

	}

}
