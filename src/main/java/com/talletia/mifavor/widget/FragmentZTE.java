/*
 * A Fragment base class that reads a theme index from the application object in onCreate and uses
 * it to restyle views. setButtonTheme maps that index to a button background.
 * setCustomAlertDialogStyle looks up internal framework view ids by name through LoadMethodEx. It
 * then restyles a dialog's title, buttons, icon, message and panels, and moves the dialog window
 * to the bottom of the screen. onCreate must run before either method, because both depend on
 * fields it sets. Every view lookup is null-checked, so a view the dialog does not contain is
 * simply skipped.
 */
package com.talletia.mifavor.widget;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class FragmentZTE extends Fragment {

    /**
     * Cast from getActivity().getApplication() in onCreate; it is null until then, so calling
     * setCustomAlertDialogStyle earlier would fail at the theme call.
     */
    protected HeartyServiceApp app;
    /**
     * Read once in onCreate and not refreshed, so a theme change made while this fragment lives is
     * not reflected in setButtonTheme.
     */
    protected int currentTheme;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Run the framework's own setup before touching the activity, which the next lines depend
        // on.
        super.onCreate(savedInstanceState);
        //Get service app
        app = (HeartyServiceApp) getActivity().getApplication();
        //get current theme color
        currentTheme = app.getCurrentTheme();
    }
    
  //set button theme
    public void setButtonTheme(View btn) {
        // Only indexes 0 to 3 are handled; any other value matches no case and leaves the button's
        // background as it was.
        switch (currentTheme) {
        case 0:
        	btn.setBackgroundResource(R.drawable.btn_positive_selector_blue);
            break;
        case 1:
            btn.setBackgroundResource(R.drawable.btn_positive_selector_gold);
            break;
        case 2:
            btn.setBackgroundResource(R.drawable.btn_positive_selector);
            break;
        case 3:
            btn.setBackgroundResource(R.drawable.btn_positive_selector_purple);
            break;
    }
}
    
    
    /**
     * Set dialog style.
     * 
     * @param dialog
     */
  
    public void setCustomAlertDialogStyle(AlertDialog dialog)
    {
        // A null dialog makes the whole method a no-op.
        if (null != dialog) {
            Window window = dialog.getWindow();
            Resources res = dialog.getContext().getResources();
            
            //set title divider
            int titleDividerId = LoadMethodEx.get_class_var_int(
                    "com.android.internal.R$id", "titleDivider");
            // get_class_var_int gives the id of the named field of the internal R$id class; the
            // code treats any value of 0 or less as not found and skips that part.
            if (titleDividerId > 0) {
                View titleDivider = window.findViewById(titleDividerId);
                if (null != titleDivider) {
                    // change the height of divider line
                    titleDivider.getLayoutParams().height =
                            res.getDimensionPixelSize(R.dimen.dialog_title_divider);
                    // The divider gets a fixed height from dialog_title_divider and a drawable
                    // background, replacing the framework's look.
                    titleDivider.setBackgroundResource(R.drawable.divider_vertical);
                }
            }

            //set title divider top
            int titleDividerTopId = LoadMethodEx.get_class_var_int(
                    "com.android.internal.R$id", "titleDividerTop");
            if (titleDividerTopId > 0) {
                View titleDividerTop = window.findViewById(titleDividerTopId);
                if (null != titleDividerTop) {
                    // The upper title divider is made transparent, so only the restyled lower
                    // divider stays visible.
                    titleDividerTop.setBackgroundColor(res.getColor(android.R.color.transparent));
                }
            }

            //set title text color
            int titleId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "alertTitle");
            if (titleId > 0) {
                View title = window.findViewById(titleId);
                if (null != title && title instanceof TextView) {
                    ((TextView) title).setTextColor(res.getColor(R.color.hearty_black));
                }
            }

            // getDimensionPixelSize already returns pixels, so the setTextSize calls below pass
            // COMPLEX_UNIT_PX to avoid scaling twice; for example, 20dp at density 2 gives 40, and
            // passing 40 as sp would draw about 80 pixels.
            float btnTextSize = res.getDimensionPixelSize(R.dimen.text_size_20dp);
            int btnParamsHeight = res.getDimensionPixelSize(R.dimen.btn_height);
            //set PositiveButton
            View positiveBtn = window.findViewById(android.R.id.button1);
            // For a TextView, setHeight(1) fixes both the minimum and maximum height at 1.
            // setMinHeight then raises the minimum, which wins when measuring, so the height
            // becomes exactly btn_height whatever the text is. setWidth(1) followed by setMinWidth
            // works the same way for width, reusing btn_height, unless the parent imposes an exact
            // width.
            if (null != positiveBtn && positiveBtn instanceof Button) {
                ((Button) positiveBtn).setMinimumHeight(1);
                ((Button) positiveBtn).setHeight(1);
                ((Button) positiveBtn).setMinHeight(btnParamsHeight);
                ((Button) positiveBtn).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        btnTextSize);
                ((Button) positiveBtn).setWidth(1);
                ((Button) positiveBtn).setMinWidth(btnParamsHeight);
                // The theme is applied through the application object's setButtonTheme, not this
                // class's method of the same name.
                app.setButtonTheme(positiveBtn);
            }
            //NegativeButton
            View negtiveBtn = window.findViewById(android.R.id.button2);
            // The negative button gets the same sizing, but a fixed negative background and text
            // colour list that do not follow the theme.
            if (null != negtiveBtn && negtiveBtn instanceof Button) {
                ((Button) negtiveBtn).setMinimumHeight(1);
                ((Button) negtiveBtn).setHeight(1);
                ((Button) negtiveBtn).setMinHeight(btnParamsHeight);
                ((Button) negtiveBtn)
                        .setBackgroundResource(R.drawable.btn_negative_selector);
                ((Button) negtiveBtn).setTextColor(res
                        .getColorStateList(R.color.btn_text_color_selector));
                ((Button) negtiveBtn).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        btnTextSize);
                ((Button) negtiveBtn).setWidth(1);
                ((Button) negtiveBtn).setMinWidth(btnParamsHeight);
            }
            
            //set NeutralButton
            View neutralBtn = window.findViewById(android.R.id.button3);
            // The neutral button is sized and themed exactly like the positive one.
            if(null != neutralBtn && neutralBtn instanceof Button){
            	((Button)neutralBtn).setMinimumHeight(1);
            	((Button)neutralBtn).setHeight(1);
            	((Button)neutralBtn).setMinHeight(btnParamsHeight);
            	((Button)neutralBtn).setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            	((Button)neutralBtn).setWidth(1);
            	((Button)neutralBtn).setMinWidth(btnParamsHeight);
            	app.setButtonTheme(neutralBtn);
            }
            
            
            //set icon size can change
            int iconId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "icon");
            if (iconId > 0) {
                View icon = window.findViewById(iconId);
                if (null != icon && icon instanceof ImageView) {
                    // The same dimension is used for height and width, so the icon is forced
                    // square, with its layout params changed in place.
                    int iconSize =
                            res.getDimensionPixelSize(R.dimen.dialog_icon_size);
                    icon.getLayoutParams().height = iconSize;
                    icon.getLayoutParams().width = iconSize;
                }
            }
            
            //set message text size
            int messageId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "message");
            if(messageId > 0){
                View message = window.findViewById(messageId);
                if(null != message && message instanceof TextView){
                	// Like the button text, the message size is a pixel value applied with
                	// COMPLEX_UNIT_PX.
                	float messageTextSize = res.getDimensionPixelSize(R.dimen.text_size_16dp);
                	((TextView)message).setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
                }
            }
            
            /**
         	 *  Set the title height
         	 */
            int parentPanelHeight = res.getDimensionPixelSize(R.dimen.dialog_title_height);
            // Only a minimum height is set on title_template, so a taller title can still grow
            // past dialog_title_height.
            int titleTemplateID = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "title_template");
            if(titleTemplateID > 0){
                View titleTemplate = window.findViewById(titleTemplateID);
                if(null != titleTemplate){
                	titleTemplate.setMinimumHeight(parentPanelHeight);
                }
            }
            
            //set dialog background
            ViewParent parentPanel = null;
            int topPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "topPanel");
            if(topPanelId > 0){
                View topPanel = window.findViewById(topPanelId);
                if(null != topPanel){
                	// parentPanel is taken from the first panel found, in the order topPanel,
                	// contentPanel, customPanel, buttonPanel. Later panels never replace it, so
                	// their parents are assumed to be the same view.
                	if(null == parentPanel){
                		parentPanel = topPanel.getParent();
                	}
                	// Each panel found gets a white background and zero padding, so the panels
                	// join into one white area with no inner gaps.
                	topPanel.setBackgroundResource(android.R.color.white);
                    topPanel.setPadding(0, 0, 0, 0);
                }
            }
            
            int contentPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "contentPanel");
            if(contentPanelId > 0){
                View contentPanel = window.findViewById(contentPanelId);
                if(null != contentPanel){
                	if(null == parentPanel){
                		parentPanel = contentPanel.getParent();
                	}
                	contentPanel.setBackgroundResource(android.R.color.white);
                    contentPanel.setPadding(0, 0, 0, 0);
                }
            }
            
            int customPanelId= LoadMethodEx.get_class_var_int("com.android.internal.R$id", "customPanel");
            if(customPanelId > 0){
                View customPanel = window.findViewById(customPanelId);
                if(null != customPanel){
                	if(null == parentPanel){
                		parentPanel = customPanel.getParent();
                	}
                	customPanel.setBackgroundResource(android.R.color.white);
                    customPanel.setPadding(0, 0, 0, 0);
                }
            }
            
            int buttonPanelId= LoadMethodEx.get_class_var_int("com.android.internal.R$id", "buttonPanel");
            if(buttonPanelId > 0){
                View buttonPanel = window.findViewById(buttonPanelId);
                // Where buttonPanel is a LinearLayout, 0 is SHOW_DIVIDER_NONE, so no dividers are
                // drawn between its children; the Material layout's buttonPanel is a ScrollView.
                if(null != buttonPanel){
                	if(null == parentPanel){
                		parentPanel = buttonPanel.getParent();
                	}
                    if (buttonPanel instanceof LinearLayout) ((LinearLayout) buttonPanel).setShowDividers(0);
                	buttonPanel.setBackgroundResource(android.R.color.white);
                    buttonPanel.setPadding(0, 0, 0, 0);
                }
            }
            
            // The margins of the shared parent are cleared so the white panels reach its edges.
            if(null != parentPanel && parentPanel instanceof ViewGroup){
            	ViewGroup.MarginLayoutParams marginLayoutParams =
            			(ViewGroup.MarginLayoutParams) ((ViewGroup) parentPanel).getLayoutParams();
            	// All four values are 0, so the relative form gives the same result in both
            	// left-to-right and right-to-left layouts.
            	marginLayoutParams.setMarginsRelative(0, 0, 0, 0);
            }
            
            // make dialog display at the Bottom
            window.setGravity(Gravity.BOTTOM);
        }
    }

}
