/*
 * Extends the Unity player activity to publish its latest created instance through a static field
 * and broadcast a "finish" intent when the back key is pressed.
 */
package com.belbeza.yaya.munity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class OverrideExample extends UnityPlayerActivity {
	/**
	 * Stays null until onCreate runs.
	 */
	public static OverrideExample instance_overExam = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("888", "onCreate called!");
		OverrideExample.instance_overExam = this;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sent before the parent handles the key, so any receiver registered for the "finish"
			// action hears it first.
			sendBroadcast(new Intent("finish"));
			Log.e("888", "key");
		}
		return super.onKeyDown(keyCode, event);
	}
}
