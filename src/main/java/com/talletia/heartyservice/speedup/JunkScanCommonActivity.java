/*
 * Runs a screen that scans for junk and cleans it; subclasses supply the list contents and totals
 * through the abstract hooks, and this base class handles the shared UI. The speed-up service is
 * bound when the main looper first goes idle. mHandler reposts itself every updateSizeInterval ms,
 * rereads every size from SpeedupSettingUtils, rotates the hint text, advances the progress bar
 * and asks background_handler to cross-fade the header colour. Checkbox, long-press and dialog
 * handlers move bytes between one_key_clean_size and one_key_clean_othersize and drop rows through
 * removeViewInList. checkCleanResult ends the clean phase once getTotalJunkSize reaches zero.
 */
package com.talletia.heartyservice.speedup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.Rotate3dAnimation;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ui.PinnedHeaderExpandableListView;
import com.talletia.heartyservice.speedup.ui.StickyLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.micode.fileexplorer.FileExplorerTabActivity;

import com.talletia.heartyservice.strategy.StratigyParser;
/**
 * The activity registers itself as the click, group-click, child-click, pinned-header, long-press
 * and give-up-touch listener, so each interface method below is invoked by the list view or
 * StickyLayout rather than called directly.
 */
public abstract class JunkScanCommonActivity extends AbstractHeartyActivity
       implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener, StickyLayout.OnGiveUpTouchEventListener, AdapterView.OnItemLongClickListener{
	 private static final String TAG = "JunkScanCommonActivity";
	 public class AppFileScanReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
			}
			
	    };
      
      /**
       * Static, so the position in the rotating hint list is shared by every instance and outlives
       * a recreated activity. Each scan or clean tick reads the entry at this index, then
       * increments it, and wraps it to 0 once it passes the end of
       * SpeedupSettingUtils.hintContent.
       */
      private static int hintcontentIndex=0;
      /**
       * Message codes for mHandler. The scan and clean codes repost themselves; the display code
       * only refreshes sizes and progress once.
       */
      static final int HANDLER_UPDATE_SCAN_CONTENT = 1;
      static final int HANDLER_UPDATE_CLEAN_CONTENT = 2;
      static final int HANDLER_UPDATE_DISPLAY_TOTAL_SIZE = 3;
      /**
       * One drawable per entry of ids, loaded in eventInit; background_handler indexes it modulo
       * ids.length, so it must be filled before the first colour transition is posted.
       */
      private Drawable[] drawables;
      /**
       * Per-category byte totals. mHandler overwrites them from SpeedupSettingUtils on every
       * message, and removeViewInList subtracts from them when a row is removed, so a subtraction
       * only holds until the next tick rereads the stored value.
       */
      long total_memory_junk = 0;
      long total_cache = 0;
      long total_deleted_apk_file = 0;
      long total_installed_apk_file = 0;
      long total_system_junk_quick =0;
      long total_more_clean = 0;
      long total_big_file=0;

      long total_deleted_apk_file_advanced = 0;
      long total_installed_apk_file_advanced = 0;
      long total_system_junk_advanced = 0;
      long temp_file_size=0;
      long useless_apk_size=0;

      /**
       * Bytes currently selected for one-key clean (shown on the clean button) and bytes left out
       * of it. Every toggle or whitelist moves the same amount from one field to the other, so
       * their sum is unchanged by those actions; the clean tick clamps the selected part to the
       * total minus the other part.
       */
      long one_key_clean_size= 0;
      long one_key_clean_othersize = 0;
      
      /**
       * Baseline subtracted from the stored "total_junk_clean_key" setting in checkCleanResult, so
       * the result screen shows only what was cleaned since this value was taken.
       */
      long last_total_clean_size = 0;
      int total_autorun_app=0;
      
      View clearBtn = null;
      Animation animation = null;
      ImageView ic_speed=null;
      TextView size_count_tv =null;
      TextView size_unit_tv = null;
      TextView size_hint_tv = null;
      ImageView garbage_scan_click = null;
      LinearLayout back_icon = null;
      TextView title = null;      
      LinearLayout setting_icon = null;
      ProgressBar junk_scan_progress = null;
      FrameLayout junk_scan_progress_frame = null;
      FrameLayout progress_framelayout = null;
      FrameLayout header_framelayout = null;
      LinearLayout speedmain_layout = null;
      Button clean_button = null;
      LinearLayout junk_scan_progress_bar = null;
      LinearLayout button_layout = null;
      
      GarbageClearedAdapter adapter = null;
      List<GarbageListItem> listItems = null;
      Object lock = new Object();
      /**
       * Cleared in onPause when the pause is not within the continuous-scan window.
       */
      boolean init = true;
      PinnedHeaderExpandableListView mListView;
      protected PackageManager packageManager = null;
      /**
       * The idle handler binds the service only when this is non-null, so a subclass must assign
       * it before the main looper first goes idle after onCreate.
       */
      protected ServiceConnection mSpeedUpServiceConnection = null;
      
      protected Idler mIdler = new Idler();
      /**
       * Binder of the speed-up service; used to clear files from the detail dialog and to enable
       * or disable autorun apps from the switch rows.
       */
      ISpeedUpService  mISpeedUpService = null;
      
      /**
       * Position of the single expanded group, or -1 when none is open. onGroupClick keeps at most
       * one group expanded, and adapterInit re-expands this group after the adapter is replaced.
       */
      protected int sign = -1;
      StickyLayout stickyLayout;
      
      
      /**
       * One flag per group position, true while that group is still being scanned.
       * isScanOrCleanFinished reports finished only when every flag is false, and treats a null
       * array as not finished unless scanning was stopped.
       */
      boolean[] isScanningOfType = null;
      private long tempAdjustSize = 0;
      /**
       * Progress bar position out of progressMaxLength. Each mHandler message adds one and caps it
       * at 950, so the bar only reaches the full 1000 when checkCleanResult sets it.
       */
      int progressIndex = 0;
      protected final int progressMaxLength = 1000;

      TextView scanHintTextview;
      TextView sProgressHint;
      
      /**
       * Wall-clock time of the last scan; 0 means none. With scanIntervalTime = 2 × 60 × 1000 =
       * 120000 ms, isContinuousScan treats a return within two minutes of that scan as continuing
       * it.
       */
      long lastScanDate = 0;
      long scanIntervalTime = 2 * 60 * 1000;
      /**
       * Tick period of the scan and clean loops: 200 ms gives five ticks a second, so the 950 cap
       * on progressIndex is reached after about 190 seconds.
       */
      long updateSizeInterval = 200;//ms
      
      /**
       * States of the one-key clean. While it is DOING, background_handler counts the colour step
       * down instead of up; once it is OK, the clean button finishes the activity.
       */
      final int ONEKEYCLEAN_NOSTART = 1;
      final int ONEKEYCLEAN_DOING = 2;
      final int ONEKEYCLEAN_OK = 3;
      
      int oneKeyCleanOk = ONEKEYCLEAN_NOSTART;
      
      String cleanResult = "";
      
      boolean singleClean = false;
      /**
       * When set, the clean button sets stopScanOrClean and finishes the activity regardless of
       * the other states.
       */
      boolean isAllClean = false;
      List<String> install_app_pkgname = new ArrayList<String>();

      /**
       * Indices into drawables for the start and end colours of the next transition; they are used
       * modulo ids.length.
       */
      private int background_index1 = 0;
      private int background_index2 = 1;
      /**
       * Colour state machine. Even values (BEGIN, 20M_0, 80M_0) are those the tick handlers set; a
       * tick that leaves the step at 20M_0 or 80M_0 posts a transition, and background_handler
       * moves it one step, so each stage fades only once. Scan example: the total passes 5,242,880
       * bytes, BEGIN becomes 20M_0 with indices 0→1, the fade runs and the step becomes 20M_1;
       * past 10,485,760 bytes it becomes 80M_0 with indices 1→2, then 80M_1.
       */
      private final int CHANGE_BACKGROUND_TYPE_BEGIN = 0;
      private final int CHANGE_BACKGROUND_TYPE_20M_0 = 1;
      private final int CHANGE_BACKGROUND_TYPE_20M_1 = 2;
      private final int CHANGE_BACKGROUND_TYPE_80M_0 = 3;
      private final int CHANGE_BACKGROUND_TYPE_80M_1 = 4;
      /**
       * Byte thresholds for the colour changes: 5,242,880 = 5 × 1024 × 1024 and 10,485,760 = 10 ×
       * 1024 × 1024.
       */
      private final long CLEAN_THREAHOLD_1 = 5242880L;
      private final long CLEAN_THREAHOLD_2 = 10485760L;
      private int changeBackgroundstep = CHANGE_BACKGROUND_TYPE_BEGIN;
      /**
       * Header colours in escalating order; the scan moves from index 0 toward 2 as junk grows and
       * the clean moves back toward 0.
       */
      private int[] ids = new int[]{R.drawable.topbar_green, R.drawable.topbar_orange, R.drawable.topbar_red};

      // Refreshes the scan/clean hint, sizes and progress, and schedules background color transitions
      Handler mHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
              // Every message, including the display-only code, first rereads every total from
              // SpeedupSettingUtils, so getTotalJunkSize and updateDisplaySize below work on fresh
              // values.
              super.handleMessage(msg);
              String hint = "";
              total_memory_junk = SpeedupSettingUtils.getRunningProcessSize();
              total_cache = SpeedupSettingUtils.getAppCache();
              total_deleted_apk_file = SpeedupSettingUtils.getStandardDeletedAppFileSize();
              total_installed_apk_file = SpeedupSettingUtils.getStandardExistAppFileSize();
              total_installed_apk_file = SpeedupSettingUtils.getStandardExistAppFileSize();
              total_big_file = SpeedupSettingUtils.getBigFileSize();
              total_deleted_apk_file_advanced = SpeedupSettingUtils.getAdvancedDeletedAppFileSize();
              total_installed_apk_file_advanced = SpeedupSettingUtils.getAdvancedExistAppFileSize();
              total_system_junk_advanced = SpeedupSettingUtils.getBlankFileSize()
                      + SpeedupSettingUtils.getAppLogFileSize() + SpeedupSettingUtils.getUselessFileSize();
              temp_file_size = SpeedupSettingUtils.getTmpFileSize();
              switch (msg.what) {
              case HANDLER_UPDATE_SCAN_CONTENT:
                  // Rotating hint: when the index has run past the end it restarts at 0; with an
                  // empty hint list the string gets a blank argument.
                  if (SpeedupSettingUtils.hintContent.size() > 0) {
                      if (hintcontentIndex > SpeedupSettingUtils.hintContent.size() - 1) {
                          hintcontentIndex = 0;
                      }
                      hint = SpeedupSettingUtils.hintContent.get(hintcontentIndex++);
                  }
                  sProgressHint.setText(getString(R.string.is_scanning, hint));
                  // Reposting keeps the scan loop alive every updateSizeInterval ms until messages
                  // of this code are removed from the queue.
                  mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_SCAN_CONTENT, updateSizeInterval);
                  // Only the two listed transitions happen while scanning; once the step is 80M_0
                  // or higher neither branch matches, so the colour stays at the last stage.
                  if (changeBackgroundstep == CHANGE_BACKGROUND_TYPE_BEGIN && getTotalJunkSize() > CLEAN_THREAHOLD_1) {
                      background_index1 = 0;
                      background_index2 = 1;
                      changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
                  } else if (changeBackgroundstep == CHANGE_BACKGROUND_TYPE_20M_1 && getTotalJunkSize() > CLEAN_THREAHOLD_2) {
                      background_index1 = 1;
                      background_index2 = 2;
                      changeBackgroundstep = CHANGE_BACKGROUND_TYPE_80M_0;
                  }
                  break;
              case HANDLER_UPDATE_CLEAN_CONTENT:
                  if (SpeedupSettingUtils.hintContent.size() > 0) {
                      if (hintcontentIndex > SpeedupSettingUtils.hintContent.size() - 1) {
                          hintcontentIndex = 0;
                      }
                      hint = SpeedupSettingUtils.hintContent.get(hintcontentIndex++);
                  }
                  sProgressHint.setText(getString(R.string.is_cleaning, hint));
                  // checkCleanResult removes messages of this code, which ends the clean loop.
                  mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_CLEAN_CONTENT, updateSizeInterval);
                  // The selected size may not exceed what is left minus what was deselected.
                  // Example: 30 MB still found, 4 MB deselected and 28 MB selected, so the
                  // selection is cut to 26 MB; a negative result is then raised to 0.
                  if (one_key_clean_size > getTotalJunkSize() - one_key_clean_othersize) {
                      one_key_clean_size = getTotalJunkSize() - one_key_clean_othersize;
                  }
                  if (one_key_clean_size < 0) {
                      one_key_clean_size = 0;
                  }
                  // Each branch leaves the step at 20M_0 or 80M_0, so a colour transition is
                  // posted. The background handler then decrements the step while cleaning is in
                  // progress; once it is back at BEGIN no further transition is posted.
                  if (one_key_clean_size > CLEAN_THREAHOLD_2 && changeBackgroundstep > CHANGE_BACKGROUND_TYPE_80M_0) {
                      background_index1 = 2;
                      background_index2 = 1;
                      changeBackgroundstep = CHANGE_BACKGROUND_TYPE_80M_0;
                  } else if (one_key_clean_size > CLEAN_THREAHOLD_1 && changeBackgroundstep > CHANGE_BACKGROUND_TYPE_20M_0) {
                      background_index1 = 1;
                      background_index2 = 0;
                      changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
                  } else if (changeBackgroundstep == CHANGE_BACKGROUND_TYPE_80M_1) {
                      background_index1 = 2;
                      background_index2 = 0;
                      changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
                  } else if (changeBackgroundstep != CHANGE_BACKGROUND_TYPE_BEGIN) {
                      background_index1 = 1;
                      background_index2 = 0;
                      changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
                  }
                  break;
              case HANDLER_UPDATE_DISPLAY_TOTAL_SIZE:
                  break;
              default:
                  Log.e(TAG, "handleMessage error type=" + msg.what);
                  break;
              }
              updateDisplaySize();
              // Fake progress: one step per message, held at 950 of 1000 so the bar never looks
              // complete before the work is done.
              progressIndex++;
              if (progressIndex > 950) {
                  progressIndex = 950;
              }
              junk_scan_progress.setProgress(progressIndex);
              // Only the even stages post a fade; arg1 carries the 3000 ms duration to
              // background_handler.
              if (changeBackgroundstep == CHANGE_BACKGROUND_TYPE_20M_0
                      || changeBackgroundstep == CHANGE_BACKGROUND_TYPE_80M_0) {
                  int duration = 3000;
                  Message message = background_handler.obtainMessage();
                  message.arg1 = duration;
                  background_handler.sendMessage(message);
              }
          }
      };

      String[] scanOrScanContent = null;

      /**
       * Separate handler so the colour fade runs as its own message on the main looper after the
       * tick that requested it. It returns false, and the callback fully handles the message.
       */
      private Handler background_handler = new Handler(new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
              int duration = msg.arg1;
              // Cross-fade from the current start index to the end index; the new
              // TransitionDrawable replaces the layout background each time, so each fade starts
              // from the first colour.
              TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                      drawables[background_index1 % ids.length],
                      drawables[background_index2 % ids.length]});
              speedmain_layout.setBackgroundDrawable(transitionDrawable);
              transitionDrawable.startTransition(duration);
              // Moving the step off the even value stops the next tick from posting the same fade
              // again. While cleaning, 80M_0 drops to 20M_1 and 20M_0 drops to BEGIN, which the
              // clean branch uses to pick the next fade down.
              if (oneKeyCleanOk == ONEKEYCLEAN_DOING) {
                  changeBackgroundstep--;
              } else {
                  changeBackgroundstep++;
              }
              return false;
          }
      });

      @Override
      protected void onResume() {
      	super.onResume();
      	
      	if(isContinuousScan())
      	{
      	}
      };

		/**
		 * True only when a scan was recorded and less than scanIntervalTime has passed; for
		 * example, a return 90 s after the scan gives true and one after 150 s gives false.
		 */
		protected boolean isContinuousScan() {
			boolean isContinuousScan = false;
      	if(lastScanDate != 0)
      	{
      		long anotherTime = lastScanDate + scanIntervalTime;
      		long currentSystemDate = System.currentTimeMillis();
      		if(currentSystemDate < anotherTime)
      		{
      			isContinuousScan = true;
      		}
      	}
      	
			return isContinuousScan;
		}
      
      @Override
      protected void onPause() {
      	super.onPause();
      	if(!isContinuousScan())
      	{
      		Looper.myQueue().removeIdleHandler(mIdler);
      		init = false;
      	}
      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {
      	super.onCreate(savedInstanceState);
      	setContentView(R.layout.junk_common_clean);
      	packageManager = getPackageManager();
      			
      			stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
      			size_count_tv = (TextView) findViewById(R.id.size_count_tv);
      			size_unit_tv = (TextView) findViewById(R.id.size_unit_tv);
      			size_hint_tv = (TextView) findViewById(R.id.size_hint_tv);

      			scanHintTextview = (TextView) findViewById(R.id.garbage_scan_hint);
              	sProgressHint = (TextView) findViewById(R.id.exam_item_txt);
      	
      	        clean_button = (Button) findViewById(R.id.clean_button);
                clean_button.setOnClickListener(this);
                junk_scan_progress = (ProgressBar) findViewById(R.id.junk_scan_progress);
                junk_scan_progress_bar = (LinearLayout) findViewById(R.id.junk_scan_progress_bar);
                speedmain_layout = (LinearLayout) findViewById(R.id.speedmain_layout);
                button_layout = (LinearLayout) findViewById(R.id.button_layout);
                junk_scan_progress_frame = (FrameLayout) findViewById(R.id.junk_scan_progress_frame);
                header_framelayout = (FrameLayout) findViewById(R.id.header_framelayout);
                progress_framelayout = (FrameLayout) findViewById(R.id.progress_framelayout);
                
                        stickyLayout.setOnGiveUpTouchEventListener(this);
                        eventInit();
          	
      	
      	// Fills the rotating hint list with the package names from getPackageListByPacakgeManager,
      	// in the iteration order of its key set.
      	for(String pkgname : StandardInterfaceUtils.getPackageListByPacakgeManager().keySet()){
      		SpeedupSettingUtils.hintContent.add(pkgname);
      	}
      	
      	String displayLanguage = Locale.getDefault().getDisplayLanguage();
      	String language = Locale.getDefault().getLanguage();
      	String country = Locale.getDefault().getCountry();
      	String country1 = getResources().getConfiguration().locale.getCountry();
      	// Chinese locales keep the region: zh with CN gives advCleanLang "zh_CN" and
      	// otherCleanLang "cn". Every other language uses the bare code for both, for example "en".
      	if(TextUtils.equals(language, "zh"))
      	{
      	    SpeedupSettingUtils.advCleanLang = language + "_" + country;
      		SpeedupSettingUtils.otherCleanLang = country.toLowerCase();
      	}
      	else
      	{
      		SpeedupSettingUtils.advCleanLang = language;
      		SpeedupSettingUtils.otherCleanLang = language;
      	}
      	Log.d(TAG,"displayLanguage=" + displayLanguage + ", language=" + language 
      			+  ",country=" + country + ",country1=" + country1+ ",advCleanLang=" + SpeedupSettingUtils.advCleanLang + ", otherCleanLang=" + SpeedupSettingUtils.otherCleanLang);
      };
		
		/**
		 * Requires eventInit to have run, because ic_speed is used without a null check. On true
		 * it reattaches the click listener, shows and enables the progress row, and stops and
		 * hides the speed icon in both oneKeyCleanOk cases; on false nothing changes.
		 */
		protected void switchClearBtnState(boolean bBtnClickable) {
			if(bBtnClickable)
			{
				if(clean_button != null)
				{
                    clean_button.setOnClickListener(this);
                    junk_scan_progress_bar.setVisibility(View.VISIBLE);
                    junk_scan_progress_bar.setEnabled(true);
                    ic_speed.clearAnimation();
                    if(oneKeyCleanOk == ONEKEYCLEAN_NOSTART)
	                    ic_speed.setVisibility(View.GONE);
                    else
                    	ic_speed.setVisibility(View.GONE);

				}
				
			}
			else
			{
				if(clean_button != null)
				{
				}
			}
		}
		

		/**
		 * Splits a formatted size into number and unit by taking the last two characters as the
		 * unit, so "12.34 MB" shows "12.34 " and "MB". The input must have at least two characters
		 * or substring throws. Nothing happens once the unit view is GONE, as checkCleanResult
		 * leaves it.
		 */
		protected void displaySize_unit(final String cleanSize){
            if (size_unit_tv.getVisibility() != View.GONE)
            {
            	int cleanSizeLength = cleanSize.length();
				int index = -1;
			
				String size;
				if(index == -1){
					size = cleanSize.substring(0, cleanSizeLength - 2);
				}else{
					size = cleanSize.substring(0, index);
				}
			
				String unit = cleanSize.substring(cleanSizeLength - 2, cleanSizeLength);
				size_count_tv.setText(size);
				size_unit_tv.setText(unit);
            }
		}
		/**
		 * Depth-first delete: children go first, and a directory is removed only if it is empty
		 * afterwards. With deleteThisPath false the root stays but its contents are deleted. An
		 * empty path is ignored, and any exception, including a null listing from an unreadable
		 * directory, is printed and ends the walk.
		 */
		public void deleteFolderFile(String filePath, boolean deleteThisPath) {
			try{
				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					if (file.isDirectory()) { // 判断是否为文件夹
						File[] files = file.listFiles();
						for (int i = 0; i < files.length; i++) {
							deleteFolderFile(files[i].getAbsolutePath(), true);
						}
					}
					if (deleteThisPath) {
						if (!file.isDirectory()) {
							file.delete();
						} else {
							if (file.listFiles().length == 0) {
								file.delete();
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Recursive sum of file lengths under the directory; directories add only their contents.
		 * A null listing, from a plain file or an unreadable directory, counts as 0.
		 */
		public static long getFolderSize(File file) throws Exception {
			long size = 0;
			File[] fileList = file.listFiles();
			if(fileList == null)return 0;
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
			return size;
		}
		/**
		 * Below 1 MiB the size is shown in KB, otherwise in M, with at most two decimals and no
		 * trailing zeros: 524288 bytes gives 0.5 MiB, so "512KB", and 1,500,000 bytes gives 1.430…
		 * MiB, so "1.43M".
		 */
		public static String setFileSize(long size) {
			DecimalFormat df = new DecimalFormat("###.##");
			float f = (float) size / (float) (1048576);
			if (f < 1.0) {
				f = (float) size / (float) (1024);
				return df.format(Float.valueOf(f).doubleValue()) + "KB";
			} else {
				return df.format(Float.valueOf(f).doubleValue()) + "M";
			}
		}
		/**
		 * A new adapter is built on every call, which also recounts the per-package maps, but the
		 * list view's listeners and row animation are set up only on the first call.
		 */
		protected void adapterInit(List<GarbageListItem> listItems,int listViewId) {
			adapter = new GarbageClearedAdapter(listItems);
			if (null == mListView)
			{
				mListView = (PinnedHeaderExpandableListView) findViewById(listViewId);
				mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mListView.setOnChildClickListener(this);
			    mListView.setOnGroupClickListener(this);
			    mListView.setOnItemLongClickListener(this);
				mListView.setOnHeaderUpdateListener(this);
				
				LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.listitem_translate_anim));
				controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
				controller.setDelay(0.2f);
				mListView.setLayoutAnimation(controller);
			}
			mListView.setAdapter(adapter);
			try{
            // Re-expands the previously open group only when sign still indexes an existing group;
            // any exception from expanding is swallowed so a stale index cannot break the refresh.
            if(listItems.size()>0 && sign < listItems.size() && sign != -1)
            {  
                mListView.expandGroup(sign);
                mListView.setSelectedGroup(sign);
            }
			} catch (Exception e) {
		}
		}

		/**
		 * Alpha 38 of 255 makes the two icon backgrounds about 15% opaque. The idle handler is
		 * queued here, so the service binds after the first layout pass rather than during
		 * onCreate.
		 */
		private void eventInit() {
				ic_speed=(ImageView)findViewById(R.id.junk_scan_bar_image);
				garbage_scan_click = (ImageView)findViewById(R.id.garbage_scan_click);
				back_icon = (LinearLayout)findViewById(R.id.back_icon);
				back_icon.getBackground().setAlpha(38);
				speedmain_layout.setBackgroundResource(currentColorId);
				title  = (TextView)findViewById(R.id.title);
				setting_icon = (LinearLayout)findViewById(R.id.setting_icon);
				setting_icon.getBackground().setAlpha(38);
				animation  = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim); 
				back_icon.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                        
	                        JunkScanCommonActivity.this.onBackPressed();
	                }
				});
				garbage_scan_click.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                        
	                	junk_scan_progress_bar.setVisibility(View.GONE);
	                }
				});
				
				setting_icon.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                       Intent intent  = new Intent("com.talletia.heartyservice.action_lock_clean_setting");
	                	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	 JunkScanCommonActivity.this.startActivity(intent);
	                }
				});
				ic_speed.startAnimation(animation);
			Looper.myQueue().addIdleHandler(mIdler);
			// A scan still in progress gets its first list; otherwise the button state is
			// refreshed, which with false changes nothing.
			if(!isScanOrCleanFinished()){
				 listViewFirstInit();
			}else{
				switchClearBtnState(false);
			}
                 
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.checkup_bg2, opts);
                opts.inJustDecodeBounds = false;
                
                // Loaded after the list setup; transitions only run from queued messages, which
                // are handled after onCreate returns, so the array is filled by then. A failed
                // load is printed and leaves the remaining slots null.
                drawables = new Drawable[ids.length];
				try{
					for(int i=0; i<ids.length; i++){
						drawables[i] = getResources().getDrawable(ids[i]);
                	}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		@Override
	    public void onClick(View view)
	    {
	    	// Clean button order matters: the all-clean and finished states exit first, a running
	    	// scan is stopped, and only an idle, finished scan starts the one-key clean.
	    	final int menuId=view.getId();
	        switch (menuId)
	        {
				case R.id.clean_button:
					Log.d(TAG, "onClick,oneKeyCleanOk="+oneKeyCleanOk + ",SpeedupSettingUtils.stopScanOrClean=" + SpeedupSettingUtils.stopScanOrClean+ ",getTotalJunkSize()=" + getTotalJunkSize());
	            	if(isAllClean)
	            	{
	            			SpeedupSettingUtils.stopScanOrClean = true;
	            			finish();
	            	}
	            	else if(oneKeyCleanOk == ONEKEYCLEAN_OK)
	            	{
	            		SpeedupSettingUtils.stopScanOrClean = false;
	            	    finish();
	            	}
	            	else if(!isScanOrCleanFinished()){
	            		// Setting the stop flag makes isScanOrCleanFinished return true at once;
	            		// clearing every per-group flag keeps it true after the flag is reset.
	            		SpeedupSettingUtils.stopScanOrClean = true;
	            		listViewInit();
	            		for(int i=0;i<isScanningOfType.length;i++){
							isScanningOfType[i] = false;
						}
	            	}
	            	else
	            	{
	            		oneKeyClean();
	            		
	            	}
	            break;
	            case R.id.junk_scan_progress_bar:
	            	startAdvancedClean();
	            	break;
				default:
					break;
	        }
	    }
		 @Override
		 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public boolean onOptionsItemSelected(MenuItem item) {
				 boolean bRet = true;
				switch (item.getItemId()) {
				case android.R.id.home:
					this.onBackPressed();
					break;
				case R.id.action_settings:
				Intent intent  = new Intent("com.talletia.heartyservice.action_lock_clean_setting");
	        	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	 JunkScanCommonActivity.this.startActivity(intent);
				
					break;
				default:
					 bRet = super.onOptionsItemSelected(item);
					break;
				}
				return bRet;
			}

		
		
		/**
		 * attachToRoot is true, so the inflated layout becomes a child of the given RelativeLayout
		 * and the row views are found inside it.
		 */
		protected void layoutInit(RelativeLayout speedItemLayout,int layoutId) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(layoutId, speedItemLayout, true);
		}
		
		
		
		/**
		 * Themes 0 to 3 each pick a checkbox background; any other value leaves the view's
		 * background unchanged.
		 */
		private void setScanFinishTheme(View view){
			switch(currentTheme){
			case 0 :
				view.setBackgroundResource(R.drawable.checkbox_blue_click);
				break ;
			case 1 :
				view.setBackgroundResource(R.drawable.checkbox_gold_click);
				break ;
			case 2 :
				view.setBackgroundResource(R.drawable.checkbox_green_click);
				break ;
                        case 3 :
                                view.setBackgroundResource(R.drawable.checkbox_purple_click);
                                break ;
			default:
				break ;
			}
		}
		/**
		 * Makes the warning toast for unticking certain items appear at most once per activity
		 * instance.
		 */
		private boolean uncheckHint = false;
		/**
		 * Only child types 203 to 206 fill the dialog. Any other type shows an empty title and
		 * path, the folder icon and a size of 0. Types 203 and 206 get the residual warning; the
		 * others use the item's lable, falling back by clean type when that is null.
		 */
		protected void showCacheDetailDlg(final int groupPosition,final int childPosition){
			String path = "";
			String title = "";
			String warning = "";
			Long size = 0l;
			Drawable appIcon = getResources().getDrawable(R.drawable.big_file_folder);
			final GarbageListItem item = (GarbageListItem)adapter.getGroup(groupPosition);
			final GarbageChildItem childItem = (GarbageChildItem)adapter.getChild(groupPosition, childPosition);
			switch(childItem.childtype){
	           
				case 204:
				case 203:
				case 205:
				case 206:
					AppFileInfo appFileInfo = (AppFileInfo)childItem.tag;
					path = appFileInfo.path;
					title = appFileInfo.name;
					if(childItem.childtype == 203 || childItem.childtype == 206)
					{
						warning = getString(R.string.stdResidualCheckWarning, appFileInfo.name);
					}
					else
					{
						warning = appFileInfo.lable;
					}
					if(warning == null)
					{
						if(appFileInfo.getCleantype().equals(SpeedupConstant.TYPE_QUICK_JUNK_CLEAN))
						{
							warning = getString(R.string.junk_scene_tips_private_data);
						}
						else
						{
							warning = getString(R.string.adv_junk_tips_1);
						}	
					}
					try {
						appIcon =  getAppIcon(childItem.childtype, appFileInfo.packagename);
					} catch (Exception e) {
						e.printStackTrace();
					}
					size = appFileInfo.fileSize;
					break;
				default:
					break;
			}
			String sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(), size);
			String openfolderMsg  = getString(R.string.cache_detail_folder_size,sizetext);
			Html.fromHtml(openfolderMsg).toString();
            
		    // The dialog is styled only after show(), once its views exist.
		    View view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.cache_detail_dialog, null);
		  
			final AlertDialog detailDialog = new AlertDialog.Builder(this).create();
			detailDialog.setIcon(appIcon);
			detailDialog.setTitle(title);
			detailDialog.setView(view);
			TextView warningTv    = (TextView)view.findViewById(R.id.warningTv);
			TextView locationTv   = (TextView)view.findViewById(R.id.locationTv);
			final TextView openfolder_dlg  = (TextView)view.findViewById(R.id.openfolder);
			warningTv.setText(Html.fromHtml(warning));
			locationTv.setText(getString(R.string.fm_folder_info_location,path));
			openfolder_dlg.setText(Html.fromHtml(openfolderMsg));
			final String localPath = path;
			// Opens the file explorer at the item's path, passing the path shortened by
			// truncateSuffixPath as the root directory.
			openfolder_dlg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(JunkScanCommonActivity.this, FileExplorerTabActivity.class);
					String uriString = new File(localPath).toString();
			        i.setData(Uri.parse(uriString));
					i.putExtra("root_directory", StandardInterfaceUtils.truncateSuffixPath(uriString));
					JunkScanCommonActivity.this.startActivity(i);
					
					detailDialog.dismiss();
				}
			});
			
	        detailDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
	        {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
	        detailDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.clean), new DialogInterface.OnClickListener()
	        {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Nothing is cleaned until the service is bound. Both branches send a one-item
					// list with type set from the child type, and the row is removed even if the
					// remote call threw, because the exception is only printed.
					if(mISpeedUpService != null)
					{
						List<AppFileInfo> appfilelist = new ArrayList<AppFileInfo>();
						switch(childItem.childtype){

						case 204:
						case 205:
							AppFileInfo localappfileinfo = (AppFileInfo)childItem.tag;
							localappfileinfo.type = childItem.childtype;
							appfilelist.add(localappfileinfo);
							try{
								mISpeedUpService.clearAppFile(appfilelist);
							}catch(RemoteException e){
								e.printStackTrace();
							}
							adapter.removeViewInList(groupPosition,childPosition);
							break;
						case 203:
						case 206:
							AppFileInfo TempAppFileInfo = (AppFileInfo)childItem.tag;
							TempAppFileInfo.type = childItem.childtype;
							appfilelist.add(TempAppFileInfo);
							try{
								mISpeedUpService.clearAppFile(appfilelist);
							}catch(RemoteException e){
								e.printStackTrace();
							}
					   		adapter.removeViewInList(groupPosition,childPosition);
							break;
						default:
						    Log.d(TAG,"error type!!!!");
						}
					}
				    
				}
			});
	        detailDialog.show();
	        setCustomAlertDialogStyle(detailDialog);
		}
		/** (non-Javadoc)
		 * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView, android.view.View, int, long)
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// While scanning, group clicks do nothing. After it, the groups act as an accordion:
			// the open group closes and the clicked one opens and scrolls into view, and a second
			// click on the open group closes it. Returning true stops the list's own expand and
			// collapse.
			if(isScanOrCleanFinished()){
				if(sign==-1){
					 mListView.expandGroup(groupPosition);
					 mListView.setSelectedGroup(groupPosition);
					 sign = groupPosition;
				}
				else if(sign ==groupPosition){
					mListView.collapseGroup(sign);
					sign = -1;
				}
				else{
					 mListView.collapseGroup(sign);
					 mListView.expandGroup(groupPosition);
					 mListView.setSelectedGroup(groupPosition);
					 sign = groupPosition;
				}
				GarbageListItem item = (GarbageListItem)adapter.getGroup(groupPosition);
				// A group of type 8 also starts the advanced clean when clicked.
				if(item.grouptype == 8){
					startAdvancedClean();
				}
			}
			return true;
		}
		@Override
		public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
			
		}
		@Override
		public boolean giveUpTouchEvent(MotionEvent event) {
			// Reports true only when the list is scrolled fully to the top, meaning the first row
			// is the top item and its top edge is not above the list.
			boolean giveup = false;
			if(mListView != null && mListView.getFirstVisiblePosition() == 0){
				View view = mListView.getChildAt(0);
				if(view != null && view.getTop() >= 0){
					giveup = true;
				}
			}
			return giveup;
		}
		/** (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Reads the positions stored as view tags by getChildView and getGroupView; group rows
			// store -1 as the child, so a long press on a group returns false.
			final int groupId=(Integer)v.getTag(R.id.refName);
			final int childId=(Integer)v.getTag(R.id.subhead);

			Log.d(TAG, "onItemLongClick groupId = "+groupId);
			Log.d(TAG, "onItemLongClick childId= "+childId);
			if(childId!=-1){
					
						final GarbageListItem item = (GarbageListItem)adapter.getGroup(groupId);
						final GarbageChildItem childItem = (GarbageChildItem)this.adapter.getChild(groupId, childId);
						
						// These child types get no whitelist dialog, and the event is left
						// unconsumed.
						if(childItem.childtype==1
							||childItem.childtype==200||childItem.childtype==201
							||childItem.childtype==202
							||childItem.childtype==6||childItem.childtype==7
						){
							return false;
						}
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							
							builder.setTitle(childItem.name);
							

							builder.setPositiveButton(R.string.add_number_to_whitelist, new DialogInterface.OnClickListener()
					        {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
										switch(childItem.childtype){
										// Process rows: the package is whitelisted first, then the
										// label lookup, list removal and size move happen
										// together, so a failed lookup leaves the row in place and
										// the toast shows an empty name. Memory is multiplied by
										// 1024 to match the byte sizes used elsewhere.
										case 0:
											RunningProcessInfo info = (RunningProcessInfo)childItem.tag;
						        			StratigyParser.getInstance().addWhiteApp(info.packageName);

											String appName = "";
											try {
												ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
												appName = packageManager.getApplicationLabel(applicationInfo).toString();
											       
												SpeedupSettingUtils.removeRunningProcessList(info);
												if(childItem.isChecked)
												{
												    one_key_clean_size -= (info.memory*1024);
												    one_key_clean_othersize += (info.memory*1024);
												}
												adapter.removeViewInList(groupId, childId);
											}catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(JunkScanCommonActivity.this, getString(R.string.pm_ignore_tip,appName), Toast.LENGTH_SHORT).show();
											break;
										case 5:
										case 9:
										case 203:
											case 204:
											case 205:
											case 206:
											   // File rows: the path is added to mWhiteJunks only
											   // if absent, stored through addWhiteJunk with state
											   // -1, and the row removed; checked rows move their
											   // bytes from the selected total to the other total.
											   AppFileInfo appfileinfo = (AppFileInfo)childItem.tag;
						        			   String title = appfileinfo.name;
						        			   String packagename = appfileinfo.packagename;
					        		           String path = appfileinfo.path;
					        		           int type = appfileinfo.type;
					        		           int state = -1;
					        		           if(!SpeedupSettingUtils.mWhiteJunks.contains(path))
					        		           {
					        		           	   SpeedupSettingUtils.mWhiteJunks.add(path);
					        		           }
					        		           SpeedupSettingUtils.addWhiteJunk(title, packagename, path, type, state);
					        		           adapter.removeViewInList(groupId, childId);
					        		           if(childItem.isChecked)
					        		           {
					        		        	   one_key_clean_size -= appfileinfo.fileSize;
					        		               one_key_clean_othersize += appfileinfo.fileSize;
					        		           }
					        		           break;
										default:
											break;
										}
										// Runs for every whitelisted type so the button shows the
										// reduced selection.
										updateButtonDisplay(R.string.btn_1tap_clean, true);//update clean size
								}

								
				              });
							
							AlertDialog dialogextends = builder.create();
							dialogextends.show();
							setCustomAlertDialogStyle(dialogextends);

				return true;
			}
			return false;
			
		}
		
		
		/**
		 * Side effect: when every per-group flag is clear, progressIndex jumps to
		 * progressMaxLength. The stop flag short-circuits to finished, and a null flag array
		 * without the stop flag means not finished.
		 */
		boolean isScanOrCleanFinished() {
			boolean ret = true;
			if(!SpeedupSettingUtils.stopScanOrClean)
			{
				if(isScanningOfType!=null){
					for(int i=0;i<isScanningOfType.length;i++){
						if(isScanningOfType[i]){
							ret = false;
							break;
						}
					}
					if(ret){
						progressIndex = progressMaxLength;
					}
					return ret;
				}
				ret = false;
			}
			return ret;
		}
		
		/**
		 * Binds the service once; returning false removes the idle handler after its first run.
		 * The explicit package restricts the implicit action to that package.
		 */
		private final class Idler implements MessageQueue.IdleHandler
	    {

			@Override
			public final boolean queueIdle() 
	        {
				if(mSpeedUpServiceConnection != null){
			        Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
			        intentSpeedUpService.setPackage("com.talletia.heartyservice");
				    JunkScanCommonActivity.this.bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
				}
	            return false;
	        }
	    }
		
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return true;
		}
		
		/**
		 * Before any row is drawn, counts children of type 204 and type 205 per package name;
		 * removeViewInList decrements these counts, and their sizes are the distinct package
		 * counts shown in the group subheads.
		 */
		public class GarbageClearedAdapter extends BaseExpandableListAdapter{
			 List<GarbageListItem> listItems = null;
			 
			 Map<String,Integer> standardPkglist = new HashMap<String,Integer>();
			 Map<String,Integer> advancedPkglist = new HashMap<String,Integer>();
			 
			
			 public GarbageClearedAdapter(List<GarbageListItem> listItems) {
				 this.listItems = listItems;
				 
				 for(GarbageListItem groupItem: listItems)
				 {
					 for(GarbageChildItem childItem:groupItem.items)
					 {
						 if(childItem.childtype == 204)
						 {
							 AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
							 if(standardPkglist.containsKey(appfileInfo.packagename))
							 {
							   int num = standardPkglist.get(appfileInfo.packagename);
							   num++;
							   standardPkglist.put(appfileInfo.packagename, num);
							 }
							 else
							 {
								 standardPkglist.put(appfileInfo.packagename, 1);
							 }
						 }
						 else if(childItem.childtype == 205)
						 {
							 AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
							 if(advancedPkglist.containsKey(appfileInfo.packagename))
							 {
							   int num = advancedPkglist.get(appfileInfo.packagename);
							   num++;
							   advancedPkglist.put(appfileInfo.packagename, num);
							 }
							 else
							 {
								 advancedPkglist.put(appfileInfo.packagename, 1);
							 }
						 }
						 
					 }
				 }
				 
		    }

		    @Override
		    public Object getChild(int groupPosition, int childPosition) {
		    	// Returns null for a child position past the end instead of throwing.
		    	return (childPosition >= listItems.get(groupPosition).items.size()) ? null : listItems.get(groupPosition).items.get(childPosition);
		    }

		    @Override
		    public long getChildId(int groupPosition, int childPosition) {
		    	// Packs both positions into one id: group 2, child 15 gives 20015. Ids stay
		    	// distinct only while a group has fewer than 10000 children.
		    	return groupPosition*10000+childPosition;
		    }

		    @Override
		    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		    	final	   GarbageListItem item = (GarbageListItem)adapter.getGroup(groupPosition);
		           final GarbageChildItem child = (GarbageChildItem)getChild(groupPosition, childPosition);
		        RelativeLayout speedItemLayout;
		         if (convertView == null) {
		        	 speedItemLayout =new RelativeLayout(JunkScanCommonActivity.this);
					 layoutInit(speedItemLayout,R.layout.speed_garbage_clear_item);
					 
				    } else {
		        	speedItemLayout = (RelativeLayout)convertView;
				     }
		    	
		        ImageView icon = (ImageView)speedItemLayout.findViewById(R.id.itemImage);
		        TextView name = (TextView)speedItemLayout.findViewById(R.id.refName);
		        TextView subhead = (TextView)speedItemLayout.findViewById(R.id.subhead);
		        
		        TextView itemsize = (TextView)speedItemLayout.findViewById(R.id.itemsize);
		        
		        CheckBox childItemCheck = (CheckBox)speedItemLayout.findViewById(R.id.childItemCheck);

		        P3Switch itemState_P3Switch = (P3Switch)speedItemLayout.findViewById(R.id.itemState_P3Switch);
		        final int localGroupPosition = groupPosition;
		        final int localChildPosition = childPosition;
		        // Visibility is set on every bind because rows are recycled, so a view reused from
		        // another type must be reset.
		        if(child.childtype == 8){
		        	childItemCheck.setVisibility(View.GONE);
		        }else{
		        	childItemCheck.setVisibility(View.VISIBLE);
		        }
		        if(child.childtype == 7)
		        {
		        	itemsize.setVisibility(View.GONE);
		        	itemState_P3Switch.setVisibility(View.VISIBLE);
		        	childItemCheck.setVisibility(View.GONE);
		        	final BackgroundAutoRunAppInfo backgroundAutoRunAppInfo = (BackgroundAutoRunAppInfo)child.tag;
		        	// The old listener is detached before setChecked, so binding a recycled row
		        	// does not fire the previous row's handler.
		        	itemState_P3Switch.setOnCheckedChangeListener(null);
		        	if(backgroundAutoRunAppInfo.stoppedState == 0)
		        	{
		        		itemState_P3Switch.setChecked(true);
		        	}
		        	else
		        	{
		        		itemState_P3Switch.setChecked(false);
		        	}
		        	itemState_P3Switch.setOnCheckedChangeListener(
		        		    new CompoundButton.OnCheckedChangeListener() {
		        		        @Override
		        		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        		        	if(buttonView.getId() == R.id.itemState_P3Switch)
		        		        	{
		        		        		// groupsize holds the count of apps still running.
		        		        		// Disabling lowers it and marks the app stopped only if
		        		        		// the call succeeds; enabling raises it and marks it
		        		        		// running even if the call throws. Example: 5 apps with 3
		        		        		// running, one switched off, gives groupsize 2 and a
		        		        		// subhead count of 3.
		        		        		int backgroundAppCount = new Long(item.groupsize).intValue();
		        		        		if (!isChecked) 
		        		        		{
		        		        			List<BackgroundAutoRunAppInfo> disableList = new ArrayList<BackgroundAutoRunAppInfo>();
		        		        			disableList.add(backgroundAutoRunAppInfo);
		        		        			try {
		        		        				mISpeedUpService.disableBackgroundAutoRunApp(disableList);
		        		        				backgroundAppCount--;
		        		        				backgroundAutoRunAppInfo.stoppedState = 1;
		        		        			} catch (RemoteException e) {
		    
		        		        			}
		        		        		}else
		        		        		{
		        		        			List<BackgroundAutoRunAppInfo> enableList = new ArrayList<BackgroundAutoRunAppInfo>();
		        		        			enableList.add(backgroundAutoRunAppInfo); 
		        		        			try {
		        		        				mISpeedUpService.enableBackgroundAutoRunApp(enableList);
		        		        				backgroundAppCount++;
		        		        			} catch (RemoteException e) {
		    								  e.printStackTrace();
		        		        			}
		        		        			backgroundAutoRunAppInfo.stoppedState = 0;
		        		        		}
		        		        		item.groupsize = backgroundAppCount;
		        		        		item.subhead = getString(R.string.background_task_hint, item.items.size() - backgroundAppCount);
		        		        		GarbageClearedAdapter.this.notifyDataSetChanged();
		        		        	}
		        		            
		        		        }
		        		    }
		        		);
		        }
		        else{
		        	itemsize.setVisibility(View.VISIBLE);
		        	itemState_P3Switch.setVisibility(View.GONE);
		        	itemState_P3Switch.setOnClickListener(null);
		        }
			        // The listener uses the positions captured at bind time, and isChecked is
			        // toggled in the model while the CheckBox toggles itself, so the two stay in
			        // step.
			        childItemCheck.setOnClickListener(new View.OnClickListener(){
				         @Override
				         public void onClick(View v) {
				        	 boolean standardUncheckHint = false;
				        	 try{
				        		 final GarbageChildItem childItem = (GarbageChildItem)adapter.getChild(localGroupPosition, localChildPosition);
				        		 childItem.isChecked = !childItem.isChecked;
	        		    		 long modifysize = 0;
				        		 int i = 0;
				        		 // Most types move the row's own size; types 200, 201 and 202 move
				        		 // the whole log, useless or blank file total from
				        		 // SpeedupSettingUtils. An unknown type moves 0 bytes and skips
				        		 // the button update.
				        		 switch(childItem.childtype){
				        		 case 0:
				        			  modifysize = childItem.childsize;
				        			  break;
				        		 case 1:
				        		 case 203:
				        		 case 204:
				        			  standardUncheckHint = true;
				        		      modifysize = childItem.childsize;
				        			  break;
				        		 case 5:
				        		 case 6:
				        		 case 9:
				        		 case 205:
				        		 case 206:
				        			  modifysize = childItem.childsize;
				        			  break;
				        		 case 200:
				        			 modifysize = SpeedupSettingUtils.getAppLogFileSize();
				        			 break;
				        		 case 201:
				        			 modifysize = SpeedupSettingUtils.getUselessFileSize();
				        			 break;
				        		 case 202:
				        			 modifysize = SpeedupSettingUtils.getBlankFileSize();
				        			 break;
				        		 default:
				        			 Log.e(TAG,"getChildView, error case = "+childItem.childtype);
				        			 break;		        			 
				        		 }
				        		  // Only unticking a row of type 1, 203 or 204 shows the warning,
				        		  // once.
				        		  if(!uncheckHint && standardUncheckHint && !childItem.isChecked)
				        		  {
				        			  Toast.makeText(JunkScanCommonActivity.this, getString(R.string.stdJunkUncheckToast), Toast.LENGTH_SHORT).show(); 
				        			  uncheckHint = true; 
				        		  }
								  if(childItem.isChecked)
								  {
									  one_key_clean_size += modifysize;
									  one_key_clean_othersize -= modifysize;
								  }
								  else
								  {
								      one_key_clean_size -= modifysize;
				        			  one_key_clean_othersize += modifysize;
								  }	  
								  if(modifysize != 0){
								        updateButtonDisplay(R.string.btn_1tap_clean, true);//update clean size
								        }
				        			  		        			
							       
							       for (GarbageChildItem childitem : item.items) {
									if (childitem.isChecked) {
										i++;
									}
								}
							
							// the group is checked only when all of its children are checked
							if (i == item.items.size())
						{
							item.isChecked = true;
						}
						else
						{
							item.isChecked = false;
						}
				        	 }
				        	 catch(Exception e){
				        		 // Any failure ends the click before the list is refreshed.
				        		 return;
				        	 }
						     GarbageClearedAdapter.this.notifyDataSetChanged();
						 
				     }
					 });
		         // Runs after the listener is attached, but a click listener is not triggered by
		         // setChecked, so binding does not change the totals.
		         childItemCheck.setChecked(child.isChecked);

		             icon.setImageDrawable(child.icon);
		        name.setText(child.name);
		        String sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(), child.childsize);
		        itemsize.setText(sizetext);

			    // An empty subhead falls back to one of two fixed tips chosen by child type.
			    if(!TextUtils.isEmpty(child.subhead))
					subhead.setText(Html.fromHtml(child.subhead));
				else{
					String localsubhead;
					if(child.childtype == 203 || child.childtype == 204)
					{
					    localsubhead = getString(R.string.junk_tips_3);
					}
					else
					{
						localsubhead = getString(R.string.adv_junk_tips_1);
					}	
				    subhead.setText(localsubhead);
				}
			   // These tags are what onItemLongClick reads to find the model item.
			   speedItemLayout.setTag(R.id.refName, groupPosition);
		       speedItemLayout.setTag(R.id.subhead, childPosition);
		       return speedItemLayout;
		    }

		    @Override
		    public int getChildrenCount(int groupPosition) {
		    	return listItems.get(groupPosition).items.size();
		    }

		    @Override
		    public Object getGroup(int groupPosition) {
		    	// Positions past the end are clamped to the last group, so with three groups
		    	// position 5 returns group 2; an empty list makes get(-1) throw.
		    	int i = groupPosition>listItems.size()-1 ? listItems.size()-1 : groupPosition;
		    	return listItems.get(i);
		    }

		    @Override
		    public int getGroupCount() {

		        return listItems.size();
		    }

		    @Override
		    public long getGroupId(int groupPosition) {
		    	return groupPosition;
		    }

		    @Override
		    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		    	final GarbageListItem item = (GarbageListItem)getGroup(groupPosition);
		    	final RelativeLayout speedItemLayout;
		    	if (convertView == null) 
		    	{ 
		    		speedItemLayout =new RelativeLayout(JunkScanCommonActivity.this);
		    		layoutInit(speedItemLayout,R.layout.garbage_list_item); 
		    	}
		    	else
		    	{
		    		speedItemLayout =(RelativeLayout)convertView;
		    	}
		    	if(item == null){
		    		Log.d(TAG, "item==null, groupPosition="+groupPosition); 
		    		return speedItemLayout;
		    	}
		    	ImageView icon = (ImageView)speedItemLayout.findViewById(R.id.icon);
		        ImageView waiticon = (ImageView)speedItemLayout.findViewById(R.id.waiticon);
		    	TextView name = (TextView)speedItemLayout.findViewById(R.id.refName);
		        TextView subhead = (TextView)speedItemLayout.findViewById(R.id.subhead);
		        TextView buttonsize = (TextView)speedItemLayout.findViewById(R.id.sizeButton);
		        setButtonTheme(buttonsize);
		        final CheckBox groupItemCheck = (CheckBox) speedItemLayout.findViewById(R.id.groupItemCheck);

		        // After the scan the row shows its expand arrow and checkbox; during it, a
		        // per-group wait icon animates while that group's flag is set, and otherwise shows
		        // the themed finished mark.
		        if(isScanOrCleanFinished()){
			          icon.setVisibility(View.VISIBLE);
			          groupItemCheck.setVisibility(View.VISIBLE);
			          waiticon.setVisibility(View.GONE);
		        	if(true == isExpanded) {
		                   icon.setImageResource(R.drawable.list_arrow_up);
		                   icon.setBackgroundResource(R.drawable.list_arrow_up);
		                   
		               }else {
		                   icon.setImageResource(R.drawable.list_arrow_down);
		                   icon.setBackgroundResource(R.drawable.list_arrow_down);
		                   
		               }
		        }else{
			          icon.setVisibility(View.GONE);
			          groupItemCheck.setVisibility(View.GONE);
			          waiticon.setVisibility(View.VISIBLE);
		        	
			            // The bounds check keeps groups beyond the flag array from indexing past
			            // it.
			            if(groupPosition<isScanningOfType.length && isScanningOfType[groupPosition]){
			                  waiticon.setBackgroundResource(R.anim.progress_white_anim);
			                  Drawable drawable = waiticon.getBackground();
			                  final AnimationDrawable a = (AnimationDrawable)drawable;
			                  // The frame animation is started from a posted runnable so it runs
			                  // after the view is attached.
			                  waiticon.post(new Runnable() {
			                        @Override
			                        public void run() {
			                               a.start();
			                        }
			                  });
			            }else{
			                  setScanFinishTheme(waiticon);
			            }
			      }
		        
				// Groups of type 8 and type 7 never show a checkbox or wait icon once finished.
				if (isScanOrCleanFinished()
						&& (item.grouptype == 8 || item.grouptype == 7)) {
					waiticon.setVisibility(View.GONE);
					groupItemCheck.setVisibility(View.GONE);
				}
		        groupItemCheck.setOnClickListener(new View.OnClickListener() {
		             @Override
		              public void onClick(View v) {
		                     long modifysize = 0;
		                     GarbageChildItem childitem;
		                     boolean groupSign;
					     // Checking a group adds only children that were unchecked. Unchecking
					     // moves every child's size back, which matches the totals only when
					     // item.isChecked means all children are checked, as the child handler
					     // keeps it.
					     if(!item.isChecked)
		                     {
		                            groupSign = true;
		                     }else{
		                            groupSign = false;
		                     }
		                     Iterator<GarbageChildItem> iterator = item.items.iterator();
		                     while (iterator.hasNext()) {
		                     childitem  = iterator.next();
						     if(groupSign)
		                     {
		                         if(!childitem.isChecked)
		                      {
		                             modifysize += childitem.childsize;
								     one_key_clean_size = one_key_clean_size + childitem.childsize;
								     one_key_clean_othersize = one_key_clean_othersize - childitem.childsize;
		                             childitem.isChecked = true;
		                      }
		                     }else{
		                             childitem.isChecked = false;
		                             modifysize -= childitem.childsize;
								     one_key_clean_size = one_key_clean_size - childitem.childsize;
								     one_key_clean_othersize = one_key_clean_othersize + childitem.childsize;
							
		                     }
		                     }
						     item.isChecked = groupSign;
		                     if(modifysize != 0)
		                            updateButtonDisplay(R.string.btn_1tap_clean, true);//update clean size
		                     GarbageClearedAdapter.this.notifyDataSetChanged();
		      }
		});
		        groupItemCheck.setChecked(item.isChecked);
		
		        if(name!=null&&item!=null) name.setText(item.name);
		        if(subhead!=null&&item!=null) subhead.setText(Html.fromHtml(item.subhead));
		        // The size badge appears only after the scan: type 8 shows a formatted size inside
		        // the more-clean text, type 7 shows the raw running-app count, and all other types
		        // show formatted bytes.
		        if(buttonsize != null){
			          if(!isScanOrCleanFinished()){
			                buttonsize.setVisibility(View.GONE);
			          }else{
			        	  if(item != null){
					        	if(item.grouptype == 8){
				        		icon.setVisibility(View.GONE);
				        		String itemsizestr = Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize);
				        		String sizetext = getString(R.string.more_clean_size, itemsizestr); 
				        	    buttonsize.setText(sizetext);
			        	   }else if(item.grouptype == 7){
			        		   String sizetext = String.valueOf(item.groupsize);
			        		   buttonsize.setText(sizetext);
			        	   }else{
			        		   String sizetext = Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize);
			        		   buttonsize.setText(sizetext);
			        	   }
					  }
			         }
		        }

				speedItemLayout.setTag(R.id.refName, groupPosition);
				// -1 in the child tag marks a group row for onItemLongClick.
				speedItemLayout.setTag(R.id.subhead, -1);
				return speedItemLayout;
		    }
		

		    @Override
		    public boolean hasStableIds() {
		        return false;
		    }

		    @Override
		    public boolean isChildSelectable(int arg0, int arg1) {
		        return true;
		    }

			public void removeViewInList(int groupPosition, int childPosition) {
				
				// Out-of-range group or child positions are logged and ignored.
				if(groupPosition > listItems.size()-1){
					Log.e(TAG,"groupPosition >= listItems.size()-1");
					return;
				}
				final GarbageListItem item = (GarbageListItem) getGroup(groupPosition);
				GarbageChildItem childItem = (GarbageChildItem) getChild(groupPosition,childPosition);
				
				
				if(childPosition > item.items.size()-1){
					Log.e(TAG,"childPosition >= item.items.size()-1");
					return;
				}
				

				//remove childItem
				if(childPosition == -1)
				{
					for(int i=0;i<=item.items.size()-1;i++)
					{
						item.items.remove(i);
					}
				}
				else
				{
				    item.items.remove(childPosition);
				}
				// A group that loses its last child is removed, so later positions shift down by
				// one.
				if(item.items.size() == 0)
				{
				    listItems.remove(groupPosition);
				}
				
				// Each type subtracts the removed row from its category total, copies that total
				// into the group, and rebuilds the subhead with the new row count; several
				// categories clamp at zero.
				switch(childItem.childtype){
				case 0:
					RunningProcessInfo info = (RunningProcessInfo)childItem.tag;
					long memerysize = info.memory * 1024;
					total_memory_junk -= memerysize;
					item.groupsize = total_memory_junk;
					
					item.subhead = getString(R.string.to_clean_task_hint,item.items.size());
					break;
				case 5:
					AppFileInfo bigFile = (AppFileInfo)childItem.tag;
					total_big_file -= bigFile.fileSize;
					item.groupsize = total_big_file;
					item.subhead = getString(R.string.big_file_junk_hint,item.items.size());
	                break;
				case 1:
					AppCacheInfo appCacheInfo = (AppCacheInfo)childItem.tag;
					long cache = appCacheInfo.cache;
					total_cache -= cache;
					if(total_cache < 0){
			        total_cache = 0;
					}
					item.groupsize = total_cache;
					item.subhead = getString(R.string.app_cache_clean_hint,item.items.size());
					break;
				case 204:
					AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
					total_installed_apk_file -= appfileInfo.fileSize;
					if(total_installed_apk_file < 0){
						total_installed_apk_file = 0;
					}
					// Package counts drop by one and the key is removed at zero: a package with
					// two entries goes to one, and removing the last entry drops it, so the
					// distinct-package count in the subhead falls by one.
					if(standardPkglist.containsKey(appfileInfo.packagename))
					{
						   int num = standardPkglist.get(appfileInfo.packagename);
						   num--;
						   standardPkglist.remove(appfileInfo.packagename);
						   if(num>0)
						   {
						       standardPkglist.put(appfileInfo.packagename, num);
						   }
					}
					item.groupsize = total_installed_apk_file;
					item.subhead = getString(R.string.install_app_junk_hint,standardPkglist.size(),item.items.size());
					break;
				case 203:
					appfileInfo = (AppFileInfo)childItem.tag;
					total_deleted_apk_file -= appfileInfo.fileSize;
					if(total_deleted_apk_file < 0){
						total_deleted_apk_file = 0;
					}
					item.groupsize = total_deleted_apk_file;
					item.subhead = getString(R.string.deleted_app_junk_hint,item.items.size());
					break;	
				case 205:
					appfileInfo = (AppFileInfo)childItem.tag;
					total_installed_apk_file_advanced -= appfileInfo.fileSize;
					if(total_installed_apk_file_advanced < 0){
						total_installed_apk_file_advanced = 0;
					}
					if(advancedPkglist.containsKey(appfileInfo.packagename))
					{
						   int num = advancedPkglist.get(appfileInfo.packagename);
						   num--;
						   advancedPkglist.remove(appfileInfo.packagename);
						   if(num>0)
						   {
						       advancedPkglist.put(appfileInfo.packagename, num);
						   }
					}
					item.groupsize = total_installed_apk_file_advanced;
					item.subhead = getString(R.string.install_app_junk_hint,advancedPkglist.size(),item.items.size());
					break;
				case 206:
					appfileInfo = (AppFileInfo)childItem.tag;
					total_deleted_apk_file_advanced -= appfileInfo.fileSize;
					if(total_deleted_apk_file_advanced < 0){
						total_deleted_apk_file_advanced = 0;
					}
					item.groupsize = total_deleted_apk_file_advanced;
					item.subhead = getString(R.string.deleted_app_junk_hint,item.items.size());
					break;
				case 9:
					appfileInfo = (AppFileInfo)childItem.tag;
					useless_apk_size -= appfileInfo.fileSize;
					item.groupsize = useless_apk_size;
					item.subhead = getString(R.string.temp_file_junk_hint,item.items.size());
					break;
				case 6:
					appfileInfo = (AppFileInfo)childItem.tag;
					temp_file_size -= appfileInfo.fileSize;
					item.groupsize = temp_file_size;
					item.subhead = getString(R.string.temp_file_junk_hint,item.items.size());
					break;
				default:break;
				}

				// update the displayed sizes
				String cleanSize = Formatter.formatFileSize(HeartyServiceApp.getDefault(), getTotalJunkSize());
				displaySize_unit(cleanSize);
				updateButtonDisplay(R.string.btn_1tap_clean, true);

				notifyDataSetChanged();

			}

		}
		/**
		 * Called by the clean button to rebuild the list when a running scan is stopped.
		 */
		protected abstract void listViewInit();

		/**
		 * Called from eventInit during onCreate while the scan is not finished.
		 */
		protected abstract void listViewFirstInit();

	/**
	 * Invoked by clicking a group of type 8.
	 */
	public abstract void startAdvancedClean();

		/**
		 * The one-tap clean text gets the formatted selected size appended, for example the label
		 * followed by "12.3 MB"; any other resource is set as plain text. isPositive picks the
		 * themed or negative button look.
		 */
		public void updateButtonDisplay(int textR, boolean isPositive) {
			if (isPositive) {
				setButtonTheme(clean_button);
				clean_button.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				clean_button.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_negative_selector));
				clean_button.setTextColor(getResources().getColor(
						R.color.btn_text_color_selector));
			}

			String str;
			if (textR != R.string.btn_1tap_clean)
			{
				clean_button.setText(textR);
			}
			else
			{
				str = Formatter.formatFileSize(HeartyServiceApp.getDefault(),
						one_key_clean_size);
				clean_button.setText(getString(textR) + " " + str);
				
			}
			return;
		}
		
		/**
		 * Called by the clean button once the scan has finished and the clean has not.
		 */
		public abstract void oneKeyClean();
		
		public void checkCleanResult(){
			// Runs only once nothing is left. The session's cleaned amount is the stored total
			// minus the baseline, raised to 0 if negative: a stored 500 MB with a 380 MB baseline
			// shows 120 MB.
			if (getTotalJunkSize() <= 0) {
				size_unit_tv.setVisibility(View.GONE);
				size_hint_tv.setVisibility(View.GONE);
				size_count_tv.setVisibility(View.GONE);
				junk_scan_progress_frame.setVisibility(View.GONE);
				applyRotation(-90, 0);
				
				long total = SettingUtils.getLongSetting(JunkScanCommonActivity.this,"total_junk_clean_key", 0);
				long currenCleanSize = total - last_total_clean_size;
				Log.d(TAG, "checkCleanResult, total = " + total+",last_total_clean_size="+last_total_clean_size);
				if (currenCleanSize < 0) {
					currenCleanSize = 0;
				}
				String cleanJunkSize = Formatter.formatFileSize(
						HeartyServiceApp.getDefault(), currenCleanSize);
				String totalJunkSize = Formatter.formatFileSize(
						HeartyServiceApp.getDefault(), total);
				sProgressHint.setText(getString(R.string.already_cleaned,
						cleanJunkSize,totalJunkSize));
				updateButtonDisplay(R.string.complete_lable, true);
				// Marking the clean as finished makes the next button press finish the activity;
				// removing the clean messages ends the tick loop, and the bar is set full.
				oneKeyCleanOk = ONEKEYCLEAN_OK;
				mHandler.removeMessages(HANDLER_UPDATE_CLEAN_CONTENT);
				junk_scan_progress.setProgress(progressMaxLength);
			}
		}
		
		/**
		 * Drives the colour thresholds, the clamp on the selected size, the displayed total and
		 * the end-of-clean check.
		 */
		public abstract long getTotalJunkSize();
		
		public abstract void startAutoRunappManage();

		/**
		 * Called at the end of every mHandler message, after the totals are reread.
		 */
		abstract void updateDisplaySize();
		
		/**
		 * Pivots on the centre of the square icon: the dimension's half is used for both axes. The
		 * 500 ms accelerating turn from -90 to 0 degrees starts after 30 ms, and fillAfter holds
		 * the final pose.
		 */
		private void applyRotation(float start, float end) {
			// Find the center of the rotated icon
			final float centerX = getResources().getDimension(R.dimen.junk_clean_rotate_size)/2.0f;
			 final float centerY = getResources().getDimension(R.dimen.junk_clean_rotate_size)/2.0f;
			Log.i("JunkScanCommonActivity", "applyRotation centerX=" + centerX + ",centerY=" + centerY);
		 
		    // Create a new 3D rotation with the supplied parameter
		    final Rotate3dAnimation rotation =
		            new Rotate3dAnimation(start, end, centerX, centerY, 50.0f, false);
		    rotation.setDuration(500);
		    rotation.setFillAfter(true);
		    rotation.setInterpolator(new AccelerateInterpolator());
		    rotation.setStartOffset(30);
		    
		    ic_speed.setImageResource(R.drawable.right); 
		    ic_speed.setVisibility(View.VISIBLE);
		    ic_speed.startAnimation(rotation);
		}
		
		/**
		 * Types 200 to 202 get fixed icons. Otherwise the app's own icon is used when a package
		 * name is given, is not the literal "ADVERTISEMENT", and the type is not 6; if the lookup
		 * fails the folder icon is kept.
		 */
		public Drawable getAppIcon(int type,String packagename)
		{
			Drawable appIcon = getResources().getDrawable(R.drawable.big_file_folder);
			if(type == 202)
			{
				appIcon = getResources().getDrawable(R.drawable.kongbai);
			}
			else if(type == 201)
			{
			    appIcon = getResources().getDrawable(R.drawable.wuxiao);	
			}
			else if(type == 200)
			{
				appIcon = getResources().getDrawable(R.drawable.rizhi);	
			}
			else if(!TextUtils.isEmpty(packagename) && !TextUtils.equals(packagename, "ADVERTISEMENT") && type != 6)
			{
			    try {
	                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
	                appIcon = packageManager.getApplicationIcon(applicationInfo);	
	                
			    } catch (Exception e) {
			           e.printStackTrace();
			    }
			}
			return appIcon;
		}
}
