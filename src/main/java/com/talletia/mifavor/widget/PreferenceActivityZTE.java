/*
 * Gives preference screens a colored status-bar area when the system setting "isMF30" is 1, and
 * styles alert dialogs. On API 21 and above it lets the window draw the system bar background and
 * sets the status-bar color through PortFunction. Below API 21, onCreate makes the status bar
 * translucent and places a LinearLayout strip above the existing content. It then sets flag, so
 * every later setContentView overload wraps the new content the same way. setIndicatorColor colors
 * that strip and the action bar. setCustomAlertDialogStyle resizes and recolors dialog parts found
 * by internal id names, and it needs app, which onCreate sets.
 */
package com.talletia.mifavor.widget;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.main.HeartyServiceApp;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public abstract class PreferenceActivityZTE extends PreferenceActivity {
	/**
	 * Theme and color ids are read once in onCreate from the application; later theme changes are
	 * not picked up here.
	 */
	protected int currentTheme;
	protected int currentColor;
	protected HeartyServiceApp app;
	
	protected ActionBar actionBar;
	/**
	 * Colored strip created in onCreate below API 21; setContentView and setIndicatorColor reuse
	 * it, so both need onCreate to have run first.
	 */
	private LinearLayout mBackground;
	float tempSize;
	/**
	 * Stays null until setIndicatorColor runs in non-full-screen mode; while null, each wrap uses
	 * a default strip height of Utils.dpToPx(this, 77).
	 */
	private LinearLayout.LayoutParams mLayoutParams = null;
	/**
	 * Becomes 1 only after onCreate has wrapped the content below API 21; the setContentView
	 * overloads wrap only when it is 1.
	 */
	private int flag = 0;
	/**
	 * Cached value of the "isMF30" setting; onCreate and each setContentView overload refresh it,
	 * while setIndicatorColor uses the last value read.
	 */
	private int mf30Flag = 0;
	private int mFullScreenSet = 0;
	private FrameLayout.LayoutParams mFrameParams = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (HeartyServiceApp)getApplication();
		currentTheme = app.getCurrentTheme();
		currentColor = ThemeUtils.getCurrentColorId(app);
		// The default of 0 means a device without this setting keeps the stock layout.
		mf30Flag = Settings.System.getInt(this.getContentResolver(), "isMF30", 0);
		Log.e("PreferenceActivityZTE", "isMF30=" + mf30Flag);
		if(mf30Flag == 1){
			if(Build.VERSION.SDK_INT >= 21){
				Log.e("ActivityZTE", "Build.VERSION.SDK_INT>=Android L");
				if (Build.VERSION.SDK_INT >= 21) {
					Window window = getWindow();
					// Translucent flags are cleared and system-bar drawing is enabled so a
					// status-bar color can be shown; the color starts at 0 until setIndicatorColor
					// supplies one.
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					PortFunction.setStatusBarColor(window, 0);
				}
			} else {
				EditText temp = new EditText(this);
				temp.setTextSize((float) 77);
				tempSize = temp.getTextSize();				
				mBackground = new LinearLayout(this);
				mBackground.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(this, 77)));
				// A translucent status bar lets the content start under it, so the strip added
				// below fills the area behind the status bar.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				
				LinearLayout mainLayout = new LinearLayout(this);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				if(mBackground.getParent() !=null) {
					ViewGroup vgroup = (ViewGroup)mBackground.getParent();
					vgroup.removeView(mBackground);
				}
					
				// mLayoutParams is still null here unless setIndicatorColor ran earlier, so the
				// default strip height is normally used.
				if(mLayoutParams ==null) {
					mainLayout.addView(mBackground, 
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dpToPx(this, 77)));
				} else {
					mainLayout.addView(mBackground, mLayoutParams);
				}
				
				// Relies on super.onCreate having installed a content view: if child 0 is null,
				// view.getParent() throws.
				FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
				View view = content.getChildAt(0);
				
				// The view must be detached from the content frame first, because addView rejects
				// a child that already has a parent.
				if(view.getParent() !=null) {
					ViewGroup vgroup = (ViewGroup) view.getParent();
					vgroup.removeView(view);
				}
				
				// Height WRAP_CONTENT with weight 1 gives the content all vertical space left
				// under the strip.
				mainLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, 1));
				
				// flag is still 0 at this call, so the override passes mainLayout straight to the
				// superclass instead of wrapping it a second time; flag is set only afterwards.
				setContentView(mainLayout);
				
				FusrceenActivity.assistActivity(this);
				flag = 1;
			}
		}
	}
	
	/**
	 * Result example: the first setDisplayOptions keeps only DISPLAY_SHOW_TITLE, and the masked
	 * call then adds DISPLAY_HOME_AS_UP, so the bar ends with title plus up arrow.
	 */
	protected void initActionBar(String title, Drawable icon){
		actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setIcon(icon);
		actionBar.setNavigationMode(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		// The action-bar background changes only when this config flag is true; a color id of -1
		// falls back to green_mf_3_0.
		if(getResources().getBoolean(R.bool.config_mifavor_3_0_enable))
		{
			HeartyServiceApp app = (HeartyServiceApp)getApplication();
			int colorId = ThemeUtils.getCurrentColorId(app);
			if(colorId != -1)
				actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
			else
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
		}
	}
	
	/**
	 * A null dialog is ignored. Each step below resolves an internal view id by name and acts only
	 * when the id is positive and the view is found, so a missing part simply skips that step.
	 */
	public void setCustomAlertDialogStyle(AlertDialog dialog) {
		if (dialog == null)
			return;
		Window dialogWin = dialog.getWindow();

		Resources resource = dialog.getContext().getResources();

		// title divider height
		int dividerId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "titleDivider");
		View divider = null;
		if (dividerId > 0 && (divider = dialogWin.findViewById(dividerId)) != null) {
			divider.getLayoutParams().height = resource.getDimensionPixelSize(R.dimen.dialog_title_divider);
			divider.setBackgroundResource(R.drawable.divider_vertical);
		}
		
		// title divider top
		int dividerTopId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "titleDividerTop");
		View dividerTop = null;
		if (dividerTopId > 0 && (dividerTop = dialogWin.findViewById(dividerTopId)) != null) {
			dividerTop.setBackgroundColor(resource.getColor(android.R.color.transparent));
		}

		// title color
		int titleId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "alertTitle");
		View titleView = null;
		if (titleId > 0 && (titleView = dialogWin.findViewById(titleId)) != null && titleView instanceof TextView) {
			((TextView)titleView).setTextColor(resource.getColor(R.color.hearty_black));
		}

		View buttonView = null;
		// Both sizes are already pixel values, so text is set with COMPLEX_UNIT_PX to avoid
		// scaling again.
		float tvSize = resource.getDimensionPixelSize(R.dimen.text_size_20dp);
		int btnMinSize = resource.getDimensionPixelSize(R.dimen.btn_height);
		// Order matters: setHeight(1) and setWidth(1) fix both the minimum and maximum at 1, then
		// setMinHeight and setMinWidth raise only the minimum, so the measured button settles at
		// btnMinSize in each direction.
		if ((buttonView = dialogWin.findViewById(android.R.id.button1)) != null && buttonView instanceof Button) {
			((Button) buttonView).setMinimumHeight(1);
			((Button) buttonView).setHeight(1);
			((Button) buttonView).setMinHeight(btnMinSize);
			((Button) buttonView).setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
			((Button) buttonView).setWidth(1);
			((Button) buttonView).setMinWidth(btnMinSize);
			// Uses the app field set in onCreate, so this method must not run before onCreate.
			app.setButtonTheme(buttonView);
		}
		// Only the negative button gets the negative selector background and the text color
		// selector; the positive and neutral buttons are themed through the app.
		if ((buttonView = dialogWin.findViewById(android.R.id.button2)) != null && buttonView instanceof Button) {
			((Button) buttonView).setMinimumHeight(1);
			((Button) buttonView).setHeight(1);
			((Button) buttonView).setMinHeight(btnMinSize);
			((Button) buttonView).setBackgroundResource(R.drawable.btn_negative_selector);
			((Button) buttonView).setTextColor(resource.getColor(R.color.btn_text_color_selector));
			((Button) buttonView).setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
			((Button) buttonView).setWidth(1);
			((Button) buttonView).setMinWidth(btnMinSize);
		}

		if ((buttonView = dialogWin.findViewById(android.R.id.button3)) != null && buttonView instanceof Button) {
			((Button) buttonView).setMinimumHeight(1);
			((Button) buttonView).setHeight(1);
			((Button) buttonView).setMinHeight(btnMinSize);
			((Button) buttonView).setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
			((Button) buttonView).setWidth(1);
			((Button) buttonView).setMinWidth(btnMinSize);
			app.setButtonTheme(buttonView);
		}

		// icon size
		int iconId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "icon");
		View icon = null;
		// Height and width get the same dimension, so the icon becomes square.
		if (iconId > 0 && (icon = dialogWin.findViewById(iconId)) != null && icon instanceof ImageView) {
			int iconSize = resource.getDimensionPixelSize(R.dimen.dialog_icon_size);
			icon.getLayoutParams().height = iconSize;
			icon.getLayoutParams().width = iconSize;
		}

		// message size
		int msgId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "message");
		View msgTextView = null;
		if (msgId > 0 && (msgTextView = dialogWin.findViewById(msgId)) != null && msgTextView instanceof TextView) {
			float messageSize = resource.getDimensionPixelSize(R.dimen.text_size_16dp);
			((TextView) msgTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, messageSize);
		}

		// title height
		int titleHeight = resource.getDimensionPixelSize(R.dimen.dialog_title_height);
		int titleTemplateId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "title_template");
		View titleTempView = null;
		if (titleTemplateId > 0 && (titleTempView = dialogWin.findViewById(titleTemplateId)) != null) {
			titleTempView.setMinimumHeight(titleHeight);
		}

		// set background
		ViewParent parentPanel = null;
		// top background
		int topPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "topPanel");
		View topPanel = null;
		if (topPanelId > 0 && (topPanel = dialogWin.findViewById(topPanelId)) != null) {
			if (parentPanel == null) {
				parentPanel = topPanel.getParent();
			}
			topPanel.setBackgroundResource(android.R.color.white);
			topPanel.setPadding(0, 0, 0, 0);
		}
		// content background
		int contentPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "contentPanel");
		View contentPanel = null;
		if (contentPanelId > 0 && (contentPanel = dialogWin.findViewById(contentPanelId)) != null) {
			if (parentPanel == null) {
				parentPanel = contentPanel.getParent();
			}
			contentPanel.setBackgroundResource(android.R.color.white);
			contentPanel.setPadding(0, 0, 0, 0);
		}
		// custom background
		int customPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "customPanel");
		View customPanel = null;
		if (customPanelId > 0 && (customPanel = dialogWin.findViewById(customPanelId)) != null) {
			if (parentPanel == null) {
				parentPanel = customPanel.getParent();
			}
			customPanel.setBackgroundResource(android.R.color.white);
			customPanel.setPadding(0, 0, 0, 0);
		}
		// button background
		int buttonPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "buttonPanel");
		LinearLayout buttonPanel = null;
		if (buttonPanelId > 0 && (buttonPanel = (LinearLayout) dialogWin.findViewById(buttonPanelId)) != null) {
			if (parentPanel == null) {
				parentPanel = buttonPanel.getParent();
			}
			buttonPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
			buttonPanel.setBackgroundResource(android.R.color.white);
			buttonPanel.setPadding(0, 0, 0, 0);
		}

		// Zeroing the relative margins lets the white panels reach the dialog's edges.
		if (parentPanel != null && parentPanel instanceof ViewGroup) {
			MarginLayoutParams lpParent = (MarginLayoutParams) ((ViewGroup) parentPanel).getLayoutParams();
			lpParent.setMarginsRelative(0, 0, 0, 0);
		}

		// Anchors the dialog window to the bottom of the screen instead of its default position.
		dialogWin.setGravity(Gravity.BOTTOM);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The setting is read again on every call, so a change to it affects later content views.
		mf30Flag = Settings.System.getInt(this.getContentResolver(), "isMF30", 0);
		Log.e("PreferenceActivityZTE", "isMF30=" + mf30Flag);
		if(mf30Flag == 1)
		{
			if(Build.VERSION.SDK_INT >= 21){
				super.setContentView(layoutResID);
			} else {
				if(flag ==1) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					// Inflating with a null root means the layout's own root layout parameters are
					// not applied; the view is then wrapped by the View overload.
					View view = inflater.inflate(layoutResID,null);
					setContentView(view);
				} else
					super.setContentView(layoutResID);
			}
		}
		else
			super.setContentView(layoutResID);
	}
	
	@Override
	public void setContentView(View view){
		mf30Flag = Settings.System.getInt(this.getContentResolver(), "isMF30", 0);
		Log.e("PreferenceActivityZTE", "isMF30=" + mf30Flag);
		if(mf30Flag == 1)
		{
			if(Build.VERSION.SDK_INT >= 21){
				super.setContentView(view);
			} else {
				if(flag == 1) {
					LinearLayout mainLayout = new LinearLayout(this);
					mainLayout.setOrientation(LinearLayout.VERTICAL);
					// When flag is 1, mBackground is not null, because both are set in the same
					// onCreate branch.
					if(mBackground.getParent() !=null) {
						
						ViewGroup vgroup = (ViewGroup)mBackground.getParent();
						vgroup.removeView(mBackground);
					}
						
					if(mLayoutParams ==null) {
						mainLayout.addView(mBackground, 
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dpToPx(this, 77)));
					} else {
						mainLayout.addView(mBackground, mLayoutParams);
					}
					// Detaching first prevents the IllegalStateException addView throws for a view
					// that already has a parent.
					if(view.getParent() !=null) {
						
						ViewGroup vgroup = (ViewGroup) view.getParent();
						vgroup.removeView(view);
					}
							
					mainLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT, 1));												
					// The superclass is called directly so the wrapper is not passed through this
					// override again.
					super.setContentView(mainLayout);
					FusrceenActivity.assistActivity(this);
				} else
					super.setContentView(view);
			}
		} else
			super.setContentView(view);
	}
	
	@Override
	public void setContentView(View view,LayoutParams params){
		mf30Flag = Settings.System.getInt(this.getContentResolver(), "isMF30", 0);
		Log.e("PreferenceActivityZTE", "isMF30=" + mf30Flag);
		if(mf30Flag == 1)
		{
			if(Build.VERSION.SDK_INT >= 21){
				super.setContentView(view, params);
			} else {
				if(flag == 1) {
					LinearLayout mainLayout = new LinearLayout(this);
					mainLayout.setOrientation(LinearLayout.VERTICAL);
					if(mBackground.getParent() !=null) {
						ViewGroup vgroup = (ViewGroup)mBackground.getParent();
						vgroup.removeView(mBackground);
					}
					
					if(mLayoutParams ==null) {
						mainLayout.addView(mBackground, 
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dpToPx(this, 77)));
					} else {
						mainLayout.addView(mBackground, mLayoutParams);
					}
					if(view.getParent() !=null) {
						ViewGroup vgroup = (ViewGroup) view.getParent();
						vgroup.removeView(view);
					}
							
					mainLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT, 1));
										
					// The caller's params are applied to the wrapper, while the caller's view
					// always gets the weight-1 parameters above.
					super.setContentView(mainLayout, params);
					FusrceenActivity.assistActivity(this);
				} else	
					super.setContentView(view, params);
			}
		} else
			super.setContentView(view, params);
	}
	
	public void  setIndicatorColor(int color) {
		// Example below API 21 with an action bar: the strip gets height Utils.dpToPx(this, 77)
		// and the same color as the action bar; without an action bar, the strip uses
		// Utils.dpToPx(this, 25).
		if(mf30Flag == 1) {
			if(Build.VERSION.SDK_INT >= 21){
				if(getActionBar()!=null){
					getActionBar().setBackgroundDrawable(new ColorDrawable(color));
					getActionBar().setDisplayUseLogoEnabled(false);
				}
				PortFunction.setStatusBarColor(getWindow(), color);
			} else {
				// In full-screen mode the strip gets FrameLayout params that are applied only to
				// mBackground; they are not kept for later wraps.
				if(mFullScreenSet == 1) {
					if(getActionBar() == null) {
						EditText temp = new EditText(this);
						temp.setTextSize((float) 25);
						tempSize = temp.getTextSize();
						mFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									Utils.dpToPx(this, 25));
						Log.e("AcitivityZTE", "getactionbar=NULL" + getActionBar() + "size="+Utils.dpToPx(this, 25));
						mBackground.setLayoutParams(mFrameParams);
						mBackground.setBackgroundColor(color);
					} else {					
						EditText temp = new EditText(this);
						temp.setTextSize((float) 77);
						tempSize = temp.getTextSize();
						Log.e("AcitivityZTE", "getactionbar=NULL" + getActionBar() + "size="+tempSize);
						mFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								Utils.dpToPx(this, 77));
						mBackground.setLayoutParams(mFrameParams);
						
						getActionBar().setBackgroundDrawable(new ColorDrawable(color));
						mBackground.setBackgroundColor(color);
						getActionBar().setDisplayUseLogoEnabled(false);
					}
				} else{ 
					// In this mode the new params are stored in mLayoutParams, so later
					// setContentView wraps keep the chosen strip height.
					if(getActionBar() == null) {
						EditText temp = new EditText(this);
						temp.setTextSize((float) 25);
						tempSize = temp.getTextSize();
						mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									Utils.dpToPx(this, 25));
						Log.e("AcitivityZTE", "getactionbar=NULL" + getActionBar() + "size="+Utils.dpToPx(this, 25));
						mBackground.setLayoutParams(mLayoutParams);
						mBackground.setBackgroundColor(color);
					} else {
						EditText temp = new EditText(this);
						temp.setTextSize((float) 77);
						tempSize = temp.getTextSize();
						Log.e("AcitivityZTE", "getactionbar=NULL" + getActionBar() + "size="+tempSize);
						mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								Utils.dpToPx(this, 77));
						mBackground.setLayoutParams(mLayoutParams);
						
						getActionBar().setBackgroundDrawable(new ColorDrawable(color));
						mBackground.setBackgroundColor(color);
						getActionBar().setDisplayUseLogoEnabled(false);
					}
				}
			}
		}
	}
	/**
	 * Only passes through to the superclass and adds no behavior.
	 */
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
