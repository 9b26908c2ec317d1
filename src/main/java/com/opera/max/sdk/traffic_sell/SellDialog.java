/*
 * Groups dialog fragments used by the sell screens. SellBaseDialog sizes and centres the window,
 * removes the title and gives subclasses exit, which notifies a listener before dismissing. Each
 * subclass inflates a layout looked up by name through SellUtils and wires its own buttons.
 * Dialogs that close through exit notify the listener; dialogs that close through dismiss do not.
 */
package com.opera.max.sdk.traffic_sell;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Acts only as a container for the nested dialog classes and declares no behaviour of its own.
 */
public class SellDialog extends DialogFragment {

    /**
     * Called by SellBaseDialog.exit just before the dialog dismisses itself.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    public static class SellBaseDialog extends DialogFragment {
        protected OnDismissListener mOnDismissListener;

        /**
         * Holds one listener; a later call replaces the earlier one.
         */
        public void SetOnDismissListener(OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Back presses and outside taps do not close the dialog, so each subclass must close
            // itself through exit or dismiss.
            setCancelable(false);
            Window window = null;

            // Without a dialog, the activity's own window is the one resized below.
            if (getDialog() != null) {
                window = getDialog().getWindow();
            } else {
                window = getActivity().getWindow();
            }

            if (window != null) {
                // Width comes from SellUtils, height wraps the content and the transparent
                // background lets the inflated layout's shape show.
                int width = SellUtils.getDialogWidth();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The feature must be requested before content is set, so it is done here. Returning
            // null leaves inflation to subclasses, which call super first.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            return null;
        }

        /**
         * The listener runs even when the fragment has no manager. Dismissal is skipped in that
         * case, because a dialog that is not added has nothing to dismiss.
         */
        protected void exit() {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }

            if (getFragmentManager() != null) {
                super.dismiss();
            }
        }

        @Override
        public void dismiss() {
            if (getFragmentManager() != null) {
                super.dismiss();
            }
        }
    }

    /**
     * The confirm button closes through exit, so the OnDismissListener fires.
     */
    public static class SellPayFailedDialog extends SellBaseDialog {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(SellUtils.getLayoutID("v5_sell_pay_failed_dialog"), container);
            View btn = view.findViewById(SellUtils.getIDID("v5_sell_confrim"));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores clicks that arrive after the fragment is detached or while it is
                    // being removed.
                    if (isAdded() && !isDetached() && !isRemoving()) {
                        exit();
                    }
                }
            });
            return view;
        }
    }

    /**
     * The confirm button closes through dismiss, so no OnDismissListener is called.
     */
    public static class SellQueryFailedDialog extends SellBaseDialog {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(SellUtils.getLayoutID("v5_sell_query_failed_dialog"), container);
            View btn = view.findViewById(SellUtils.getIDID("v5_sell_confrim"));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdded() && !isDetached() && !isRemoving() && getFragmentManager() != null) {
                        dismiss();
                    }
                }
            });
            return view;
        }
    }

    public static class SellLoadingDialog extends SellBaseDialog {
        /**
         * A string resource id. The caller must supply an arguments Bundle with an int under
         * "ContentResId", or getArguments returns null in onCreate.
         */
        private int mContentResId;
        private ImageView mLoadingView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContentResId = getArguments().getInt("ContentResId");
        }

        @Override
        public void onStart() {
            super.onStart();

            setCancelable(false);
            Window window = null;

            if (getDialog() != null) {
                window = getDialog().getWindow();
            } else {
                window = getActivity().getWindow();
            }

            if (window != null) {
                // Unlike the base class, width and height are both fixed by dimension resources.
                int width = getResources().getDimensionPixelSize(SellUtils.getDimenID("v5_sell_dialog_width"));
                int height = getResources().getDimensionPixelSize(SellUtils.getDimenID("v5_sell_dialog_height"));
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(SellUtils.getLayoutID("v5_sell_dialog_loading"), container);
            ((TextView) view.findViewById(SellUtils.getIDID("v5_sell_content"))).setText(mContentResId);
            mLoadingView = ((ImageView) view.findViewById(SellUtils.getIDID("v5_sell_loading_img")));
            // Attaches the spinner animation to the image; onDetach clears it again.
            mLoadingView.setAnimation(AnimationUtils.loadAnimation(getActivity(), SellUtils.getAnimID("v5_sell_loading")));
            return view;
        }

        @Override
        public void onDetach() {
            mLoadingView.clearAnimation();
            super.onDetach();
        }
    }

    /**
     * Lists one contact's phone numbers; tapping any row only closes the dialog.
     */
    public static class SellContactDialog extends SellBaseDialog {
        private SellUtils.SellContact mContact;
        private ContactAdapter mAdapter;

        /**
         * Used when the framework re-creates the fragment; mContact and mAdapter are then left
         * unset.
         */
        public SellContactDialog() {
        }

        public SellContactDialog(Context context, SellUtils.SellContact contact) {
            mContact = contact;
            // The adapter wraps contact.PHONES directly and is built as soon as the dialog is
            // constructed.
            mAdapter = new ContactAdapter(context, contact.PHONES);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Replaces the base class's non-cancelable setting, so back presses and outside taps
            // close this dialog.
            setCancelable(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(SellUtils.getLayoutID("v5_sell_choice_contact_dialog"), container);
            ListView listView = (ListView) view.findViewById(SellUtils.getIDID("v5_sell_listview"));
            listView.setAdapter(mAdapter);
            return view;
        }

        public class ContactAdapter extends BaseAdapter {
            private final List<String> mPhones;
            private final LayoutInflater mInflater;

            public ContactAdapter(Context context, List<String> list) {
                mPhones = list;
                mInflater = LayoutInflater.from(context);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mPhones.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position as an Integer, not the phone string.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when there is one; the null parent is why the inflate lint
                // warning is suppressed.
                if (convertView == null) {
                    convertView = mInflater.inflate(SellUtils.getLayoutID("v5_sell_choice_contact_item_view"), null);
                }

                TextView phoneView = (TextView) convertView.findViewById(SellUtils.getIDID("v5_sell_phone"));
                // Two spaces separate the number and the name, so a PHONES entry "5550100" with
                // NAME "Home" shows as "5550100  (Home)".
                String phone = String.format("%s  (%s)", mPhones.get(position), mContact.NAME);
                phoneView.setText(phone);
                // A new listener is set on each bind; tapping a row does not report which number
                // was chosen.
                phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SellContactDialog.this.dismiss();
                    }
                });
                return convertView;
            }
        }
    }
}
