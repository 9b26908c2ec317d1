/*
 * Plays a full-screen memory-clearing animation positioned over the launcher icon that started it,
 * while binding to the speed-up service to close running processes. A launch with the
 * create-shortcut action only adds a launcher shortcut. Otherwise onCreate reads the intent's
 * source bounds, schedules app icons flying into a ball, starts the ball's rotation and scale, and
 * binds the service. On connection the service is asked for the process list; the callback counts
 * unprotected processes, asks the service to close processes, and later shows the freed memory.
 * When the rotation ends, the ball shrinks and pops, icons fly outward, tips appear, and the
 * activity finishes after a fixed delay or as soon as it stops.
 */
package com.talletia.heartyservice.appwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.ui.CircleProgressBar;
import com.talletia.heartyservice.common.ui.WaveView;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.client.DeepAccActivity;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class AccAnimationActivity extends Activity{
	private static final String TAG = "ACCANIMATION";
	private View mWaterView=null;
	private View mBallContainer=null;
	private TextView mPercentView=null;
	private CircleProgressBar mProgreeBar=null;
	private View mRotateView;
	private WaveView mWaveView=null;
    private boolean mIsAtRight = false;
    private int mTranslateDistance = 0;
    private int mAccSize = 0;
    private int mAccPanelWidth = 0;
    private int mAccIconSize = 0;
    private long memOld = 0;
    private int appCountOld = 0;
    private int screenWidth = 0;
    private boolean mConnected = false;
    private boolean mBound = false;
    private ViewGroup mContainer;
    private static final int ANIM_DURATION = 1000;
	private static final int CLEAR_ANIM_DELAY = 300;
    private Context mContext;
	private ISpeedUpService mISpeedUpService = null;
	private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();
    private Rect sourceBounds;
    private InstalledPackages mInstalledPackages = null;
    private Queue<ImageView> mCachedImageView = new LinkedList<ImageView>();
    private static final int SHOW_ICON_NUM = 15;
    private float percentOld;
    private static final float PANEL_WIDTH_FACTOR = 2.5f;
    private long mFreeMemory = 0;
    RelativeLayout.LayoutParams iconParam;
	private int unProtectedCount = 0;
    
    /**
     * Service callback. With what 0 it counts the listed processes and asks the service to close
     * them; with what 1 it shows the freed memory; any other value is only logged.
     */
    public ISpeedUpCallBack mISpeedUpCallBack =  new SpeedUpCallbackAdapter() {

		@Override
		public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
				long freeMemory,int what) throws RemoteException {
			Log.i(TAG, "clear end.will 11111");
			if (what == 0) {
				unProtectedCount = 0;
				if (runningProcessList != null) {
					for(RunningProcessInfo runningProcessInfo : runningProcessList) {
						// A process counts as unprotected when it is explicitly unchecked and not
						// flagged as the current desktop. This count later decides whether the
						// deep speed-up button is shown.
						if (runningProcessInfo.is_checked == RunningProcessInfo.EXPLICIT_UNCHECKED && runningProcessInfo.mediaFlag != RunningProcessInfo.IS_CURRENT_DESKTOP) {
							unProtectedCount++;
							Log.d(TAG, "unProtectedCount++, pkgname="+runningProcessInfo.packageName);
						}
					}
				}

				// Records the shared running-process count before the close request is sent.
				appCountOld = SpeedupSettingUtils.runningProcessCount;
				mISpeedUpService.setClearType(1);
				mISpeedUpService.closeRunningProcess(null);
				Log.i(TAG, "clear end.will 2222"+",unProtectedCount="+unProtectedCount);
			}else if(what == 1){
				// Baseline difference: free memory now minus memOld, which initValues read when
				// the screen opened.
				long memDecrease =  freeMemory - memOld;
				
				mFreeMemory = freeMemory;
				long mem = 0;
				if (runningProcessList != null) {
					for (RunningProcessInfo runningProcessInfo : runningProcessList) {
						// Each process's memory is scaled by 1024 before it is added to the sum.
						mem += (runningProcessInfo.memory * 1024);
					}
				}
				// Shows the larger of the two estimates. With free memory up by 300,000,000 and a
				// process sum of 250,000,000, 300,000,000 is shown; a negative difference falls
				// back to the process sum.
				memDecrease = Math.max(mem, memDecrease);
				Log.i(TAG, "clear end.will update ui freeMemory="+freeMemory+",memDecrease="+memDecrease);
				updateClearMem(memDecrease);			
			}else {
				Log.e(TAG, "AccAnimationActivity clean process error!");
			}
		}
    };

    
    /**
     * Runs when the rotation started in startRotateAni ends, and drives the whole closing
     * sequence.
     */
    private AnimatorListenerAdapter mSecondTranslateListerner=new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			super.onAnimationStart(animation);
			Log.d(TAG, " onAnimationStart");
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			Log.d(TAG, "1 onAnimationRepeat");
			final View tipsView=findViewById(R.id.clear_tips);
			final View btn_deep_acc = findViewById(R.id.btn_deep_acc);
			final View ball = findViewById(R.id.acc_ball_contain);
			Log.d(TAG, "2 onAnimationRepeat");
			// At the start of the ball's pop it throws icons outward; at the end it hides the ball
			// and, 500 ms later, shows the tips.
			AnimatorListenerAdapter animl1 = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					generateIconAnimDismiss(mInstalledPackages.getThirdPartPackages().entrySet(), new Random(47), 0, 100);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
                    mBallContainer.setVisibility(View.GONE);
                    Log.d(TAG, "3 onAnimationEnd");
                    tipsView.postDelayed(new Runnable() {							
                        @Override
                        public void run() {	
							Log.d(TAG, "4 onAnimationEnd,unProtectedCount="+unProtectedCount);
							// unProtectedCount is set only by the what 0 callback, so if that has
							// not arrived the count is still 0 and the button stays hidden.
							if (unProtectedCount<=0) {
								btn_deep_acc.setVisibility(View.GONE);
							}else {
								btn_deep_acc.setVisibility(View.VISIBLE);
							}
							tipsView.setVisibility(View.VISIBLE);
                        }
                    }, 500);			
				}					
			};
			// Timeline from the end of the rotation: the ball shrinks from 1 to 0.5 over 800 ms,
			// waits, then grows back over 150 ms starting at 1000 ms. animl1 therefore ends at
			// about 1150 ms and the tips appear at about 1650 ms.
			int delay=0;
			Animator ballOuterScale1 = AnimatorAcc.getScaleAnimator(ball, 800, null, 1.f, 0.5f, 1.f, 0.5f);
			ballOuterScale1.setStartDelay(delay);
			ballOuterScale1.start();
			delay+=1000;
			Animator ballOuterScale2 = AnimatorAcc.getScaleAnimator(ball, 150, animl1, 0.5f, 1.f, 0.5f, 1.f);
			ballOuterScale2.setStartDelay(delay);
			ballOuterScale2.start();
			
			// Closes the screen 3800 ms after the rotation ends, whatever else is in progress,
			// which leaves the tips visible for about 2150 ms.
			tipsView.postDelayed(new Runnable() {							
				@SuppressLint("NewApi")
				@Override
				public void run() {		
					tipsView.setVisibility(View.GONE);
					mContainer.setVisibility(View.GONE);
					finish();
				}
			}, 3800);

			Log.d(TAG, "6 onAnimationRepeat");
		}
	};
	
	/**
	 * The callback is registered before listRunningProcess is called, so the service has a
	 * receiver for its reply. A RemoteException is only printed, and mConnected is still set to
	 * true.
	 */
	private class SpeedUpServiceConnection implements ServiceConnection{
		public void onServiceConnected(ComponentName className, IBinder service) {
			mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
			try {
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
				mISpeedUpService.listRunningProcess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mConnected = true;
		}

		/**
		 * Drops the service reference so that startClearApp and onStop see it as absent.
		 */
		public void onServiceDisconnected(ComponentName className) {
			if (mISpeedUpService != null) {
				try {
					mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mISpeedUpService = null;
			mConnected = false;
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Intent intent =getIntent();
		String action = intent.getAction();
		// A shortcut request only installs the launcher shortcut and closes, without any
		// animation.
		if(Intent.ACTION_CREATE_SHORTCUT.equals(action)){
			StandardInterfaceUtils.addAccShortcutToLauncher(this);
			finish();
		}else{
		// Order matters here. setupViews must come first because initValues may hide mContainer.
		// initValues sets sourceBounds and iconParam, which the animations and ClearItem read.
		setContentView(R.layout.acc_animation);
		// -1 is MATCH_PARENT in both directions, so the window covers the whole screen.
		getWindow().setLayout(-1, -1);
		setupViews();
		initValues();
		// without the launcher's bounds initValues has closed the screen: nothing to animate
		if (sourceBounds == null) {
			return;
		}
		initViewParam(sourceBounds);
		loadAnimItem();
		startRotateAni();
		startClearApp();
		}
	}

	private void setupViews() {
		mBallContainer = findViewById(R.id.acc_ball_contain);

		mPercentView = (TextView) findViewById(R.id.percent);
		mContainer = (ViewGroup) findViewById(R.id.container);
		final View btnDeepAcc = findViewById(R.id.btn_deep_acc);

		mProgreeBar = (CircleProgressBar)findViewById(R.id.circle_progress);
		mRotateView = findViewById(R.id.rotate_view);
		
		mWaveView = (WaveView) findViewById(R.id.wave);
		// The wave view draws with a software layer rather than hardware acceleration.
		mWaveView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Resources resource = getResources();
		mWaveView.setWaveColor(resource.getColor(R.color.wave_color1));
		mWaveView.setWaveColorBottom(resource.getColor(R.color.wave_speed_color));
        // Fraction of memory in use. With 4 GB total and 1 GB available this gives 0.75.
        float newProgress = (float)(SysInfo.getTotalMemory()-SysInfo.getAvailMemory())*1.0f/SysInfo.getTotalMemory();
        mWaveView.setPercent(newProgress, 0.90f);
        Log.d(TAG, "setupViews,newProgress="+newProgress);
        
		// Opens DeepAccActivity in a new task and closes this screen straight away.
		btnDeepAcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(AccAnimationActivity.this, DeepAccActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				mContainer.setVisibility(View.GONE);
				finish();
			}
		});
	}
    
	private void initValues() {
        mInstalledPackages = InstalledPackages.getInstance();
        long total = SysInfo.getTotalMemory();
        long available=SysInfo.getAvailMemory();
        mContext = this;
		mAccSize = getResources().getDimensionPixelSize(R.dimen.acc_size);
        mAccPanelWidth = getResources().getDimensionPixelSize(
                R.dimen.acc_panel_width);
        mAccIconSize = getResources().getDimensionPixelSize(
                R.dimen.acc_icon_size);
        // percentOld is set only when some memory is in use; otherwise it keeps its default of 0.
        if(total > available) {
            percentOld = (float)(total-available)/total;
        } 
        // Baseline for the freed-memory calculation in the what 1 callback.
        memOld = SysInfo.getAvailMemory();
         
        final Intent launchIntent = getIntent();
        // The bounds of the launcher icon that started the activity; the ball and every icon are
        // placed relative to them.
        sourceBounds = launchIntent.getSourceBounds();
        if (sourceBounds == null){
            mContainer.setVisibility(View.GONE);
            finish();
            
        } else {
	        DisplayMetrics dm = getResources().getDisplayMetrics(); 
			screenWidth = dm.widthPixels;
	        // Compares the icon's horizontal centre with the middle of the screen. For a 1080 px
	        // screen, left 600 and width 120 give 660 >= 540, so the icon counts as on the right.
	        mIsAtRight = sourceBounds.left + sourceBounds.width()/2 >= screenWidth/2 ? true : false;
	        iconParam = new RelativeLayout.LayoutParams(mAccIconSize, mAccIconSize);
	        iconParam.leftMargin = sourceBounds.left;
	        // Every new icon ImageView in ClearItem shares these params, which put it at the
	        // launcher icon's top-left, with the status bar height taken off the top.
	        iconParam.topMargin = sourceBounds.top - getStatusBarHeight();
		}
	}
    
	private void loadAnimItem() {
	    loadFromMap(mInstalledPackages.getThirdPartPackages());
    }

    /**
     * If the map is null, the method fetches it again and calls itself until a map is returned.
     */
    private void loadFromMap(Map<String, PackageInfo> appMap) {
    	if (appMap != null) {
            Set<Entry<String, PackageInfo>> set = appMap.entrySet();
            // A fixed seed of 47 gives the same sequence of directions on every run. The first
            // icon starts after 300 ms.
            generateIconAnim(set, new Random(47), 0, 300);
		} else {
			loadFromMap(mInstalledPackages.getThirdPartPackages());
		}
    }
	
    // Cycles through the packages until SHOW_ICON_NUM icons have been scheduled
    private void generateIconAnim(Set<Entry<String, PackageInfo>> set,  
            Random random, int generateNum, int delay) {
        // With no packages nothing is scheduled, so no icon is marked last.
        if (set.isEmpty()) {
            return;
        }
        int fromX = 0;
        int fromY = 0;
        int toX = 0;
        int toY = 0;
        
        for (Entry<String, PackageInfo> i : set) {
            Drawable drawable = InstalledPackages.getIcon(i.getKey());
            // The random value goes directly into cos and sin, so each icon starts at an offset of
            // length screenWidth/3 in a random direction. On a 1080 px screen that is 360 px, and
            // 540 px for the second icon below.
            float angle = 360.0f * random.nextFloat();
            int distanceToCenter = screenWidth/3;
            fromX = (int)(Math.cos(angle)*distanceToCenter);
            fromY = (int)(Math.sin(angle)*distanceToCenter);
            toX = 20;
            toY = 20;
            
            // Icons with generateNum 0 to 14 are posted as ordinary ones, each 100 ms after the
            // previous one. The sixteenth icon, at generateNum 15, is marked last and posted at
            // 300 + 15 * 100 = 1800 ms.
            if (generateNum >= SHOW_ICON_NUM) {
                //the last icon triggers the water and translate animation
                mHandler.postDelayed(new ClearItem(drawable, true, 
                        fromX, toX, fromY, toY, 100), delay);
                delay += CLEAR_ANIM_DELAY/6;
                return;
            } else {
                mHandler.postDelayed(new ClearItem(drawable, false, 
                        fromX, toX, fromY, toY, 100), delay);
                generateNum++;
                delay += CLEAR_ANIM_DELAY/3;
            }
            
            
            // Each package supplies a second icon, which starts from the wider circle of radius
            // screenWidth/2.
            Drawable drawable2 = InstalledPackages.getIcon(i.getKey());
            int distanceToCenter2 = screenWidth/2;
            float angle2 = 360.0f * random.nextFloat();
            fromX = (int)(Math.cos(angle2)*distanceToCenter2);
            fromY = (int)(Math.sin(angle2)*distanceToCenter2);
            if (generateNum >= SHOW_ICON_NUM) {
                //the last icon triggers the water and translate animation
                mHandler.postDelayed(new ClearItem(drawable2, true, 
                        fromX, toX, fromY, toY, 100), delay);
                delay += CLEAR_ANIM_DELAY/6;
                return;
            } else {
                mHandler.postDelayed(new ClearItem(drawable, false, 
                        fromX, toX, fromY, toY, 100), delay);
                generateNum++;
                delay += CLEAR_ANIM_DELAY/3;
            }
            
            
        }
        // After a full pass the counter and delay carry over, so small sets cycle again until a
        // return fires. For example, 3 packages give 6 icons per pass, and the last icon comes in
        // the third pass.
        generateIconAnim(set, random, generateNum, delay);
    }
    
    
    /**
     * Counterpart for the dismissal. Every icon gets the same delay, 0 from the caller, so all of
     * them fly out at once, each over 500 ms, from the fixed offset towards a point 2 *
     * screenWidth away in a random direction.
     */
    private void generateIconAnimDismiss(Set<Entry<String, PackageInfo>> set,
            Random random, int generateNum, int delay) {
        int fromX = 0;
        int fromY = 0;
        int toX = 0;
        int toY = 0;
        
        for (Entry<String, PackageInfo> i : set) {
            Drawable drawable = InstalledPackages.getIcon(i.getKey());
            float angle = 360.0f * random.nextFloat();
            int distanceToCenter = screenWidth*2;
            fromX = 20;
            fromY = 20;
            toX = (int)(Math.cos(angle)*distanceToCenter);
            toY = (int)(Math.sin(angle)*distanceToCenter);
			Log.d(TAG, "1 generateIconAnimDismiss,toX="+toX+",toY="+toY);
            // The counter is increased before the check, so 14 ordinary icons are followed by a
            // fifteenth marked last. With fewer than 15 packages, no icon is marked last.
            generateNum++;
            if (generateNum >= SHOW_ICON_NUM) {
                //the last icon triggers the water and translate animation
                mHandler.postDelayed(new ClearItem(drawable, true, 
                        fromX, toX, fromY, toY, ANIM_DURATION/2), delay);
                break;
            } else {
                mHandler.postDelayed(new ClearItem(drawable, false, 
                        fromX, toX, fromY, toY, ANIM_DURATION/2), delay);
            }
        }
    }
	/**
	 * Places a window 2.5 * mAccSize wide so that one edge lines up with the icon. For example,
	 * with mAccSize 100 the window is 250 px wide and mTranslateDistance is 150. For an icon at
	 * left 800 and width 100 placed on the right, x = 850 + 50 - 250 = 650.
	 */
	private void setActivityLayoutParams(Rect sourceBounds) {
        int width = sourceBounds.width();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int widthOfActivity = (int) (mAccSize * PANEL_WIDTH_FACTOR);
        mTranslateDistance = widthOfActivity - mAccSize;
        if (mIsAtRight) {
            layoutParams.x = sourceBounds.left + sourceBounds.width()/2 + mAccSize/2 - widthOfActivity;
        } else {
            layoutParams.x = sourceBounds.left + sourceBounds.width()/2 - mAccSize/2;
        }
        layoutParams.y = sourceBounds.top - getStatusBarHeight();
        int minHeight = getResources().getDimensionPixelSize(
                R.dimen.acc_size);
        layoutParams.height = Math.max(minHeight, sourceBounds.height());
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        getWindow().setAttributes(layoutParams);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding happens whenever a bind was made, as tracked by mBound.
		if(mBound) {
		    unbindService(mSpeedUpServiceConnection);  
		    mBound = false;
		    mConnected = false;
		} 
	}
	
	@Override
    protected void onResume() {
	    super.onResume();
	}
	
	/**
	 * Leaving the foreground stops callbacks and finishes the screen, so the animation never
	 * resumes.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
		Log.d(TAG, "onStop,mISpeedUpService="+mISpeedUpService);
	    try {
	        if (mISpeedUpService != null) {
	            mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
	        }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	    mContainer.setVisibility(View.GONE);
		finish();
	}
	
	private void startRotateAni(){
		// Waits 100 ms before starting, then positions the ball using its measured width and
		// height.
		mHandlerStart.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A 1440 to 0 degree rotation over 1000 ms. Its end listener starts the closing
				// sequence.
				Animator ballOuterRotate = AnimatorAcc.getRotateAnimator(mRotateView, 1440.f, 0f, 1000,  1, mSecondTranslateListerner);
				ballOuterRotate.start();
				final View ball = findViewById(R.id.acc_ball_contain);

				// Centres the ball on the launcher icon, then raises it by an eighth of its own
				// height.
				ball.setX(sourceBounds.left+sourceBounds.width()/2-ball.getWidth()/2);
				ball.setY(sourceBounds.top+sourceBounds.height()/2-ball.getHeight()/2-ball.getHeight()/8);
				ball.setVisibility(View.VISIBLE);
                AnimatorListenerAdapter animl1 = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Once the ball has grown, the progress ring sweeps from 0 to 360 over
						// ANIM_DURATION.
						mProgreeBar.setProgress(0.0f, 360.f, true, ANIM_DURATION,0);
					}
				};
                Animator ballOuterScale1 = AnimatorAcc.getScaleAnimator(ball, 800, animl1, 0.5f, 1.f, 0.5f, 1.f);
                ballOuterScale1.start();
			}

		}, 100);
	}
	
	private void startClearApp() {
	    // Binds only while no service is held. mBound keeps the result so that onDestroy unbinds
	    // only after a successful bind.
	    if (mISpeedUpService == null) {
		    Intent intent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
		    // Limiting the intent to one package makes it explicit, which newer Android versions
		    // require for binding to a service.
		    intent.setPackage("com.talletia.heartyservice");
	        mBound = this.bindService(intent, mSpeedUpServiceConnection, BIND_AUTO_CREATE);
	    }
	}
	
	/**
	 * One flying icon, run on mHandler at its scheduled delay. ImageViews are pooled in
	 * mCachedImageView so they can be reused across icons.
	 */
	private class ClearItem implements Runnable {
        private Drawable drawable;
        private int toX;
        private int toY;
        private int fromX;
        private int fromY;
        private int duration;
        private ImageView icon;
        private boolean isLastIcon = false;
        
        public ClearItem(Drawable drawable, boolean isLastIcon, 
                int fromX, int toX, int fromY, int toY, int duration) {
            this.drawable = drawable;
            this.fromX = fromX;
            this.toX = toX;
            this.fromY = fromY;
            this.toY = toY;
            this.isLastIcon = isLastIcon;
            this.duration = duration;
        }
        
        @SuppressLint("NewApi")
        @Override
        public void run() {
            AnimatorListenerAdapter recyleCallBack = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the view and returns it to the pool. The icon marked last passes
                    // mFreeMemory, which is 0 until the what 1 callback arrives.
                    icon.setVisibility(View.GONE);
                    mCachedImageView.offer(icon);
                    if (isLastIcon) {
                        startWaterAndTranslateAni(mFreeMemory, SysInfo.getTotalMemory());
                    }
                }
            };
            // A new view is added to mContainer only when the pool is empty, so the number of
            // views grows only to the largest number of icons animating at the same time.
            if (mCachedImageView.isEmpty() && iconParam != null) {
                icon = new ImageView(mContext);
                icon.setLayoutParams(iconParam);
                mContainer.addView(icon);
            } else {
                icon = mCachedImageView.poll();
            }
            icon.setBackgroundDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
            
            Animator ballOuterRotate = AnimatorAcc.getClearAnimator(icon, duration, recyleCallBack, fromX, toX, fromY, toY);
            ballOuterRotate.start();
        }
    };

	private void startWaterAndTranslateAni(long freeMemory, long total) {
		float newProgress= (float)(total-freeMemory)/total;
	}

		
	private void setWaterValue(float value) {
		
	}
	
	private  void initViewParam(Rect rect){
		
	}
	
	/**
	 * formatFileSize turns the byte count into a readable size. A count of zero or less shows the
	 * plain result string instead of the freed amount.
	 */
	private synchronized void updateClearMem(long clearedMem) {
		String clearMemStr = Formatter.formatFileSize(this, clearedMem);
		TextView textMemClearCount = (TextView) findViewById(R.id.mem_textview);
		if (clearedMem > 0) {
			textMemClearCount.setText(getString(R.string.success_release_garbage,clearMemStr));
		}else {
			textMemClearCount.setText(getString(R.string.pm_clean_result));
		}
	}
	
	// Reads the hidden framework dimension by reflection, 50px if unavailable
	private int getStatusBarHeight() {  
        
		// Default used when the reflection lookup throws.
		int sbar = 50;
        try {  
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");  
            Field field = dimenClass.getField("status_bar_height");  
            int dimenId = field.getInt(null);  
            sbar = getResources().getDimensionPixelSize(dimenId);  
  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
  
        return sbar;  
    }  

	/**
	 * Both handlers are created while the activity is constructed, so they post to the main
	 * thread, where the views are changed.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandlerStart = new Handler();
}
