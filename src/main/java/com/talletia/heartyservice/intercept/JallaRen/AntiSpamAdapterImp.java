/*
 * Binds the library's AntiSpamAdapter to this app at run time. The constructor stores the context
 * and registers this instance as mAntiSpamAdapter. After that, library calls are routed to
 * InterceptService or to a refresh-notification broadcast tagged "from"="intercept", or get fixed
 * answers: empty error strings, and a server that is always reachable.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.content.Context;
import android.content.Intent;

import com.jallaren.antispam.adapter.AntiSpamAdapter;

/**
 * 把netqin提供的抽象类AntiSpamAdapter的方法实现，用于运行时绑定<br>
 * 
 * @see com.jallaren.antispam.adapter.AntiSpamAdapter 
 *
 */
public class AntiSpamAdapterImp extends AntiSpamAdapter {
	public Context mContext;
	public AntiSpamAdapterImp(Context context) {
		mContext = context;
		// Runs after mContext is assigned, because the registered instance needs the context to
		// start InterceptService.
		setAntiSpamAdapter();
	}

	@Override
	public void setAntiSpamAdapter() {
		mAntiSpamAdapter = this;
	}

	@Override
	public void startAntiSpamService(Intent intent) {
		intent.setClass(mContext, InterceptService.class);
		mContext.startService(intent);
	}

	@Override
	public void sendNotificationfromIntercept(Context context) {
		Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "intercept");
        context.sendBroadcast(intent);
		
	}

	@Override
	public String getSendReceiverErroStr() {
		return "";
	}

	@Override
	public String getParserXmlErroStr() {
		return "";
	}

	@Override
	public Intent getServiceIntent() {
		Intent startIntent = new Intent(mContext, InterceptService.class);
		return startIntent;
	}

	@Override
	public boolean canConnectToServer() {
		return true;
	}

}
