/*
 * Tracks the foreground package as activities resume, and raises lock or unlock events through
 * HeartyServiceApp when the user moves into or out of a locked package. The constructor loads
 * package records from a bundled database into a map keyed by package name. On each app switch
 * with getShoppingSafe on, the installed app's hash is compared with the stored one to choose an
 * enter or exit prompt. The last resumed package and the tick counter are static, so all instances
 * share them.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ShoppingSecurityInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.power.SwitchTools;

import java.util.HashMap;

public class AppLockStrategyUtils {

	private static final String TAG = "ZTEAppLockStrategyUtils";
	public static final String ZTE_ACTION_APP_LOCK_EVENT = "zte.intent.action.APP_LOCK_EVENT";
	public static final String EXTRA_TYPE = "zte.intent.extra.type";
	public static final String EXTRA_PACKAGE = "zte.intent.extra.package";
	public static final int EVENT_TYPE_LOCK = 0;
	public static final int EVENT_TYPE_UNLOCK = 1;
	/** last active packageName of APK. */
	private static String mLastResumedPkg = null;
	/**
	 * 300 * 1000 ms is five minutes; a locked package unlocked more recently than this is not
	 * locked again.
	 */
	private static long APP_LOCK_INTERVAL = 300 * 1000;
	/**
	 * Keyed by packageName, so a duplicate row replaces the earlier one.
	 */
	private HashMap<String, ShoppingSecurityInfo> shoppingSecurityInfo = new HashMap<String, ShoppingSecurityInfo>();
	private AppLockWatchDog mWatchDog;
	private static long checktick = 0;

    public SwitchTools  mSwitchTools = null;

	public AppLockStrategyUtils(AppLockWatchDog watchDog) {
		mWatchDog = watchDog;
		mSwitchTools = new SwitchTools(HeartyServiceApp.getDefault());

		SQLiteDatabase db = null;
		try {
			// When isForeignVersion is true no database is opened, the map stays empty and the
			// shopping checks never match.
			if (!XmlParseUtils.isForeignVersion()) {
				db = StandardInterfaceUtils.getDB(HeartyServiceApp.getDefault(), "shopping_security.db",
						R.integer.shopping_security_db_version, R.raw.shopping_security);
			}
			if (db != null) {
				Cursor cursor = db.query("info", null, null, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ShoppingSecurityInfo localShoppingSecurityInfo = new ShoppingSecurityInfo();
						localShoppingSecurityInfo.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
						localShoppingSecurityInfo.appName = cursor.getString(cursor.getColumnIndex("appName"));
						localShoppingSecurityInfo.md5 = cursor.getString(cursor.getColumnIndex("md5"));
						shoppingSecurityInfo.put(localShoppingSecurityInfo.packageName, localShoppingSecurityInfo);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "AppLockStrategyUtils Exception:" + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
	}

	private void sendAppLockEvent(int type, String pkg) {
		Intent intent = new Intent(ZTE_ACTION_APP_LOCK_EVENT);
		intent.putExtra(EXTRA_TYPE, type);
		// Only lock events carry the package; unlock events carry just the type.
		if (type == EVENT_TYPE_LOCK) {
			intent.putExtra(EXTRA_PACKAGE, pkg);
		}
		HeartyServiceApp.doReceiveAppLockEvent(intent);
	}

	public void checkAppLockStatus(String packageName, String activityName) {
		checktick++;
		// The tenth call reaches 10, resets to 0 and runs the do-not-disturb timer check, so it
		// runs once per ten calls.
		if(checktick >= 10){
			checktick = 0;
			mSwitchTools.CheckTimerOfDoNotDisturb();
		}

		// the chooser dialog does not count as switching to another app
		if (!packageName.equals(mLastResumedPkg) && !activityName.equals("com.android.internal.app.ResolverActivity")) {
			if(HeartyServiceApp.getShoppingSafe() && (this.mLastResumedPkg == null || !this.mLastResumedPkg.equals(packageName))){
				checkAppisSafe(mLastResumedPkg, packageName);
			}
			long unlockedTime;
			// Moving to an unlocked package only sends an unlock event if the previous package was
			// locked, then records the new package and stops.
			if (!PrivacyFacade.isPackageLocked(packageName)) {
				if (PrivacyFacade.isPackageLocked(mLastResumedPkg)) {
					sendAppLockEvent(EVENT_TYPE_UNLOCK, null);
				}
				mLastResumedPkg = packageName;
				return;
			}
			// Recorded before the timing check, so later resumes of the same package skip all of
			// this.
			mLastResumedPkg = packageName;
			String unLockedTimeString = PrivacyFacade.getUnlockedPkgTime(packageName);
			if (unLockedTimeString != null) {
				// The stored unlock time becomes elapsed milliseconds: unlocked at T and now
				// T+200000 gives 200000, within the interval, so no lock; at T+400000 it locks.
				// With no stored time, 0 forces a lock.
				unlockedTime = Long.valueOf(unLockedTimeString);
				unlockedTime = System.currentTimeMillis() - unlockedTime;
			} else {
				unlockedTime = 0;
			}
			if (unlockedTime == 0 || unlockedTime > APP_LOCK_INTERVAL) {
				sendAppLockEvent(EVENT_TYPE_LOCK, packageName);
			}
		}
	}

	private void checkAppisSafe(String lastResumedPkg, String packageName){
		// Entering a listed package wins, so switching between two listed packages shows only the
		// enter prompt.
		if(this.shoppingSecurityInfo.containsKey(packageName)){
			doWhenEnterShoppingApp(packageName);
		}else if(this.shoppingSecurityInfo.containsKey(lastResumedPkg)){
			doWhenExitShoppingApp(lastResumedPkg);
		}
	}

	private void doWhenEnterShoppingApp(String packageName){
		// A set skip flag swallows exactly one enter check and clears itself.
		if(HeartyServiceApp.skipEnter){
			HeartyServiceApp.skipEnter = false;
			return;
		}
		String md5 = StandardInterfaceUtils.getAppMD5(packageName);
		ShoppingSecurityInfo info = this.shoppingSecurityInfo.get(packageName);
		// Uses contains, so the stored md5 text may hold several accepted hashes and any substring
		// match counts.
		if(info.md5.contains(md5)){
			HeartyServiceApp.showEnterShoppingSafe(info);
		}else{
			HeartyServiceApp.showEnterShoppingRisk(info);
		}
	}

	private void doWhenExitShoppingApp(String lastResumedPkg){
		// Same one-shot skip as on entry, using its own flag.
		if(HeartyServiceApp.skipExit){
			HeartyServiceApp.skipExit = false;
			return;
		}
		String md5 = StandardInterfaceUtils.getAppMD5(lastResumedPkg);
		ShoppingSecurityInfo info = this.shoppingSecurityInfo.get(lastResumedPkg);
		if(info.md5.contains(md5)){
			HeartyServiceApp.showExitShoppingSafe(info);
		}else{
			HeartyServiceApp.showExitShoppingRisk(info);
		}
	}
}
