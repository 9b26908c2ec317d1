/*
 * Runs a malware scan of installed apps, and optionally of uninstalled APK files, then shows the
 * results and lets the user remove what was flagged. ScanThread drives the scanner manager off the
 * main thread, and MyQScanListener receives its callbacks. The listener fills the shared result
 * caches and posts messages to mHandle, which updates the header circle, the result list and the
 * bottom button on the main thread. When scanning ends, scanOver builds and stores a report and
 * posts MSG_REPORT_RESULT before MSG_REMOTE_OVER, so the handler has the record list before it
 * decides between the safe and unsafe screens. Removing items goes through deleteVirusItem,
 * MSG_UNINSTALL_COMPLETE and removeQScanRecord, which update the stored report.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.ScanningBackgroundLinearLayout;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter.ListViewCallBacks;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.ui.HeadCircleLayout;
import com.talletia.heartyservice.common.ui.SlideUpViewLinear;
import com.talletia.heartyservice.common.ui.TopContainer;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.porting.Tencent.PortingInterfaceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import pelmelix.common.module.qscanner.QScanResultEntity;
import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.qscanner.QScanListenerV2;
import pelmelix.fg.module.qscanner.QScannerManagerV2;

/**
 * As ListViewCallBacks it builds each row for VirusMultiSubListAdapter through updateViewInfo; its
 * own onClick does nothing.
 */
public class ZTEScannerActivity extends AbstractHeartyActivity implements
		OnClickListener, ListViewCallBacks {

	private static final String TAG = "ZTEScannerActivity";
	/**
	 * Message codes handled by mHandle; each listener callback and deletion step reports to the
	 * main thread through one of them.
	 */
	private static final int MSG_REFESH_TEXT = 0;
	private static final int MSG_REPORT_RESULT = 1;
	private static final int MSG_REMOTE_START = 2;
	private static final int MSG_REMOTE_OVER = 3;
	private static final int MSG_REFESH_TITLE_TEXT = 4;
	private static final int MSG_PUBLISH_PROGRESS = 5;
	private static final int MSG_PUBLISH_SCANTYPE = 6;
	private static final int MSG_UNINSTALL_COMPLETE = 7;
	private static final int MSG_SCAN_PAUSE = 8;
	private boolean DEBUG = true;
	/**
	 * Caller kinds: FROM_DEFEND_INDECENCY makes malwareFilter keep only some record types and
	 * selects the malware wording.
	 */
	public static int FROM_VIRUS_CHECK = 0;
	public static int FROM_DEFEND_INDECENCY = 1;
	private Context mContext;
	/**
	 * Incremented once per onScanProgress callback of any scan type.
	 */
	private int mScanPkgMum = 0; 
	/**
	 * True while the user has paused through the bottom button; it stops onPause and onRestart
	 * from pausing or resuming the scanner, and it blocks progress updates.
	 */
	private boolean pauseScan = false;
	/**
	 * True only between MSG_REMOTE_START and a scan type change or the end of the scan; progress
	 * messages and row slide-in animations are honoured only while it is set.
	 */
	private boolean scanInstalledAPK = false;
	/**
	 * Set in onStop when the scan had not finished; while it is true MSG_REMOTE_OVER skips the
	 * stale-record cleanup and the warning dialog.
	 */
	private boolean quitInAnimation = false;
	Animation scanAnim = null;
 
	private ZTEScannerActivity.MyQScanListener mListener;
	/**
	 * Milliseconds that onScanProgress sleeps after each installed-app result, pacing the list and
	 * progress updates.
	 */
	private final int SLEEP_TIME = 200;
	private int currentNum = 0;
	/**
	 * Holds the start time in milliseconds until scanOver replaces it with the elapsed seconds,
	 * for example 12500 ms becomes 12.
	 */
	private long mScanTime;
	private ImageView appIcon;
	private TextView appName;
	private ImageView scanResult;
	private Button deleteBtn;
	private LinearLayout icon_anim_layout;
	private ArrayList<ImageView> icons;
	/**
	 * Counts successful removals for the has_clean_virus summary; removals that only happen
	 * through the system uninstall screen are counted in onRestart.
	 */
	private int cleanedVirusNum = 0;
	private final float startScaleH = 10.0f;
	private ArrayList<Drawable> iconDrawables;
	private ListView mResultListView;
	private HeadCircleLayout headCircleLayout;
	private QScanReportEntity mScanReport;
	private BottomBar mMenuBtns;
	private List<PackageInfo> mPackage;
	private List<ResolveInfo> mApps;
	private Set<String> launcherPackageName;
	/**
	 * Installed-app results split into safe and flagged rows; the scanner callback thread appends
	 * to them while the main thread copies them, so initValue wraps both as synchronized lists.
	 */
	private List<CommonListItem> mQScanResultEntityCache = null;
	private List<CommonListItem> mQScanVirusCache = null;
	private Stack<Drawable> virusDrawableCache = null;
	/**
	 * Number of records still awaiting removal; set from the report in MSG_REPORT_RESULT and
	 * decremented by removeQScanRecord.
	 */
	private int mQresultnum = 0;
	/**
	 * Set only by MSG_REMOTE_OVER; it switches the bottom button from pause/resume to clean/back
	 * and enables delete buttons in rows.
	 */
	private boolean scanCompleted = false;
	private QScannerManagerV2 mQScannerManager = null;
	private VirusListItem itemVirusListItem;
	private String cleanedItem;
	private int refreashTimes = 0;
	/**
	 * True when the finished scan left records to remove; the bottom button then deletes all
	 * records instead of finishing.
	 */
	private boolean find_vius = false;
	private long interval = 500;  
	/**
	 * Record count captured at scan end, used in the cleaned_items text.
	 */
	private int recordNum=0;
	private RelativeLayout itemVirusItemLayout = null;
	private TextView main_tv;
	private TextView summary_tv;
	private ImageView scanResultImage;
	private TextView scan_item_txt;
	private View mScanSafeImg = null;
	private View mScanUnSafeImg = null;
	private SlideUpViewLinear mSlideupView;
	private TopContainer mTopContainer;
	private ScanningBackgroundLinearLayout mScanningAnimation;
	/**
	 * Records still to remove; replaced wholesale by MSG_REPORT_RESULT and shrunk by
	 * removeQScanRecord.
	 */
	ArrayList<QScanRecordEntity> mResultList = null;
	/**
	 * Every result from every onScanFinished call; scanOver turns it into the report.
	 */
	private ArrayList<QScanResultEntity> mScanEntity = null;
	private List<QScanResultEntity> mVirusScanItem;
	private Animation mAnimation;
	private Animation mAnimation1 = null;
	private Animation mShowScanResultAnimation = null;
	private Animation mShowCleanResultAnimation = null;
	private VirusScanResultAdapter mVirusScanResultAdapter;
	private VirusScanItemAdapter mVirusScanItemAdapter;
	/**
	 * 0 for the quick scan of installed apps only, 1 for the overall scan that also covers
	 * uninstalled APKs; chosen in onCreate.
	 */
	private int mScanMode = 0;
	/**
	 * Set in onDestroy; ScanThread checks it before each later phase so that a closed screen
	 * starts no new phases.
	 */
	private boolean mIsCancel = false;
	private boolean sdCardScanning = false;
	private boolean cloudScanning = false;
	private VirusMultiSubListAdapter adapter;
	private int mInvokedFrom = FROM_VIRUS_CHECK;
	public String OverallScanAction = "overall_scan_action";
	public String ScanAction = "scan_action";

	protected PackageManager mPackageManager = null;
	Handler handler = new Handler();
	/**
	 * Last value drawn on the header progress bar, so each animation starts where the previous one
	 * ended.
	 */
	private int lastProgress = 0;

	private ScanThread mScanThread;
	/**
	 * Rebuilds the grouped list from both caches, copying and reversing each so the newest result
	 * comes first. The flagged group appears only when it is non-empty, and the safe group always
	 * appears. Group titles with counts are set only when scanFinish is true, for example "3"
	 * flagged and "40" safe; during the scan the groups have no titles.
	 */
	private void updateListView(boolean scanFinish) {
		if(scanFinish) {
			adapter.clearSuject();
			if (mQScanVirusCache.size() > 0) {
				List<CommonListItem> temp_list = new ArrayList<CommonListItem>(
						mQScanVirusCache);
				Collections.reverse(temp_list);
				adapter.addSubjectDynamic(getString(R.string.virus_virus_item,
						mQScanVirusCache.size()), temp_list);
			}
			List<CommonListItem> temp_result = new ArrayList<CommonListItem>(
					mQScanResultEntityCache);
			Collections.reverse(temp_result);
			adapter.addSubjectDynamic(getString(R.string.virus_safe_item,
					mQScanResultEntityCache.size()), temp_result);
		} else {
			adapter.clearSuject();
			if (mQScanVirusCache.size() > 0) {
				List<CommonListItem> temp_list = new ArrayList<CommonListItem>(
						mQScanVirusCache);
				Collections.reverse(temp_list);
				adapter.addSubjectDynamic(null, temp_list);
			}
			List<CommonListItem> temp_result = new ArrayList<CommonListItem>(
					mQScanResultEntityCache);
			Collections.reverse(temp_result);
			adapter.addSubjectDynamic(null, temp_result);
		}
	}

	/**
	 * With no records left, only the titled safe group is shown; otherwise both groups are shown
	 * without titles, as during the scan.
	 */
	private void updateListViewAfterClean() {
		adapter.clearSuject();
		if (mResultList.size() == 0) {
			List<CommonListItem> temp_result = new ArrayList<CommonListItem>(
					mQScanResultEntityCache);
			Collections.reverse(temp_result);
			adapter.addSubjectDynamic(getString(R.string.virus_safe_item,
					mQScanResultEntityCache.size()), temp_result);
		} else {
			adapter.clearSuject();
			if (mQScanVirusCache.size() > 0) {
				List<CommonListItem> temp_list = new ArrayList<CommonListItem>(
						mQScanVirusCache);
				Collections.reverse(temp_list);
				adapter.addSubjectDynamic(null, mQScanVirusCache);
			}
			List<CommonListItem> temp_result = new ArrayList<CommonListItem>(
					mQScanResultEntityCache);
			Collections.reverse(temp_result);
			adapter.addSubjectDynamic(null, temp_result);
		}
	}

	/**
	 * Offers an overall scan; accepting it starts a fresh instance of this activity in mode 1 and
	 * finishes this one with RESULT_OK.
	 */
	private void showWarningDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		LinearLayout v = (LinearLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.virus_scan_tip, null);
		dialog.setTitle(R.string.warning_dialog_title);
		dialog.setIcon(R.drawable.ic_reminder);
		dialog.setView(v);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.overall_scan),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						// The ScanAction extra equal to OverallScanAction is what makes onCreate
						// pick mScanMode 1.
						Intent mIntent = new Intent();
						mIntent.putExtra(ScanAction, OverallScanAction);
						mIntent.putExtra("InvokedFrom", FROM_VIRUS_CHECK);
						mIntent.setClass(ZTEScannerActivity.this,
								ZTEScannerActivity.class);
						startActivity(mIntent);
						setResult(RESULT_OK);
						finish();
					}
				});
		dialog.show();
		DialogActivity.setCustomAlertDialogStyle(dialog);
	}

	/**
	 * Paints the header in the normal colours, fills the circle to 100 and swaps the percentage
	 * text for the safe image.
	 */
	private void showScanOkAnim() {
		headCircleLayout.setProgressBarColor(
				getResources().getColor(R.color.progress_start_color),
				getResources().getColor(R.color.progress_end_color));
		headCircleLayout.showProgressBar(100f, false, 0);
		main_tv.setVisibility(View.GONE);
		mScanUnSafeImg.setVisibility(View.GONE);
		mScanSafeImg.setVisibility(View.VISIBLE);
		// The show animation is loaded once and shared with showUnSafeAnim.
		if (mShowCleanResultAnimation == null) {
			mShowCleanResultAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.scan_result_show);
		}
		mScanSafeImg.startAnimation(mShowCleanResultAnimation);
	}

	private void showUnSafeAnim() {
		headCircleLayout.setProgressBarColor(
				getResources().getColor(R.color.progress_virus_start_color),
				getResources().getColor(R.color.progress_virus_end_color));
		headCircleLayout.showProgressBar(100f, false, 0);
		mScanUnSafeImg.setVisibility(View.VISIBLE);
		mScanSafeImg.setVisibility(View.GONE);
		main_tv.setVisibility(View.GONE);
		if (mShowCleanResultAnimation == null) {
			mShowCleanResultAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.scan_result_show);
		}
		mScanUnSafeImg.startAnimation(mShowCleanResultAnimation);
	}
	 
	/**
	 * 检查是否能从配置项删除该条目：
	 * 只有当对应包名未安装，且APK文件路径不为空而文件不存在（或是目录）时才可删除
	 */
	private boolean canClean(VirusScanResult item) {
		boolean ret = false;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					item.pkgName, PackageManager.GET_META_DATA);
			// An installed package makes the entry not cleanable; with no info, only an empty or
			// missing path (or a directory) makes it cleanable, and an empty path keeps the result
			// false.
			if (info == null) {
				if (!TextUtils.isEmpty(item.path)) {
					File file = new File(item.path);
					if (file.exists() && !file.isDirectory()) {
						ret = false;
					} else {
						ret = true;
					}
				}
			} else {
				ret = false;
			}
		} catch (NameNotFoundException e) {
			// A package that is not installed throws here, so this branch applies the same path
			// rule as the null case above.
			if (!TextUtils.isEmpty(item.path)) {
				File file = new File(item.path);
				if (file.exists() && !file.isDirectory()) {
					ret = false;
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * initView must run before initValue because initValue binds the adapter to the list view
	 * found by initView. The scan thread starts last, after the listener and caches exist. Without
	 * the ScanAction extra the mode stays 0, the quick scan.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.virus_scan_layout);
			initActionBar(getString(R.string.main_label_virus), null);
			initView();
			initValue();
			HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_VIRUS);
			Intent intent = getIntent();
			 if(intent.getStringExtra(ScanAction) != null) {
			    	if(intent.getStringExtra(ScanAction).equals(OverallScanAction)) {
			    		mScanMode = 1;
			    	} else {
			    		//is quick scan
			    		mScanMode = 0;
			    	}
			 }
		 
			// Scanning runs on its own thread; all UI changes come back through mHandle.
			mScanThread = new ScanThread();
			mScanThread.start();
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.virus_scan_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}
	
		/**
		 * Opens the scan settings screen with request code 1; onActivityResult finishes this
		 * screen when any started activity returns RESULT_OK.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean ret ;
			 if (item.getItemId() == R.id.action_settings) {
				//启动病毒查杀设置页面
				Intent settings_intent = new Intent(
						"com.talletia.heartyservice.action_virus_scanner_setting");
				startActivityForResult(settings_intent, 1);
				ret = true;
			 }else{
				ret = super.onOptionsItemSelected(item);
			 }
			return ret;
		}

		/**
		 * Sets the circle's main and summary texts; a null argument leaves that text unchanged.
		 * While installed apps are being scanned, the last character, such as the "%" of "42%",
		 * gets its own colour and size, so the text must then be non-empty.
		 */
		@SuppressWarnings("deprecation")
		private void updateHeadText(String text, String summaryText) {
			if (text != null && scanInstalledAPK) {
				SpannableString memoryUsePercentString = new SpannableString(
						text);
				memoryUsePercentString.setSpan(
						new ForegroundColorSpan(Color.parseColor(getString(R.color.main_black_text_color))),
						memoryUsePercentString.length() - 1,
						memoryUsePercentString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				memoryUsePercentString.setSpan(new AbsoluteSizeSpan(
						getResources().getDimensionPixelSize(
								R.dimen.unit_text_size_in_circle)),
						memoryUsePercentString.length() - 1,
						memoryUsePercentString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				main_tv.setText(memoryUsePercentString);
			} else if (text != null && !scanInstalledAPK) {
				main_tv.setText(text);
			}

			if (summaryText != null)
				summary_tv.setText(summaryText);
		}
	
		/**
		 * Falls back to the default activity icon for a package that cannot be resolved or on any
		 * other failure, so callers always get a drawable.
		 */
		private Drawable getAppIcon(String packageName) {
			Drawable icon = null;
			try {
				icon = getPackageManager().getApplicationIcon(packageName);
			} catch (NameNotFoundException e) {
				icon = getPackageManager().getDefaultActivityIcon();
			} catch (Exception e) {
				icon = getPackageManager().getDefaultActivityIcon();
			}
			return icon;
		}
	
		private void initValue() {
			// Synchronized because onScanProgress adds from the scanner callback thread while
			// updateListView copies on the main thread.
			mQScanResultEntityCache = Collections.synchronizedList(new ArrayList<CommonListItem>());
			mQScanVirusCache = Collections.synchronizedList(new ArrayList<CommonListItem>());
			virusDrawableCache = new Stack<Drawable>();
	
			launcherPackageName = new HashSet<String>();
	
			mScanReport = new QScanReportEntity();
			mListener = new MyQScanListener();
	
			mPackageManager = getPackageManager();
			mContext = this;
			find_vius = false;
			mResultList = new ArrayList<QScanRecordEntity>();
			mScanEntity = new ArrayList<QScanResultEntity>();
			mVirusScanItem = new ArrayList<QScanResultEntity>();
			mVirusScanResultAdapter = new VirusScanResultAdapter(this, mResultList);
			mVirusScanItemAdapter = new VirusScanItemAdapter(this, mVirusScanItem);
			mShowScanResultAnimation = AnimationUtils.loadAnimation(this,R.anim.scan_result_show);
			scanAnim = AnimationUtils.loadAnimation(this, R.anim.scanner);
			LinearInterpolator lin = new LinearInterpolator();  
			scanAnim.setInterpolator(lin);
			mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.exam_listview_translate);
			mAnimation.setDuration(150);
	
			interval = 500;
			// The grouped adapter calls back into updateViewInfo for each row and is attached to
			// the list in multiple-choice mode.
			adapter = new VirusMultiSubListAdapter(mContext, null);
			adapter.setListViewCallBacks(this);
			mResultListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			mResultListView.setAdapter(adapter);
			adapter.setListView(mResultListView);
			loadApps();
		}
	
		/**
		 * The bottom bar has a single item keyed by R.string.virus_pause_scan whose label changes
		 * with the state: pause, restart, one-tap clean or back.
		 */
		private void initView() {
			mMenuBtns = (BottomBar) findViewById(R.id.bottom_container_id);
			mMenuBtns.addItem(R.string.virus_pause_scan,
					getString(R.string.virus_pause_scan), 0, 0, 1);
			mMenuBtns.refresh();
			mMenuBtns.setBtnOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// After the scan, the button either removes every remaining record or, with
					// nothing found, closes the screen; during the scan it toggles pause and
					// resume.
					if (scanCompleted) {
						if (find_vius) {
							int deletemItem = mResultList.size();
							// Walks from the last index down to 0; each deletion result arrives
							// later through mHandle, so the indexes stay valid during the loop.
							while (deletemItem-- != 0) {
								QScanRecordEntity qscanrecord = mResultList
										.get(deletemItem);
								deleteVirusItem(qscanrecord);
							}
							return;
						} else {
							finish();
						}
					} else {
						if (pauseScan) {
							headCircleLayout.startScanAnim();
							pauseScan = false;
							mMenuBtns.setItemText(R.string.virus_pause_scan,
									getString(R.string.virus_pause_scan));
							if (mQScannerManager != null) {
								mQScannerManager.continueScan();
							}
						} else {
							// Pausing happens only once the scanner manager exists; MSG_SCAN_PAUSE
							// shows the paused text in the summary.
							try {
								if (mQScannerManager != null) {
									mQScannerManager.pauseScan();
									headCircleLayout.endScanAnim();
									mMenuBtns.setItemText(
											R.string.virus_pause_scan,
											getString(R.string.virus_restart_scan));
									pauseScan = true;
									Message msg = mHandle.obtainMessage();
									msg.what = MSG_SCAN_PAUSE;
									msg.sendToTarget();
								}
							} catch (Exception e) {
								Log.w(TAG, "mQScannerManager ", e);
							}
						}
	
					}
				}
			});
			// Stays disabled until MSG_REMOTE_START reports that the installed-app scan has begun.
			mMenuBtns.setItemEnabled(R.string.virus_pause_scan,false); 
			mMenuBtns.refresh();
			headCircleLayout = (HeadCircleLayout) findViewById(R.id.scan_container);
			mResultListView = (ListView) findViewById(R.id.slide_list_view);
			scanResultImage = (ImageView) findViewById(R.id.scan_result);
			main_tv = (TextView) findViewById(R.id.main_tv);
			summary_tv = (TextView) findViewById(R.id.summary_tv);
			scan_item_txt = (TextView) findViewById(R.id.scan_txt);
			mScanSafeImg = findViewById(R.id.scan_safe_img);
			mScanUnSafeImg = findViewById(R.id.scan_unsafe_img);
	
			mTopContainer = (TopContainer) findViewById(R.id.slideup_topcontainer);
			mSlideupView = (SlideUpViewLinear) findViewById(R.id.slideup_view);
			mSlideupView.setSlideListener(mTopContainer);
			// Both stay disabled during the scan; MSG_REMOTE_OVER enables the result list.
			mSlideupView.setEnabled(false);
			mResultListView.setEnabled(false);
		}
	
		/**
		 * 移除一项
		 */
		public void deleteVirusItem(QScanRecordEntity entity) {
			String pkgname = entity.packageName;
			// apkType 2 marks a record identified by file path; any other value is handled as an
			// installed package to uninstall.
			if (entity.apkType == 2) 
			{//path类型
				final String apkPath = entity.path;
				// removeFile also returns true when the file is already gone or is a directory, so
				// such records count as cleaned.
				if (apkPath != null && removeFile(apkPath)) {
					cleanedVirusNum++;
					Message msg = mHandle.obtainMessage(MSG_UNINSTALL_COMPLETE);
			         msg.obj = entity;
					msg.arg1 = 1;
					mHandle.sendMessage(msg);
				}
			}else
			{//包名型（已安装病毒）
				try {
					 // A direct uninstall is tried first, and success is reported to the handler
					 // right after the call returns, with arg1 1.
					 getPackageManager().deletePackage(pkgname,null,0);
		
					 cleanedVirusNum++;
					 Message msg = mHandle.obtainMessage(MSG_UNINSTALL_COMPLETE);
					 msg.obj = entity;
					 msg.arg1 = 1;
					 mHandle.sendMessage(msg);
		
				} catch (SecurityException e) {//无权限直接卸载时，转到系统卸载界面
					// Without permission the system uninstall screen is opened instead; its
					// outcome is detected later in onRestart.
					Uri packageURI = Uri.parse("package:"+pkgname);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					startActivity(uninstallIntent);
				} catch (Exception e) {                     
					e.printStackTrace();
				}
			 }
		 }

	/**
	 * Collects the package names of all launcher activities into launcherPackageName.
	 */
	@SuppressWarnings("null")
		private   void loadApps() {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
			mApps = getPackageManager().queryIntentActivities(mainIntent, 0);
			for (int i = 0; i < mApps.size(); i++) {
				ResolveInfo info = mApps.get(i);
				launcherPackageName.add(info.activityInfo.packageName);
			}
	
		}
	
		/**
		 * Counts each result type into a new report and keeps only flagged types as records. Types
		 * 2, 3, 8, 9, 10 and 11 each raise their own counter and mWaitingDealing; any other type
		 * is ignored. For example two type-3 results and one type-0 result give mVirusFound 2,
		 * mWaitingDealing 2 and two records. The flagged results are saved to the app table, the
		 * report is stored to obtain its id, and the filtered records are posted to the main
		 * thread.
		 */
		private void generateScanReport(List<QScanResultEntity> results) {
			ArrayList<QScanRecordEntity> records = new ArrayList<QScanRecordEntity>();
			List<VirusScanResult> list = new ArrayList<VirusScanResult>();
			QScanReportEntity report = new QScanReportEntity();
			report.mScanMode = mScanMode;
			for (QScanResultEntity result : results) {
				int resultcode = 0;
				switch (result.type) {
				case 2:
					report.mRiskFound++;
					report.mWaitingDealing++;
					resultcode = 2;
					break;
				case 3:
					report.mVirusFound++;
					report.mWaitingDealing++;
					resultcode = 1;
					break;
				case 8:
					report.mNotOfficialFound++;
					report.mWaitingDealing++;
					resultcode = 4;
					break;
				case 9:
					report.mRiskPayFound++;
					report.mWaitingDealing++;
					resultcode = 5;
					break;
				case 10:
					report.mRiskStealAccountFound++;
					report.mWaitingDealing++;
					resultcode = 6;
					break;
				case 11:
					report.mTrojanFound++;
					report.mWaitingDealing++;
					resultcode = 7;
					break;
				default:
					break;
				}
				// Only a non-zero resultcode marks a flagged type; the code's value itself is not
				// used beyond this test.
				if(resultcode > 0) {
					VirusScanResult vresult = new VirusScanResult();
					PortingInterfaceUtils.setVirusScanResultApkType(vresult, result);
					list.add(vresult);
					
					QScanRecordEntity record = new QScanRecordEntity(result, 0);
					records.add(record);
				}
			}
			// The flagged apps are written to the table that later scans read back through
			// getDetectedNotSecurityAppList.
			VirusDBUtils.insertAppInfoToTable(list, false);
			long reportId = storeScanReport(report);
			report.mID = reportId;
			// The report is stored with the full counts, while only the filtered records go to the
			// UI.
			ArrayList<QScanRecordEntity> recordsFilter = malwareFilter(records);
			reportResult(recordsFilter, report);
		}

	
		/**
		 * A virus-check caller gets all records; any other caller gets only records of type 9, 10
		 * or 11.
		 */
		private ArrayList<QScanRecordEntity> malwareFilter(ArrayList<QScanRecordEntity> records) {
			ArrayList<QScanRecordEntity> results = new ArrayList<QScanRecordEntity>();
			if (mInvokedFrom == FROM_VIRUS_CHECK) {
				results.addAll(records);
			} else { 
				for (QScanRecordEntity result : records) {
					switch (result.type) {
					case 9:
					case 10:
					case 11:
						results.add(result);
						break;
					default:
						break;
					} 
				}
			}
			return results;
		}

		/**
		 * Posts the report and records together so the handler can replace mResultList and
		 * mScanReport in a single step.
		 */
		private void reportResult(ArrayList<QScanRecordEntity> records, QScanReportEntity report) {
			Message msg = mHandle.obtainMessage();
			msg.what = MSG_REPORT_RESULT;
			QScanResult result = new QScanResult();
			result.scanReport = report;
			result.records = records;
			msg.obj = result;
			msg.sendToTarget();
		}
		/**
		 * Stamps the report with the current time as "yyyy-MM-dd HH:mm", inserts it and returns
		 * the row id. It also records the last scan time as both milliseconds and that string.
		 */
		private long storeScanReport(QScanReportEntity report) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = formatter.format(new Date().getTime());
			report.mScanDate = date;
			QScanInfoDao qScanInfoDao = new QScanInfoDao(mContext);
			long reportId = qScanInfoDao.insertReport(report);
			ConfigDao.getInstance().setLastScanTimeLong(System.currentTimeMillis());
			ConfigDao.getInstance().setLastScanTimeStr(date);
			return reportId;
		}
			
			/**
			 * Setting mIsCancel before cancelling stops ScanThread from starting its later scan
			 * phases.
			 */
			@Override
			protected void onDestroy() {
				try {
					if (mQScannerManager != null) {
						mIsCancel = true;
						mQScannerManager.cancelScan();
						headCircleLayout.endScanAnim();
					}
				} catch (Exception e) {
					Log.w(TAG, "mQScannerManager ", e);
				}
	
				currentNum = 0;
				super.onDestroy();
			}
	
	
		/**
		 * Clears the flag set in onStop, so a scan that ends while the screen is visible gets the
		 * full end-of-scan handling.
		 */
		@Override
		protected void onResume() {
			if (!scanCompleted){
				quitInAnimation = false;
			}
	
			super.onResume();
		}

	
		/**
		 * Marks an unfinished scan as left in the background; a finished one clears the flag.
		 */
		@Override
		protected void onStop() {
			if (!scanCompleted){
				quitInAnimation = true;
			}else{
				quitInAnimation = false;
			}
			super.onStop();
		}
	
		/**
		 * Resumes a scan that onPause suspended, unless the user paused it. Then, for each
		 * remaining record whose package is not installed and whose APK file is gone, such as one
		 * removed through the system uninstall screen, it drops the matching flagged row, counts a
		 * removal and posts MSG_UNINSTALL_COMPLETE.
		 */
		@Override
		protected void onRestart() {
			super.onRestart();
	
			if (!scanCompleted && !pauseScan && mQScannerManager != null) {
				mQScannerManager.continueScan();
				headCircleLayout.startScanAnim();
			}
			if (find_vius || mResultList.size() != 0) {
				int deletemItem = mResultList.size();

				// Iterates from the last record down to the first.
				while (deletemItem-- != 0) {			
					String pkgname = mResultList.get(deletemItem).packageName;
					try {
						getPackageManager().getApplicationInfo(pkgname, 0x00000001);
					} catch (NameNotFoundException e) {
						String apkpath = mResultList.get(deletemItem).path;
						File file = new File(apkpath);
						// A record counts as removed only when both the package lookup fails and
						// the file no longer exists.
						if (!file.exists()) {
							List<CommonListItem> qscanresultCache = mQScanVirusCache;
							for (CommonListItem entity : qscanresultCache) {								
								String packageName = ((VirusListItem) entity).mQScanResultEntity.packageName;
								if (packageName.equals(pkgname)) {
									qscanresultCache.remove(entity);
									break;
								}
							}
							cleanedVirusNum++;
							Message msg = mHandle.obtainMessage(MSG_UNINSTALL_COMPLETE);
					        msg.obj = mResultList.get(deletemItem);
							msg.arg1 = 1;
							mHandle.sendMessage(msg);
						}
					}
				}
	
				// With no records left, the bottom button becomes back and find_vius is cleared.
				if (mResultList.size() == 0) {
					mMenuBtns.setItemText(R.string.virus_pause_scan,
							getString(R.string.zte_back));
					find_vius = false;
				}
			}
		}
	
		/**
		 * Suspends a running scan and its animation while the screen is hidden, unless the user
		 * has already paused it; onRestart resumes it.
		 */
		@Override
		protected void onPause() {
			if (!scanCompleted && !pauseScan) {
				headCircleLayout.endScanAnim();
				if (mQScannerManager != null) {
					mQScannerManager.pauseScan();
				}
			}
	
			super.onPause();
		}
	
	
	
		/**
		 * Builds one result row, reusing convertView only when it is a RelativeLayout row;
		 * TextView and LinearLayout views are not reused, and a fresh layout is inflated instead.
		 * The icon, name and safe or danger mark come from the list item.
		 */
		@Override
		public View updateViewInfo(CommonListItem listItem, int position,
				View convertView, ViewGroup parent) {
			itemVirusListItem = (VirusListItem) listItem;
			if ((convertView == null)||(convertView instanceof TextView)||(convertView instanceof LinearLayout)){
				itemVirusItemLayout =  new RelativeLayout(mContext);
				layoutInit(itemVirusItemLayout, R.layout.list_item_virus_scan);
			} else{
				itemVirusItemLayout = (RelativeLayout)convertView;
			}
			
			appIcon = (ImageView) itemVirusItemLayout.findViewById(R.id.app_icon);
			appName = (TextView) itemVirusItemLayout.findViewById(R.id.app_name);
			scanResult = (ImageView) itemVirusItemLayout.findViewById(R.id.scan_result);
	
			deleteBtn = (Button) itemVirusItemLayout.findViewById(R.id.delete_btn);
			appIcon.setImageDrawable(itemVirusListItem.getPackageDrawable());
			appName.setText(itemVirusListItem.softName);
			if (itemVirusListItem.isVirus()) {
				scanResult.setImageResource(R.drawable.ic_exam_danger);
			} else {
				scanResult.setImageResource(R.drawable.ic_exam_safe);
			} 
			
			// Rows slide in only during an unpaused installed-app scan that has flagged nothing
			// yet.
			if (!scanCompleted && !pauseScan && scanInstalledAPK&&mQScanVirusCache.size() == 0) {
				itemVirusItemLayout.startAnimation(mAnimation);
			}
	
			// Flagged rows get a delete button and a details dialog only after the scan ends;
			// every other row gets the mark and no click handler.
			if (itemVirusListItem.isVirus() && scanCompleted) {
				itemVirusItemLayout.setTag(itemVirusListItem);
				deleteBtn.setTag(itemVirusListItem);
				scanResult.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								VirusListItem virusListItem = (VirusListItem) view.getTag();
								QScanResultEntity item = virusListItem.mQScanResultEntity;
								if (DEBUG)
									Log.d(TAG, "delete package: " + item.packageName);
										
								// Each record with the same package name is deleted, and the row
								// is dropped from the flagged cache first.
								for (QScanRecordEntity entity : mResultList) {
									if (entity.packageName.equals(item.packageName)) {
										mQScanVirusCache.remove(virusListItem);
										if (DEBUG)
											Log.d(TAG, "mQScanVirusCache.size: " + mQScanVirusCache.size());
										deleteVirusItem(entity);
									}
								}
							}
						});
				// Shows the software name, package, path and description of the flagged result in
				// a list dialog.
				OnClickListener listener = new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								try {
									QScanResultEntity item = ((VirusListItem) view.getTag()).mQScanResultEntity;
	
									if (item != null) {
										String[] items = new String[] {
												mContext.getString(R.string.software_name) + ": "+ item.softName,
												mContext.getString(R.string.package_name) + ": "+ item.packageName,
												mContext.getString(R.string.path) + ": "+ item.path,
												mContext.getString(R.string.description) + ": "+ item.discription };
	
										AlertDialog dialog = new AlertDialog.Builder(
												mContext)
												.setItems(items, null)
												.setTitle(R.string.virus_info)
												.setNegativeButton(
														mContext.getString(
																R.string.zte_back),
														new DialogInterface.OnClickListener() {
	
															@Override
															public void onClick(
																	DialogInterface dialogInterface,
																	int which) {
																dialogInterface
																		.dismiss();
															}
	
														}).show();
	
										DialogActivity
												.setCustomAlertDialogStyle(dialog);
									}
	
								} catch (Exception e) {
									e.printStackTrace();
								}
	
							}
						};
				itemVirusItemLayout.setOnClickListener(listener);	
			}else{
				scanResult.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				itemVirusItemLayout.setOnClickListener(null);
			}
			return itemVirusItemLayout;
		}
		/**
		 * Inflates the row layout straight into the given container, attaching it as the
		 * container's child.
		 */
		protected void layoutInit(RelativeLayout speedItemLayout, int listItemId) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(inflater);
			li.inflate(listItemId, speedItemLayout, true);
		}

		@Override
		public void onClick(View arg0) {
		}
		/**
		 * Returns true when there was no regular file to delete; otherwise returns the result of
		 * File.delete.
		 */
		private boolean removeFile(String filepath) {
			boolean result = true;
			File file = new File(filepath);
			if (file.exists() && !file.isDirectory()) {
				result = file.delete();
			}
			return result;
		}
	
		/**
		 * Forwards an uninstall result to mHandle as MSG_UNINSTALL_COMPLETE, with the package name
		 * as obj, the return code in arg1 and the row index in arg2.
		 */
		private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
			private int mItem = 0;
	
			public PackageDeleteObserver(int item) {
				mItem = item;
			}
	
			@Override
			public void packageDeleted(String packageName, int returnCode) {
				Message msg = mHandle.obtainMessage(MSG_UNINSTALL_COMPLETE);
				msg.obj = packageName;
				msg.arg1 = returnCode;
				msg.arg2 = mItem;
				mHandle.sendMessage(msg);
			}
	
		}
	
		/**
		 * Tries a direct uninstall and drops the record; without permission it opens the system
		 * uninstall screen. It then checks again whether the package is still installed and drops
		 * the record if not. removeQScanRecord ignores records already removed, so the second call
		 * does no harm. An empty list ends with finishCleanAnimation.
		 */
		public void delPackage(String pkgname, QScanRecordEntity qscanrecord) {
			try {
				getPackageManager().deletePackage(pkgname, null, 0);
				removeQScanRecord(qscanrecord);
			} catch (SecurityException e) {// 无权限直接卸载时，转到系统卸载界面
				Uri packageURI = Uri.parse("package:" + pkgname);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				startActivity(uninstallIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				getPackageManager().getApplicationInfo(pkgname, 0x00000001);
			} catch (NameNotFoundException e) {
				removeQScanRecord(qscanrecord);
			}
			if (mResultList.size() == 0) {
				finishCleanAnimation();
			}
		}
	
		/**
		 * Builds the cleaned-items text from recordNum and turns the bottom button into back.
		 */
		public void finishCleanAnimation() {
			cleanedItem = String.format(mContext
					.getString(R.string.cleaned_items), recordNum);
			find_vius = false;
			mMenuBtns.setItemText(R.string.virus_pause_scan,
					getString(R.string.zte_back));
			find_vius = false;
		}
	
		/**
		 * Any activity started from here that returns RESULT_OK closes this screen, whatever the
		 * request code.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
			}
		}

	/**
	 * Carries a report and its records from the scan thread to the handler in one message.
	 */
	public final class QScanResult {
		QScanReportEntity scanReport = null;
		ArrayList<QScanRecordEntity> records = null;
	}

	 /**
	  * Scanner callbacks; they run off the main thread, so they only fill shared collections and
	  * post messages to mHandle.
	  */
	 private final class MyQScanListener extends QScanListenerV2 {
			private Message addTextMsg;
			private List<String> mSb = new ArrayList<String>();
			private StringBuffer addTextBuilder = new StringBuffer();
			/**
			 * Keeps a rolling log of at most 21 lines and posts the whole log, 35 ms later, on
			 * every third call or whenever isShow is true. The check reads refreashTimes before
			 * incrementing it, so calls 0, 3 and 6 post and calls 1, 2, 4 and 5 do not.
			 */
			private void addText(final String text,boolean isShow) { 
				if(mSb.size() == 21) {
					mSb.remove(0);
				}
				mSb.add(text + "\n");
				addTextBuilder.delete(0, addTextBuilder.length());
				for(String line : mSb) { 
					addTextBuilder.append(line);
				}
				
				
				if(refreashTimes++ % 3 == 0|| isShow) {
				addTextMsg = new Message();
				addTextMsg.what = MSG_REFESH_TEXT;
				addTextMsg.obj = addTextBuilder
						.toString();
				
					mHandle.sendMessageDelayed(addTextMsg, 35);
				
				}
			}
			
			/**
			 * Called by ScanThread after its last scan phase. generateScanReport posts
			 * MSG_REPORT_RESULT before MSG_REMOTE_OVER is posted, so the handler has the new
			 * records before it draws the final screen. Afterwards it broadcasts a notification
			 * refresh marked as coming from the antivirus screen.
			 */
			public void scanOver() {
				mSb.clear();					
				mScanTime = (System.currentTimeMillis() - mScanTime) / 1000;
				generateScanReport(mScanEntity);
						Message msg = mHandle.obtainMessage();
						msg.what = MSG_REMOTE_OVER;
							msg.sendToTarget();
							Intent intent=new Intent();
								intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
								intent.putExtra("from", "antivirus");
								intent.putExtra(NoticeProvider.NOTICE_VIRUS_VIEWED_KEY, NoticeProvider.NOTICE_VIRUS_VIEWED);
								mContext.sendBroadcast(intent);
			}
	 			private void addTitleText(final String text) {
							Message msg = mHandle.obtainMessage();
							msg.what = MSG_REFESH_TITLE_TEXT;
							msg.obj = text;
							msg.sendToTarget();
						}

				private void publishProgress(int progress) {
							Message msg = mHandle.obtainMessage();
						    msg.what = MSG_PUBLISH_PROGRESS;
					        msg.arg1 = progress;
							mHandle.sendMessage(msg);
						}

					    /**
					     * The scan type travels boxed in obj; the handler's MSG_PUBLISH_SCANTYPE
					     * branch unboxes it.
					     */
					    private void publishScanningType(int ScanningType) {
						     Message msg = mHandle.obtainMessage(MSG_PUBLISH_SCANTYPE, Integer.valueOf(ScanningType));
							 mHandle.sendMessage(msg);
				        }
				    
			    	@Override
					public void onScanPaused(int arg0){}

					@Override
					public void onScanError(int arg0,int arg1){}

					@Override
					public void onScanCanceled(int arg0){}

			    	/**
			    	 * Type 0 starts the installed-app phase UI; types 1 and 2 only switch the
			    	 * scan-type flags, and type 1 also logs a start line, shown at once.
			    	 */
			    	@Override
			        public void onScanStarted(int scanType) {

				        switch (scanType) {
				            case 2: {
				              publishScanningType(2);
					        }
			                break;
					    case 1:
						{
							 publishScanningType(1);
							 addText(mContext.getString(R.string.scan_sd_begin),true);
						}
			                break;
					    case 0:
						{
							 Message msg = mHandle.obtainMessage();
							 msg.what = MSG_REMOTE_START;
							 msg.sendToTarget();
						}
			                break;
				        }
			    }
					
					/**
					 * Any type other than 0 or 1 counts as flagged for the live list, which
					 * includes more types than generateScanReport turns into records.
					 */
					private boolean isVirus(QScanResultEntity entity) {
						if (entity.type != 0
								&& entity.type != 1) {
							return true;
						} else {
							return false;
						}
					}
    	/**
    	 * Only installed-app results (type 0) fill the live caches; a safe row keeps no result
    	 * entity. Every type posts its progress, and types 1 and 2 also repost their scan type.
    	 */
    	@Override
		public void onScanProgress(int scanType, int progress,QScanResultEntity result) {
	        mScanPkgMum++;
            switch (scanType) {
                case 0:
	          {
		        	String packageName= result.packageName;
				    Drawable drawable=getAppIcon(packageName);
				    
				    if (isVirus(result)) {
                        mQScanVirusCache.add(new VirusListItem(result.softName,true, drawable,result));
                        if (DEBUG){
                    	    Log.d(TAG, "find virus: " + result.softName + "\ndes: "+ result.discription);
                        } 
                        
				    } else {
				        mQScanResultEntityCache.add(new VirusListItem(result.softName,false, drawable, null));
				    }
					publishProgress(progress);
					
					// Blocks the callback thread for SLEEP_TIME per installed app, pacing how fast
					// rows and progress reach the UI.
					SystemClock.sleep(SLEEP_TIME); 
	            }
	            break;
		      case 1:
	          {  
						publishProgress(progress);
						publishScanningType(scanType); 
	          }
	              break;
		       case 2:
	          {
						publishProgress(progress);
						publishScanningType(scanType);
	            }
	              break;
	        }
		}
	    /**
	     * Collects the results of every finished phase, whatever its type, for scanOver.
	     */
	    @Override
			public void onScanFinished(int scanType, List<QScanResultEntity> results) {
				switch (scanType) {
				default:
					mScanEntity.addAll(results);
					break;
				}

			}
		}
	    /**
	     * Runs the phases in order: installed non-system packages without cloud lookup; in mode 1,
	     * uninstalled APKs; then, in mode 1, previously flagged APK files under /data/data/ that
	     * still exist. It then removes those earlier entries from the table, finalizes with
	     * scanOver and frees the scanner. An exception ends the thread before scanOver, so the
	     * result screen is not shown.
	     */
	    class ScanThread extends Thread{
			@Override
			public void run() {
				super.run();
	
				mScanTime = System.currentTimeMillis();

				try {
	
					// mQScannerManager is assigned here, on this thread, so UI code that uses it
					// checks it for null first.
					mQScannerManager = ManagerCreatorF.getManager(QScannerManagerV2.class);
	
					mQScannerManager.initScanner();
	
					List<PackageInfo> appListInfo = mPackageManager
							.getInstalledPackages(0);
	
					List<String> packageNameList = new ArrayList<String>();
	
					if (appListInfo != null && appListInfo.size() > 0) {
	
						for (PackageInfo info : appListInfo) {
							// System apps are left out of the installed-app phase; an empty
							// package list skips that phase entirely.
							if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
								packageNameList.add(info.packageName);
							}
						}
	
						mQScannerManager.scanSelectedPackages(packageNameList,
	
								mListener, false);
	
					}
	
					// The cloud-scan setting applies only to the later phases.
					boolean needCloudScan = ConfigDao.getInstance()
							.getNeedCloudScan();
					if (mScanMode == 1 && !mIsCancel) {
						//scan all uninstalled apks
						mQScannerManager.scanUninstalledApks(mListener,
								needCloudScan);
					} 
	
					List<VirusScanResult> virusList = StandardInterfaceUtils
							.getDetectedNotSecurityAppList();
	
					if (!mIsCancel && mScanMode == 1 && virusList != null
							&& virusList.size() > 0) {
	
						ArrayList<String> apkPaths = new ArrayList<String>();
	
						for (VirusScanResult item : virusList) {
							switch (item.apkType) {
							case 2:
								// Only path-type entries whose path starts with /data/data/ and
								// names an existing regular file are rescanned; both branches
								// leave the switch.
								if (item.path != null && item.path.startsWith("/data/data/")) //scan only APKs in internal storage
								{
									File file = new File(item.path);
									if (file.exists() && !file.isDirectory()) {
										apkPaths.add(item.path);
										break;
									}
								}
								break;
							default:
								break; 
							}
						}
	
	
						mQScannerManager.scanSelectedPackages(apkPaths,
								mListener, needCloudScan);
	
	
					}
	
					// In the full scan the earlier entries are dropped from the table once
					// rescanned; generateScanReport then writes the fresh findings.
					if (!mIsCancel && mScanMode == 1 && virusList != null
							&& virusList.size() > 0) {
	
						VirusDBUtils.deleteNotSecurityAppFromTable(virusList);
	
					}
	
					mListener.scanOver();

					mQScannerManager.freeScanner();
	
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			}
			
		}
	    	    
		/**
		 * Created when the activity is constructed, so messages are handled on the main thread,
		 * the only place these branches touch views.
		 */
		@SuppressLint("HandlerLeak")
		private Handler mHandle = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Replaces the scan log text with the latest snapshot built by addText.
					case MSG_REFESH_TEXT: { 
						scan_item_txt.setText((String) msg.obj);
						break;
					}
					// Adopts the records and report of the finished scan; this arrives before
					// MSG_REMOTE_OVER because scanOver posts the two in that order.
					case MSG_REPORT_RESULT: {
						QScanResult result = (QScanResult) msg.obj;
						mResultList = result.records;
						mScanReport = result.scanReport;
						mQresultnum = mResultList.size();
						break;
					}
					// Entering the installed-app phase enables the pause button and shows 0% in
					// the circle.
					case MSG_REMOTE_START: {
						scanCompleted = false;
						scanInstalledAPK = true;
						mResultListView.setClickable(false);
						headCircleLayout.startScanAnim();
						mMenuBtns.setItemText(R.string.virus_pause_scan,
								getString(R.string.virus_pause_scan));
						mMenuBtns.setItemEnabled(R.string.virus_pause_scan,true); 
						mMenuBtns.refresh();
						updateHeadText("0%",getString(R.string.virus_check_progress_tip));								
						break;
					}
					// Ends the scan UI: marks it complete, clears every phase flag, enables the
					// list and shows the final titled groups.
					case MSG_REMOTE_OVER: {
						scanCompleted = true;
						recordNum=mResultList.size();
						sdCardScanning = false;
						scanInstalledAPK = false;
						cloudScanning = false;
						headCircleLayout.endScanAnim();
						mResultListView.setClickable(true);
						mResultListView.setEnabled(true);

						scan_item_txt.setVisibility(View.INVISIBLE);

						updateListView(true);
						// With no records, a quick scan that is still in the foreground also
						// tidies stale entries from earlier scans. Entries with a package name
						// that canClean accepts are removed from the table; when none qualifies,
						// the warning dialog offers an overall scan.
						if (mQresultnum == 0) {
							showScanOkAnim();
							mMenuBtns.setItemText(R.string.virus_pause_scan,
									getString(R.string.zte_back));

							updateHeadText(getString(R.string.safe), 
							getString(R.string.scan_finish));

							List<VirusScanResult> virusList = StandardInterfaceUtils
									.getDetectedNotSecurityAppList();
							if (virusList.size() > 0 && mScanMode == 0 && !quitInAnimation) {
								List<VirusScanResult> deleteList = new ArrayList<VirusScanResult>();
								for (VirusScanResult resultItem : virusList) {
									if (TextUtils.isEmpty(resultItem.pkgName)) {
									} else {
										if (canClean(resultItem)) {
											deleteList.add(resultItem);
										} else {
										}
									}
								}
								if (deleteList.size() > 0) {
									VirusDBUtils
											.deleteNotSecurityAppFromTable(deleteList);
								} else {
									showWarningDialog();
								}
							}
						} else if (mQresultnum >= 1) {
							// With records left, the button becomes one-tap clean and find_vius
							// makes the bottom button delete them.
							showUnSafeAnim();
							mMenuBtns.setItemText(R.string.virus_pause_scan,
									getString(R.string.virus_1tap_clean));
							if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
								String unsafeMsg = String.format(mContext
										.getString(R.string.there_is_malware),
										mQresultnum);
							} else {
								String unsafeMsg = String.format(mContext
										.getString(R.string.there_is_vinus),
										mQresultnum);
							}
							find_vius = true;
						}
						break;
					}
					// Progress is drawn only during an unpaused installed-app scan. A value of 99
					// is treated as complete: the bar is driven to 100, and lastProgress becomes
					// 100. Values outside 0 to 100 skip the bar but still refresh the text and the
					// list.
					case MSG_PUBLISH_PROGRESS: {
						int progress = Integer.valueOf(msg.arg1);
						if (!pauseScan && scanInstalledAPK) {
							if (progress >= 0 && progress <= 100) {
								if (progress == 99) {
									updateHeadText("100%", 
											getString(R.string.virus_check_progress_tip));
					                   headCircleLayout.showProgressBar(lastProgress, 100, 200,true,0);
					                   progress = 100;
								}
								headCircleLayout.showProgressBar(lastProgress, progress, 300,true,0);
								lastProgress = progress;
							}
							// The summary shows the number of flagged apps once any have been
							// found, otherwise the plain progress tip.
							if (mQScanVirusCache.size() == 0) {
								updateHeadText(progress + "%", 
										getString(R.string.virus_check_progress_tip));
							} else {
								updateHeadText(progress + "%", 
										getString(R.string.virus_find, 
												mQScanVirusCache.size()));
							}
							updateListView(false);
						}
						break;
					}
					
					// Type 1 marks sdCardScanning and type 2 marks cloudScanning; both clear
					// scanInstalledAPK, which stops further progress drawing.
					case MSG_PUBLISH_SCANTYPE: {
						int stype = (Integer) msg.obj;
						switch (stype) {
						case 1:
							scanInstalledAPK = false;
							cloudScanning = false;
							sdCardScanning = true;
							break;
						case 2:
							scanInstalledAPK = false;
							sdCardScanning = false;
							cloudScanning = true;
							break;
						default:
							break;
						}
						break;
					}
			// Only arg1 equal to 1 removes the record. When the last one goes, the screen turns to
			// the cleaned summary and the safe animation; otherwise the titled list is redrawn and
			// the cleaned count is shown.
			case MSG_UNINSTALL_COMPLETE: {
				int success = msg.arg1;
				QScanRecordEntity entity = (QScanRecordEntity)msg.obj;
				if (1 == success) {

					removeQScanRecord(entity);

					if (mResultList.size() == 0) {

						cleanedItem = String.format(
								mContext.getString(R.string.cleaned_items),
								recordNum);
						find_vius = false;
						mMenuBtns.setItemText(R.string.virus_pause_scan,
								getString(R.string.zte_back));
						updateHeadText(null, getString(
								R.string.has_clean_virus, cleanedVirusNum));
						updateListViewAfterClean();
						showScanOkAnim();
					}

					else {
						updateListView(true);
						if (cleanedVirusNum > 0) {
							updateHeadText(null, getString(
									R.string.has_clean_virus, cleanedVirusNum));
						}
					}
				} else {
				}
				break;
					}
						// Posted when the user pauses through the bottom button.
						case MSG_SCAN_PAUSE: {
							updateHeadText(null, getString(R.string.virus_paused));
							break;
				}
		}

		}
	 };
			

		/**
		 * Acts only on a record still in mResultList, so a repeated call for the same record
		 * changes nothing.
		 */
		public void removeQScanRecord(QScanRecordEntity item) {
	 		if (mResultList.contains(item)) {
	 			QScanInfoDao qScanInfoDao = new QScanInfoDao(mContext);
	 			// Each removal moves one item from waiting to cured and writes the report back
	 			// under its stored id.
	 			mScanReport.mVirusCured++;
	 			mScanReport.mWaitingDealing--;
	 			qScanInfoDao.updateReport(mScanReport);
	 			
	
	 			mQresultnum = mQresultnum - 1;
				if (mQresultnum == 0) {
					
					if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
					} else {
						
					}
				} else if(mQresultnum >= 1){
					if(mQresultnum==1){
								
					}
					if (mInvokedFrom == FROM_DEFEND_INDECENCY) {
						String unsafeMsg = String.format(mContext
								.getString(R.string.there_is_malware),
								mQresultnum);
					
					} else {
						String unsafeMsg = String.format(mContext
								.getString(R.string.there_is_vinus),
								mQresultnum);
				
					}
				}
				// The record leaves the list after the counters are updated, and the shared list
				// of detected apps is then re-checked.
				mResultList.remove(item);
				mVirusScanResultAdapter.notifyDataSetChanged();
				StandardInterfaceUtils.checkVirusList(true);
			}
		}

	}
