package brasaria.android.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import tools.android.logs.Logs;

public class Brasaria_SendSMS {
	
	private static final String SMS_SENT = "brasaria.android.action.SMS_SENT";
	
	private String smsnumber;
	private String smsmessage;
	private String smsurl;
	private BroadcastReceiver mReceiver;
	
	public volatile boolean isSendOk;
	public volatile boolean isSendOut;
	
	public Brasaria_SendSMS(String number, String message, String url){
		smsnumber = number;
		smsmessage = message;
		smsurl = url;
	}
	
	public void Set_smsnumber(String number){
		smsnumber = number;
	}
	
	public void Set_smsmessage(String message){
		smsmessage = message;
	}
	
	public void Set_smsurl(String url){
		smsurl = url;
	}
	
	public void SendSMS(final Context context){
		isSendOk = false;
		isSendOut = false;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				boolean ok = getResultCode() == Activity.RESULT_OK;
				unregisterReceiver(context);
				isSendOk = ok;
				isSendOut = true;
			}
		};
		IntentFilter filter = new IntentFilter(SMS_SENT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(mReceiver, filter);
		}
		Logs.i("info", "SendSMS " + smsnumber + " : " + smsmessage + " (" + smsurl + ")");
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(SMS_SENT), PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(smsnumber, null, smsmessage, sent, null);
	}
	
	public synchronized void unregisterReceiver(Context context){
		if(mReceiver != null){
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
