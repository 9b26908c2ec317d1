/*
 * On each SMS change, the observer does nothing for users PortFunction flags as T-domain;
 * otherwise it calls moveSms2Space when PrivacyFacade's acHashSet has entries.
 */
package com.talletia.heartyservice.privacy;

import android.database.ContentObserver;
import android.os.Handler;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.HashSet;

/**
 * Watches the SMS provider and moves new messages of private contacts into the privacy space.
 */
public class SmsContentObserver extends ContentObserver {

	public SmsContentObserver(Handler handler) {
		super(handler);
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Opts out of notifications caused by this observer's own changes.
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		LogUtil.d("PrivacyCommTag", "SmsContentObserver onChange()");
		// Returning here also skips super.onChange.
		if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
			return;
		}
		HashSet<String> acHashSet = PrivacyFacade.getACHashSet();
		// An empty set leaves nothing to move, so the call is skipped.
		if (acHashSet.size() > 0) {
			PrivacyFacade.moveSms2Space();
		}
		super.onChange(selfChange);
	}
}
