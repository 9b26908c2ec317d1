/*
 * Runs a junk scan-and-clean screen: onCreate binds the views, fills the rotating hint list with
 * installed package names and picks the language codes, then eventInit starts the header
 * animation, queues an idle handler that binds the speed-up service, and builds the first list
 * through a subclass method. While any flag in isScanningOfType is set and
 * SpeedupSettingUtils.stopScanOrClean is clear, mHandler re-posts itself every updateSizeInterval
 * ms. Each pass reloads the size totals from SpeedupSettingUtils, rotates the hint text, advances
 * the progress bar and steps the background through the 5 MB and 50 MB thresholds. Checkbox,
 * whitelist and category callbacks keep one_key_clean_size (selected bytes) and
 * one_key_clean_othersize (unselected bytes) in step, and updateButtonDisplay shows that size on
 * the clean button. Subclasses supply the list setup, the totals, the advanced and one-key
 * cleaning, and the service connection.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import androidx.viewpager.widget.ViewPager;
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.utils.Rotate3dAnimation;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ui.PinnedHeaderExpandableListView;
import com.talletia.heartyservice.speedup.ui.StickyLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class  BaseAdvancedScanActivity extends ZTEMiFavorFragmentActivity implements View.OnClickListener,ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,PinnedHeaderExpandableListView.OnHeaderUpdateListener,StickyLayout.OnGiveUpTouchEventListener,AdapterView.OnItemLongClickListener,OnClickCallback {
	private static final String TAG = "BaseAdvancedScanActivity";
	/**
	 * Has an empty body in this class; mHandler and background_handler call it with type codes 1,
	 * 2, 4 and 5, a duration in ms and a delay in ms.
	 */
	public void updateBackgroundColor(int type,int duration ,long delay) {};
	View clearBtn = null;
	Animation animation = null;
	ImageView ic_speed = null;
	TextView size_count_tv = null;
	TextView size_unit_tv = null;
	TextView size_hint_tv = null;
	ImageView garbage_scan_click = null;
	LinearLayout advance_scan_list = null ;
	LinearLayout advanced_clean_tab = null;
	ViewPager tab_viewpager = null;
	LinearLayout back_icon = null;
	TextView title = null;
	LinearLayout setting_icon = null;
	PinnedHeaderExpandableListView mListView;
	ProgressBar junk_scan_progress = null;
	FrameLayout junk_scan_progress_frame = null;
	FrameLayout progress_framelayout = null;
	FrameLayout header_framelayout = null;
	LinearLayout speedmain_layout = null;
	Button clean_button = null;
	PinnedHeaderExpandableListView quick_clear_list = null;
	StickyLayout stickyLayout = null;
	TextView scanHintTextview ;
	TextView sProgressHint;
	LinearLayout junk_scan_progress_bar = null;
	LinearLayout button_layout = null;
	GarbageClearedAdapter adapter = null;
	List<GarbageListItem> listItems = null;
	/**
	 * Guards the progressIndex increment in mHandler; isScanOrCleanFinished writes progressIndex
	 * without taking it.
	 */
	Object lock = new Object();
	boolean init = true ;
	protected PackageManager packageManager = null;
	int currentFragIndex = 0 ;
	/**
	 * Message codes for mHandler, numbered 1, 2 and 3 by chaining from
	 * HANDLER_UPDATE_SCAN_CONTENT.
	 */
	static final int HANDLER_UPDATE_SCAN_CONTENT = 1;
	static final int HANDLER_UPDATE_CLEAN_CONTENT = HANDLER_UPDATE_SCAN_CONTENT + 1;
	static final int HANDLER_UPDATE_DISPLAY_TOTAL_SIZE = HANDLER_UPDATE_CLEAN_CONTENT + 1;
	/**
	 * Page indices 0 to 4, each one higher than the previous.
	 */
	static final int FRAGPAGE_CACHE = 0;
	static final int FRAGPAGE_APK = FRAGPAGE_CACHE + 1;
	static final int FRAGPAGE_MUSIC = FRAGPAGE_APK + 1;
	static final int FRAGPAGE_PICTURE = FRAGPAGE_MUSIC + 1;
	static final int FRAGPAGE_VIDEO = FRAGPAGE_PICTURE + 1;
	/**
	 * Static, so the position in the hint rotation is shared by every instance and survives
	 * recreation of the activity.
	 */
	private static int hintcontentIndex =0;
	/**
	 * The Idler binds the speed-up service only when this is non-null when the message queue first
	 * goes idle, so a subclass must set it before then.
	 */
	protected ServiceConnection mSpeedUpServiceConnection = null;
	protected Idler mIdler = new Idler();
	ISpeedUpService mISpeedUpService = null;
	/**
	 * Position of the one expanded group, or -1 when every group is collapsed; onGroupClick and
	 * adapterInit keep it current.
	 */
	protected int sign = -1;
	/**
	 * One flag per scan type; any true flag means work is still running, and null counts as not
	 * finished unless the stop flag is set (see isScanOrCleanFinished).
	 */
	boolean[] isScanningOfType = null ;
	/**
	 * When true, the clean button finishes the activity instead of stopping or cleaning.
	 */
	boolean isAllClean = false ;
	private long tempAdjustSize = 0L;
	/**
	 * Progress on a 0..1000 scale: mHandler adds 50 per message up to 950, and
	 * isScanOrCleanFinished sets it to 1000.
	 */
	int progressIndex = 0;
	protected final int progressMaxLength = 1000;
	long lastScanDate = 0L;
	/**
	 * 2 * 60 * 1000 = 120,000 ms, the window in which isContinuousScan reports true after
	 * lastScanDate.
	 */
	long scanIntervalTime = 2 * 60 * 1000;
	/**
	 * Delay in ms between the self-posted scan or clean messages of mHandler.
	 */
	long updateSizeInterval = 200;
	final int ONEKEYCLEAN_NOSTART = 1;
	final int ONEKEYCLEAN_DOING = 2;
	final int ONEKEYCLEAN_OK = 3;
	int oneKeyCleanOk = ONEKEYCLEAN_NOSTART;
	String cleanResult = "";
	boolean singleClean = false;
	List<String> install_app_pkgname =  new ArrayList<String>();
	/**
	 * Byte totals per junk category, reloaded from SpeedupSettingUtils at the start of every
	 * mHandler message and reduced by removeViewInList when an item is whitelisted.
	 */
	long total_cache = 0;
	long total_deleted_apk_file = 0;
	long total_installed_apk_file = 0;
	long total_system_junk_quick = 0;
	long total_more_clean = 0;
	long total_big_file = 0;
	long total_deleted_apk_file_advanced = 0;
	long total_installed_apk_file_advanced = 0;
	long total_system_junk_advanced = 0;
	long total_music_advanced = 0;
	long total_picture_advanced = 0;
	long temp_file_size = 0L;
	long total_apk_size = 0L; // 全部apk文件
	long total_music_size = 0L;
	long total_picture_size = 0L;
	long total_video_size = 0L;
	private boolean uncheckHint = false;
	/**
	 * Bytes currently selected for one-key clean; one_key_clean_othersize holds the bytes
	 * deselected, and mHandler caps the selection at the total junk size minus that amount.
	 */
	long one_key_clean_size = 0;
	long one_key_clean_othersize = 0;
	int total_autorun_app = 0;
	/**
	 * Three background images; eventInit loads them into drawables in the same order, and
	 * background_handler picks from them by index modulo ids.length.
	 */
	private int[] ids = new int[] { R.drawable.topbar_green, R.drawable.topbar_orange, R.drawable.topbar_red};
	private Drawable [] drawables;
	long last_total_clean_size = 0l;
	/**
	 * Background step values; mHandler raises the step as junk grows past the thresholds and
	 * lowers it as the selected size shrinks during cleaning.
	 */
	private final int CHANGE_BACKGROUND_TYPE_BEGIN = 0;
	private final int CHANGE_BACKGROUND_TYPE_20M_0  = 1;
	private final int CHANGE_BACKGROUND_TYPE_20M_1  = 2;
	private final int CHANGE_BACKGROUND_TYPE_80M_0  = 3;
	private final int CHANGE_BACKGROUND_TYPE_80M_1  = 4;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes and 50 * 1024 * 1024 = 52,428,800 bytes, the two levels at
	 * which the background type changes.
	 */
	final long CLEAN_THREAHOLD_1 = 5*1024*1024l;
	final long CLEAN_THREAHOLD_2 = 50*1024*1024l;
	private int changeBackgroundstep = CHANGE_BACKGROUND_TYPE_BEGIN;
	String[] scanOrScanContent = null;
	@Override
	protected void onResume() {
		super.onResume();
		if(isContinuousScan()) {
		} 
	}
	/**
	 * Returns true only if a scan time is recorded and now is before lastScanDate +
	 * scanIntervalTime, e.g. lastScanDate 1,000,000 gives true until 1,120,000 ms; a zero
	 * lastScanDate always gives false.
	 */
	protected boolean isContinuousScan() {
		boolean ret = false;
		if(lastScanDate != 0) {
			long anotherTime = lastScanDate + scanIntervalTime;
			long currentSystemDate = System.currentTimeMillis();
			if(currentSystemDate < anotherTime) {
				ret = true;
				
			}
		}
		return ret;
	}
	
	/**
	 * Outside the continuous-scan window the pending idle handler is removed, so the service is
	 * not bound after leaving the screen, and init is cleared.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(isContinuousScan()) {
			
		} else {
			Looper.myQueue().removeIdleHandler(mIdler);
			init = false ;
		}
	}
	
	/**
	 * setContentView must come before every findViewById, and eventInit must run after
	 * clean_button, junk_scan_progress_bar and speedmain_layout are found, since the calls it
	 * makes use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_advance_clean);
		packageManager = getPackageManager();
		stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
		size_count_tv = (TextView) findViewById(R.id.size_count_tv);
		size_unit_tv = (TextView) findViewById(R.id.size_unit_tv);
		size_hint_tv = (TextView) findViewById(R.id.size_hint_tv);
		scanHintTextview = (TextView) findViewById(R.id.garbage_scan_hint);
		sProgressHint = (TextView) findViewById(R.id.exam_item_txt);
		clean_button = (Button) findViewById(R.id.clean_button);
		setButtonTheme(clean_button);
		quick_clear_list =  (PinnedHeaderExpandableListView) findViewById(R.id.quick_clear_list);
		clean_button.setOnClickListener(this);
		junk_scan_progress = (ProgressBar) findViewById(R.id.junk_scan_progress);
		junk_scan_progress_bar = (LinearLayout) findViewById(R.id.junk_scan_progress_bar);
		speedmain_layout = (LinearLayout) findViewById(R.id.speedmain_layout);
		setViewTheme(speedmain_layout);
		button_layout = (LinearLayout) findViewById(R.id.button_layout);
		junk_scan_progress_frame = (FrameLayout) findViewById(R.id.junk_scan_progress_frame);
		header_framelayout = (FrameLayout) findViewById(R.id.header_framelayout);
		progress_framelayout = (FrameLayout) findViewById(R.id.progress_framelayout);
		stickyLayout.setOnGiveUpTouchEventListener(this);
		eventInit();
		//获取安装包名列表
		for(String pkgname:StandardInterfaceUtils.getPackageListByPacakgeManager().keySet()){
			SpeedupSettingUtils.hintContent.add(pkgname);
		}
		String displayLanguage = Locale.getDefault().getDisplayLanguage();
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String country1 = getResources().getConfiguration().locale.getCountry();
		// For Chinese both a region-qualified code and the lower-cased country are kept, e.g.
		// zh/CN gives advCleanLang "zh_CN" and otherCleanLang "cn"; any other language, e.g. "en",
		// is used as is for both.
		if(TextUtils.equals(language, "zh")){
			SpeedupSettingUtils.advCleanLang = language + "_" + country;
			SpeedupSettingUtils.otherCleanLang =  country.toLowerCase();
		}else{
			SpeedupSettingUtils.advCleanLang = language;
			SpeedupSettingUtils.otherCleanLang = language;
		}
		Log.d(TAG, "displayLanguage="+displayLanguage+", language="+language+",country="+country+",country1="+country1
				+",advCleanLang="+SpeedupSettingUtils.advCleanLang+", otherCleanLang="+SpeedupSettingUtils.otherCleanLang);
	}
	/**
	 * With true and a non-null clean_button, re-attaches the click listener, shows and enables the
	 * progress bar, and stops and hides the ic_speed animation; with false it changes nothing.
	 */
	protected void switchClearBtnState(boolean clickable) {
		if (clickable) {
			if (clean_button != null) {
				clean_button.setOnClickListener(this);
				junk_scan_progress_bar.setVisibility(View.VISIBLE);
				junk_scan_progress_bar.setEnabled(true);
				ic_speed.clearAnimation();
				// 回收完毕后从新设置图标状态
				if(oneKeyCleanOk == ONEKEYCLEAN_NOSTART){
					ic_speed.setVisibility(View.GONE);					
				}else{
					ic_speed.setVisibility(View.GONE);					
				}

			}
		} else {
			if (clean_button != null) {
				
			}
		}
	}
	/**
	 * Splits a formatted size into number and unit at the last two characters, e.g. "12.34 MB"
	 * gives "12.34 " and "MB"; index is fixed at -1, so the first branch is always taken, and
	 * sizeString needs at least two characters.
	 */
	protected void displaySize_unit(String sizeString) {
		
		if(size_unit_tv.getVisibility() == View.GONE) {
			
		} else {
			int length = sizeString.length();
			String size = null;
			int index = -1;
			if(index ==-1 ) {
				size = sizeString.substring(0, length - 2);
			} else {
				size = sizeString.substring(0, index);
			}
			
			String unit =  sizeString.substring(length - 2, length);
			size_count_tv.setText(size);
			size_unit_tv.setText(unit);
		}
	}
	/**
	 * Walks depth-first: every child path is deleted with deleteThisPath true, then this path is
	 * deleted if asked and it is a file or has become an empty directory; any exception is printed
	 * and stops the walk.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {  
	    try {  
	        if (!TextUtils.isEmpty(filePath)) {  
	            File file = new File(filePath);  
	            if (file.isDirectory()) {
	                File files[] = file.listFiles();  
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
	    } catch (Exception e) {  
	        e.printStackTrace();   
	    }  
	}
	/**
	 * Sums file lengths recursively, e.g. a 1,000-byte file plus a subfolder holding a 500-byte
	 * file gives 1,500; a path whose listFiles returns null, such as a plain file, gives 0.
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return 0;
		} else {
			for (int i = 0; i < fileList.length; i++) {
				//如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * Divides by 1,048,576 and falls back to KB below 1 MB; "###.##" keeps at most two decimals
	 * with no trailing zeros, e.g. 512,000 gives "500KB", 1,572,864 gives "1.5M" and 3,145,728
	 * gives "3M".
	 */
	public static String setFileSize(long size) {
		DecimalFormat df = new DecimalFormat("###.##");
		float f = ((float) size / (float) (1024 * 1024));
		if (f < 1.0) {
			float f2 = (float) size / (float) 1024;
			return df.format(new Double(f2).doubleValue()) + "KB";
		} else {
			return df.format(new Double(f).doubleValue()) + "M";
		}
	}

	/**
	 * A new adapter is built on each call, but the list view lookup, listeners and layout
	 * animation are set only the first time; the group in sign is then expanded again if it is
	 * still in range, and any failure there is ignored.
	 */
	protected void adapterInit(List<GarbageListItem> listItems,int listViewId) {
		adapter = new GarbageClearedAdapter(listItems);
		if(mListView == null) {
			mListView = (PinnedHeaderExpandableListView) findViewById(listViewId);
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mListView.setOnChildClickListener(this);
			mListView.setOnGroupClickListener(this);
			mListView.setOnItemLongClickListener(this);
			mListView.setOnHeaderUpdateListener(this);
			LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
	                AnimationUtils.loadAnimation(this, R.anim.listitem_translate_anim));
	        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
	        layoutAnimationController.setDelay(0.2f);
	        mListView.setLayoutAnimation(layoutAnimationController);
		}
		mListView.setAdapter(adapter);
		try {
			if (listItems.size() > 0 && sign < listItems.size() && sign != -1) {
				mListView.expandGroup(sign);
				mListView.setSelectedGroup(sign);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Binds the header views, makes the icon backgrounds mostly transparent (alpha 38 of 255),
	 * starts the ic_speed animation and queues the service-binding idle handler before the first
	 * list is built.
	 */
	private void eventInit() {
		ic_speed = (ImageView) findViewById(R.id.junk_scan_bar_image);
		garbage_scan_click = (ImageView) findViewById(R.id.garbage_scan_click);
		advanced_clean_tab = (LinearLayout) findViewById(R.id.advanced_clean_tab);
		tab_viewpager = ( ViewPager ) findViewById(R.id.tabviewpager);
		back_icon = (LinearLayout) findViewById(R.id.back_icon);
		back_icon.getBackground().setAlpha(38);
		title = (TextView) findViewById(R.id.title);
		setting_icon = (LinearLayout) findViewById(R.id.setting_icon);
		setting_icon.getBackground().setAlpha(38);
		// The cast requires exam_translate_anim to be a set animation; any other root would throw
		// ClassCastException here.
		animation = 
		(AnimationSet)AnimationUtils.loadAnimation(this, R.anim.exam_translate_anim);
		back_icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		garbage_scan_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});  
		setting_icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.talletia.heartyservice.action_lock_clean_setting");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		ic_speed.startAnimation(animation);
		Looper.myQueue().addIdleHandler(mIdler);
		// With isScanningOfType still null and the stop flag clear this is false, so
		// listViewFirstInit builds the list.
		if(isScanOrCleanFinished()){
			switchClearBtnState(false);
		}else{
			listViewFirstInit();
		}
		// inJustDecodeBounds only fills opts with the image size, so no bitmap is allocated by
		// this decode.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.checkup_bg2, opts);
		opts.inJustDecodeBounds = false;
		drawables = new Drawable[ids.length];
		try {
			for (int i = 0; i < ids.length; i++) {
				drawables[i] = getResources().getDrawable(ids[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The clean button has three roles: after a full clean it sets the stop flag and closes the
	 * screen, while scanning it stops the scan, and after scanning it starts the one-key clean.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.junk_scan_progress_bar: {	
			   startAutoRunappManage();
			}
			break;
		case R.id.clean_button:{
			if(isAllClean){
				// “Clean” button->"redo"
				SpeedupSettingUtils.stopScanOrClean = true;
				// Records the last advanced scan time 300,000 ms (five minutes) before now.
				SpeedupSettingUtils.lastAdvancedScanTime = System.currentTimeMillis() - 300000L;
				finish();
			}else{
				if (!isScanOrCleanFinished()) {
					// 正在扫描时“Clean” button->"stop"
					SpeedupSettingUtils.stopScanOrClean = true;
					ic_speed.setVisibility(View.GONE);
					junk_scan_progress_frame.setVisibility(View.GONE);
					SpeedupSettingUtils.lastAdvancedScanTime = System.currentTimeMillis() - 300000L;

					// Clearing every flag makes isScanOrCleanFinished true from here on, so list
					// rows switch to their finished form.
					for (int k = 0; k < isScanningOfType.length; k++)
						isScanningOfType[k] = false;
				} else {
					// scanning finish ,	执行清理
					oneKeyClean();
				}
			}
			
		}
		break;
		}
	}
	/**
	 * Home goes back, the settings item opens the lock-clean settings action in a new task, and
	 * every other item goes to the superclass.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
    		case R.id.action_settings:
    			Intent intent = new Intent("com.talletia.heartyservice.action_lock_clean_setting");
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    			result = true;
    			break;
            default:
                result = super.onOptionsItemSelected(item);
        } 
        return result;
	}
	/**
	 * attachToRoot is true, so the inflated rows become children of speedItemLayout, which
	 * getGroupView then returns as the row.
	 */
	protected void layoutInit(RelativeLayout speedItemLayout, int listId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(listId, speedItemLayout, true);

	}

	protected abstract void  listViewFirstInit();
	public abstract void  startAutoRunappManage();

	/**
	 * Theme values 0 to 3 pick a checkbox background; any other value leaves the view's background
	 * unchanged.
	 */
	private void setScanFinishTheme(View view){
		switch(currentTheme){
		case 0:
			view.setBackgroundResource(R.drawable.checkbox_blue_click);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.checkbox_gold_click);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.checkbox_green_click);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.checkbox_purple_click);
			break;
		}
	}
	/**
	 * Backs the junk list with listItems, one group per category; the constructor counts files per
	 * package for child types 204 and 205 so subheads can show how many packages remain, e.g.
	 * children from packages a, a and b give {a=2, b=1}, a count of 2.
	 */
	public class GarbageClearedAdapter extends BaseExpandableListAdapter {
		Map<String, Integer> standardPkglist = new HashMap<String, Integer>();
		Map<String, Integer> advancedPkglist = new HashMap<String, Integer>();
		List<GarbageListItem> listItems = null;
		public GarbageClearedAdapter(List<GarbageListItem> listItems) {
			this.listItems = listItems;
			for (GarbageListItem groupItem : listItems) {
				for (GarbageChildItem childitem : groupItem.items) {
					if(childitem.childtype == 204){
						AppFileInfo appfileInfo = (AppFileInfo)childitem.tag;
						if(standardPkglist.containsKey(appfileInfo.packagename)){
							int num = standardPkglist.get(appfileInfo.packagename);
							num++;
							standardPkglist.put(appfileInfo.packagename, num);
						}else{
							standardPkglist.put(appfileInfo.packagename, 1);
						}
					}else if(childitem.childtype == 205){
						AppFileInfo appfileInfo = (AppFileInfo)childitem.tag;
						if(advancedPkglist.containsKey(appfileInfo.packagename)){
							int num = advancedPkglist.get(appfileInfo.packagename);
							num++;
							advancedPkglist.put(appfileInfo.packagename, num);
						}else{
							advancedPkglist.put(appfileInfo.packagename, 1);
						}
					}
				}
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A child position past the end of the group yields null instead of an exception.
			if(childPosition >= listItems.get(groupPosition).items.size())
				return null;
			else
				return listItems.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Encodes group and child into one id, e.g. group 2 child 15 gives 20,015; ids stay
			// distinct only while a group has fewer than 10,000 children.
			return groupPosition * 10000 + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild,
				View convertView, ViewGroup parent) {

			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listItems.get(groupPosition).items.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Positions past the end are clamped to the last group, e.g. position 7 with 5 groups
			// returns group 4.
			if (groupPosition > listItems.size() - 1)
				groupPosition = listItems.size() - 1;
			return listItems.get(groupPosition);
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
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			final GarbageListItem item = (GarbageListItem) getGroup(groupPosition);
			RelativeLayout speedItemLayout = null;
			if (convertView == null) {
				speedItemLayout = new RelativeLayout(BaseAdvancedScanActivity.this);
				layoutInit(speedItemLayout, R.layout.garbage_list_item);
			} else {
				speedItemLayout = (RelativeLayout) convertView;
			}
			if(item == null){
				Log.d(TAG, "item==null, groupPositio"+groupPosition);
			}else{
				ImageView icon = (ImageView) speedItemLayout.findViewById(R.id.icon);
				ImageView waiticon =  (ImageView) speedItemLayout.findViewById(R.id.waiticon);
				TextView name = (TextView) speedItemLayout.findViewById(R.id.refName);
				TextView subhead = (TextView) speedItemLayout.findViewById(R.id.subhead);
				TextView buttonsize = (TextView) speedItemLayout.findViewById(R.id.sizeButton);
				setButtonTheme(buttonsize);
				final CheckBox groupItemCheck = (CheckBox) speedItemLayout.findViewById(R.id.groupItemCheck);
				if (isScanOrCleanFinished()) {
					icon.setVisibility(View.VISIBLE);
					groupItemCheck.setVisibility(View.VISIBLE);
					waiticon.setVisibility(View.GONE);
					if(true == isExpanded) {
						icon.setImageResource(R.drawable.list_arrow_up);
						icon.setBackgroundResource(R.drawable.list_arrow_up);
					} else {
						icon.setImageResource(R.drawable.list_arrow_down);
						icon.setBackgroundResource(R.drawable.list_arrow_down);
					} 
				} else { // scanning time
					icon.setVisibility(View.GONE);
					groupItemCheck.setVisibility(View.GONE);
					waiticon.setVisibility(View.VISIBLE);
					// The bound check is needed because there can be more groups than scan-type
					// flags.
					if (groupPosition < isScanningOfType.length
							&& isScanningOfType[groupPosition]) {
						// Setting the animation resource as background creates an
						// AnimationDrawable; start is posted so it runs once this row is attached.
						waiticon.setBackgroundResource(R.anim.progress_white_anim);
						// 重新获得动画对象
						final Drawable drawable = waiticon.getBackground();
						final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;

						waiticon.post(new Runnable() {
							@Override
							public void run() {
								animationDrawable.start();
							}
						});

					} else {
						setScanFinishTheme(waiticon);
					}
				}
				// Groups of types 7 and 8 have no checkbox or waiting icon once work is finished.
				if(isScanOrCleanFinished()) {
					if(item.grouptype == 8
							|| item.grouptype == 7) {
						waiticon.setVisibility(View.GONE);
						groupItemCheck.setVisibility(View.GONE);
					}
				}
				// Toggles the whole group: a checked group unchecks its children and moves their
				// sizes from the selected total to the unselected one, e.g. children of 3 MB and 2
				// MB move 5 MB; an unchecked group checks only children not yet checked, and the
				// button is refreshed only when the net change is non-zero.
				groupItemCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long modifysize = 0L;
						for (GarbageChildItem childitem : item.items) {
							if (item.isChecked) {
								childitem.isChecked = false;
								modifysize -=childitem.childsize;
								one_key_clean_size -= childitem.childsize;
								one_key_clean_othersize += childitem.childsize;
							} else {
								if (!childitem.isChecked) {
									childitem.isChecked = true;
									modifysize +=childitem.childsize;
									one_key_clean_size += childitem.childsize;
									one_key_clean_othersize -= childitem.childsize;
								}
							}
						}
						item.isChecked = !item.isChecked;
						if(modifysize != 0){
							updateButtonDisplay(R.string.btn_1tap_clean, true, one_key_clean_size);
						}
						notifyDataSetChanged();
					}
				});
				groupItemCheck.setChecked(item.isChecked);
				
				if (name != null && item != null){
					name.setText(item.name);
				}
				if (subhead != null && item != null){
					subhead.setText(Html.fromHtml(item.subhead));
				}
				
				if (buttonsize != null) {
					if (!isScanOrCleanFinished()) {
						buttonsize.setVisibility(View.GONE);
					} else if (item != null) {
							// Type 8 shows its size inside the more_clean_size text and hides the
							// arrow, type 7 shows groupsize as a plain number with no byte
							// formatting, and all other types show a formatted byte size.
							if(item.grouptype == 8){
								icon.setVisibility(View.GONE);
								String itemsizestr = Formatter.formatFileSize(HeartyServiceApp.getDefault(), item.groupsize); 
								String sizetext = getString(R.string.more_clean_size,itemsizestr);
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
				// onItemLongClick reads these tags; the child tag -1 marks a group row, for which
				// the long click is passed on.
				speedItemLayout.setTag(R.id.refName,groupPosition);// 设置自定义属性
				speedItemLayout.setTag(R.id.subhead,-1);// 设置自定义属性
			}
			return speedItemLayout;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		/**
		 * A childPosition of -1 removes every child of the group; a group left empty is removed
		 * from listItems, after which the header size, button and list are refreshed.
		 */
		public void removeViewInList(int groupPosition,int childPosition) {
			if(groupPosition > listItems.size()-1){
				Log.e(TAG, "groupPosition >= listItems.size()-1");
			}else{
				final GarbageListItem item = (GarbageListItem) getGroup(groupPosition);
				// The child is fetched before removal because its type and tag are needed after it
				// leaves the list; for -1 the first child stands for the group.
				GarbageChildItem childItem =(GarbageChildItem) getChild(groupPosition,childPosition == -1 ? 0 : childPosition);
				if(childPosition > item.items.size()-1)
					Log.e(TAG, "childPosition >= item.items.size()-1");
				else{
					if(childPosition == -1){ //全部移除
						item.items.clear();
					}else{
						item.items.remove(childPosition);
					}
					if(item.items.size() == 0)
						listItems.remove(groupPosition);
				// Subtracts the removed file's size from the category total and stores it as the
				// group size; types 206, 203, 205, 204 and 1 are clamped at zero.
				switch (childItem.childtype) {
				case 206:
				{
					AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
					total_deleted_apk_file_advanced -= appfileInfo.fileSize;
					if(total_deleted_apk_file_advanced < 0)
						total_deleted_apk_file_advanced = 0;
					item.groupsize = total_deleted_apk_file_advanced;
					item.subhead = getString(R.string.deleted_app_junk_hint, item.items.size());
				}	
				break;
				case 203:
					{
						AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
						total_deleted_apk_file -= appfileInfo.fileSize;
						if(total_deleted_apk_file < 0)
							total_deleted_apk_file = 0;
						item.groupsize = total_deleted_apk_file;
						item.subhead = getString(R.string.deleted_app_junk_hint,item.items.size());
					}	
					break;
				case 205:
				{
					AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
					total_installed_apk_file_advanced -= appfileInfo.fileSize;
					if(total_installed_apk_file_advanced < 0)
						total_installed_apk_file_advanced = 0;
					// Lowers the package's file count and drops the key at zero, e.g. {a=1}
					// becomes empty, so the subhead shows one package fewer.
					if(advancedPkglist.containsKey(appfileInfo.packagename)){
						int num = advancedPkglist.get(appfileInfo.packagename);
						num--;
						advancedPkglist.remove(appfileInfo.packagename);
						if(num <= 0){
						}else{
							advancedPkglist.put(appfileInfo.packagename, num);
						}
					}else{
					}
					item.groupsize = total_installed_apk_file_advanced;
					item.subhead =  getString(R.string.install_app_junk_hint, advancedPkglist.size(),item.items.size());
				}	
				break;
				case 204:
					{
						AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
						total_installed_apk_file -= appfileInfo.fileSize;
						if(total_installed_apk_file < 0)
							total_installed_apk_file = 0;
						if(standardPkglist.containsKey(appfileInfo.packagename)){
							int num = standardPkglist.get(appfileInfo.packagename);
							num--;
							standardPkglist.remove(appfileInfo.packagename);
							if(num <= 0){
							}else{
								standardPkglist.put(appfileInfo.packagename, num);
							}
						}else{
						}
						item.groupsize = total_installed_apk_file;
						item.subhead = getString(R.string.install_app_junk_hint, standardPkglist.size(),item.items.size());
					}	
					break;
				case 6:
				{
					AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
					temp_file_size -= appfileInfo.fileSize;
					item.groupsize = temp_file_size;
					item.subhead = getString(R.string.temp_file_junk_hint, item.items.size());
				}
					break;
				case 5:
				{
					AppFileInfo appfileInfo = (AppFileInfo)childItem.tag;
					total_big_file -= appfileInfo.fileSize;
					item.groupsize = total_big_file;
					item.subhead = getString(R.string.big_file_junk_hint, item.items.size());
				}
					break;
				case 1:
				{
					AppCacheInfo appCacheInfo = (AppCacheInfo)childItem.tag;
					 long cache = appCacheInfo.cache;
					 total_cache -= cache;
					if(total_cache < 0)
						total_cache = 0;
					item.groupsize = total_cache;
					item.subhead = getString(R.string.app_cache_clean_hint, item.items.size());
				}
					break;
				default:
					break;
				}
				
			    String	str = Formatter.formatFileSize(HeartyServiceApp.getDefault(), getTotalJunkSize());
				displaySize_unit(str);
			    updateButtonDisplay(R.string.btn_1tap_clean,true,one_key_clean_size);
				notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Works like an accordion once scanning is finished: e.g. with sign 2, a click on group 5
	 * collapses 2 and expands 5, and a second click on 5 collapses it and sets sign to -1;
	 * returning true stops the list's own expand toggle.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		if(isScanOrCleanFinished()){
			if (sign == -1) {
				mListView.expandGroup(groupPosition);
				mListView.setSelectedGroup(groupPosition);
				sign = groupPosition;
			} else if (sign == groupPosition) {
				mListView.collapseGroup(sign);
				sign = -1;
			} else {
				mListView.collapseGroup(sign);
				mListView.expandGroup(groupPosition);
				mListView.setSelectedGroup(groupPosition);
				sign = groupPosition;
			}
			GarbageListItem item = (GarbageListItem)adapter.getGroup(groupPosition);
			// A type 8 group also starts the subclass's advanced clean on each click.
			if(item.grouptype == 8){  //rubbish intensive cleaning
				startAdvancedClean();
			}
		}
		return true;
	}
	public abstract void startAdvancedClean() ;
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

	}
	// 列表已滚动到顶部时放弃触摸事件,交给StickyLayout处理
	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
	    if (mListView != null 
	    		&& mListView.getFirstVisiblePosition() == 0) {
	        View view = mListView.getChildAt(0);
	        if (view != null) {
	            return view.getTop() >= 0;
	        }
	    }
	    return false;
	}

	/**
	 * Group rows (child tag -1) and child types 1, 6, 7, 200, 201 and 202 are passed on; other
	 * children get a dialog whose button whitelists the item.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		int group_id = (Integer)view.getTag(R.id.refName);
		final int childId = (Integer)view.getTag(R.id.subhead);
		Log.d(TAG, "onItemLongClick groupId = " + group_id);
		Log.d(TAG, "onItemLongClick childId= " + childId);
		if (childId == -1) {
			return false;
		}
		final GarbageListItem groupItem = (GarbageListItem) adapter.getGroup(group_id);
		final GarbageChildItem clickChildItem = (GarbageChildItem) adapter.getChild(group_id,childId);		
		switch (clickChildItem.childtype) {
		case 1:
		case 6:
		case 7:
		case 200:
		case 201:
		case 202:
			return false;
		default:
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(clickChildItem.name);
		builder.setPositiveButton(R.string.add_number_to_whitelist,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For file types 5 and 203 to 206, the path is recorded once in
						// mWhiteJunks, stored through addWhiteJunk with length -1, removed from
						// the list and from the matching SpeedupSettingUtils collection, and taken
						// out of the selected size if it was checked.
						switch (clickChildItem.childtype) {
						case 5:
						case 203:
						case 204:
						case 205:
						case 206:
						AppFileInfo appfileinfo = (AppFileInfo) clickChildItem.tag;
						String packageName = appfileinfo.name;
						String pkgname = appfileinfo.packagename;
						String path = appfileinfo.path;
						int type = appfileinfo.type;					
						int length = -1;
						if(!SpeedupSettingUtils.mWhiteJunks.contains(path)){
							SpeedupSettingUtils.mWhiteJunks.add(path);
						}
						SpeedupSettingUtils.addWhiteJunk(packageName, pkgname, path, type, length);
						//开始从链表中移除.
						adapter.removeViewInList(group_id,childId);
						if(clickChildItem.childtype == 5)
							SpeedupSettingUtils.removeSysGarbage_bigfile(appfileinfo);
						else if((clickChildItem.childtype == 203) 
								|| (clickChildItem.childtype == 204))
							SpeedupSettingUtils.removeStandardAppFileInfo(appfileinfo);
						else if((clickChildItem.childtype == 205) 
								|| (clickChildItem.childtype == 206))
							SpeedupSettingUtils.removeAdvancedAppFileInfo(appfileinfo);
						if(clickChildItem.isChecked){
							one_key_clean_size -= appfileinfo.fileSize;
							one_key_clean_othersize +=appfileinfo.fileSize;
						}
							
							break;
						default:
							break;
						}
						updateButtonDisplay(R.string.btn_1tap_clean, true,one_key_clean_size);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		setCustomAlertDialogStyle(alert);
		return true;
	}
	/**
	 * Returns true when the stop flag is set; otherwise false while isScanningOfType is null, and
	 * true only when every flag is false, which also sets progressIndex to 1000, e.g. {false,
	 * true} gives false and {false, false} gives true.
	 */
	boolean isScanOrCleanFinished() {
		boolean ret = true;
		if(!SpeedupSettingUtils.stopScanOrClean){
			if(isScanningOfType != null){
				for(int i=0;i<isScanningOfType.length;i++){
					if(isScanningOfType[i]){
						ret =  false;
						break;
					}
				}
				if(ret){
					progressIndex = 1000;
				}
				
			}else
				ret = false;
		}
		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	abstract  void checkCleanResult();
	abstract void updateDisplaySize();

	/**
	 * Binds the speed-up service by action and explicit package once the main queue goes idle;
	 * returning false removes the handler after its first run.
	 */
	private final class Idler implements MessageQueue.IdleHandler {
		public final boolean queueIdle() {
			if(mSpeedUpServiceConnection != null) {
				Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
				intentSpeedUpService.setPackage("com.talletia.heartyservice");
				bindService(intentSpeedUpService, mSpeedUpServiceConnection,
						Context.BIND_AUTO_CREATE);
				}
			return false;
		}
	}
	public abstract long getTotalJunkSize(); 
	protected abstract void tabViewInit();
	public class AppFileScanReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
	/**
	 * Pivots at half of junk_clean_rotate_size on both axes, then shows the R.drawable.right image
	 * on ic_speed and rotates it for 500 ms after a 30 ms offset, keeping the final angle.
	 */
	public void applyRotation(float fromDegrees, float toDegrees) {
		float centerX = this.getResources().getDimension(R.dimen.junk_clean_rotate_size) / 2.0f;
		float centerY = this.getResources().getDimension(R.dimen.junk_clean_rotate_size) / 2.0f;
		Log.i(TAG, "applyRotation centerX="+centerX + ",centerY="+centerY);
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,toDegrees, centerX, centerY, 50.0F, false);
		rotation.setDuration(500L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setStartOffset(30L);
		ic_speed.setImageResource(R.drawable.right);
		ic_speed.setVisibility(View.VISIBLE);
		ic_speed.startAnimation(rotation);
	}
	/**
	 * Types 202, 201 and 200 get fixed images; otherwise a non-empty package other than
	 * "ADVERTISEMENT", and a type other than 6, gets that app's icon, and a failed lookup keeps
	 * the folder image.
	 */
	public Drawable getAppIcon(int type, String packagename) {
		Drawable appIcon = getResources().getDrawable(R.drawable.big_file_folder);
		if (type == 202) {
			appIcon = getResources().getDrawable(R.drawable.kongbai);
		} else if (type == 201) {
			appIcon = getResources().getDrawable(R.drawable.wuxiao);
		} else if (type == 200) {
			appIcon = getResources().getDrawable(R.drawable.rizhi);
		} else if (!TextUtils.isEmpty(packagename) && !TextUtils.equals(packagename, "ADVERTISEMENT") && type != 6) {
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
				appIcon = packageManager.getApplicationIcon(appInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appIcon;
	}
	/**
	 * Every message first reloads all category totals from SpeedupSettingUtils, so the counts read
	 * by updateDisplaySize and by the threshold checks below are current.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String hint = "";
			total_cache = SpeedupSettingUtils.getAppCache();
			total_deleted_apk_file = SpeedupSettingUtils.getStandardDeletedAppFileSize();
			total_installed_apk_file = SpeedupSettingUtils.getStandardExistAppFileSize();
			total_installed_apk_file = SpeedupSettingUtils.getStandardExistAppFileSize();
			total_big_file = SpeedupSettingUtils.getBigFileSize();
			// The APK total is the sum of the first three entries returned by getSDcardApkSize.
			total_apk_size = SpeedupSettingUtils.getSDcardApkSize()[0] + SpeedupSettingUtils.getSDcardApkSize()[1] + SpeedupSettingUtils.getSDcardApkSize()[2];
			total_music_size = SpeedupSettingUtils.getMusicFileSize();
			total_picture_size = SpeedupSettingUtils.getmImageJunkSize();
			total_video_size = SpeedupSettingUtils.getAdvancedVideoSize();
			total_deleted_apk_file_advanced = SpeedupSettingUtils.getAdvancedDeletedAppFileSize();
			total_installed_apk_file_advanced = SpeedupSettingUtils.getAdvancedExistAppFileSize();
			total_system_junk_advanced = 
				SpeedupSettingUtils.getBlankFileSize()
				+ SpeedupSettingUtils.getAppLogFileSize()
				+ SpeedupSettingUtils.getUselessFileSize();
			temp_file_size = SpeedupSettingUtils.getTmpFileSize();
			
			switch (msg.what) {
			case HANDLER_UPDATE_SCAN_CONTENT:
				if (!isScanOrCleanFinished()) {
					if (SpeedupSettingUtils.hintContent.size() > 0) {
						// Wraps the shared index, e.g. with three hints an index of 3 goes back to
						// 0.
						if (hintcontentIndex > SpeedupSettingUtils.hintContent.size() - 1) {
                            hintcontentIndex = 0;
                        }
						hint = SpeedupSettingUtils.hintContent.get(hintcontentIndex++);
					}
					sProgressHint.setText(getString(R.string.is_scanning,hint));
					// Steps the background up as junk grows: from BEGIN, 30 MB gives type 1, and
					// 60 MB gives type 1 then type 2 at once; a later pass above 50 MB from any
					// raised step gives type 2.
					if(changeBackgroundstep ==  CHANGE_BACKGROUND_TYPE_BEGIN  && getTotalJunkSize() > CLEAN_THREAHOLD_1){   //5M
						updateBackgroundColor(1,3000,0);
						changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
						if(getTotalJunkSize() > CLEAN_THREAHOLD_2){   //50M
							updateBackgroundColor(2,3000,0);
							changeBackgroundstep = CHANGE_BACKGROUND_TYPE_80M_0;
						}
					}
					
					if(changeBackgroundstep > CHANGE_BACKGROUND_TYPE_BEGIN  && getTotalJunkSize() > CLEAN_THREAHOLD_2){   //50M
						updateBackgroundColor(2,3000,0);
						changeBackgroundstep =	CHANGE_BACKGROUND_TYPE_80M_0;
					}
					// Re-posts itself every updateSizeInterval ms while scanning; once finished it
					// shows the button at 0 bytes and drops any pending scan message.
					mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_SCAN_CONTENT,updateSizeInterval);
				} else {
					updateButtonDisplay(R.string.btn_1tap_clean, true, 0L);
					mHandler.removeMessages(HANDLER_UPDATE_SCAN_CONTENT);

				}
				break;
			case HANDLER_UPDATE_CLEAN_CONTENT:
				if (!isScanOrCleanFinished()) {
					if (SpeedupSettingUtils.hintContent.size() > 0) {
						if (hintcontentIndex > SpeedupSettingUtils.hintContent.size() - 1) {
                            hintcontentIndex = 0;
                        }
						hint = SpeedupSettingUtils.hintContent.get(hintcontentIndex++);
						sProgressHint.setText(getString(R.string.is_cleaning,hint));
					}
					mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_CLEAN_CONTENT,updateSizeInterval);
					// Caps the selection at total minus unselected bytes, e.g. 40 MB total with 10
					// MB unselected turns a 35 MB selection into 30 MB, and a negative result
					// becomes 0.
					if(one_key_clean_size>getTotalJunkSize()-one_key_clean_othersize)
						one_key_clean_size = getTotalJunkSize()-one_key_clean_othersize;
					if(one_key_clean_size<0)
						one_key_clean_size = 0;
					// Steps the background down as the selection shrinks: below 50 MB from step 3
					// or higher gives type 5 and step 2, and below 5 MB from a step above 1 gives
					// type 4 and step 1.
					if(one_key_clean_size<CLEAN_THREAHOLD_2 
							&& changeBackgroundstep >=  CHANGE_BACKGROUND_TYPE_80M_0){
						//变为50M以下
						updateBackgroundColor(5,3000,0);
						changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_1;
						if(one_key_clean_size<CLEAN_THREAHOLD_1){
						//变为5M以下
							updateBackgroundColor(4,3000,0);
							changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
						}
					}
					if(one_key_clean_size<CLEAN_THREAHOLD_1 
						    && changeBackgroundstep >  CHANGE_BACKGROUND_TYPE_20M_0){
						//变为5M以下
							updateBackgroundColor(4,3000,0);
							changeBackgroundstep = CHANGE_BACKGROUND_TYPE_20M_0;
						}
						
				} else {
					one_key_clean_size = 0;
					updateButtonDisplay(R.string.btn_1tap_clean,true,one_key_clean_size);
					mHandler.removeMessages(HANDLER_UPDATE_CLEAN_CONTENT);
				}
				break;
			case HANDLER_UPDATE_DISPLAY_TOTAL_SIZE:
				break;

			default:
				Log.e(TAG, "handleMessage error type="+msg.what);
				break;
			}
			updateDisplaySize();
			//set the animation of progressbar
			synchronized (lock) {
				// Adds 50 of 1,000 per message and stops at 950, e.g. from 0 it takes 19 messages,
				// about 3.8 s at 200 ms, to reach the cap.
				progressIndex  +=50;
				if(progressIndex > progressMaxLength-50)
					progressIndex =  progressMaxLength-50;
			}
			junk_scan_progress.setProgress(progressIndex);
		};
	};
	public abstract void oneKeyClean();
	/**
	 * Negative totals are reset to zero before the category's file sizes are added or subtracted;
	 * updateButtonDisplay also shows any negative size as 0.
	 */
	@Override
	public void onCategorySelectedChanged(List<AppFileInfo> appFileInfos, boolean isSelected) {
		if(one_key_clean_size < 0)
			one_key_clean_size = 0;
		if(isSelected){
			for(AppFileInfo appFileInfo : appFileInfos){
				one_key_clean_size += appFileInfo.fileSize;
			}
		}else{
			for(AppFileInfo appFileInfo : appFileInfos){
				one_key_clean_size -= appFileInfo.fileSize;
			}
		}
		updateButtonDisplay(R.string.btn_1tap_clean, true, one_key_clean_size);
	}
	@Override
	public void updateCheckBtn(boolean b,int fragPage) {
	}
	/**
	 * isPositive picks the themed button with white text or the negative style; for btn_1tap_clean
	 * the formatted size is appended to the label, and any other text id is shown alone.
	 */
	@Override
	public void updateButtonDisplay(int textId, boolean isPositive, long selectedSize) {
		if(selectedSize < 0)
			selectedSize = 0;
		if(isPositive){
			setButtonTheme(clean_button);
			clean_button.setTextColor(getResources().getColor(R.color.white));
		}else{
			clean_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_negative_selector));
			clean_button.setTextColor(getResources().getColor(R.color.btn_text_color_selector));
		}
		if(textId == R.string.btn_1tap_clean){
			String str = Formatter.formatFileSize(HeartyServiceApp.getDefault(), selectedSize);
			clean_button.setText(getString(textId) + " " + str);
		}else{
			clean_button.setText(textId);
		}
	}
	@Override
	public void onTrashInfoItemClick(AppFileInfo appFileInfo) {
	}
	/**
	 * Uses the isChecked value already on the file, so a checked file adds its size and an
	 * unchecked one subtracts it.
	 */
	@Override
	public void onTrashInfoSelectedChanged(AppFileInfo appFileInfo) {
		if(one_key_clean_size < 0)
			one_key_clean_size = 0;
		if(appFileInfo.isChecked){
			one_key_clean_size += appFileInfo.fileSize;
		}else{
			one_key_clean_size -= appFileInfo.fileSize;
		}
		updateButtonDisplay(R.string.btn_1tap_clean, true, one_key_clean_size);
	}
	@Override
	public void showFileDetailDlg(int groupPosition, int childPosition, int type) {
	}
	@Override
	public void showCacheDetailDlg(int groupPosition, int childPosition) {
	}
	public abstract int getSelectedItemCount();
	/**
	 * background_handler message codes; msg.arg1 gives the transition duration in ms.
	 */
	final int BACKGROUND_UP_1 = 1;
	final int BACKGROUND_UP_2 = 2;
	final int BACKGROUND_UP_1_2 = 3;
	final int BACKGROUND_DOWN_1 = 4;
	final int BACKGROUND_DOWN_2 = 5;
	final int BACKGROUND_DOWN_2_1 = 6;
	/**
	 * Up and down messages choose a pair of images, e.g. BACKGROUND_UP_1 fades from ids[0] to
	 * ids[1] and BACKGROUND_DOWN_2 from ids[2] to ids[1]; the two combined messages call
	 * updateBackgroundColor twice, the second 1,000 ms later, and then fade between the pair left
	 * by the previous message.
	 */
	private Handler background_handler = new Handler(new Handler.Callback() {
		// The pair of image indices persists between messages because it lives in this callback
		// object.
		private int background_index1 = 0;
		private int background_index2 = 1;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BACKGROUND_UP_1:
				background_index1 = 0;
				background_index2 = 1;
				break;
			case BACKGROUND_UP_2:
				background_index1 = 1;
				background_index2 = 2;
				break;
			case BACKGROUND_UP_1_2:
				updateBackgroundColor(1,800,0);
				updateBackgroundColor(2,800,1000);
				break;
			case BACKGROUND_DOWN_1:
				background_index1 = 1;
				background_index2 = 0;
				break;
			case BACKGROUND_DOWN_2:
				background_index1 = 2;
				background_index2 = 1;
				break;
			case BACKGROUND_DOWN_2_1:
				updateBackgroundColor(5,800,0);
				updateBackgroundColor(4,800,1000);
				break;
			default:
				Log.d(TAG,"background_handler, Error msg.what="+msg.what);
				return false;
			}
			int duration =  msg.arg1;
			TransitionDrawable bgDrawable = new TransitionDrawable(new Drawable[] {
					drawables[background_index1 % ids.length],
					drawables[background_index2  % ids.length] });
			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				speedmain_layout.setBackground(bgDrawable);
			} else {
				speedmain_layout.setBackgroundDrawable(bgDrawable);
			}
			bgDrawable.startTransition(duration);
			return false;
		}
	});
}
