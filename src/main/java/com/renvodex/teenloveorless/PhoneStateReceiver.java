package com.renvodex.teenloveorless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is swallowed so that nothing thrown here escapes onReceive.
		try {
		    TeenLoveOrLessActivity activity = TeenLoveOrLessActivity.getActivity();
			
		    String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		    // A missing EXTRA_STATE gives null, which matches no branch.
		    if(TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
		        // phone ringing...
		    } else if(TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
		        // call ended...
		    } else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
		        // call initialized...
		    }
		}
		catch (Exception e)
		{}
	}
}
