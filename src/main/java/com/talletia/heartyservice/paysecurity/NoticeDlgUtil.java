/*
 * Builds and shows alert dialogs whose texts come from a Bundle under the KEY_ constants, and
 * restyles a shown dialog's title, dividers and buttons. Both public show methods build on
 * HeartyServiceApp.getDefault() with one theme, attach the caller's listeners, give the window an
 * overlay type, call show(), and only then apply setCustomAlertDialogStyleMV50, because that
 * styling searches the live window for views by id. The notice path runs through a lazily created
 * single instance whose four text fields are rewritten on every call. Any exception while building
 * or showing is logged and becomes a null return, so callers must check the result for null.
 */
package com.talletia.heartyservice.paysecurity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;

public class NoticeDlgUtil {
    private static final String TAG = "NoticeDlgUtil";

    /**
     * Hold the strings read by the latest showNoticeDlgInner call; each call replaces all four,
     * and a missing key leaves null, so nothing from an earlier dialog carries over.
     */
    private String mTitleTxt = null;
    private String mNoticeTxt = null;
    private String mPositiveTxt = null;
    private String mNegativeTxt = null;

    /**
     * Bundle keys read by both show methods; callers put the texts under these names, and an
     * absent key makes getString return null.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_NOTICE = "notice";
    public static final String KEY_POSITIVE = "positive";
    public static final String KEY_NEGATIVE = "negative";


    /**
     * Created on first use by getInstance and reused by every later showNoticeDialog call.
     */
    private static NoticeDlgUtil sInstance = null;

    /**
     * Show target dialog
     */
    public static AlertDialog showNoticeDialog(Bundle bundle,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog;
        // A null bundle, a failed window type change or a failed show all land in the catch below,
        // so the caller gets null instead of an exception.
        try {
        	Log.d(TAG,"test debug test debug isChargeApp showNoticeDialog");
            dialog = getInstance().showNoticeDlgInner(bundle, positiveListener, negativeListener,
                    dismissListener);
        } catch (Exception e) {
            Log.d(TAG, "test debug test debug isChargeApp showNoticeDialog  e="+e);
            dialog = null;
        }
        return dialog;
    }

    /**
     * Show a single choice dialog with the bundle's title and buttons
     */
    public static AlertDialog showSingleChoiceDlg(Bundle bundle, CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener itemListener,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog;
        try {
            // Unlike the notice path, the texts go straight to the builder without null checks,
            // and no transparent window background is set, so the theme's background stays.
            AlertDialog.Builder builder = new AlertDialog.Builder(HeartyServiceApp.getDefault(),
                    R.style.ThemeHeartyService2_Dialog_Alert);
            builder.setTitle(bundle.getString(KEY_TITLE));
            builder.setSingleChoiceItems(items, checkedItem, itemListener);
            builder.setPositiveButton(bundle.getString(KEY_POSITIVE), positiveListener);
            builder.setNegativeButton(bundle.getString(KEY_NEGATIVE), negativeListener);
            dialog = builder.create();
            dialog.setOnDismissListener(dismissListener);
            // The window type has to be set before show() adds the window; changing it afterwards
            // would not take effect.
            setOverlayType(dialog.getWindow());
            dialog.show();
            // Styling runs after show() so the lookups by id search the displayed dialog's views;
            // a lookup that finds nothing just skips that step.
            setCustomAlertDialogStyleMV50(dialog);
        } catch (Exception e) {
            Log.d(TAG, "showSingleChoiceDlg e=" + e);
            dialog = null;
        }
        return dialog;
    }

    /**
     * Picks the overlay window type by API level: TYPE_APPLICATION_OVERLAY from API 26, where
     * TYPE_SYSTEM_ALERT is deprecated for apps, and TYPE_SYSTEM_ALERT below that, so the dialog
     * can appear above other apps. A null window throws here, which both callers catch.
     */
    private static void setOverlayType(Window window) {
        if (Build.VERSION.SDK_INT >= 26) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    private static NoticeDlgUtil getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeDlgUtil();
        }
        return sInstance;
    }

    private AlertDialog showNoticeDlgInner(Bundle bundle,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnDismissListener dismissListener) {

        // Reading from a null bundle throws a NullPointerException here, which showNoticeDialog
        // turns into a null result.
        mTitleTxt = bundle.getString(KEY_TITLE);
        mNoticeTxt = bundle.getString(KEY_NOTICE);
        mPositiveTxt = bundle.getString(KEY_POSITIVE);
        mNegativeTxt = bundle.getString(KEY_NEGATIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(HeartyServiceApp.getDefault(),R.style.ThemeHeartyService2_Dialog_Alert);

        // Each part is added only when its key is present; for example a bundle holding only title
        // and notice yields a dialog with no buttons at all.
        if (null != mTitleTxt) {
            builder.setTitle(mTitleTxt);
        }
        if (null != mNoticeTxt) {
            // The notice is parsed as HTML, so tags such as <b> render as styling and entities are
            // decoded; plain line breaks collapse into spaces, so a break needs <br>.
            builder.setMessage(Html.fromHtml(mNoticeTxt));
        }
        if (null != mPositiveTxt) {
            builder.setPositiveButton(mPositiveTxt, positiveListener);
        }
        if (null != mNegativeTxt) {
            builder.setNegativeButton(mNegativeTxt, negativeListener);
        }
        AlertDialog noticeDlg = builder.create();
        noticeDlg.setOnDismissListener(dismissListener);
        setOverlayType(noticeDlg.getWindow());
        // Clears the window background so only the dialog's own panels are drawn around the
        // content.
        noticeDlg.getWindow().setBackgroundDrawableResource(R.color.transparent);
        noticeDlg.show();
        setCustomAlertDialogStyleMV50(noticeDlg);
        return noticeDlg;
    }

    /**
     * Restyles a shown dialog by finding framework and app views by id and adjusting each; a null
     * dialog does nothing and every lookup that finds nothing is skipped. Unlike the MV50 variant
     * it gives parentPanel a dark background drawable and leaves button text and backgrounds as
     * they were, only removing their elevation.
     */
    public static void setCustomAlertDialogStyle(AlertDialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            HeartyServiceApp.getDefault();
            Resources res = dialog.getContext().getResources();

            // set height
            int titleDividerId = LoadMethodEx.get_class_var_int("com.android.internal.R$id",
                    "titleDivider");
            // Framework ids are looked up by class and field name; only a positive result is used,
            // so a lookup that returns zero or less skips this step.
            if (titleDividerId > 0) {
                View titleDivider = window.findViewById(titleDividerId);
                if (titleDivider != null) {
                    // The divider height becomes the pixel size of dialog_title_divider and its
                    // fill becomes dialogDividerColor.
                    titleDivider.getLayoutParams().height = res
                            .getDimensionPixelSize(R.dimen.dialog_title_divider);
                    titleDivider.setBackgroundResource(R.color.dialogDividerColor);
                }
            }

            // set color
            int titleDividerTopId = LoadMethodEx.get_class_var_int("com.android.internal.R$id",
                    "titleDividerTop");
            if (titleDividerTopId > 0) {
                View titleDividerTop = window.findViewById(titleDividerTopId);
                if (titleDividerTop != null) {
                    titleDividerTop.setBackgroundColor(
                            res.getColor(android.R.color.transparent));
                }
            }

            // set title color
            int titleId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "alertTitle");
            android.util.Log.i(TAG, "Robin notice id = "+titleId);
            if (titleId > 0) {
                View title = window.findViewById(titleId);
                // setTextSize with COMPLEX_UNIT_PX takes the already converted pixel size, so the
                // dimension is not scaled a second time.
                if (title != null && title instanceof TextView) {
                    ((TextView) title).setTextColor(res.getColor(R.color.dialogTitleTextColor));
                    ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.dialogTitleTextSize));
                }
            }

            float buttonTextSize = res.getDimensionPixelSize(R.dimen.mfvc_secondary_font_size);
            int buttonPanelHeight = res.getDimensionPixelSize(R.dimen.dialogButtonPanelHeight);

            //set color
            View buttonPanel = window.findViewById(R.id.parentPanel);
            if (buttonPanel != null) {
                buttonPanel.setBackgroundResource(R.drawable.dialog_background_material_hs_dark);
            }

            // button1, button2 and button3 are the positive, negative and neutral buttons;
            // elevation and the state list animator are cleared together because the animator
            // would otherwise raise the elevation again on press.
            View button1Buttom = window.findViewById(android.R.id.button1);
            if (button1Buttom != null && button1Buttom instanceof Button) {
                // disable the elevation of positive button
                ((Button) button1Buttom).setElevation(0.0f);
                ((Button) button1Buttom).setStateListAnimator(null);
            }
            View button2Buttom = window.findViewById(android.R.id.button2);
            if (button2Buttom != null && button2Buttom instanceof Button) {
                // disable the elevation of negative button
                ((Button) button2Buttom).setElevation(0.0f);
                ((Button) button2Buttom).setStateListAnimator(null);
            }
            View button3Buttom = window.findViewById(android.R.id.button3);
            if (button3Buttom != null && button3Buttom instanceof Button) {
                // disable the elevation of neutral button
                ((Button) button3Buttom).setElevation(0.0f);
                ((Button) button3Buttom).setStateListAnimator(null);
            }
        }

    }

    /**
     * Makes the same divider and title changes as setCustomAlertDialogStyle, then gives all three
     * buttons one text color and one background drawable and removes their elevation; it does not
     * touch parentPanel. Both show methods call this right after show().
     */
    public static void setCustomAlertDialogStyleMV50(AlertDialog dialog) {
        if (dialog != null) {
            android.util.Log.i(TAG, "Robin setCustomAlertDialogStyleMV50 1__");
            Window window = dialog.getWindow();
            HeartyServiceApp.getDefault();
            Resources res = dialog.getContext().getResources();

            // set height
            int titleDividerId = LoadMethodEx.get_class_var_int("com.android.internal.R$id",
                    "titleDivider");
            if (titleDividerId > 0) {
                View titleDivider = window.findViewById(titleDividerId);
                if (titleDivider != null) {
                    titleDivider.getLayoutParams().height = res
                            .getDimensionPixelSize(R.dimen.dialog_title_divider);
                    titleDivider.setBackgroundResource(R.color.dialogDividerColor);
                }
            }

            // set color
            int titleDividerTopId = LoadMethodEx.get_class_var_int("com.android.internal.R$id",
                    "titleDividerTop");
            if (titleDividerTopId > 0) {
                View titleDividerTop = window.findViewById(titleDividerTopId);
                if (titleDividerTop != null) {
                    titleDividerTop.setBackgroundColor(
                            res.getColor(android.R.color.transparent));
                }
            }

            // set title color
            int titleId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "alertTitle");
            if (titleId > 0) {
                View title = window.findViewById(titleId);
                if (title != null && title instanceof TextView) {
                    ((TextView) title).setTextColor(res.getColor(R.color.dialogTitleTextColor));
                    ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimensionPixelSize(R.dimen.dialogTitleTextSize));
                }
            }

            float buttonTextSize = res.getDimensionPixelSize(R.dimen.normalBtnSize);
            int buttonPanelHeight = res.getDimensionPixelSize(R.dimen.dialogButtonPanelHeight);

            // set color for positive button
            View button1Buttom = window.findViewById(android.R.id.button1);
            // Only a view that is actually a Button is restyled; the three buttons get identical
            // treatment, so positive, negative and neutral look alike.
            if (button1Buttom != null && button1Buttom instanceof Button) {
                ((Button) button1Buttom).setTextColor(res.getColor(R.color.mfvc_light_btn_font_text_color));
                ((Button) button1Buttom).setBackgroundResource(R.drawable.btn_default_light_mfv50);

                // disable the elevation of positive button
                ((Button) button1Buttom).setElevation(0.0f);
                ((Button) button1Buttom).setStateListAnimator(null);
                android.util.Log.i(TAG, "Robin button 1__");
            }
            View button2Buttom = window.findViewById(android.R.id.button2);
            if (button2Buttom != null && button2Buttom instanceof Button) {
                ((Button) button2Buttom).setTextColor(res.getColor(R.color.mfvc_light_btn_font_text_color));
                ((Button) button2Buttom).setBackgroundResource(R.drawable.btn_default_light_mfv50);


                // disable the elevation of negative button
                ((Button) button2Buttom).setElevation(0.0f);
                ((Button) button2Buttom).setStateListAnimator(null);
                android.util.Log.i(TAG, "Robin button 2 __");
            }
            View button3Buttom = window.findViewById(android.R.id.button3);
            if (button3Buttom != null && button3Buttom instanceof Button) {
                ((Button) button3Buttom).setTextColor(res.getColor(R.color.mfvc_light_btn_font_text_color));
                ((Button) button3Buttom).setBackgroundResource(R.drawable.btn_default_light_mfv50);


                // disable the elevation of neutral button
                ((Button) button3Buttom).setElevation(0.0f);
                ((Button) button3Buttom).setStateListAnimator(null);
                android.util.Log.i(TAG, "Robin button 3__");
            }
        }

    }

    /**
     * Recolors a shown dialog as a warning: white title text over a topPanel filled with
     * warning_red_color. Both views are framework ids looked up by name, and either step is
     * skipped when its id is not positive or its view is absent.
     */
    public static void setCustomWarningDialogStyle(AlertDialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            Resources res = dialog.getContext().getResources();

            // set title color
            int titleId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "alertTitle");
            if (titleId > 0) {
                View title = window.findViewById(titleId);
                if (title != null && title instanceof TextView) {
                    ((TextView) title).setTextColor(res.getColor(android.R.color.white));
                }
            }

            // set title background
            int topPanelId = LoadMethodEx.get_class_var_int("com.android.internal.R$id", "topPanel");
            if (topPanelId > 0) {
                View topPanel = window.findViewById(topPanelId);
                if (topPanel != null) {
                    topPanel.setBackgroundResource(R.color.warning_red_color);
                }
            }
        }

    }

}
