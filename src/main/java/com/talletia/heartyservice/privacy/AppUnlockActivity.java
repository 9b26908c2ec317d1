/*
 * Stands in front of a locked app, showing either a password gate or a time-is-up notice for a
 * usage-limited app, and launches the app the user asked for once access is allowed. onCreate
 * reads the target package, the time-up flag and, when locking is done by the framework, the
 * intent held back before unlock. onResume then chooses between passing straight through, showing
 * the time-up dialog and hosting a password fragment. The live instance is kept in
 * PrivacyFacade.appUnlockActivity so finishSelf can close it from elsewhere. A receiver for
 * system-dialog closing finishes it when the home or recent-apps key is pressed.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.screenonmanager.LimitAppsUtils;
import com.talletia.heartyservice.screenonmanager.TimeIsUpDialog;

public class AppUnlockActivity extends FragmentActivity {
	private static final String TAG = "AppLockTag";
	private String packageName;
	/**
	 * Set on the first resume that builds a dialog or fragment, and by startActivityAfterDelaying,
	 * so later resumes do not build the gate again.
	 */
	private boolean hasShow;
	/**
	 * Every use checks this for null first; dismissDialog and the pause path reset it.
	 */
	private ZTEAppLockDialog mGlobalAppLockDialog = null;
	ZTEAppLockFragment mAppLockFragment = null;

	private TimeIsUpDialog mTimeIsUpDialog = null;

	private boolean onlyShowTimeIsUpDialog = false;

	/**
	 * The start request held back until unlock; it is only read under framework locking and stays
	 * null otherwise.
	 */
	private Intent mIntentBeforeUnlock;

	/**
	 * When true the activity forwards at once and finishes, skipping all lock UI.
	 */
	private boolean isPcMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_unlock_fragment_layout);
		Log.d(TAG,"AppUnlockActivity create...! "+hashCode()+" framework="+PortFunction.isAppLockByFrameWork());
		isPcMode = StandardInterfaceUtils.isPcMode(this);
		packageName = getIntent().getStringExtra("packageName");
		onlyShowTimeIsUpDialog = getIntent().getBooleanExtra("onlyShowTimeIsUpDialog", false);
		if(PortFunction.isAppLockByFrameWork()){
			setTheme(R.style.ThemeHeartyService2_APPLOCK_FRAMEWORK);
			Parcelable parcelable = getIntent().getParcelableExtra("intentBeforeUnlock");
			// Only a real Intent is kept; a missing extra or any other Parcelable leaves the field
			// null.
			if(parcelable != null && parcelable instanceof Intent){
				mIntentBeforeUnlock = (Intent) parcelable;
			}
			else{
				mIntentBeforeUnlock = null;
			}
			Log.d(TAG,"test privacy log onCreate packageName="+packageName+",parcelable="+parcelable+",mIntentBeforeUnlock="+mIntentBeforeUnlock);
		}
		if(isPcMode){
			startAppLockTargetActivity();
			finish();
		}else{
			// Publishing the instance lets finishSelf reach it and marks the package as having
			// been gated.
			PrivacyFacade.appUnlockActivity = this;
			PrivacyFacade.pkgHasLocked.put(packageName,true);
		}
		// Registered in both modes, so onDestroy can always unregister it, even after the PC-mode
		// finish above.
		registerReceiver(mHomeKeyEventBroadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Returns false only when framework locking is on, a held intent exists, the package is
	 * non-empty and locked, the lock model is 0 and the package matches the stored LastTopAppName
	 * ignoring case; for example model 0, package "a.b" and last top "A.B" skip the gate. Every
	 * other path returns true.
	 */
	private boolean shouldLocked(String pkgName) {
		if(!PortFunction.isAppLockByFrameWork() || mIntentBeforeUnlock == null){
			return true;
		}

		if(pkgName != null && pkgName.length() != 0){
			boolean bLocked = PrivacyFacade.isPackageLocked(pkgName);
			if(bLocked == true)
			{
				int model=PrivacyModel.getInstance().getAppLockModel();
				if(model==0){
					String lastIntentPkg = SettingUtils.getStringSetting("LastTopAppName","");							
					Log.d(TAG, "lastTopApp-->"+lastIntentPkg);
					Log.d(TAG, "lockModel-->"+model);
					if(pkgName.equalsIgnoreCase(lastIntentPkg))
					{
						Log.e(TAG, "shouldLocked false");
						return false;
					}
				}
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"Jason onResume IN ");
    	// PC mode already forwarded and finished in onCreate.
    	if(isPcMode)
    			return;
		if(!shouldLocked(packageName)){
			startAppLockTargetActivity();
			finish();
		}else{
			if(!hasShow) {
				hasShow = true;
				Log.d(TAG,"Jason AppUnlockActivity onResume...!  "+hashCode()+hasShow);
				Log.d(TAG, "onlyShowTimeIsUpDialog = "+onlyShowTimeIsUpDialog);
				// A reached usage limit, or a caller asking for the time-up notice only, takes
				// priority over the password gate; an existing dialog object is reused.
				if(LimitAppsUtils.needLocked(packageName) 
						|| onlyShowTimeIsUpDialog){
					if(mTimeIsUpDialog == null){
					   mTimeIsUpDialog = new TimeIsUpDialog(this);
					}
					Log.d(TAG,"Jason AppUnlockActivity showTimeIsUp  ");
				    mTimeIsUpDialog.setPkgName(packageName);
				    mTimeIsUpDialog.show();
				    mTimeIsUpDialog.setActivity(this);
				}
				else {
					Log.d(TAG,"Jason AppUnlockActivity showAppLockDialog  ");
					// The package is no longer locked while the framework locker is enabled. The
					// lock parameters sent to the framework are refreshed, or cleared when there
					// is no public key or app lock is off. The limit list is then pushed and the
					// target is started without asking for a password.
					if(packageName!=null && !PrivacyFacade.isPackageLocked(packageName)
						&&AutoRunUtil.isAppLockerInFrameEnable(this))
					{
						Log.d(TAG,"test applocker AppUnlockActivity onResume not lock packageName="+packageName);
						if(PrivacyFacade.getPrivacySQLiteOpenHelper().getPublicKey() != null && PrivacyFacade.isEnableAppLock()){
							PrivacyFacade.resetLastCacheParamToFrame();
							PrivacyFacade.updatePrivacyLockParamToFrame("error lock");
							Log.d(TAG,"test applocker AppUnlockActivity onResume update params sucess packageName="+packageName);
						}else{
							AutoRunUtil.clearPrivacyLockParamToFrame(this);
							PrivacyFacade.resetLastCacheParamToFrame();
							Log.d(TAG,"test applocker AppUnlockActivity onResume clear params sucess packageName="+packageName);
						}
						LimitAppsUtils.updateToFramework();
						Log.d(TAG, "test applocker AppUnlockActivity onResume direct start activity packageName="+packageName);
						startAppLockTargetActivity();
						finish();
					} else {
						showAppLockDialog(packageName);
					}
				}
			}		
			// Runs on each resume that stays on the gate and is paired with the release call in
			// onPause.
			AppUtils.doBaiDuStatic(this);		
		 }
	}
	
	/**
	 * Picks the fragment by the stored password type: the simple-text login fragment or the
	 * general one. replace keeps at most one fragment in the container.
	 */
	public synchronized void showAppLockDialog(String packageName){
	    Log.i(TAG,"Jason showAppLockDialog ____");
		FragmentManager fm= getSupportFragmentManager(); 
		if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_SIMPLE_TEXT) {
			mAppLockFragment = new ZTEPrivacySimTextLoginFragment();
		} else {
			mAppLockFragment = new ZTEPrivacyAppLockFragment();
		}
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.app_unlock_fragment_container,
				mAppLockFragment,
				"general_settings");
		trans.commit();
	}
	
	/**
	 * Stops fingerprint and face verification, but only while the lock dialog is showing.
	 */
	public void handleWhileScreenOff(){
		if(mGlobalAppLockDialog != null && mGlobalAppLockDialog.isShowing()){
			Log.d(TAG,"release finger and cancel faceVerify while screen off!");
			mGlobalAppLockDialog.releaseFinger();
			mGlobalAppLockDialog.cancelFaceVerify(false);
		}
	}

	public void handleWhileClicAd(){
	}

	/**
	 * Nulls both dialogs after dismissing, so a later time-up request builds a new one.
	 */
	public void dismissDialog() {
		if(mGlobalAppLockDialog!=null) {
			Log.i(TAG,"Jason hide dialog... ");
			mGlobalAppLockDialog.dismiss();
			mGlobalAppLockDialog = null;
		}
		
		if(mTimeIsUpDialog!=null){
			mTimeIsUpDialog.dismiss();
			mTimeIsUpDialog = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		
		// The lock dialog is dismissed on pause only under framework locking, while the time-up
		// dialog is dismissed whenever it shows; dismissDialog clears both either way.
		if (PortFunction.isAppLockByFrameWork() && mGlobalAppLockDialog
				!= null && mGlobalAppLockDialog.isShowing()) {
			dismissDialog();
			Log.d(TAG,"Jason on pause, dismiss dialog. 111 ");
		}
		
		if(mTimeIsUpDialog!=null && mTimeIsUpDialog.isShowing()){
			dismissDialog();
			Log.d(TAG,"Jason on pause, dismiss dialog. 2222");
		}
		
		AppUtils.doBaiDuStaticRelease(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(mAppLockFragment != null){
			mAppLockFragment.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Log.d(TAG,"onConfigurationChanged....! ") ;
		// The dialog is rebuilt for the new configuration with the package and this instance's
		// hash, and focus is restored only when the screen is not locked.
		if(mGlobalAppLockDialog != null){
			mGlobalAppLockDialog.initDialog(); 
			mGlobalAppLockDialog.prepare(packageName,hashCode());
			if(!PrivacyFacade.isScreenLocked()){
				mGlobalAppLockDialog.onWidowFocusModify(true, true);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the fragment is told to switch away.
		super.onBackPressed();
		if(mAppLockFragment != null){
			mAppLockFragment.back2OtherUi();
		}
	}

	/**
	 * Acts on whichever instance the facade holds and clears the reference, so repeated calls do
	 * nothing.
	 */
	public static void finishSelf(){
		if(PrivacyFacade.appUnlockActivity != null){
			PrivacyFacade.appUnlockActivity.finish();
			PrivacyFacade.appUnlockActivity = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "AppUnlockActivity onDestroy....! "+hashCode());
		// A failing dismiss is logged rather than thrown, so the cleanup below still runs.
		try{
			if(mGlobalAppLockDialog != null){
				if(mGlobalAppLockDialog.isShowing()){
					mGlobalAppLockDialog.dismiss();
					Log.d(TAG, "release finger....! "+hashCode());
				}
			}
		}catch(Exception ex){
			Log.e(TAG, "AppUnlockActivity onDestroy ex=",ex);
		}
		PrivacyFacade.appUnlockActivity = null;
		mAppLockFragment = null;
		// The null check and reset keep the receiver from being unregistered twice.
		if (mHomeKeyEventBroadCastReceiver != null) {
			unregisterReceiver(mHomeKeyEventBroadCastReceiver);
			mHomeKeyEventBroadCastReceiver = null;
		}
		super.onDestroy();
	}
	
	public void startAppLockTargetActivity(){
		PrivacyFacade.startAppLockTargetActivity(this, mIntentBeforeUnlock, packageName);
	}
	
	/**
	 * Asks PrivacyModel whether a start of the held component from the fixed launcher caller must
	 * be intercepted. If so the gate is shown and hasShow is set; if not, the target opens and
	 * this finishes. Without a held intent it only finishes. The held intent is expected to carry
	 * an explicit component.
	 */
	public void startActivityAfterDelaying(){
		if(mIntentBeforeUnlock != null){
			String com = mIntentBeforeUnlock.getComponent().flattenToString();
			String caller = "com.talletia.mifavor.launcher";
			Log.i(TAG, "Jason appUnlock pkg = "+packageName+", com = "+com+", caller = "+caller);
			boolean result = PrivacyModel.getInstance().handleActivityStartForFrameWork(packageName,com,caller);
			if(result){
				Log.i(TAG,"Jason appUnlock true");
				showAppLockDialog(packageName);
				hasShow = true;
			}else{				
				startAppLockTargetActivity();
				finish();
			}
		}else{
			finish();
		}
	}
	
	public String getLockAppPackageName(){
		return packageName;
	}

	public Intent getmIntentBeforeUnlock() {
		return mIntentBeforeUnlock;
	}
	
	public ZTEAppLockDialog getAppLockDialog(){
		return mGlobalAppLockDialog;
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animations make closing the gate show no transition.
		overridePendingTransition(0, 0);
	}

	// Closes the unlock screen when the home or recent-apps key dismisses system dialogs
	private BroadcastReceiver mHomeKeyEventBroadCastReceiver = new BroadcastReceiver() {
		final String SYSTEM_REASON = "reason";
		final String SYSTEM_HOME_KEY = "homekey";
		final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				Log.d(TAG, "onReceive: reason = " + reason);
				// A null reason is ignored. The home key also sends the user home through the
				// facade, while recent apps only finishes.
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						PrivacyFacade.backToHome();
						finish();
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						finish();
					}
				}
			}
		}
	};

}
