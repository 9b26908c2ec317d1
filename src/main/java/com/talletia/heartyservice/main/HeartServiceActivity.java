/*
 * Runs the launch screen: it shows a cover layout, starts background loading, and after a short
 * delay decides where the user goes next. If this is a first start, or the stored
 * privacy-broadcast flag is set and the version code is above 800713, it shows a terms dialog;
 * accepting starts the background services and then continues, while rejecting or cancelling
 * closes the screen. Otherwise it opens a forwarded activity carried in the launch intent, or the
 * main screen. The cover view can hold the launch back through the CoverController callbacks, and
 * the permission-result callbacks resume the same routing.
 */
package com.talletia.heartyservice.main;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendalia.ssp.sdk.inf.AdInfFactory;
import com.zendalia.ssp.sdk.inf.AdManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZteFeatureUtil;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.mainui.MainUIDataLoader;
import com.talletia.heartyservice.net.NetManagermentUtils;
import com.talletia.heartyservice.paysecurity.WifiSecurityCheck;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pelmelix.common.PELMELIXContext;

/**
 * Acts as the CoverController for a CoverEmptyView, so the cover can hold back the delayed launch
 * or resume it after a permission request.
 */
public class HeartServiceActivity
  extends ActivityHTS
  implements CoverEmptyView.CoverController
{
  public static final String NUBIA_PRIVACY_POLICY = "https://account.example/res/html/privacy.html";
  public static final String PRIVACY_POLICY = "https://www.privacy.example/cn/Privacy-Policy/Assistant";
  public static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 16;
  public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;
  private static final String TAG = "HeartServiceActivity";
  public static final String VERTU_PRIVACY_POLICY = "https://center.example/api/r/11";
  private AlertDialog agreementDialog;
  /**
   * Read once in onCreate and used again when the terms are accepted to decide whether to mark the
   * first start as done.
   */
  private boolean isFirstStart;
  private Handler mHandler = new Handler();
  private boolean customCover = false;
  /**
   * Milliseconds the cover stays before routing: 300 for the default cover and 800 when a
   * day-specific splash is set.
   */
  private int cover_delay = 300;
  private CoverEmptyView empty_cover_view = null;
  /**
   * While true, the delayed runnable skips routing and the cover stays until
   * showCoverContinually(false) is called.
   */
  private boolean showCoverContinually = false;
  private boolean alreadyStartMainActivity = false;
  
  /**
   * Loaded from the "has_privacy_broadcast" setting in onCreate; together with the version code it
   * forces the terms dialog to show again.
   */
  private boolean bPrivacyBroadcast = false;
  
  // No day-specific splash is configured; -1 means the default cover is used.
  private int getSplashResIdByDay()
  {
    Calendar c = Calendar.getInstance();
    c.get(1);
    c.get(2);
    c.get(5);

    return -1;
  }
  
  /**
   * Ignored once routing has begun; passing false releases the hold and routes at once instead of
   * waiting for the delayed runnable.
   */
  public void showCoverContinually(boolean show) {
    if (!this.alreadyStartMainActivity) {
      this.showCoverContinually = show;
      if (!this.showCoverContinually) {
        startMainActivityForReal();
      }
    }
  }
  
  /**
   * Bit 0x2000 (the light-status-bar flag) is set only when dark icons are asked for and the
   * system is not in dark mode, and cleared otherwise; bit 0x10 (light navigation bar) is always
   * added.
   */
  private void setDarkStatusIcon(boolean bDark) {
    View decorView = getWindow().getDecorView();
    if (decorView != null) {
      int vis = decorView.getSystemUiVisibility();
      if ((bDark) && (!SysInfo.isDarkMode())) {
        vis |= 0x2000;
      } else {
        vis &= 0xFFFFDFFF;
      }
      vis |= 0x10;
      decorView.setSystemUiVisibility(vis);
      decorView.invalidate();
    }
  }
  
  public void onCreate(Bundle state)
  {
    // A valid splash resource switches to the custom cover and stretches the delay to 800 ms; -1
    // keeps the default layout and 300 ms.
    if (getSplashResIdByDay() != -1) {
      this.customCover = true;
      this.cover_delay = 800;
      getWindow().setBackgroundDrawableResource(getSplashResIdByDay());
    } else {
      this.customCover = false;
      this.cover_delay = 300;
    }
    // Captured before super.onCreate, and the "main_ui_started" setting is written on a first
    // start before any layout is built.
    this.isFirstStart = HeartyServiceApp.isFirstStart();
    if (this.isFirstStart) {
      SettingUtils.putBooleanSetting(this, "main_ui_started", Boolean.valueOf(true));
    }
    super.onCreate(state);
    

    this.bPrivacyBroadcast = SettingUtils.getBooleanSetting(this, "has_privacy_broadcast", Boolean.valueOf(false));
    
    // Icon caching runs on its own thread so it does not block the first frame of the cover.
    new Thread()
    {
      public void run() {
        synchronized (this)
        {
          InstalledPackages.getInstance().cacheAllAppsIcon();
        }
      }
    }.start();
    
    // On API 23 and later, on these system versions or where landscape is supported, the status
    // bar is drawn transparent over the app's own background, with dark icons requested; elsewhere
    // it is plain black.
    if ((Build.VERSION.SDK_INT >= 23) && ((SysInfo.isMFV4_0UP()) || (PortFunction.isSupportLandscape())))
    {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(0);
      
      getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.action_bar_background_color));
      setDarkStatusIcon(true);
    } else {
      getWindow().setStatusBarColor(getResources().getColor(R.color.black));
    }
    
    // The default cover shows the version name, for example "V" plus the package's versionName;
    // the custom cover registers this activity as its controller.
    if (!this.customCover) {
      setContentView(R.layout.main_ui_entry);
      TextView title = (TextView)findViewById(R.id.version_name);
      title.setText(getVersionName());
    } else {
      setContentView(R.layout.cover_empty_view);
      this.empty_cover_view = ((CoverEmptyView)findViewById(R.id.cover_empty_view));
      this.empty_cover_view.setController(this);
    }
    // The main-screen loader starts here so its data can load while the cover is showing.
    MainUIDataLoader.getInstance().startLoader();
    startMainActivity();
  }
  






  /**
   * Returns an empty string if the package lookup throws, so the cover then shows no version text.
   */
  private String getVersionName()
  {
    String versionName = "";
    try
    {
      versionName = "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (Exception e) {}
    return versionName;
  }
  
  /**
   * Returns -1 on failure, which fails the "> 800713" check and so cannot force the terms dialog.
   */
  private int getVersionCode() {
    int relVerCode = -1;
    try {
      relVerCode = HeartyServiceApp.getDefault().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return relVerCode;
  }
  
  private void startMainActivityForReal() {
    // Set first so later showCoverContinually calls are ignored once routing starts.
    this.alreadyStartMainActivity = true;
    
    Log.i("Heart", "Robin bPrivacyNoticed = " + this.bPrivacyBroadcast + ", v = " + getVersionCode() + " isFirst = " + HeartyServiceApp.isFirstStart());
    

    // Example: not a first start, version code 800800, and the flag true gives the dialog; with a
    // version code of 800713 or lower the flag alone does not show it.
    if ((HeartyServiceApp.isFirstStart()) || ((getVersionCode() > 800713) && (this.bPrivacyBroadcast)))
    {

      startAgreement();
    } else {
      // Same forwarding rule as toStartOrRunMainActivity: an "intent_to_run" extra is launched
      // only when "need_show_privacy" is true and prepareIntentToRun accepts it; every other case
      // opens the main screen.
      Intent intent = getIntent();
      if (intent != null) {
        boolean needShowPrivacy = intent.getBooleanExtra("need_show_privacy", false);
        if (needShowPrivacy) {
          Intent intentToRun = (Intent)intent.getParcelableExtra("intent_to_run");
          if ((intentToRun != null) && (prepareIntentToRun(intentToRun))) {
            startActivity(intentToRun);
            finish();
          } else {
            runMainActivity();
          }
        } else {
          runMainActivity();
        }
      } else {
        runMainActivity();
      }
    }
  }
  

  /**
   * Builds the terms dialog. Accepting starts the services, routes onward directly or through the
   * permission check, then logs the acceptance; rejecting or cancelling finishes the activity
   * without routing.
   */
  private void startAgreement()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.service_terms);
    builder.setPositiveButton(R.string.granted, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int i) {
        HeartServiceActivity.this.startHeartyService();
        
        if (!NubiaUtil.isNubiaPro()) {
          HeartServiceActivity.this.toStartOrRunMainActivity();
        }
        else {
          HeartServiceActivity.this.checkPermissionsForStartNubiaAds();
        }
        HeartServiceActivity.this.sendTrackEvent();
      }
    });
    builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int i) {
        HeartServiceActivity.this.finish();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialogInterface) {
        HeartServiceActivity.this.finish();
      }
    });
    final View layout = LayoutInflater.from(this).inflate(R.layout.hts_agreement, null);
    
    // The extra notice line is hidden by default and shown only on the device variant that also
    // runs the ad permission path.
    TextView nubiaAdsTextView = (TextView)layout.findViewById(R.id.data_notice_message_mid_2_layout);
    if (nubiaAdsTextView != null) {
      nubiaAdsTextView.setVisibility(View.GONE);
      if (NubiaUtil.isNubiaPro()) {
        nubiaAdsTextView.setVisibility(View.VISIBLE);
      }
    }
    builder.setView(layout);
    final AlertDialog dialog = builder.create();
    // Stays 0 if the metrics lookup throws, and then the dialog keeps its default size.
    int sHeight = 0;
    try {
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      sHeight = displayMetrics.heightPixels;
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    try {
      // Touching outside cannot dismiss the dialog. show() runs inside the try because it can
      // throw BadTokenException when the activity window is no longer valid; the size is applied
      // after show(). Example: a 2400 px tall screen gives a 1728 px dialog anchored to the bottom
      // (gravity 80).
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
      if (sHeight > 0) {
        int height = (int)(sHeight * 0.72F);
        layoutParams.height = height;
        layoutParams.gravity = 80;
        window.setAttributes(layoutParams);
      }
    }
    catch (WindowManager.BadTokenException e) {}
    
    CheckBoxZTE agreement_check = (CheckBoxZTE)layout.findViewById(R.id.agreement_check);
    agreement_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Button -1 is the positive button, so accepting is possible only while the checkbox is
        // ticked.
        dialog.getButton(-1).setEnabled(isChecked);
      }
    });
    TextView agreement = (TextView)layout.findViewById(R.id.privacy_policy);
    agreement.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        try {
          // One device variant opens an in-app AgreementActivity; others open the policy URL with
          // ACTION_VIEW. Any exception, such as no activity to handle the URL, is caught and
          // printed.
          if (ZteFeatureUtil.isVertuPro()) {
            Intent intent = new Intent(HeartServiceActivity.this, AgreementActivity.class);
            HeartServiceActivity.this.startActivity(intent);
          } else {
            String address = HeartServiceActivity.getPrivacyPolicyUrl();
            
            Uri uri = Uri.parse(address);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            HeartServiceActivity.this.startActivity(intent);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
  
  /**
   * The first matching device check wins; if none matches, the default policy address is returned.
   */
  public static String getPrivacyPolicyUrl() {
    String address = "https://www.privacy.example/cn/Privacy-Policy/Assistant";
    if (NubiaUtil.isNubiaPro()) {
      address = "https://account.example/res/html/privacy.html";
    } else if (ZteFeatureUtil.isVertuPro()) {
      address = "https://center.example/api/r/11";
    }
    return address;
  }
  
  /**
   * If the ad permissions are already granted it routes and starts ads at once; otherwise it
   * requests them and the permission callbacks resume routing.
   */
  private void checkPermissionsForStartNubiaAds()
  {
    if (NubiaUtil.isNubiaPro()) {
      if (hasPermissions(NubiaUtil.NUBIA_ADS_REQUEST_PERMISSIONS))
      {
        toStartOrRunMainActivity();
        startNubiaAds();
      } else {
        checkPermissions(NubiaUtil.NUBIA_ADS_REQUEST_PERMISSIONS);
      }
    } else
      toStartOrRunMainActivity();
  }
  
  /**
   * Sends the acceptance event with the current date as a year-month-day string and the shown
   * version name.
   */
  private void sendTrackEvent() {
    Bundle bundle = new Bundle();
    SimpleDateFormat sdf = new SimpleDateFormat();
    sdf.applyPattern("yyyy-MM-dd");
    bundle.putString("start_timestamp", sdf.format(new Date()));
    bundle.putString("version", getVersionName());
    ZteTrackManager.getInstance().sendEvent("SE_service_terms_accept", bundle);
  }
  
  /**
   * Records the first start, sets "user_enter", and clears "has_privacy_broadcast" so the flag
   * cannot force the dialog again. It then starts the intercept, clear and Wi-Fi check engines and
   * the monitor broadcast; two steps run only on security-test builds.
   */
  private void startHeartyService() {
    if (this.isFirstStart) {
      HeartyServiceApp.setFirstStart();
    }
    

    if (XmlParseUtils.isSecurityTestVersion()) {
      NetManagermentUtils netUtils = NetManagermentUtils.getInstance(getApplicationContext());
      netUtils.setAppIpRule(android.os.Process.myUid(), false);
    }
    
    SettingUtils.putBooleanSetting(this, "user_enter", Boolean.valueOf(true));
    
    SettingUtils.putBooleanSetting(this, "has_privacy_broadcast", Boolean.valueOf(false));
    
    if (XmlParseUtils.isSecurityTestVersion()) {
      PELMELIXContext.setAutoConnectionSwitch(true);
    }
    
    InterceptUtils.sendInitInterceptEngineCommand();
    

    ClearEngineInterface.getInstance().init();
    sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.START_FAKE_BS_MONITOR"));
    WifiSecurityCheck.sendCheckWifiSecurityEnableCommand();
  }
  
  /**
   * Routing used after the terms are accepted or after a permission result; it uses the same
   * forwarding rules as the non-dialog branch of startMainActivityForReal.
   */
  private void toStartOrRunMainActivity() {
    Intent intent = getIntent();
    if (intent != null) {
      boolean needShowPrivacy = intent.getBooleanExtra("need_show_privacy", false);
      
      Log.i("HeartServiceActivity", "Robin needShowPrivacy IN needShowPrivacy=" + needShowPrivacy);
      if (needShowPrivacy) {
        Intent intentToRun = (Intent)intent.getParcelableExtra("intent_to_run");
        if ((intentToRun != null) && (prepareIntentToRun(intentToRun))) {
          startActivity(intentToRun);
          finish();
        } else {
          runMainActivity();
        }
      } else {
        runMainActivity();
      }
    } else {
      runMainActivity();
    }
  }
  
  /**
   * Rejects a target that resolves to no activity, or to an unexported activity of another
   * package. An accepted target is pinned to the resolved component and loses all URI-grant flags
   * before it is launched.
   */
  private boolean prepareIntentToRun(Intent target) {
    ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
    if (info == null) {
      return false;
    }
    if (!info.exported && !getPackageName().equals(info.packageName)) {
      return false;
    }
    target.setComponent(new ComponentName(info.packageName, info.name));
    target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    return true;
  }
  
  /**
   * Finishing here removes the cover from the back stack, so Back from the main screen does not
   * return to it.
   */
  private void runMainActivity() {
    Intent intentMain = new Intent(this, HeartyServiceMainActivity.class);
    startActivity(intentMain);
    finish();
  }
  
  /**
   * Posts the routing after cover_delay milliseconds; if showCoverContinually is true when it
   * fires, nothing happens and the cover must release itself.
   */
  public void startMainActivity() {
    this.mHandler.postDelayed(new Runnable()
    {



      public void run()
      {
        if (!HeartServiceActivity.this.showCoverContinually) {
          HeartServiceActivity.this.startMainActivityForReal();
        }
      }
    }, this.cover_delay);
  }
  
  private void startNubiaAds()
  {
    Log.d("HeartServiceActivity", "startNubiaAds : ");
    // Checks the device variant and permissions again, because it is also reached from the
    // permission-success callback. Exceptions thrown while the ad SDK starts are printed, and
    // routing has already happened by then.
    if ((NubiaUtil.isNubiaPro()) && 
      (hasPermissions(NubiaUtil.NUBIA_ADS_REQUEST_PERMISSIONS))) {
      Log.d("HeartServiceActivity", "startHeartyService init sdk");
      try {
        AdInfFactory adInf = AdInfFactory.getInstance();
        adInf.attach(this, "AD_APP_ID_PLACEHOLDER", false);
        AdManager adManager = adInf.getAdManager();
        adManager.setProviderName(getPackageName() + ".ssp.fileProvider");
        adInf.getAdUtils();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  

  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  protected void onDestroy()
  {
    // Drops the pending delayed runnable so routing cannot start after the activity is destroyed.
    this.mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
  
  /**
   * Returns false to the cover view; this activity does not hand control to it.
   */
  public boolean enableControl()
  {
    return false;
  }
  
  /**
   * After a failed permission request, routing still continues, but ads are not started.
   */
  public void doWhileAfterRequestFailure()
  {
    toStartOrRunMainActivity();
  }
  
  /**
   * Routes first and then starts ads, which now pass the permission check.
   */
  public void doWhileAfterRequestSuccess()
  {
    toStartOrRunMainActivity();
    startNubiaAds();
  }
}
