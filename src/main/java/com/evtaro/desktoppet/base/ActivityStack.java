/*
 * Tracks activities in a static stack. Callers push and pop them through static methods, and
 * finishOthers walks the stack and finishes every activity whose class differs from the given one.
 */
package com.evtaro.desktoppet.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类
 */
public final class ActivityStack {
	private static ActivityStack instance;
	private static Stack stack = new Stack();

	private ActivityStack() {
	}

	// 单一实例
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	// 添加Activity到堆栈
	public static void pushActivity(Activity activity) {
		if (stack == null) {
			stack = new Stack();
		}
		if (activity != null) {
			// Null activities are ignored, and the same activity can be pushed more than once.
			stack.add(activity);
			new StringBuilder("pushActivity: ").append(activity.getClass()
					.getSimpleName());
		}
	}

	// 结束除指定类以外的所有Activity
	public static void finishOthers(Class activityClass) {
		for (Activity activity : (Stack<Activity>) stack) {
			if (activity != null) {
				// The class must match exactly, so subclasses of activityClass are finished as
				// well.
				if (!activity.getClass().equals(activityClass)) {
					activity.finish();
				}
			}
		}
	}

	// 从堆栈移除Activity
	public static void popActivity(Activity activity) {
		if (activity != null) {
			stack.remove(activity);
			new StringBuilder("popActivity: ").append(activity.getClass()
					.getSimpleName());
		}
	}
}
