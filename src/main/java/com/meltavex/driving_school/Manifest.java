/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.meltavex.driving_school;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.meltavex.driving_school.permission.JPUSH_MESSAGE";
	}
}
