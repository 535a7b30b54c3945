/*
 * Stand-in for the protection SDK com.evtaro.weddn.mcowo (a closed, obfuscated library that
 * can't be had). A plain stand-in that lets the project's code run: WelcomeActivity hands it its
 * context on attach (code 0) and on key events (code 6), and it does nothing with them.
 */
package com.evtaro.weddn;

import android.content.Context;

public final class mcowo {

	private mcowo() {
	}

	public static void a(Context context, Object extra, int code) {
	}
}
