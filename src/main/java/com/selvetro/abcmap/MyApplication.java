/*
 * Keeps a static handle to the application object, set in onCreate, and a list to which each
 * activity that calls addActivity is appended.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类，记录所有打开过的Activity
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		// Returns null until the application's onCreate has run.
		return instance;
	}

	// 添加Activity到列表中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
