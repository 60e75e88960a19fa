// Stand-in for the Baidu location SDK (a device): receives position fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
