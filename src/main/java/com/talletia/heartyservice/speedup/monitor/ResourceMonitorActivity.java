/*
 * Shows a live per-process resource list with overall CPU and memory gauges, fed by a bound
 * monitoring service. onResume binds the service once, and when it connects the activity installs
 * a callback and starts monitoring. Each callback either refills the shared appList and re-sorts
 * it through the adapter, or updates the header texts and animates one arc gauge. Touching the
 * list or opening a detail row pauses the service's updates through setServiceStopTemp(true);
 * resuming, unconsumed activity touches and collapsing a row lift the pause. Row buttons launch,
 * show details for, uninstall or disable, and force-stop a package, and onDestroy stops and
 * unbinds the service.
 */
package com.talletia.heartyservice.speedup.monitor;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.ArcView2;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.MemoryCleanActivity;
import com.talletia.heartyservice.speedup.batteryInfo.BatteryTopActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own listener for CommonListAdapter callbacks (updateViewInfo), list item
 * clicks and header clicks.
 */
public class ResourceMonitorActivity extends AbstractHeartyActivity implements
		CommonListAdapter.ListViewCallBacks, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private LinearLayout  header_memory, header_cpu;
	private final static String TAG = "ResourceMonitorActivity";
	/**
	 * Row type values; only CPU_TYPE is assigned, to ViewHolder.type.
	 */
	private static final int CPU_TYPE = 0;
	private static final int BATTERY_TYPE = 1;
	private static final int MEMORY_TYPE = 2;
	/**
	 * Sort keys shared by the column headers, the sort dialog, sortProcess and the adapter's
	 * comparator, which switches on these same values.
	 */
	private static final int SORT_TYPE_PACKAGE_NAME = 0;
	private static final int SORT_TYPE_MEMORY_SIZE = 1;
	private static final int SORT_TYPE_CPU_RATIO = 2;
	/**
	 * Process list held by the activity; the adapter is first built over this same list object,
	 * and each update clears and refills it in place.
	 */
	private List<Programe> appList = new ArrayList<>();
	private ArcView2 arc1, arc2, arc3;
	private ListView mListView;
	private TextView cpuTotal, cpuSystem, usedTotal, memoryAvailable, title;
	/**
	 * Set in onServiceConnected and null until then, so uses outside that callback check it first.
	 */
	private EmmageeService emmageeService;
	/**
	 * Non-null once binding has been requested; onResume binds only while it is null and
	 * stopService resets it.
	 */
	private ServiceConnection conn;
	private PackageManager mPackageManager;
	private LinearLayout header;
	private LinearLayout process_name,process_free_mem,process_overall_cpu;
	private ImageView process_name_arrow,process_free_mem_arrow,process_overall_cpu_arrow;
	/**
	 * Used by the terminate button to force-stop a package.
	 */
	private ActivityManager mAM;
	/**
	 * Milliseconds of gauge animation per percent; startAnim multiplies it by the target, so 75%
	 * runs for 1500 ms.
	 */
	private static final long FRAME_DELAY = 20;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_resource_layout);
		initActionBar(getString(R.string.resource_monitor_title), null);
		mPackageManager = getPackageManager();
		mAM = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
		init();
	}

	/**
	 * Stays null until the first monitor update arrives; sortProcess and the sort menu return
	 * early while it is null.
	 */
	AppRecourceAdapter adapter ;
	
	private void init() {
		arc1 = (ArcView2) findViewById(R.id.arc1);
		arc2 = (ArcView2) findViewById(R.id.arc2);
		arc3 = (ArcView2) findViewById(R.id.arc3);
		mListView = (ListView) findViewById(R.id.monitorListView);
		mListView.setEmptyView(findViewById(R.id.empty_view));
		
		mListView.setOnItemClickListener(this);
		
		// The title view doubles as the empty-state hint: it reads the calculating text until the
		// first update, which switches it to the no-process text when that update is empty.
		TextView emptyHint = (TextView)findViewById(R.id.title);
		emptyHint.setText(getString(R.string.calculating));
		try {
			mListView.setDivider(getResources().getDrawable(
					R.drawable.list_divider));
			// Any touch on the list pauses the service's updates while the user interacts;
			// returning false lets the list still scroll and handle item clicks. Failures while
			// setting the divider or this listener are swallowed.
			mListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d(TAG,"mListView onTouchEvent,event" + event); 
			        if (emmageeService != null){
			        	emmageeService.setServiceStopTemp(true);
			        }
					return false;
				}
				
			});
		} catch (Exception e) {
		}

		cpuTotal = (TextView) findViewById(R.id.cpuTotal);
		cpuSystem = (TextView) findViewById(R.id.cpuSystem);
		usedTotal = (TextView) findViewById(R.id.usedTotal);
		memoryAvailable = (TextView) findViewById(R.id.memoryAvailable);
		title = (TextView) findViewById(R.id.title);
		header = (LinearLayout) findViewById(R.id.header);
		
		header_memory = (LinearLayout) findViewById(R.id.header_memory);
		header_cpu = (LinearLayout) findViewById(R.id.header_cpu);
		
		process_name = (LinearLayout) findViewById(R.id.process_name);
		process_name_arrow = (ImageView) findViewById(R.id.process_name_arrow);
		process_free_mem = (LinearLayout) findViewById(R.id.process_free_mem);
		process_free_mem_arrow = (ImageView) findViewById(R.id.process_free_mem_arrow);
		process_overall_cpu = (LinearLayout) findViewById(R.id.process_overall_cpu);
		process_overall_cpu_arrow = (ImageView) findViewById(R.id.process_overall_cpu_arrow);

		
		// The three column headers re-sort the list and the memory and CPU summary panels open
		// other screens, all through onClick.
		process_name.setOnClickListener(this);
		process_free_mem.setOnClickListener(this);
		process_overall_cpu.setOnClickListener(this);
		
		header_memory.setOnClickListener(this);
		header_cpu.setOnClickListener(this);
	}

	private class AppSourceInfo {
		private Drawable icon;
		private String name = "";
		private String label = "";
		private String pkgname = "";
		private String cpu = "0.0";
		private String memory = "0.0M";
		private String battery = "0.0";
		private int type = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Forwards the tapped row view and its position to the adapter; changeImageVisable looks
	    // up the holder under the R.id.icon tag and leaves the panel unchanged when none is found.
	    adapter.changeImageVisable(view, position);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Binding is requested only while conn is null, so repeated resumes reuse one connection;
		// setPackage keeps the action-based intent within this app, and BIND_AUTO_CREATE creates
		// the service if it is not running.
		if (conn == null) {
			conn = new ServiceConnection();
			Intent intent = new Intent(
					"com.talletia.heartyservice.action.startService." + "EmmageeService");
			intent.setPackage(getPackageName());
			bindService(intent, conn, BIND_AUTO_CREATE);
		}
		// Each return to the foreground clears the pause flag, so updates resume after a list
		// touch or an open detail row paused them.
		if (emmageeService != null){
		     emmageeService.setServiceStopTemp(false);
		}
	}

	private class ServiceConnection implements android.content.ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// The cast requires the service to hand back an EmmageeService.EmmageeBinder; the
			// listener is installed before startMonitor is called, so it is in place when
			// monitoring begins.
			emmageeService = ((EmmageeService.EmmageeBinder) service).getService();
			emmageeService.setOnMonitorListener(new OnMonitorCallback() {

				@Override
				public void onMonitorUpdate(Collection<Programe> processList) {
					Log.d(TAG, "onMonitorUpdate ");
					if (processList.size() == 0)
						title.setText(R.string.no_process);
					appList.clear();
					appList.addAll(processList);
					if (adapter == null) {
						adapter = new AppRecourceAdapter(appList, ResourceMonitorActivity.this);
						mListView.setAdapter(adapter);
					}
					if (appList.size() == 0) {
						adapter.notifyDataSetChanged();
						return;
					}
					adapter.refresh(appList);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onMonitorCpuUpdate(String TotalCpuRatio,
						String SystemCpuRatio) {
					 // Strips thousands separators, then parses both ratios as floats, treating
					 // null or empty as zero. The first line shows their sum, e.g. "12.5" and
					 // "7.5" give "20.0"; the second shows the cleaned second value. The gauge
					 // receives 100-user-sys out of 100, which updateStorageInfo turns back into
					 // the sum: 100-20=80, then (100-80)*100/100 = 20%.
					 if(!TextUtils.isEmpty(TotalCpuRatio))
						  TotalCpuRatio = TotalCpuRatio.replaceAll(",","");
					  String s = "0.0";
					  if(!TextUtils.isEmpty(SystemCpuRatio))
						  s = SystemCpuRatio.replaceAll(",","");
					  float user = 0;
					  float sys = 0;
					  if(!TextUtils.isEmpty(TotalCpuRatio))
						  user = Float.parseFloat(TotalCpuRatio);
					  if(!TextUtils.isEmpty(s))
						  sys = Float.parseFloat(s);
					  TotalCpuRatio = String.valueOf(user+sys);
					  
					cpuTotal.setText(getString(R.string.cpu_used, TotalCpuRatio)+"%");
					cpuSystem.setText(getString(R.string.cpu_free, s)+"%");
					
					updateStorageInfo(100-user-sys, 100, arc2);
				}

				@Override
				public void onMonitorMemoryUpdate(long usedMemory,
						long availableMemory) {
					// Both figures are multiplied by 1024 before formatting, so the callback's
					// values are handled as kilobytes. The gauge shows the used share: used 3000
					// and available 1000 give (4000-1000)*100/4000 = 75%.
					String used = Formatter.formatFileSize(ResourceMonitorActivity.this, usedMemory*1024);
					String free = Formatter.formatFileSize(ResourceMonitorActivity.this, availableMemory*1024);
					usedTotal.setText(getString(R.string.memery_used, used));
					memoryAvailable.setText(getString(R.string.memery_free, free));
					updateStorageInfo(availableMemory, usedMemory+availableMemory, arc1);
				}

			});

			emmageeService.startMonitor();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.show_systemapp:
			// Toggles whether the service ignores system apps and lifts any pause. When switching
			// to hiding, current rows are filtered at once; when switching to showing, the list
			// changes only on the service's next report. The menu title then offers the opposite
			// action.
			if (emmageeService != null) {
				emmageeService.setServiceStopTemp(false);
				boolean isIgnore = emmageeService.isIgnoreSystemapp() ? false : true;
				emmageeService.setIgnoreSystemapp(isIgnore);
				List<Programe> appList = new ArrayList<>();
				if (isIgnore && adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (!adapter.getItem(i).isSystemApp())
							appList.add(adapter.getItem(i));
					}
					adapter.refresh(appList);
				}
				item.setTitle(isIgnore ? R.string.show_systemapp
						: R.string.hide_systemapp);
			}

			return true;
		case R.id.show_header:

			// The header's state is read from the menu item's current title: while it offers show,
			// the header becomes visible and the title flips to hide, and the reverse otherwise.
			String test = item.getTitle().toString();
			if (TextUtils.equals(test, getString(R.string.show_header))) {
				item.setTitle(R.string.hide_header);
				header.setVisibility(View.VISIBLE);
			} else {
				item.setTitle(R.string.show_header);
				header.setVisibility(View.GONE);
			}
			break;
		case R.id.sort_setting:
			// Without an adapter there is nothing to sort, so the dialog is not shown before the
			// first update.
			if (adapter == null)
				return true;
			final LayoutInflater encryptInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final NewDialog encryptDialog = new NewDialog(this, R.style.new_dialog_style);
			View encryptLayout = encryptInflater.inflate(
					R.layout.process_monitor_sort_layout, null);
			encryptDialog.addContentView(encryptLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
			ResourceMonitorActivity.setNewDialogWidth(this, encryptDialog);

			TextView title = (TextView) encryptLayout.findViewById(R.id.title);
			title.setText(R.string.sort_setting);

			final RadioButton radio1 = (RadioButton) encryptLayout.findViewById(R.id.radio1);
			final RadioButton radio2 = (RadioButton) encryptLayout
					.findViewById(R.id.radio2);
			final RadioButton radio3 = (RadioButton) encryptLayout
					.findViewById(R.id.radio3);

			// Preselects the current sort: radio1 is CPU, radio2 memory, and radio3 name, which is
			// also the fallback for any other value. Each radio then sorts and closes the dialog.
			if (adapter.getSortType() == SORT_TYPE_CPU_RATIO) {
				radio1.setChecked(true);
			} else if (adapter.getSortType() == SORT_TYPE_MEMORY_SIZE) {
				radio2.setChecked(true);
			} else {
				radio3.setChecked(true);
			}

			radio1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					radio1.setChecked(true);
					sortProcess(SORT_TYPE_CPU_RATIO);
					encryptDialog.dismiss();
				}
			});

			radio2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					radio2.setChecked(true);
					sortProcess(SORT_TYPE_MEMORY_SIZE);
					encryptDialog.dismiss();
				}
			});

			radio3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					radio3.setChecked(true);
					sortProcess(SORT_TYPE_PACKAGE_NAME);
					encryptDialog.dismiss();
				}
			});
			encryptDialog.setContentView(encryptLayout);
			encryptDialog.show();
			return true;
		case R.id.power_ranking:
			// Opens the battery ranking screen in a new task, as the header_cpu panel also does.
			Intent intent = new Intent(this,BatteryTopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets the dialog window's width to 80% of the default display's width, e.g. 1080 px gives
	 * 864, keeping the window's other attributes as they were.
	 */
	public static void setNewDialogWidth(Context context, Dialog dialog) {
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialog.getWindow().setAttributes(p);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater()
				.inflate(R.menu.performance_monitor_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onClick(View v) {
		// Summary panels open other activities in new tasks; column headers re-sort the list by
		// their key.
		int id = v.getId();
		switch (id) {
		case R.id.header_memory: {
			Intent intent = new Intent(
					this,
					MemoryCleanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
		case R.id.header_cpu: {
			Intent intent = new Intent(this,BatteryTopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
		case R.id.process_name:
			sortProcess(SORT_TYPE_PACKAGE_NAME);
			break;
		case R.id.process_free_mem:
			sortProcess(SORT_TYPE_MEMORY_SIZE);
			break;
		case R.id.process_overall_cpu:
			sortProcess(SORT_TYPE_CPU_RATIO);
			break;
		default:
			break;
		}
	}
	/**
	 * Sorts the adapter by the chosen key and shows only that column's arrow, in the order name,
	 * memory, CPU; does nothing before the adapter exists.
	 */
	private void sortProcess(int sortType){
		if (adapter == null)
			return;
		int[] sortArrowVisibility = null;  
		switch (sortType) {
		case SORT_TYPE_PACKAGE_NAME:
			sortArrowVisibility = new int[]{View.VISIBLE, View.INVISIBLE, View.INVISIBLE}; 
			adapter.sort(SORT_TYPE_PACKAGE_NAME);
			break;

		case SORT_TYPE_MEMORY_SIZE:
			sortArrowVisibility = new int[]{View.INVISIBLE, View.VISIBLE, View.INVISIBLE}; 
			adapter.sort(SORT_TYPE_MEMORY_SIZE);
			break;

		case SORT_TYPE_CPU_RATIO:
			sortArrowVisibility = new int[]{View.INVISIBLE, View.INVISIBLE, View.VISIBLE}; 
			adapter.sort(SORT_TYPE_CPU_RATIO);
			break;
		}
		adapter.sort(sortType);
		
		process_name_arrow.setVisibility(sortArrowVisibility[0]);
		process_free_mem_arrow.setVisibility(sortArrowVisibility[1]);
		process_overall_cpu_arrow.setVisibility(sortArrowVisibility[2]);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService();
	}
	/**
	 * Flags the service as stopped and stops it before unbinding; any failure, such as unbinding a
	 * connection already released, is swallowed, and conn is cleared in finally so a later
	 * onResume would bind again.
	 */
	private void stopService(){
		if (conn != null) {

			try {
				if (emmageeService != null) {
					emmageeService.isServiceStop = true;
					emmageeService.stopSelf();
				}
				unbindService(conn);
			} catch (Exception e) {

			} finally {
				conn = null;
			}
		}
	}
	/**
	 * Row holder for updateViewInfo, stored as the row's plain tag; type is always set to
	 * CPU_TYPE.
	 */
	public static class ViewHolder {
		ImageView iconImg;
		TextView summeryTxt;
		int type;
	}

	/**
	 * Reuses a recycled row only when it carries a holder. The item's tag must be an Integer
	 * drawable resource id, and each row is sized to a third of the list height less 4 px, e.g.
	 * 904 px gives 300.
	 */
	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		Log.v("mkr", "updateViewInfo---backs");
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.package_item, null);
			holder = new ViewHolder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.img);
			holder.summeryTxt = (TextView) convertView
					.findViewById(R.id.summery);
			holder.type = CPU_TYPE;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iconImg.setImageResource((int) listItem.getTag());
		holder.summeryTxt.setText(listItem.getRefName());
		convertView.setLayoutParams(new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT, (mListView.getHeight() - 4) / 3));
		return convertView;
	}

	private void updateStorageInfo(float value, float max, ArcView2 arc) {
		// Converts a remaining amount into a used percentage, e.g. value 1000 of max 4000 gives
		// 75, clamping negatives to 0. A max of zero also ends at 0: NaN casts to 0 and negative
		// infinity clamps.
		int perCent = (int)((max-value) * 100 / max);
		if(perCent<=0){
			perCent=0;
		}
		startAnim(perCent, arc);
	}

	private void startAnim(final int progress, final ArcView2 arc) {
		// Animates from 0 to the target after a 600 ms delay. The colour depends only on the
		// target, not the frame: green up to 50, yellow above 50, red above 80, so 75% stays
		// yellow for the whole sweep. Each frame maps percent to degrees, e.g. 50 gives 180, and
		// passes the colour as a resource id. A target of 0 gets zero duration.
		ValueAnimator anim1 = ValueAnimator.ofInt(0, progress);
		anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				int color = R.color.sw_green;
				if (progress > 50) {
					color = R.color.yellow;
				}
				if (progress > 80) {
					color = R.color.red;
				}
				arc.setArgs(360.0f * value / 100, color);
			}
		});
		anim1.setStartDelay(600);
		anim1.setDuration(FRAME_DELAY * progress);
		anim1.start();
	}


	/**
	 * Keeps its own list reference mList, sorted in place by one shared comparator, and remembers
	 * the expanded detail row through mLastView, mLastPosition, mLastPackagename and
	 * mLastVisibility.
	 */
	private class AppRecourceAdapter extends ArrayAdapter<Programe> {
		private List<Programe> mList;
		private LayoutInflater mInflater;
		private int mLastPosition;
		private View mLastView;
		private String mLastPackagename;
		private int mLastVisibility;
		/**
		 * Starts as 2, the value of SORT_TYPE_CPU_RATIO; sortASC multiplies every comparison, so 1
		 * keeps the comparator's direction and -1 would reverse all three orders.
		 */
		public int sortType = 2;// SORT_TYPE_CPU_RATIO;
		public int sortASC = 1;
		private int getSortType() {
			return sortType;
		}

		private void setSortType(int sortType) {
			this.sortType = sortType;
		}

		@SuppressWarnings("unchecked")
		public AppRecourceAdapter(List<Programe> list, Context context) {
			super(context, 0, list);
			mList = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLastPosition = -1;
			// The list passed in is sorted in place, so when the activity passes appList its field
			// is reordered as well.
			sort(sortType);
		}

		private int getSortASC() {
			return sortASC;
		}

		public void refresh(List<Programe> list) {
			// Replaces the backing list and re-sorts it in place by the current key; sort already
			// notifies observers.
			mList = list;
			sort(sortType);
		}

		@SuppressWarnings("unchecked")
		public void sort(int type) {
			// The comparator reads sortType, so it is set before Collections.sort runs.
			sortType = type;
			Collections.sort(mList, mComparator);
			notifyDataSetChanged();
		}

		private final Comparator<Programe> mComparator = new Comparator<Programe>() {

			@Override
			public int compare(Programe one, Programe another) {
				int ret = 0;
				switch (sortType) {
				case SORT_TYPE_CPU_RATIO:
					if (one.getProcessCpuRatio() != another
							.getProcessCpuRatio()) {
						if (one.getProcessCpuRatio() < another
								.getProcessCpuRatio())
							ret = 1;
						else
							ret = -1;
						break;
					}
					// equal CPU ratios are ordered by memory size

				case SORT_TYPE_MEMORY_SIZE:
					if (one.getProcessMemory() == another.getProcessMemory())
						ret = 0;
					else if (one.getProcessMemory() < another
							.getProcessMemory())
						ret = 1;
					else
						ret = -1;
					break;

				case SORT_TYPE_PACKAGE_NAME:
					ret = one.getProcessLabel().compareTo(another.getProcessLabel());
					break;
				}
				return sortASC * ret;
			}
		};

		@Override
		public void remove(Programe object) {
			mList.remove(object);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Programe getItem(int position) {
			// Positions past the end return null instead of throwing.
			return position < mList.size() ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class AppViewHolder {
			
			ImageView icon;
			TextView name;
			TextView memory;
			TextView process_id;
			TextView pkgname;
			TextView status;
			TextView cpu;
			TextView battery;
			View display_detail;
			View hint;

			Button open;
			Button details;
			Button uninstall;
			Button terminate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Listeners are attached only when a row is inflated and read the current Programe
			// from each button's tag, which is rebound on every call, so recycled rows act on the
			// item they now show. display_detail carries two tags: R.id.icon holds the holder,
			// R.id.name the bound position.
			AppViewHolder holder = null;
			Programe item = getItem(position);
			String mPackageName = item.getPackageName();
			if (convertView == null) {
				holder = new AppViewHolder();
				convertView = mInflater.inflate(
						R.layout.settings_monitor_resource_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.memory = (TextView) convertView
						.findViewById(R.id.memory);
				holder.process_id = (TextView) convertView
						.findViewById(R.id.process_id);
				holder.pkgname = (TextView) convertView
						.findViewById(R.id.pkgname);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.cpu = (TextView) convertView.findViewById(R.id.cpu);
				holder.battery = (TextView) convertView.findViewById(R.id.battery);

				holder.display_detail = (LinearLayout) convertView
						.findViewById(R.id.display_detail);
				holder.open = (Button) convertView.findViewById(R.id.open);
				holder.open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks up launcher activities inside the package and starts the first one
						// found in a new task from the application context; a package without a
						// launcher entry shows the open-failed toast.
						Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
						mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						Programe item = (Programe) v.getTag();
						String pkgname = item.getPackageName();
						Log.d(TAG, "open,pkgname=" + pkgname);
						mainIntent.setPackage(pkgname);
						List<ResolveInfo> apps = mPackageManager.queryIntentActivities(mainIntent, 0);
						ResolveInfo ri = null;
						if(apps.size() > 0){
							ri = apps.iterator().next();
						}
						
						if (ri != null) {
							String className = ri.activityInfo.name;
		                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
		                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  

		                    ComponentName cn=new ComponentName(pkgname, className);    

		                    launchIntent.setComponent(cn);
		                    HeartyServiceApp.getDefault().startActivity(launchIntent);
		                } else {
		                	Toast.makeText(ResourceMonitorActivity.this,R.string.open_fail, Toast.LENGTH_SHORT).show();
		                }
					}

				});
				holder.details = (Button) convertView
						.findViewById(R.id.details);
				holder.details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Programe item = (Programe) v.getTag();
						String pkgname = item.getPackageName();
						Log.d(TAG, "details,pkgname=" + pkgname);
						StandardInterfaceUtils.showInstalledAppDetails(ResourceMonitorActivity.this, pkgname);
					}
				});
				holder.uninstall = (Button) convertView
						.findViewById(R.id.uninstall);
				holder.uninstall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Programe item = (Programe) v.getTag();
						String pkgname = item.getPackageName();
						Log.d(TAG, "uninstall,pkgname=" + pkgname);
						// Packages in HeartyServiceApp.process_filter and this app's own package
						// are blocked. Other user apps go to the uninstall helper; system apps are
						// instead disabled for the user and their row is removed at once.
						boolean bIsSystem = StandardInterfaceUtils.isSystemApp(ResourceMonitorActivity.this,pkgname);
						if (HeartyServiceApp.process_filter
								.contains(pkgname) || TextUtils.equals(pkgname, "com.talletia.heartyservice")) {
							Toast.makeText(ResourceMonitorActivity.this,R.string.blocked, Toast.LENGTH_SHORT).show();
						}else {
							if (!bIsSystem) {
								StandardInterfaceUtils.uninstallApp(pkgname);
							} else {
								if (HeartyServiceApp.process_filter
										.contains(pkgname)) {
									Toast.makeText(ResourceMonitorActivity.this,R.string.blocked, Toast.LENGTH_SHORT).show();
								}else{
								mPackageManager.setApplicationEnabledSetting(pkgname,
										PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
								remove((Programe) v.getTag());
								}
							}
						}

					}

				});
				holder.terminate = (Button) convertView
						.findViewById(R.id.terminate);
				holder.terminate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Programe item = (Programe) v.getTag();
						String pkgname = item.getPackageName();
						Log.d(TAG, "terminate,pkgname=" + pkgname);
						if (HeartyServiceApp.process_filter
								.contains(pkgname) || TextUtils.equals(pkgname, "com.talletia.heartyservice")) {
							Toast.makeText(ResourceMonitorActivity.this,R.string.blocked, Toast.LENGTH_SHORT).show();
						}else{
						try{
							// The row is removed before stopping, so it disappears even if every
							// stop attempt fails. A SecurityException from forceStopPackage falls
							// back to a StandardInterfaceUtils helper, and a RemoteException from
							// that to killBackgroundProcesses; later errors are only printed.
							remove((Programe) v.getTag());
							mAM.forceStopPackage(pkgname);
				        } catch (SecurityException e) {
				            e.printStackTrace();
				            try { 
				                StandardInterfaceUtils.ZTEforceStopPackage(pkgname);
				                Log.i(TAG, "Robin Speedup stopAppsByZte __ 22 packageName=" + pkgname);
				            } catch (RemoteException re) {
				                re.printStackTrace();
				                Log.i(TAG, "Robin Speedup startForceStopProxy 1111 e.msg=" + re.getMessage());
				                try {
				                	StandardInterfaceUtils.killBackgroundProcesses(pkgname);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
				            }
				        }
					}
					}

				});

				holder.hint = (LinearLayout) convertView
						.findViewById(R.id.hint_detail);

				// Pauses updates first, then toggles the panel for the position stored under
				// R.id.name at bind time.
				holder.display_detail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (emmageeService != null){
						     emmageeService.setServiceStopTemp(true);
						}
						int position = Integer
								.parseInt(v.getTag(R.id.name).toString());
						changeImageVisable(v, position);
					}
				});
				
				convertView.setTag(holder);
				holder.display_detail.setTag(R.id.icon, holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			holder.open.setTag(item);
			holder.details.setTag(item);
			holder.uninstall.setTag(item);
			holder.terminate.setTag(item);
			holder.display_detail.setTag(R.id.name, position);
			
			// System apps get a disable label instead of uninstall, matching the uninstall
			// handler's system branch.
			if (item.isSystemApp()) {
				holder.uninstall.setText(R.string.app_disable);
			} else {
				holder.uninstall.setText(R.string.process_uninstall);
			}
			
			// The expanded state is remembered by package text rather than by position, so it
			// follows the row after re-sorting. The stored text is the formatted pkgname line,
			// so it is compared with this row's formatted pkgname line.
			String pkgnameText = getString(R.string.process_name, String.valueOf(mPackageName));
			// Restores the remembered panel state only on the row whose formatted package line
			// matches; all other rows start collapsed.
			if (!TextUtils.isEmpty(mLastPackagename)
					&& TextUtils.equals(mLastPackagename, pkgnameText)) {
				holder.hint.setVisibility(mLastVisibility);
			} else {
				holder.hint.setVisibility(View.GONE);
			}
			// Failures while filling texts are swallowed, leaving the row partly filled;
			// getProcessMemory is formatted without scaling, so it is handled as bytes.
			try {
				holder.name.setText(item.getProcessLabel());
				String memorystr = Formatter.formatFileSize(
						ResourceMonitorActivity.this, item.getProcessMemory());
				holder.memory.setText(memorystr);
				holder.cpu.setText(item.getProcessCpuRatio() + "%");
				holder.battery.setText(item.getCurrentBatt());
				holder.icon.setImageDrawable(item.getIcon());
				holder.process_id.setText(getString(R.string.process_pid,
						String.valueOf(item.getPid())));
				holder.pkgname.setText(pkgnameText);
				holder.status.setText(getString(R.string.process_status,
						item.getStatus()));
			} catch (Exception e) {
			}
			return convertView;
		}

		/**
		 * Keeps at most one panel open: if a different position was last toggled and its panel is
		 * visible, it is hidden and the remembered package cleared. The tapped row then flips
		 * between GONE and VISIBLE; opening records its package line and pauses updates, closing
		 * lifts the pause. An INVISIBLE panel is left as it is.
		 */
		public void changeImageVisable(View view, int position) {
			AppViewHolder holder;
			if (mLastView != null && mLastPosition != position) {
				holder = (AppViewHolder) mLastView.getTag(R.id.icon);
				if (holder != null && holder.hint != null)
				switch (holder.hint.getVisibility()) {
				case View.VISIBLE: {
					holder.hint.setVisibility(View.GONE);
					mLastVisibility = View.GONE;
					mLastPackagename = "";
				}
					break;
				default:
					break;
				}
			}
			// Position and view are recorded even when the view has no holder, so the next call
			// compares against this tap.
			mLastPosition = position;
			mLastView = view;
			holder = (AppViewHolder) view.getTag(R.id.icon);
			if (holder == null || holder.hint == null)
				return;
			switch (holder.hint.getVisibility()) {
			case View.VISIBLE: {
				holder.hint.setVisibility(View.GONE);
				mLastVisibility = View.GONE;
				if (emmageeService != null){
				     emmageeService.setServiceStopTemp(false);
				}
			}
				break;
			case View.GONE: {
				holder.hint.setVisibility(View.VISIBLE);
				mLastVisibility = View.VISIBLE;
				mLastPackagename = holder.pkgname.getText().toString();
				if (emmageeService != null){
				     emmageeService.setServiceStopTemp(true);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Formats with one decimal, as G above 1024 and M otherwise: 1536 gives 1.5G, 1024 gives
	 * 1024.0M, 512 gives 512.0M.
	 */
	public String getStorageDisplayString(double t) {
		double _value;
		double _fValue;
		String locMegMaxStr;

		if (t > 1024) {
			_fValue = t / 1024;
			_value = getDivisionValue(_fValue, 1);
			locMegMaxStr = String.valueOf(_value) + "G";
		} else {
			_fValue = t;
			_value = getDivisionValue(_fValue, 1);
			locMegMaxStr = String.valueOf(_value) + "M";
		}
		return locMegMaxStr;
	}

	/**
	 * Divides and rounds half up to one decimal; the BigDecimal is built from the double's exact
	 * binary value, so 2.25 becomes 2.3 but 0.15, stored slightly below, becomes 0.1.
	 */
	public double getDivisionValue(double value1, double value2) {
		double _fValue = value1 / value2;
		BigDecimal _mValue = new BigDecimal(_fValue);
		_mValue = _mValue.setScale(1, BigDecimal.ROUND_HALF_UP);
		return _mValue.doubleValue();
	}
	
	/**
	 * Flips a package between enabled and user-disabled: ENABLED or DEFAULT becomes DISABLED_USER,
	 * DISABLED or DISABLED_USER becomes ENABLED, and any other state is left alone. A
	 * SecurityException is logged; any other error is printed.
	 */
	private void disableSystemapp(String pkgname){
		try {
			if (mPackageManager != null) {
                try {
                	if(mPackageManager.getApplicationEnabledSetting(pkgname) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || mPackageManager.getApplicationEnabledSetting(pkgname) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
                		Log.e(TAG, "app disable");
                		mPackageManager.setApplicationEnabledSetting(pkgname, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
                	}else if(mPackageManager.getApplicationEnabledSetting(pkgname) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || mPackageManager.getApplicationEnabledSetting(pkgname) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER){
                		Log.e(TAG, "app enable");
                		mPackageManager.setApplicationEnabledSetting(pkgname, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                	}
 				} catch (SecurityException e) {
 					Log.d(TAG,"java.lang.SecurityException: Permission Denial: attempt to change component state");
 				}
                
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches no child view consumed arrive here and lift the pause set by list touches or an
		// open detail row.
		Log.d(TAG,"onTouchEvent,event" + event); 
		if (emmageeService != null){
		     emmageeService.setServiceStopTemp(false);
		}
		return super.onTouchEvent(event);
	}
	
}
