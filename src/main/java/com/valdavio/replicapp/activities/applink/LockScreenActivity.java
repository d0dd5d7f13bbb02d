/*
 * Shows the lockscreen layout as an activity that ignores the back button and closes only when a
 * "lockScreenBroadcast" action arrives. Its receiver listens from onCreate until onDestroy.
 */
package com.valdavio.replicapp.activities.applink;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valdavio.replicapp.R;

public class LockScreenActivity extends Activity {

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			exit();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lockscreen);

		IntentFilter filter = new IntentFilter();
		filter.addAction("lockScreenBroadcast");
		// Any broadcast with this action closes the screen, whatever its extras.
		registerReceiver(receiver, filter);
	}

	/**
	 * En caso de presionar hacia atrás no se hace nada
	 */
	@Override
	public void onBackPressed() {

	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void exit() {
		super.finish();
	}

}
