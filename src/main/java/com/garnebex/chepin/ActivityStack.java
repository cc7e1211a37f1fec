/*
 * Keeps one shared stack of open activities so screens can be finished from anywhere. pushActivity
 * adds to the top, popActivity finishes an activity and removes it, removeActivity only removes
 * it, and popAllActivityExceptOne unwinds from the top down.
 */
package com.garnebex.chepin;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
	/**
	 * Static and created on the first pushActivity call, so every instance shares the same stack.
	 */
	private static Stack<Activity> activityStack;
	private static ActivityStack instance = new ActivityStack();

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public final void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			if (activityStack != null) {
				activityStack.remove(activity);
			} else {
				instance = null;
			}
		}
	}
	
	/**
	 * Drops the activity from the stack without calling finish, for an activity that is already
	 * closing.
	 */
	public final void removeActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null) {
				activityStack.remove(activity);
			} else {
				instance = null;
			}
		}
	}

	public final void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Finishes activities from the top until the top one's class equals cls or the stack is empty.
	 * For example, with A, B, C pushed and cls B, C is finished and the loop stops at B, leaving
	 * A. pushActivity must have run at least once.
	 */
	public final void popAllActivityExceptOne(Class cls) {
		while (true) {
			Activity activity = null;
			if (!activityStack.empty()) {
				activity = activityStack.lastElement();
			}
			if (activity != null) {
				if (activity.getClass().equals(cls)) {
					break;
				}
				popActivity(activity);
			} else {
				break;
			}
		}
	}
}
