/*
 * Static helpers for the sell screens: price formatting in yuan, phone-number checks and display
 * grouping, hiding the soft keyboard, showing a single tagged dialog, and a small contact holder.
 * The screen-width helper and the resource-id lookups all read SellMainActivity.sActivity, so they
 * need that static field to be set before they are called.
 */
package com.opera.max.sdk.traffic_sell;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.talletia.heartyservice.intercept.Tencent.PhoneNumberUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class SellUtils {
    private static final String DIALOG_TAG = "dialog";

    /**
     * Prefix form used by formatSimbolAndYuan; YUAN is the suffix form used by formatUnitYuan.
     */
    private static final String RMB_SIMBOL = "\u00A5"; //Unicode 0xA5 is the CHINESE RMB sign
    private static final String YUAN = "\u5143";

    public static int getDialogWidth() {
        // Ninety percent of the screen width, truncated to an int; for example, 1080 pixels gives
        // 972.
        return (int) (SellMainActivity.sActivity.getResources().getDisplayMetrics().widthPixels * 0.9);
    }

    public static CharSequence formatSimbolAndYuan(double value) {
        return RMB_SIMBOL + formatMoney(value);
    }

    public static CharSequence formatUnitYuan(double value) {
        return formatMoney(value) + YUAN;
    }

    private static CharSequence formatMoney(double value) {
        // Uses the default locale and 0 to 2 fraction digits, so 3.0 gives "3", 12.5 gives "12.5"
        // and 1.234 gives "1.23". Grouping separators follow the locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(0);
        return nf.format(value);
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // An empty or null string is rejected before PhoneNumberUtil is consulted.
        return !(TextUtils.isEmpty(phoneNumber)) && PhoneNumberUtil.isMobileNumber(phoneNumber);
    }

    public static void hideIME(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the keyboard is left alone.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showDialog(FragmentManager fm, DialogFragment floatTitleDialog) {
        if (fm != null) {
            // Any dialog already under DIALOG_TAG is removed in the same transaction that shows
            // the new one, so only one dialog with that tag is attached. A null FragmentManager
            // shows nothing.
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment dialogFragment = fm.findFragmentByTag(DIALOG_TAG);
            if (null != dialogFragment) {
                transaction.remove(dialogFragment);
            }
            floatTitleDialog.show(transaction, DIALOG_TAG);
        }
    }


    public static String formatAsDisplayPhone(String phoneNumber) {
        // Spaces are removed first, so already formatted input is grouped afresh. Up to 3
        // characters stay as they are, 4 to 7 become "3 rest", and longer input becomes "3 4
        // rest". For example, "12345" gives "123 45" and "12345678901" gives "123 4567 8901".
        String item = phoneNumber.replace(" ", "");//remove the spacing
        if (item.length() > 3) {
            if (item.length() > 3 && item.length() <= 7) item = String.format("%s %s", item.substring(0, 3), item.substring(3, item.length()));
            else
                item = String.format("%s %s %s", item.substring(0, 3), item.substring(3, 7), item.substring(7, item.length()));
        }
        return item;
    }

    public static boolean isListEmpty(List<?> list) {
        return (null == list || list.size() == 0);
    }

    public static int getIDID(String name) {
        Context context = SellMainActivity.sActivity;
        // getIdentifier returns 0 when no resource of that name and type exists in the package;
        // the sibling lookups below behave the same way for their resource types.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getColorID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDrawableID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getAnimID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getLayoutID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStyleableID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
    }

    public static int getDimenID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getRawID(String name) {
        Context context = SellMainActivity.sActivity;
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * contacts info
     */
    public static class SellContact {
        /**
         * The name is fixed at construction, while PHONES starts empty and grows through AddPhone.
         */
        public final String NAME;
        public final List<String> PHONES;

        public SellContact(String name) {
            NAME = name;
            PHONES = new ArrayList<String>();
        }

        public void AddPhone(String value) {
            PHONES.add(value);
        }

        public List<String> getPhones() {
            // Returns the internal list itself, so changes made through it affect this contact.
            return PHONES;
        }
    }
}
