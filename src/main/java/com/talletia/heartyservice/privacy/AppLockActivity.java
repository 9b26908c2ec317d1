/*
 * Shows the apps in locked, recommended and unlocked sections and lets the user lock or unlock
 * each app with a row switch or a row tap. App data comes from the shared PrivacyModel. The
 * activity observes its app-lock observable, and each non-null change event is posted to
 * uIHandler, which edits the list fields and the adapter. initListItem copies the model's locked
 * and unlocked maps into three lists, initSubjects wraps the non-empty lists as subjects for
 * MultiSubListAdapter, and updateViewInfo binds each row. Toggles reach the framework through
 * addApp or deleteApp, and onPause pushes a changed list and backs up the lock switch.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.comp.PackageManagerComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.datatype.AppSortComparator;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter.ListViewCallBacks;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter.Subject;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.NameMatcher;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.privacy.PrivacyModel.AppChangeEvent;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppLockActivity extends AbstractPrivacyActivity implements ListViewCallBacks,
    OnCheckedChangeListener, OnItemClickListener,Observer{
	private static final String TAG = "AppLockTag";
	
	/**
	 * Shared singleton holding the locked and unlocked app maps, the icon cache and the observable
	 * that reports app changes.
	 */
	private PrivacyModel privacyModel;
	private Subject lockedSubject;
	private Subject unLockedSubject;
	private Subject recommendSubject;
	private ListView lockedList;
	private MultiSubListAdapter lockedAppAdapter;
	/**
	 * Sections actually shown by the adapter, in display order. The adapter is built on this list,
	 * so it is cleared and refilled in place rather than replaced.
	 */
	List<Subject> subjects = new ArrayList<Subject>();
	private List<CommonListItem> lockedListItems = new ArrayList<CommonListItem>();
	private List<CommonListItem> unLockedListItems = new ArrayList<CommonListItem>();
	private List<CommonListItem> recmmdListItems = new ArrayList<CommonListItem>();
	/**
	 * Used by sort() to order each of the three item lists.
	 */
	private Comparator<CommonListItem> mComparator = new AppSortComparator();
	private static final int APP_DATA_CHANGED = 0;
	private static final int HANDLE_SEARCH_RESULT = 1;
	private View progressLayout = null;
	/**
	 * Set when a lock toggle succeeds. onPause uses it to decide whether to push the list to the
	 * framework and back up the switch.
	 */
	private boolean isAppLockListChanged = false;
	/**
	 * Set once the settings screen has been opened, so onPause also backs up the lock switch.
	 */
	private boolean is2AppLockSetting = false;
    /**
     * Refreshed on every resume. It decides whether row switches and the list accept input.
     */
    private boolean isEnableLock = true;
    private View instructionLayout;
    private TextView instructionTip;
    /**
     * Loads icons that are not yet in the model's icon cache. See AppLockIconDetail.
     */
    private AsynLoadDetail asynLoadDetail = new AsynLoadDetail();
    
    /**
     * The observer is registered before data is requested, so the load-finished event (type 0)
     * that hides the progress view is not missed.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_layout);
		
		ProgressBar loadingProgress = (ProgressBar)findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loadingProgress.setIndeterminateDrawable(progressDrawable);
        progressLayout = findViewById(R.id.loading_view);
		if (PrivacyFacade.needTipFingerPrint()) {
		    PrivacyFacade.checkFingerPrintFlag(this, 4);
		}
		initActionBar(getString(R.string.app_lock), null);
		
		lockedList = (ListView) findViewById(android.R.id.list);
		lockedList.setDivider(null);
		 
		privacyModel = PrivacyModel.getInstance();
		privacyModel.getAppLockObservable().addObserver(this);
		
		// The maps are cleared before the count check below, so the data is then reloaded rather
		// than reused.
		if (getIntent().getBooleanExtra("isFirstUse", false)) {
            privacyModel.clearUnlockAndLockMap();
            Log.d(TAG, "clear map.");
        }
		
		int canCount = privacyModel.getCanLockAppCount();
		int canNowCount = privacyModel.getNowCanLockAppCount();
		Log.d(TAG, "CanLockAppCount=" + canCount + " NowCanLockAppCount=" + canNowCount);
		// 可锁定应用不少于10个且数量一致时直接使用已有数据，否则重新加载
		if (canCount >= 10 && canCount == canNowCount) {
		    initListItem();
		}else {
		    privacyModel.prepareAppLockDatas();
		    showProgressBar();
		}
        
        instructionLayout = findViewById(R.id.instruction);
        instructionTip = (TextView) findViewById(R.id.instruction_text);
        instructionTip.setText(R.string.all_lock_enable_tip);
        // The close button of the instruction banner is hidden, so the banner stays while app lock
        // is disabled.
        findViewById(R.id.close).setVisibility(View.GONE);
		
		SharedPreferences privacySettingsPrefs = SettingUtils.getSharedPreferences("privacy_settings");
        boolean privacyBgProcess = privacySettingsPrefs.getBoolean("privacy_bg_process", false);
        // With the flag unset, the background privacy process is treated as not yet started. The
        // handled SMS and call ids are advanced and the privacy space is initialised before the
        // background is notified.
        if (!privacyBgProcess) {
            Log.d(TAG, "It's enter HS main activity but set pass at AddPrivacyActivity, so notify background!");

            PrivacyHelper.updateMaxHandledSmsId();
            PrivacyHelper.updateMaxHandledCallId();
            PrivacyFacade.notifyBackProgress(false);
            PrivacyFacade.initPrivacySpace(false);
            Log.d(TAG, "password init success...");
        }
        
        // Sends one analytics event recording that the lock function was opened from the optimize
        // path.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "Lock");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
	}

    private void showProgressBar(){
        progressLayout.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Observer callback from the model's app-lock observable. It only forwards non-null events as
	 * APP_DATA_CHANGED messages, so list changes run in uIHandler rather than on the notifying
	 * thread.
	 */
	@Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            Message msg = new Message();
            msg.obj = data;
            msg.what = APP_DATA_CHANGED;
            uIHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Created as a field with the no-argument Handler constructor, so it runs on the looper of the
	 * thread that creates the activity. Both model events and search text are queued here.
	 */
	private Handler uIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == APP_DATA_CHANGED) {
				final AppChangeEvent appChangeEvent = (AppChangeEvent) msg.obj;
				switch (appChangeEvent.getType()) {
				// Type 0 means the model finished loading. The whole list is rebuilt and the
				// progress view hidden.
				case 0:
				    initListItem();
				    progressLayout.setVisibility(View.GONE);
					break;
				case 1:
					// 如果是锁定列表，就在锁定列表添加一项，否则就在未锁定列表添加一项
					if (privacyModel.getAppLockSettingsAdapter().isPackageLocked(appChangeEvent.getAppLockItem().getPackageName())) {
						// A locked app only goes into the locked list while the locked section is
						// shown. Otherwise it is put in the unlocked list so that it still
						// appears.
						if (subjects.contains(lockedSubject)) {
							lockedListItems.add(appChangeEvent.getAppLockItem());
						} else {
							unLockedListItems.add(appChangeEvent.getAppLockItem());
						}
					} else {
						unLockedListItems.add(appChangeEvent.getAppLockItem());
					}
					updateSubTitle();
					lockedAppAdapter.notifyDataSetChanged();
					break;
				// Type 2 changes no list. It only redraws the rows, for example after item data or
				// icons were updated.
				case 2:
					lockedAppAdapter.notifyDataSetChanged();
					break;
				case 3:
					// 删除了某一应用
					boolean unlockSuccess=unLockedListItems.remove(appChangeEvent.getAppLockItem());
					boolean lockSuccess=lockedListItems.remove(appChangeEvent.getAppLockItem());
					updateSubTitle();
					Log.d(TAG, "app delete unlockList="+unlockSuccess +" lockList="+lockSuccess);
					lockedAppAdapter.notifyDataSetChanged();
					break;
				}
			} else if (msg.what == HANDLE_SEARCH_RESULT) {
				// The query is handled here, after the current event, so it runs on the same
				// thread as the model updates.
				handleSearchResult(msg.obj.toString());
			}
		}
	};
		
	/**
	 * Subjects are rebuilt from the full lists by initSubjects before each filtering, so every
	 * keystroke filters all items and a subject removed earlier can come back.
	 */
	private void handleSearchResult(String searchTxt) {
		subjects.clear();
		initSubjects();
		if (StringUtils.hasText(searchTxt)) {
			// 过滤后为空的subject先记录下来，循环结束后统一移除
			List<Subject> removeSubject = new ArrayList<Subject>();
			for (Subject subject : subjects) {
				if (subject.getCommonListItems().size() > 0) {
					List<CommonListItem> tmpList = filterAppLockItem(subject.getCommonListItems(), searchTxt);
					if(!tmpList.isEmpty()){
						subject.setCommonListItems(tmpList);
					}else {
						removeSubject.add(subject);
					}
				}
			}
			if (!removeSubject.isEmpty()) {
				subjects.removeAll(removeSubject);
			}
		}
		
		View empty_view = findViewById(R.id.header_empty_view);
		empty_view.setVisibility(subjects.size() == 0 ? View.VISIBLE : View.GONE);
		if (lockedAppAdapter != null) {
			lockedAppAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the given list itself when the pattern is empty. Otherwise it returns a new list of
	 * the items whose app name NameMatcher accepts. Every item must be an AppLockItem or the cast
	 * fails.
	 */
	public List<CommonListItem> filterAppLockItem(List<CommonListItem> list, String pattern) {
        if (!TextUtils.isEmpty(pattern)) {
            List<CommonListItem> result = new ArrayList<>();
            for (CommonListItem app : list) {
            	AppLockItem temp = (AppLockItem) app;
            	NameMatcher nameMatcher = new NameMatcher(temp.getAppName());
                if(nameMatcher.nameMatch(pattern)) {
                    result.add(app);
                }
            }
            list = result;
        }
        return list;
    }
	
	/**
	 * Adds only the non-empty lists, in the order locked, recommended, unlocked, and points each
	 * subject back at the full list. This undoes any earlier filtering. The recommended subject is
	 * created on first use, so its title keeps the count from that first call.
	 */
	private void initSubjects() {
		if (StringUtils.hasChildren(lockedListItems)) {
			lockedSubject.setCommonListItems(lockedListItems);
			subjects.add(lockedSubject);
		}
		if (StringUtils.hasChildren(recmmdListItems)) {
			if (recommendSubject == null) {
				recommendSubject = new Subject(getString(R.string.key_app_recommend, recmmdListItems.size()),recmmdListItems);
			}
			recommendSubject.setCommonListItems(recmmdListItems);
			subjects.add(recommendSubject);
		}
		if (StringUtils.hasChildren(unLockedListItems)) {
			unLockedSubject.setCommonListItems(unLockedListItems);
			subjects.add(unLockedSubject);
		}
	}

	private List<CommonListItem> findItemByName(String searchTxt, Subject subject) {
		List<CommonListItem> tmpList = new ArrayList<CommonListItem>();
		for (CommonListItem item : subject.getCommonListItems()) {
			AppLockItem appLockItem = (AppLockItem) item;
			if (StringUtils.hasText(appLockItem.getAppName()) && appLockItem.getAppName().contains(searchTxt)) {
				tmpList.add(item);
			}
		}
		return tmpList;
	}
		
	/**
	 * Rebuilds all three lists from the model maps and creates a new adapter. It runs on first
	 * load and on each type 0 event.
	 */
	private void initListItem() {
		subjects.clear();
		lockedListItems.clear();
		unLockedListItems.clear();
		recmmdListItems.clear();
		
		if (!privacyModel.getLockedAppMap().isEmpty()) {
			lockedListItems.addAll(privacyModel.getLockedAppMap().values());
		}
		if (!privacyModel.getUnLockedAppMap().isEmpty()) {
			unLockedListItems.addAll(privacyModel.getUnLockedAppMap().values());
		}

		// 添加推荐应用
		final boolean isCardView = getIntent().getBooleanExtra("fromCardView", false);
		// Recommendations are shown only when the activity was opened with fromCardView. A
		// recommended package is moved out of the unlocked list only if it is in the unlocked map,
		// so locked or missing packages are skipped. The model's unlocked map still keeps the
		// entry.
		if (getIntent().getBooleanExtra("fromCardView", false) 
				&& StringUtils.hasChildren(privacyModel.getRecommendApps())) {
			for (String pac : privacyModel.getRecommendApps()) {
				CommonListItem item = privacyModel.getUnLockedAppMap().get(pac);
				Log.d(TAG,"item=" +item);
                if (item != null) {
                    recmmdListItems.add(item);
                    unLockedListItems.remove(item);
                }
			}
		}
		Log.d(TAG,"app recmmdListItems=" + recmmdListItems.size() + " isCardView=" + isCardView);
		sort();
		lockedSubject = new Subject(getString(R.string.locked, lockedListItems.size()), lockedListItems);
		// The unlocked title counts the recommended items too. For example, 8 unlocked and 2
		// recommended gives a title of 10 while the unlocked section lists 8, which matches the
		// unlocked map's size used later by updateSubTitle.
		unLockedSubject = new Subject(getString(R.string.unlocked,
				unLockedListItems.size() + recmmdListItems.size()), unLockedListItems);	
		initSubjects();
		lockedAppAdapter = new MultiSubListAdapter(this, subjects, false);
		lockedAppAdapter.setListViewCallBacks(this);
		lockedList.setAdapter(lockedAppAdapter);
		lockedList.setOnItemClickListener(this);
	}
	
	@Override
	public void handleClickEvent(View view) {
		
	}
	
	/**
	 * Builds or reuses one app row. Section headers are MultiSubLayout views, so such a convert
	 * view is never reused for an app row and a new RelativeLayout is inflated instead.
	 */
	@Override
	public View updateViewInfo(CommonListItem listItem, final int position, View converView,
			ViewGroup parent) {
		RelativeLayout itemSpeedItemLayout;
		LockItemHolder holder;
		if (converView == null || converView instanceof MultiSubLayout) {
			itemSpeedItemLayout = new RelativeLayout(this);
			layoutInit(itemSpeedItemLayout, R.layout.app_lock_item);

			holder = new LockItemHolder();
			holder.btnView = (SwitchZTE) itemSpeedItemLayout.findViewById(R.id.btn);
			holder.emptyItem = (TextView) itemSpeedItemLayout.findViewById(R.id.empty_item);
			holder.nameView = (TextView) itemSpeedItemLayout.findViewById(R.id.name);
			holder.iconView = (ImageView) itemSpeedItemLayout.findViewById(R.id.img);
			holder.badgeView = (ImageView) itemSpeedItemLayout.findViewById(R.id.badge);

			itemSpeedItemLayout.setTag(holder);
		} else {
			itemSpeedItemLayout = (RelativeLayout) converView;
			holder = (LockItemHolder) itemSpeedItemLayout.getTag();
		}

		AppLockItem appLockItem = (AppLockItem) listItem;
		
		// Rows are reused, so the badge is hidden first and shown again only for packages ending
		// in "#999".
		holder.badgeView.setVisibility(View.GONE);
		if (appLockItem.getPackageName().endsWith("#999")) {
			holder.badgeView.setVisibility(View.VISIBLE);
		}

		holder.iconView.setVisibility(View.VISIBLE);
		holder.nameView.setVisibility(View.VISIBLE);
		holder.btnView.setVisibility(View.VISIBLE);
		holder.emptyItem.setVisibility(View.GONE);

		Drawable appIcon = PrivacyModel.getInstance().getAppLockIconPoll().get(appLockItem.getPackageName());
		String appName = appLockItem.getAppName();

		if (appIcon != null) {
			holder.iconView.setImageDrawable(appIcon);
			holder.iconView.setTag(null);
		} else {
			// The ImageView is tagged with the package it should show. The async loader checks
			// this tag before setting the icon, so a row reused for another app keeps the right
			// icon.
			holder.iconView.setTag(appLockItem.getPackageName());
			asynLoadDetail.loadItemDetail(new AppLockIconDetail(appLockItem,holder.iconView));
		}

		holder.nameView.setText(appName);
		AppUtils.setViewBackground(holder.btnView, null);

		// 去掉重用所带来的listener
		holder.btnView.setOnCheckedChangeListener(null);
		holder.btnView.setTag(listItem);
		// The item's tag holds its locked state as a Boolean. A null tag is treated as unlocked.
		if (listItem.getTag() != null && (boolean) listItem.getTag()) {
			holder.btnView.setChecked(true);
		} else {
			holder.btnView.setChecked(false);
		}
		holder.btnView.setOnCheckedChangeListener(this);
		
		holder.btnView.setEnabled(isEnableLock);
		return itemSpeedItemLayout;
	}

	/**
	 * The switch's tag is the item bound in updateViewInfo. The new state is stored on the item
	 * before the call, so a redraw shows the same state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		AppLockItem listItem = (AppLockItem) compoundButton.getTag();
		listItem.setTag(checked);

		if (!checked) {
			deleteApp(listItem);
		} else {
			addApp(listItem);
		}
		Log.d(TAG,"updateViewInfo unLockedListItems=" + unLockedListItems.size() + " lockedListItems=" + lockedListItems.size());
		lockedAppAdapter.notifyDataSetChanged();
	}

    /**
     * Locks the package through the framework first. Only on success is the item moved from the
     * unlocked map to the locked map. On failure the item's tag is reset to false, so the next
     * redraw turns the switch off again, and a toast is shown. The model is marked handled in both
     * cases.
     */
    private void addApp(AppLockItem listItem) {
        boolean success = StandardInterfaceUtils.addLockedPackage(listItem.getPackageName());
        if (success) {
            privacyModel.getLockedAppMap().put(listItem.getPackageName(), listItem);
            privacyModel.getUnLockedAppMap().remove(listItem.getPackageName());
            updateSubTitle();
            isAppLockListChanged = true;
            Log.d(TAG,"add pkg to lock success! packageName=" + listItem.getPackageName());
        }
        else {
            listItem.setTag(false);
            Toast.makeText(this, R.string.app_lock_no_support, Toast.LENGTH_SHORT).show();
        }
        privacyModel.setHandled(true);
    }
    /**
     * Unlocking and the map updates are done by the model. Titles and the change flag are updated
     * only if it reports success.
     */
    private void deleteApp(AppLockItem listItem) {
        boolean result = privacyModel.deleteAppFromLockList(listItem.getPackageName());
        if (result) {
            updateSubTitle();
            isAppLockListChanged = true;
            Log.d(TAG,"delete pkg to lock success! packageName=" + listItem.getPackageName());
        }
    }
	
	/**
	 * Counts come from the model maps, not the displayed lists, so the numbers stay right while a
	 * search filter is active.
	 */
	private void updateSubTitle() {
		lockedSubject.setTitle(getString(R.string.locked, privacyModel.getLockedAppMap().size()));
		unLockedSubject.setTitle(getString(R.string.unlocked, privacyModel.getUnLockedAppMap().size()));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// Only app rows are RelativeLayouts, so taps on section headers are ignored. A null tag
		// counts as unlocked, so the first tap locks the app.
		if (view instanceof RelativeLayout) {
			AppLockItem appLockItem = (AppLockItem) lockedAppAdapter.getItem(position);
			if (appLockItem != null) {
	            if (Boolean.TRUE.equals(appLockItem.getTag())) {
	                appLockItem.setTag(false);
	                deleteApp(appLockItem);
	            }
	            else {
	                appLockItem.setTag(true);
	                addApp(appLockItem);
	            }
				lockedAppAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Inflates the row layout straight into the given container with attachToRoot set to true.
	 */
	protected void layoutInit(RelativeLayout speedItemLayout, int listItemId) {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getSystemService(inflater);
		vi.inflate(listItemId, speedItemLayout, true);
	}

	/**
	 * Lists of zero or one item are already in order and are skipped.
	 */
	private void sort() {
        if (lockedListItems.size() > 1) {
        	Collections.sort(lockedListItems, mComparator);
        }
        if (unLockedListItems.size() > 1) {
        	Collections.sort(unLockedListItems, mComparator);
        }
        if (recmmdListItems.size() > 1) {
        	Collections.sort(recmmdListItems, mComparator);
        }
    }
	
	/**
	 * The change flags are never cleared, so after one change every later pause pushes and backs
	 * up again.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    if (isAppLockListChanged) {
	        PrivacyFacade.updateHsAppLock2Framework();
        }
	    if (is2AppLockSetting || isAppLockListChanged) {// 进入过应用锁设置或锁定列表有变化时备份应用锁开关
	        PrivacyFacade.backupApplockSwitch();
        }
	}
	
	@Override
	protected void onDestroy() {
		if (null != privacyModel) {
			// deleteObservers removes every observer of the shared observable, not only this
			// activity, and the icon cache and key map are emptied too.
			privacyModel.getAppLockObservable().deleteObservers();	
			privacyModel.clearAppLockIconPoll();
			privacyModel.clearKeyAppLockMap();
		}
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
	    // Data is requested again on every resume, so apps installed or removed while the activity
	    // was away are reported through update().
	    privacyModel.prepareAppLockDatas();
	    isEnableLock = PrivacyFacade.isEnableAppLock();
	    if (PrivacyFacade.isShowPrivacyLoginActivity()) {
	        Intent intent = new Intent(AppLockActivity.this, PasswordSetting.class);
	        intent.putExtra("isFromApplockActivity", true);
	        startActivity(intent);
        }
	    
	    superOnResume();
	    // Titles and rows are refreshed only once the list exists. On the first resume the type 0
	    // event builds them instead.
	    if (lockedAppAdapter != null && !subjects.isEmpty()) {
            updateSubTitle();
            lockedAppAdapter.notifyDataSetChanged();
        }
	   // With app lock disabled, the instruction banner is shown and the whole list stops taking
	   // taps.
	   if (!isEnableLock) {
            instructionLayout.setVisibility(View.VISIBLE);
            lockedList.setEnabled(false);
        } else {
            instructionLayout.setVisibility(View.GONE);
            lockedList.setEnabled(true);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.applock_menu, menu);
	    final MenuItem menuItem = menu.findItem(R.id.search);
	    final SearchView searchText = (SearchView) menuItem.getActionView();
	    searchText.setQueryHint(getString(R.string.search));
	    searchText.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "Txt chg..." + newText);
                Message msg = new Message();
                msg.obj = newText;
                msg.what = HANDLE_SEARCH_RESULT;
                uIHandler.sendMessage(msg);
                return true;
            }
        });
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnResult = true;
	    switch (item.getItemId()) {
	    case R.id.applock_setting:
	        Intent intent = new Intent(this, AppLockSettingActivity.class);
	        StandardInterfaceUtils.startActivitySafe(this, intent);
	        // Marks that settings were opened, so onPause backs up the lock switch.
	        is2AppLockSetting = true;
	        break;
	    default:
	        returnResult = super.onOptionsItemSelected(item);
	        break;
	    }
	    return returnResult;
	}

	/**
	 * View holder kept in each row's tag, so a reused row skips the view lookups.
	 */
	final class LockItemHolder {
		SwitchZTE btnView;
		TextView emptyItem;
		TextView nameView;
		ImageView iconView;
		ImageView badgeView;
	}
	
	/**
	 * One async icon load for one row. The result goes to the shared icon cache and to the row's
	 * ImageView.
	 */
	class AppLockIconDetail implements  AsynLoadDetail.Detail{

        protected AppLockItem appLockItem;
        protected ImageView refreshIcon;
        private Drawable drawable;

        AppLockIconDetail(AppLockItem appLockItem, ImageView refreshView) {
            this.appLockItem = appLockItem;
            this.refreshIcon = refreshView;
        }

        /**
         * Uses the cached icon if there is one. Otherwise the icon is loaded from the package
         * manager. A "#999" suffix is removed and the app info is looked up for user 999. Any
         * failure falls back to the default Android icon and still asks for a refresh. Only an
         * empty package name returns false.
         */
        @Override
        public boolean loadDetailAndNeedRefresh() {
            boolean needRefresh = false;
            String pkgName = appLockItem.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return needRefresh;
            }
            if (PrivacyModel.getInstance().getAppLockIconPoll().get(pkgName) != null) {
                drawable = PrivacyModel.getInstance().getAppLockIconPoll().get(appLockItem.getPackageName());
                return true;
            }
            try {
                if (!pkgName.endsWith("#999")) {       // #999为虚拟ID，代表多用户应用
                    ApplicationInfo info = getPackageManager().getApplicationInfo(appLockItem.getPackageName(), 1);
                    drawable = getPackageManager().getApplicationIcon(info);
                }
                else {
                    Log.e(TAG, "loadDetailAndNeedRefresh: getApplicationIcon as user");
                    ApplicationInfo info = PackageManagerComp.getApplicationInfoAsUser(pkgName.replace("#999", ""), 1, 999);
                    drawable = getPackageManager().getApplicationIcon(info);
                }
                needRefresh = true;
            } catch (Exception e) {
                drawable = getResources().getDrawable(R.drawable.ic_android_os);
                Log.e(TAG, "ReadBitMapTask appLockItem =" + appLockItem.getPackageName());
                needRefresh = true;
            }
            return needRefresh;
        }

        /**
         * The drawable is cached before the check, so a recycled row can reuse it. It is drawn
         * only if the ImageView is still tagged with this package.
         */
        @Override
        public void refreshDetailUI() {
            PrivacyModel.getInstance().getAppLockIconPoll().put(appLockItem.getPackageName(), drawable);
            
            if(TextUtils.equals(appLockItem.getPackageName(), (String)refreshIcon.getTag())){
                refreshIcon.setImageDrawable(drawable);
            }else{
                Log.d(TAG, "data has changed appLockItem = " + appLockItem.getPackageName());
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        /**
         * Two loads are equal when they target the same ImageView, whatever app each one is for.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof AppLockIconDetail) {
                AppLockIconDetail readIconTask = (AppLockIconDetail) obj;
                return readIconTask.refreshIcon == refreshIcon;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return appLockItem.hashCode();
        }
    }
}
