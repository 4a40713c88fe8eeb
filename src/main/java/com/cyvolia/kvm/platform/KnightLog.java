/*
 * Writes messages to the Android error log under the tag "Knight ", but only while
 * Platform.exitRequested is true.
 */
package com.cyvolia.kvm.platform;

import android.util.Log;

public final class KnightLog
{
	private static String tag = "Knight ";
	
	public static void log(String msg){
		if( Platform.exitRequested){
	        Log.e(tag, msg);
	    }
	}
}
