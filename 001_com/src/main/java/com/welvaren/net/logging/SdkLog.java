package com.welvaren.net.logging;

import android.util.Log;

/**
 * Both methods log at info level under the same tag, so their output looks the same.
 */
public class SdkLog {
	public static void print(String msg){
		Log.i("43_SDK", msg);
	}
	public static void info(String msg){
		Log.i("43_SDK", msg);
	}
}
