package com.renvodex.teenloveorless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A fresh controller is built on every broadcast; nothing is kept between calls.
		AdController myControllerNotification = new AdController(context, "YOUR_LEADBOLT_SECTION_ID");
		// Async mode is set before loadNotification is called.
		myControllerNotification.setAsynchTask(true);
		myControllerNotification.loadNotification();
		
	}
}
