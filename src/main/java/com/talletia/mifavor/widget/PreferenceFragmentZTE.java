/*
 * A preference fragment base that reads the app's theme number once on creation and uses it to
 * restyle buttons and AlertDialog windows. onCreate must run before either styling method:
 * setButtonTheme reads currentTheme, and setCustomAlertDialogStyle calls through the app field,
 * which stays null until then. The dialog method finds framework dialog parts either by public
 * android.R ids or by internal ids resolved by name at runtime. It then resizes, recolours and
 * strips padding from each part it finds, and skips any part it cannot find.
 */
package com.talletia.mifavor.widget;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceFragment;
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

public class PreferenceFragmentZTE extends PreferenceFragment {
    protected HeartyServiceApp app;
    /**
     * Snapshot of the app theme taken in onCreate and never refreshed here, so a later theme
     * change is seen only by a newly created fragment.
     */
    protected int currentTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the hosting activity's Application is a HeartyServiceApp, otherwise this cast
        // throws.
        this.app = (HeartyServiceApp) getActivity().getApplication();
        currentTheme = app.getCurrentTheme();
    }

    /**
     * Picks the positive-button selector for the stored theme: for example, 1 gives the gold
     * selector. Values outside 0 to 3 leave the view's background untouched.
     */
    public void setButtonTheme(View btn) {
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
            default:
                break;
        }
    }

    /**
     * The views looked up here exist only once the dialog's content has been created. Every lookup
     * result is null-checked, so calling too early just changes nothing rather than failing.
     */
    public void setCustomAlertDialogStyle(AlertDialog dialog) {
        if (dialog == null)
            return;
        View view = null;
        Window window = dialog.getWindow();
        Resources res = dialog.getContext().getResources();
        ViewParent parent = null;
        // Framework dialog views are looked up through internal ids resolved by name
        int id_divider = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "titleDivider");
        // A non-positive id means the name was not resolved, so that part is skipped.
        if (id_divider > 0) {
            view = window.findViewById(id_divider);
            if (view != null) {
                view.getLayoutParams().height = res
                        .getDimensionPixelSize(R.dimen.dialog_title_divider);
                view.setBackgroundResource(R.drawable.divider_vertical);
            }
        }
        int dividerTopId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "titleDividerTop");
        if (dividerTopId > 0) {
            view = window.findViewById(dividerTopId);
            if (view != null) {
                view.setBackgroundColor(res
                        .getColor(android.R.color.transparent));
            }
        }
        int alertTitleId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "alertTitle");
        if (alertTitleId > 0) {
            view = window.findViewById(alertTitleId);
            if (view != null && view instanceof TextView) {
                ((TextView) view).setTextColor(res
                        .getColor(R.color.hearty_black));
            }
        }
        // The pixel size is kept as a float and later applied with COMPLEX_UNIT_PX, so it is not
        // scaled a second time as sp.
        float textSize_btn = res
                .getDimensionPixelSize(R.dimen.text_size_20dp);
        int btnMinSize = res.getDimensionPixelSize(R.dimen.btn_height);
        // button1 is the positive button. setHeight(1) and setWidth(1) come first so that the
        // later setMinHeight and setMinWidth calls are the ones that set the final minimum to
        // btnMinSize.
        view = window.findViewById(android.R.id.button1);
        if (view != null && view instanceof Button) {
            ((Button) view).setMinimumHeight(1);
            ((Button) view).setHeight(1);
            ((Button) view).setMinHeight(btnMinSize);
            ((Button) view).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, textSize_btn);
            ((Button) view).setWidth(1);
            ((Button) view).setMinWidth(btnMinSize);
            // Uses the app's own setButtonTheme rather than this fragment's, so the theme is read
            // from the app at call time.
            app.setButtonTheme(view);
        }
        // button2 is the negative button. Instead of a themed background it always gets the fixed
        // negative selector and a text colour selector.
        view = window.findViewById(android.R.id.button2);
        if (view != null && view instanceof Button) {
            ((Button) view).setMinimumHeight(1);
            ((Button) view).setHeight(1);
            ((Button) view).setMinHeight(btnMinSize);
            ((Button) view).setBackgroundResource(R.drawable.btn_negative_selector);
            ((Button) view).setTextColor(res
                    .getColor(R.color.btn_text_color_selector));
            ((Button) view).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, textSize_btn);
            ((Button) view).setWidth(1);
            ((Button) view).setMinWidth(btnMinSize);
        }
        // button3 is the neutral button and is styled exactly like the positive one, including the
        // theme.
        view = window.findViewById(android.R.id.button3);
        if (view != null && view instanceof Button) {
            ((Button) view).setMinimumHeight(1);
            ((Button) view).setHeight(1);
            ((Button) view).setMinHeight(btnMinSize);
            ((Button) view).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, textSize_btn);
            ((Button) view).setWidth(1);
            ((Button) view).setMinWidth(btnMinSize);
            app.setButtonTheme(view);
        }
        // The icon is forced to a square of dialog_icon_size on both sides.
        int iconId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "icon");
        if (iconId > 0) {
            view = window.findViewById(iconId);
            if (view != null && view instanceof ImageView) {
                int iconSize = res
                        .getDimensionPixelSize(R.dimen.dialog_icon_size);
                view.getLayoutParams().height = iconSize;
                view.getLayoutParams().width = iconSize;
            }
        }
        int message_id = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "message");
        if (message_id > 0) {
            view = window.findViewById(message_id);
            if (view != null && view instanceof TextView) {
                float message_size = res
                        .getDimensionPixelSize(R.dimen.text_size_16dp);
                ((TextView) view).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, message_size);
            }
        }
        // Gives the title area a minimum height even when its content is shorter.
        int min_height = res
                .getDimensionPixelSize(R.dimen.dialog_title_height);
        int topId = LoadMethodEx.get_class_var_int("com.android.internal.R$id",
                "title_template");
        if (topId > 0) {
            view = window.findViewById(topId);
            if (view != null) {
                view.setMinimumHeight(min_height);
            }
        }
        // Only the parent of the first panel found among topPanel, contentPanel, customPanel and
        // buttonPanel is recorded. The margin reset below therefore assumes these panels share one
        // parent.
        int topPanelId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "topPanel");
        if (topPanelId > 0) {
            view = window.findViewById(topPanelId);
            if (view != null) {
                if (parent == null) {
                    parent = view.getParent();
                }
                view.setBackgroundResource(android.R.color.white);
                view.setPadding(0, 0, 0, 0);

            }
        }
        int contentPanelId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "contentPanel");
        if (contentPanelId > 0) {
            view = window.findViewById(contentPanelId);
            if (view != null) {
                if (parent == null) {
                    parent = view.getParent();
                }
                view.setBackgroundResource(android.R.color.white);
                view.setPadding(0, 0, 0, 0);
            }
        }
        int customPanelId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "customPanel");
        if (customPanelId > 0) {
            view = window.findViewById(customPanelId);
            if (view != null) {
                if (parent == null) {
                    parent = view.getParent();
                }
                view.setBackgroundResource(android.R.color.white);
                view.setPadding(0, 0, 0, 0);
            }
        }
        int buttonPanelId = LoadMethodEx.get_class_var_int(
                "com.android.internal.R$id", "buttonPanel");
        if (buttonPanelId > 0) {
            view = window.findViewById(buttonPanelId);
            // Besides the white background and zero padding given to every panel, the button panel
            // also has its LinearLayout dividers turned off.
            if (view != null) {
                if (parent == null) {
                    parent = view.getParent();
                }
                ((LinearLayout) view)
                        .setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                view.setBackgroundResource(android.R.color.white);
                view.setPadding(0, 0, 0, 0);
            }
        }
        // Clears all margins on the panels' shared parent so that the white panels reach the
        // window edges. The cast assumes that parent's layout params are MarginLayoutParams.
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) ((ViewGroup) parent)
                        .getLayoutParams();
                param.setMarginsRelative(0, 0, 0, 0);
            }
        }
        // Anchors the dialog window to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
    }
}
