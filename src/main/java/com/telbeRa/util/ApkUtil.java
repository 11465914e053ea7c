/*
 * Tells whether this app is in the foreground. It scans the running processes for the one named
 * after the package and checks whether that process's importance is IMPORTANCE_FOREGROUND.
 */
package com.telbeRa.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ApkUtil {

	/** whether this app's process is the one in the foreground */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not foreground.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// The first process with the package's name decides the answer.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
