/*
 * Reacts to changes in the observed data by moving call log entries into the private space through
 * PrivacyFacade, but only when getACHashSet is non-empty, and never when
 * PortFunction.isTDomainUser holds for the current user id.
 */
package com.talletia.heartyservice.privacy;

import android.database.ContentObserver;
import android.os.Handler;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.HashSet;

public class CallLogContentObserver extends ContentObserver {
	
	/**
	 *
	 * constructor
	 * @param handler
	 */
	public CallLogContentObserver(Handler handler) {
		super(handler);
	}

	/* (non-Javadoc)
	 * @see android.database.ContentObserver#deliverSelfNotifications()
	 */
	@Override
	public boolean deliverSelfNotifications() {
		// Changes the observer makes itself are not reported back to it.
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		LogUtil.d("PrivacyCommTag", "CallLogContentObserver onChange()");
		if(PortFunction.isTDomainUser(PortFunction.getUserId())){
			LogUtil.d("PrivacyCommTag", "isTDomain onChange return");
			return;
		}
		HashSet<String> acHashSet=PrivacyFacade.getACHashSet();
		// With an empty set there is nothing to move, so only the base handler runs.
		if(acHashSet.size()<=0){
			super.onChange(selfChange);
			return;
		}
		PrivacyFacade.moveCallog2Space();
		super.onChange(selfChange);
	}
	
}
