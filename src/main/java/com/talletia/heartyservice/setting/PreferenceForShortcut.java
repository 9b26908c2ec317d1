package com.talletia.heartyservice.setting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talletia.heartyservice.R;

/**
 * Preference with a status image that callers may set before the row view has been bound.
 */
public class PreferenceForShortcut extends Preference {

	private ImageView addImage;
	/**
	 * The handler is tied to the looper of the thread that constructs this preference, so retries
	 * run on that thread.
	 */
	private Handler handler = new Handler();

	public PreferenceForShortcut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreferenceForShortcut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceForShortcut(Context context) {
		super(context);
	}

	public PreferenceForShortcut(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// addImage stays null until the first bind, and setStatusImageRes relies on that to decide
		// whether to retry.
		addImage = (ImageView) holder.findViewById(R.id.add_image);
	}

	@Override
	public void onDetached() {
		super.onDetached();
		// The screen's list is gone, so a retry still waiting for a bind is dropped.
		handler.removeCallbacksAndMessages(null);
	}

	class RefreshRunnable implements Runnable {
		private int resId;

		public RefreshRunnable(int resId) {
			this.resId = resId;
		}

		@Override
		public void run() {
			setStatusImageRes(resId);
		}
	}

	/**
	 * When no view is bound yet, the call reposts itself every 100 ms and keeps doing so until
	 * addImage is set or the row is detached from its screen.
	 */
	public void setStatusImageRes(int resId) {
		if (addImage != null) {
			addImage.setBackgroundResource(resId);
		} else {
			// View not bound yet, retry shortly
			handler.postDelayed(new RefreshRunnable(resId), 100);
		}
	}
}
