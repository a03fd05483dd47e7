/*
 * Takes the message ID and contents from the intent and re-sends them as an in-package
 * "action.recertification" broadcast, then starts the app's launcher activity. Both steps run on
 * the IntentService worker thread, one intent at a time.
 */
package kr.ac.daldator.attendance.service;

import android.app.IntentService;
import android.content.Intent;

public class ResertificationService extends IntentService {
	public ResertificationService() {
		super("BootCompletedService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String strMsgID = intent.getStringExtra("MESSAGE_ID");
		String strContents = intent.getStringExtra("CONTENTS");
		Intent intentBroadCastReceiver = new Intent("action.recertification");
		intentBroadCastReceiver.setPackage(getPackageName());
		intentBroadCastReceiver.putExtra("MESSAGE_ID", strMsgID);
		intentBroadCastReceiver.putExtra("CONTENTS", strContents);
		sendBroadcast(intentBroadCastReceiver);

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage("kr.ac.daldator.attendance");
		startActivity(launchIntent);
	}
}
