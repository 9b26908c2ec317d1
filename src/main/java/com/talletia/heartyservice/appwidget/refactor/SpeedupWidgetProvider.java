/*
 * Drives a one-tap memory-cleanup home-screen widget. A tap on the widget's button broadcasts
 * START_ACC back to this receiver. The receiver then starts a frame-by-frame circle animation on a
 * handler and asks SpeedupWidgetService to begin cleaning. The service later broadcasts ACC_END,
 * which only sets a flag that the animation checks on its next frame. The animation counters and
 * flags are static, so every receiver instance in the process shares them. When the animation
 * stops, the button is restored, the service is asked to show a result toast, and the service is
 * then stopped.
 */
package com.talletia.heartyservice.appwidget.refactor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;

public class SpeedupWidgetProvider extends AppWidgetProvider {
	private static final String TAG = SpeedupWidgetProvider.class.getSimpleName();
	/**
	 * Click action that getRemoteViews wires to the button; onReceive matches it ignoring case.
	 */
	private static final String START_ACC = "android.appwidget.action.START_ACC";
	/**
	 * Public so SpeedupWidgetService can broadcast it when cleanup completes.
	 */
	public static final String ACC_END = "android.appwidget.action.ACC_END";

	/**
	 * 最小播放次数
	 */
	private static int minPlayCount = 2;
	/**
	 * 最大播放次数
	 */
	private static int maxPlayCount = 4;
	/**
	 * 当前播放次数
	 */
	private static int curPlayCount = 0;
	/**
	 * 当前播放下标
	 */
	private static int index = 0;
	/**
	 * 是否正在播放动画
	 */
	private static boolean isAnimating = false;
	/**
	 * 清理是否结束
	 */
	private static boolean isAccEnd = false;
	/**
	 * Cached layout that every update reuses; onDisabled clears it so a newly placed widget builds
	 * a fresh one.
	 */
	private RemoteViews remoteViews;
	/**
	 * Created without a Looper argument, so it runs on the creating thread's Looper; every
	 * animation frame is posted here.
	 */
	private Handler handler = new Handler();
	/**
	 * 播放的图片集合
	 */
	private int[] drawables = { R.drawable.acc_widget_circle1, R.drawable.acc_widget_circle2,
			R.drawable.acc_widget_circle3, R.drawable.acc_widget_circle4, R.drawable.acc_widget_circle5,
			R.drawable.acc_widget_circle6, R.drawable.acc_widget_circle7, R.drawable.acc_widget_circle8,
			R.drawable.acc_widget_circle9, R.drawable.acc_widget_circle10, R.drawable.acc_widget_circle11,
			R.drawable.acc_widget_circle12 };

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {

				if(START_ACC.equalsIgnoreCase(action)) { // 启动动画
					ZteTrackManager.getInstance().sendEvent("SE_accelerator_widget");
					Log.i(TAG, "isAnimating-->" + isAnimating);
					// A tap during a running animation is ignored, so only one frame chain and one
					// cleanup run exist at a time.
					if (isAnimating) {
						return;
					}
					isAnimating = true;
					// Animation and cleanup proceed independently; their only link is isAccEnd,
					// set when ACC_END arrives.
					handler.post(new AnimationRunnable(context));
					startClearApp(context);
				} else if (ACC_END.equalsIgnoreCase(action)) { // 清理结束
					Log.i(TAG, "isAccEnd");
					isAccEnd = true;
				}
				// AppWidgetProvider's own onReceive routes the standard widget actions to
				// onUpdate, onDisabled and the rest; the custom actions have no further effect
				// there.
				super.onReceive(context, intent);

			}
		}

	}

	/**
	 * 启动清理进程的Service
	 * 
	 * @param context
	 */
	private void startClearApp(Context context) {
		Intent startIntent = new Intent(context, SpeedupWidgetService.class);
		startIntent.setAction("START_SERVICE");
		context.startService(startIntent);
	}

	/**
	 * 停止清理进程Service
	 * 
	 * @param context
	 */
	private void stopClearApp(Context context) {
		Intent stopIntent = new Intent(context, SpeedupWidgetService.class);
		context.stopService(stopIntent);
	}

	/**
	 * 弹出清理内存的提示
	 * 
	 * @param context
	 */
	private void showToast(Context context) {
		Intent toastIntent = new Intent(context, SpeedupWidgetService.class);
		toastIntent.setAction("SHOW_TOAST");
		context.startService(toastIntent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.i(TAG, "onUpdate");
		for (int appWidgetId : appWidgetIds) {
			// 更新widget
			appWidgetManager.updateAppWidget(appWidgetId, getRemoteViews( context, -1));
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onEnabled(Context context) {
	}

	/**
	 * 所有widget删除后销毁
	 */
	@Override
	public void onDisabled(Context context) {
		Log.i(TAG, "onDisabled");
		stopClearApp(context);
		remoteViews = null;
	}

	/**
	 * An srcId of -1 restores the idle state, with the circle hidden and the click wired to
	 * START_ACC; any other value is a drawable shown in the circle. Both kinds of settings
	 * accumulate on the same cached object.
	 */
	private RemoteViews getRemoteViews(Context context, int srcId) {
		if(remoteViews==null) {
			remoteViews= new RemoteViews(context.getPackageName(), R.layout.speed_up_widget_mfvclr);
		}
		if (srcId == -1) { // 更新一键加速按钮
			remoteViews.setViewVisibility(R.id.circle, View.GONE);
			// explicit, as a manifest receiver gets no implicit broadcast on Android 8 and later
			Intent intent = new Intent(START_ACC).setClass(context, SpeedupWidgetProvider.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means every update reuses one PendingIntent.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.acc_icon, contentIntent);
		} else { // 更新图片信息
			remoteViews.setViewVisibility(R.id.circle, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.circle, srcId);
		}
		return remoteViews;
	}

	/**
	 * 刷新
	 * 
	 * @param context
	 * @param views
	 */
	private void refreshWidget(Context context, RemoteViews views) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, SpeedupWidgetProvider.class);
		// Updating by ComponentName pushes the same views to every placed instance of this widget.
		appWidgetManager.updateAppWidget(componentName, views);
	}

	/**
	 * 逐帧播放动画的任务
	 * 
	 */
	class AnimationRunnable implements Runnable {
		private Context context;
		public AnimationRunnable(Context context) {
			this.context = context;
		}

		/**
		 * Each run shows one frame and schedules the next run 80 ms later. After the 12th frame,
		 * index wraps to 0, curPlayCount rises, and the next run is posted with no delay. For
		 * example, counts 0 and 1 fall in the first branch, so 24 frames, about 1.9 s, always play
		 * before ACC_END is looked at.
		 */
		@Override
		public void run() {

			/**
			 * 第一个阶段，未达到最小播放次数
			 */
			if (curPlayCount < minPlayCount) {
				if (index < drawables.length) {
					refreshWidget(context, getRemoteViews(context, drawables[index]));

					handler.postDelayed(new AnimationRunnable(context), 80);
					index++;
				} else {
					index = 0;
					curPlayCount++;
					isAnimating = true;
					handler.post(new AnimationRunnable(context));
				}

			}
			/**
			 * 第二个阶段，已达到最小播放次数，且未达到最大数
			 * <p type="1">
			 * 1、如果进程处理还在进行，则继续播放。
			 * <p type="2">
			 * 2、如果进程处理已结束，则停止播放，恢复按钮并提示清理结果。
			 */
			else if (curPlayCount >= minPlayCount && curPlayCount < maxPlayCount) {
				// The flag is checked once per frame, so the animation ends at most one frame
				// after ACC_END arrives, and only after the minimum cycles have played.
				if (!isAccEnd) { // 清理进程还在进行
					if (index < drawables.length) {
						refreshWidget(context, getRemoteViews(context, drawables[index]));

						handler.postDelayed(new AnimationRunnable(context), 80);
						index++;
					} else {
						index = 0;
						curPlayCount++;
						isAnimating = true;
						handler.post(new AnimationRunnable(context));
					}
				} else { // 进程处理已结束,恢复所有状态，需要刷新
					// All statics are reset before the refresh so the next tap can start a new
					// run.
					index = 0;
					curPlayCount = 0;
					isAnimating = false;
					isAccEnd = false;
					refreshWidget(context, getRemoteViews(context, -1));
					showToast(context);
					stopClearApp(context);
				}

			}
			/**
			 * 第三个分支，已达到最大播放次数
			 */
			else if (curPlayCount >= maxPlayCount) {
				// The cap is reached at count 4, after 48 frames or about 3.8 s. The idle button
				// and the toast then follow even if ACC_END never came, and any late flag is
				// cleared.
				index = 0;
				curPlayCount = 0;
				isAnimating = false;
				isAccEnd = false;
				refreshWidget(context, getRemoteViews(context, -1));
				showToast(context);
				stopClearApp(context);
			}
			/**
			 * 未知异常
			 */
			else {
				// Reached only if the counters fall outside the ranges above, for example a
				// negative count.
				Log.e(TAG, "play animation error!");
			}

		}
	}
}
