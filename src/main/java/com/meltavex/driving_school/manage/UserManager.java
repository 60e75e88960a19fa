/*
 * Holds one shared UserInfoEntity for the logged-in user behind a reference-counted singleton:
 * each getInstance call adds a holder and each release removes one.
 */
package com.meltavex.driving_school.manage;

import com.meltavex.driving_school.bean.UserInfoEntity;

/**
 * 存储登录用户信息的单例
 */
public class UserManager {

	private static UserManager mInstance;
	private static int mRefCount = 0;

	private UserInfoEntity userInfo = null;

	private UserManager() {

		userInfo = new UserInfoEntity();

	}

	public synchronized static UserManager getInstance() {
		if (mInstance == null) {
			mInstance = new UserManager();
		}

		mRefCount++;

		return mInstance;
	}

	public synchronized static void release() {
		mRefCount--;
		// The instance is dropped only when the count hits exactly zero, so the next getInstance
		// builds a fresh, empty UserInfoEntity.
		if (mRefCount == 0) {
			mInstance = null;
		}
	}

	public UserInfoEntity getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoEntity userInfo) {

		this.userInfo = userInfo;

	}


}
