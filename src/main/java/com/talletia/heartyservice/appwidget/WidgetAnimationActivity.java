/*
 * Runs a one-shot cleanup in a small window laid over a home-screen widget. It binds the speed-up
 * service and asks it to list and clear app caches and running processes. It then shows the freed
 * amounts in a toast, counts the widget's memory percentage down to its new value, and closes.
 * Binder callbacks only record figures and post messages to mHandler, which does all view work and
 * drives the sequence. Three flags, set by the end of the spin animation, the toast and the end of
 * the count, must all be true before the widget refresh service starts and the activity finishes.
 */
package com.talletia.heartyservice.appwidget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;

import java.lang.reflect.Field;
import java.util.List;

public class WidgetAnimationActivity extends Activity {

	private static final String TAG = "WidgetAnimationActivity";
	private static final int MSG_ANIM = 0;
	private static final int MSG_FINISH = 1;
	private static final int MSG_TOAST = 2;
	private static final int PERCENT_UPDATE = 3;
	private static final int MSG_REAL_FINISH = 4;
    private ISpeedUpService mISpeedUpService = null;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();
    private boolean mBound = false;
    private ImageView mProgressView;
    private TextView mTextView;
    private int widgetId;
    private int percentOld;
    private int percentNew;
    private int percentDecrease;
    /**
     * Available memory read before cleanup; memDecrease is a later free-memory figure minus this
     * value.
     */
    private long memOld = 0;
    private long memDecrease = 0;
    private long cacheMemoryOld = 0;
    private long cacheMemoryNew = 0;
    /**
     * closeProcessStep and updateCacheNum count how often each service callback has fired, so the
     * first call starts the cleanup and a later call reads its result.
     */
    private int closeProcessStep = 0;
    private int updateCacheNum = 0;
    /**
     * Decremented once per MSG_TOAST; starting at 2 makes the toast wait for both the cache result
     * and the process result, whichever arrives last.
     */
    private int toastLock = 2;
    /**
     * finish1, finish2 and finish3 are set by the animation end, showToast and the finished
     * percent count; MSG_FINISH acts only when all three are true.
     */
    private boolean finish1 = false;
    private boolean finish2 = false;
    private boolean finish3 = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();
        // -1 when the launching intent carries no widget id.
        widgetId = launchIntent.getIntExtra("widget_id_key", -1);
        percentOld = launchIntent.getIntExtra("widget_mem_percent", 0);
        Rect sourceBounds = launchIntent.getSourceBounds();
        // Without the launching widget's bounds there is nowhere to place the window, so the
        // activity closes at once.
        if (sourceBounds == null)
        	finish();
        else {
        	setContentView(R.layout.speedup_widget_animation_layout);
        	closeProcessStep = 0;
        	mProgressView = (ImageView) findViewById(R.id.image_progress_widget);
        	mTextView = (TextView) findViewById(R.id.mem_widget_percent);
        	mTextView.setText("" + percentOld);
        	memOld = SysInfo.getAvailMemory();
        	Intent intent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        	intent.setPackage("com.talletia.heartyservice");
        	// mBound records whether binding succeeded so onDestroy unbinds only a real binding;
        	// the service result arrives in SpeedUpServiceConnection.
        	mBound = bindService(intent, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
        	// The window is moved and resized to cover the widget's on-screen rectangle.
        	WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    		layoutParams.x = sourceBounds.left;
	        int sbar = 0;
			try {
				// Reads the status bar height by reflection on the platform's internal dimension
				// resources; on any failure a fixed 38 pixels is used instead.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
		        Object dimens = dimenClass.newInstance();
		        Field field = dimenClass.getField("status_bar_height");
		        sbar = getResources().getDimensionPixelSize(field.getInt(dimens));  
			} catch (Exception e1) {
				e1.printStackTrace();
				sbar = 38;
			}
			// The status bar height is subtracted from the widget's top so the window lines up
			// with the widget.
			layoutParams.y = sourceBounds.top - sbar;
	        layoutParams.height = sourceBounds.height();
	        layoutParams.width = sourceBounds.width();
	        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	        getWindow().setAttributes(layoutParams);
	        // Touches outside the window do not close it, so the sequence runs to its end.
	        setFinishOnTouchOutside(false);
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	setWidgetTitle(R.string.widget_title_2);
    	// The short delay lets the window appear before the spin starts; onPause restores the
    	// other title and the circle.
    	mHandler.sendEmptyMessageDelayed(MSG_ANIM, 100);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	setWidgetTitle(R.string.widget_title_1);
    	setCircleVisible(true);
    }
    
    @Override
    public void onDestroy() {
    	// Unregisters only if the connection delivered a service, and unbinds only if bound.
    	if (mISpeedUpService != null) {
    		try {
    			mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	if (mBound) {
    		unbindService(mSpeedUpServiceConnection);
    		mBound = false;
    	}
    	super.onDestroy();
    }
    
    private void setWidget(int percent) {
    	
    }
    
    /**
     * The widget is changed only through broadcasts tagged with widgetId; setCircleVisible uses
     * the same pattern.
     */
    private void setWidgetTitle(int titleId) {
    	Intent intent = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem");
    	intent.putExtra("title", getString(titleId));
    	intent.putExtra("widget_id", widgetId);
    	sendBroadcast(intent);
    }
    
    private void showAnimation() {
    	// Hides the widget's circle while the view spins and shows it again at the end, then sets
    	// finish1 and schedules a finish check one second later.
    	final Animation anim = AnimationUtils.loadAnimation(this, R.anim.shortcut_onekey);
    	anim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				setCircleVisible(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				anim.detach();
				setCircleVisible(true);
				finish1 = true;
				mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
			}
		});
    	mProgressView.startAnimation(anim);	
    }
    
    private void setCircleVisible(boolean isVisible) {
    	int visible = isVisible ? View.VISIBLE : View.GONE;
    	Intent intent = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.circleVisible");
    	intent.putExtra("widget_circle_visible", visible);
    	intent.putExtra("widget_circle_visible_id", widgetId);
    	sendBroadcast(intent);
    }
    
    private void showToast() {
		String result1 = "0 MB";
		String result2 = "0 MB";
		if (memDecrease > 0) {
			result1 = Formatter.formatFileSize(this, memDecrease);
		} 
		// Cache freed is the summed cache size before clearing minus the sum reported afterwards;
		// a zero or negative figure is shown as 0 MB.
		long cacheDecrease = cacheMemoryOld - cacheMemoryNew;
		if (cacheDecrease > 0) {
			result2 = Formatter.formatFileSize(this, cacheDecrease);
		}
		if (memDecrease <= 0 && cacheDecrease <= 0) {// 内存释放和应用缓存都是0  则弹出"清理时间太短"
			Toast.makeText(this, getString(R.string.cleanup_period_is_too_short), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this,
					getString(R.string.widget_clear_result, result1, result2),
					Toast.LENGTH_SHORT).show();
		}
		finish2 = true;
	}
    
    /**
     * Created with the activity on the main thread, so binder callbacks that post here have their
     * view changes and toasts run on that thread.
     */
    private Handler mHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_ANIM:
				showAnimation();
				break;
			
			case MSG_FINISH:
				// Posted from three places; only a check that finds all three flags set starts the
				// widget refresh service and schedules the real close 300 ms later.
				if (finish1 && finish2 && finish3) {
					startService(new Intent(WidgetAnimationActivity.this, WidgetMemUpdateService.class));
					sendEmptyMessageDelayed(MSG_REAL_FINISH, 300);
				}
				
				break;
			
			case MSG_REAL_FINISH:
				// Pending messages are cleared first so no queued step runs after finish.
				removeMessages(MSG_ANIM);
				removeMessages(MSG_FINISH);
				removeMessages(MSG_TOAST);
				removeMessages(PERCENT_UPDATE);
				removeMessages(MSG_REAL_FINISH);
				finish();
				break;
				
			case MSG_TOAST:
				toastLock--;
				if (toastLock <= 0) {
					showToast();
					sendEmptyMessageDelayed(MSG_FINISH, 100);
				}
				break;
				
			case PERCENT_UPDATE:
				if (percentNew != percentOld) {
					// Moves a tenth of the remaining gap per 30 ms tick, at least one point: from
					// 80 toward 55 it shows 78, 76, 74, then 73, since integer division truncates
					// -19/10 to -1.
					int step = (percentNew - percentOld) / 10;
					if (step == 0) {
						step = (percentNew > percentOld) ? 1 : -1;
					}
					percentOld += step;
					mTextView.setText("" + percentOld);
					sendEmptyMessageDelayed(PERCENT_UPDATE, 30);
				} else {
					mTextView.setText("" + percentOld);
					// Reaching the target sets finish3 and checks at once whether cleanup can
					// finish.
					finish3 = true;
					sendEmptyMessage(MSG_FINISH);
				}
				break;
				
				
			default:
				break;
			}
    	}
    };
    
    /**
     * Called by the service; each method either triggers the next service request or stores
     * figures and posts to mHandler.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter() {
		
		@Override
		public void UpdateRunningProcessList(List<RunningProcessInfo> list,
				long freeMemory, int what) throws RemoteException {
			// The first process list only triggers closing processes; each later list supplies the
			// free memory used for the result.
			if (closeProcessStep == 0) {
				mISpeedUpService.closeRunningProcess(null);
				closeProcessStep++;
			} else if (closeProcessStep > 0) {
				memDecrease = freeMemory - memOld;
				mHandler.sendEmptyMessage(MSG_TOAST);
				
				long total = SysInfo.getTotalMemory();
				if (total > 0) {
					// Used share of total memory as a whole percent, e.g. total 4000 and free 1000
					// give 3000 * 100 / 4000 = 75; skipped when total is not positive to avoid
					// dividing by zero.
					percentNew = (int)((total - freeMemory) * 100 / total);
				}
				mHandler.sendEmptyMessage(PERCENT_UPDATE);
			}
		}
		
		@Override
		public void UpdateAutoRunAppList(List<AutoRunAppInfo> list)
				throws RemoteException {
			
		}
		
		@Override
		public void UpdateAppCacheList(List<AppCacheInfo> list) throws RemoteException {
			// The first cache list gives the before total and asks the service to clear those
			// entries; the second gives the after total and counts toward the toast; later lists
			// only bump the counter.
			if (updateCacheNum == 0) {
				for (AppCacheInfo appCacheInfo : list) {
					cacheMemoryOld += appCacheInfo.cache;
				}
				mISpeedUpService.clearAppCache(list);
			} else if (updateCacheNum == 1) {
				for (AppCacheInfo appCacheInfo : list) {
					cacheMemoryNew += appCacheInfo.cache;
				}
				mHandler.sendEmptyMessage(MSG_TOAST);
			}
			
			updateCacheNum++;
		}
		
		@Override
		public void UpdateAppDataList(List<AppCacheInfo> list)
				throws RemoteException {
			
		}
		
		@Override
		public void UpdateAppFileList(List<AppFileInfo> list, int what)
				throws RemoteException {
			
		}
		
		@Override
		public void UpdateBackgroundAutoRunAppList(
				List<BackgroundAutoRunAppInfo> list) throws RemoteException {
			
		}
	};
    
    private class SpeedUpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mISpeedUpService = ISpeedUpService.Stub.asInterface(service);

			try {
				// The callback is registered before both list requests, whose results come back
				// through it and start the two cleanup chains.
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
				mISpeedUpService.listAppCache();
				mISpeedUpService.listRunningProcess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mISpeedUpService != null) {
				try {
					mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			// Cleared so onDestroy does not call the lost service.
			mISpeedUpService = null;
		}
    }
}
