/*
 * A blank View that acts as a spacer inside a LinearLayout. On every draw and configuration change
 * it replaces its layout params with zero length along the layout axis: height in portrait, width
 * otherwise. The weight is 1 only when landscape support is reported and the display mode service
 * returns mode 2. In every other case it is 0, which collapses the view. Because it always sets
 * LinearLayout.LayoutParams, the view expects a LinearLayout parent.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.comp.DisplayModeManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.common.porting.PortFunction;

public class EmptyView extends View {

	public EmptyView(Context context) {
		super(context);
	}
	
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs before drawing so the params follow the current mode and orientation.
		// setLayoutParams also requests a new layout.
		updateConfiguration();
		super.onDraw(canvas);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		updateConfiguration();
		super.onConfigurationChanged(newConfig);
	}
	
	private void updateConfiguration() {
		if (PortFunction.isSupportLandscape()) {
			// The service is looked up on every call rather than cached.
			DisplayModeManagerComp displayModeManagerComp = (DisplayModeManagerComp) ServiceMap.getService("zdmm");
			int displayMode = displayModeManagerComp.getCurrentMode();

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// With weight 1 and height 0, the view takes a share of the parent's leftover
				// vertical space. With weight 0, it gets no height at all.
				if (displayMode == 2) {
					setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
				} else {
					setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.0f));
				}
			} else {
				if (displayMode == 2) {
					setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				} else {
					setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
				}
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.0f));
			} else {
				setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
			}
		}
	}
}
