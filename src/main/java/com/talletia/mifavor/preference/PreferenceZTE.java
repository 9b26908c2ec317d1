/*
 * A preference row that can also show a status text and an indicator inside its widget frame. The
 * status comes from the styled status attribute when the preference is built from XML, or from
 * setStatus. The status text, status width, enabled state and indicator visibility are kept in
 * fields. onBindView finds the views and applies those fields to them. After a bind, the setters
 * also change the cached views directly, so values set before or after the row exists both reach
 * the screen.
 */
package com.talletia.mifavor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference {
    private static final String TAG = "PreferenceZTE";

    /**
     * Remembered so every new bind can apply it again to the fresh indicator view; the indicator
     * is shown by default.
     */
    private boolean mIsShowIndicator = true;
    private View indicator;

    private CharSequence mStatus;
    private TextView statusView;

    private TextView summaryView;

    private Context mContext;
    /**
     * A width waiting to be applied to the status view at the next bind; -1 means no width is
     * waiting.
     */
    private int mStatusWidth = -1;
    private boolean mEnabled = true;

    public PreferenceZTE(Context context) {
        super(context);
        mContext = context;
        mStatus="";
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyleZTE);
        initPrefrenceStatus(context, attrs);
    }

    @SuppressLint("RestrictedApi")
    private void initPrefrenceStatus(Context context, AttributeSet attrs) {
        mContext = context;
        // The styled array must be recycled after reading. The status is null when the attribute
        // is absent, and onBindView treats null as empty, which hides the status view.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceZTE);
        mStatus = a.getString(R.styleable.PreferenceZTE_status);
        a.recycle();
    }

    public CharSequence getStatus() {
        return mStatus;
    }

    /**
     * setText alone does not change visibility, so a status view hidden for an empty status stays
     * hidden until notifyChanged causes a rebind that shows it.
     */
    public void setStatus(CharSequence status) {
        mStatus = status;

        if (statusView != null) {
            statusView.setText(status);
        }

        notifyChanged();
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This only ever makes the summary visible and never hides it; an empty summary leaves
        // visibility as the base class sets it.
        if ((!TextUtils.isEmpty(summary)) && (summaryView != null)){
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // The string is resolved here only to test whether it is empty; the base class resolves
        // the same id again.
        String summary = mContext.getString(summaryResId);
        if ((summary != null) && (summary.length() > 0) && (summaryView != null)){
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summaryResId);
    }

    /**
     * Before any bind, the value is stored in mStatusWidth, so setStatusViewWidth(200) takes
     * effect at the next onBindView. After a bind, it changes the bound view at once.
     */
    public void setStatusViewWidth(int dimen) {
        if (statusView != null) {
            ViewGroup.LayoutParams paramses = statusView.getLayoutParams();
            paramses.width = dimen;
            statusView.setLayoutParams(paramses);
            android.util.Log.d(TAG, "setStatusViewWidth the width of statusView = " + statusView.getLayoutParams().width);
        } else {
            android.util.Log.i(TAG, "setStatusViewWidth statusView = " + statusView);
            mStatusWidth = dimen;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (statusView != null) {
            statusView.setEnabled(enabled);
        }
        // Stored so onBindView can pass the same enabled state to the status view it finds later.
        mEnabled = enabled;
    }

    public void showIndicator(boolean isVisible) {
        if (indicator != null) {
            if (isVisible) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
        mIsShowIndicator = isVisible;
        android.util.Log.d(TAG, "hideIndicator out. indicator = " + indicator
            + ", isVisible = " + isVisible + ", mIsShowIndicator = " + mIsShowIndicator);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // These cached references always point into the row view bound most recently, and the
        // setters above act on them.
        summaryView = (TextView)view.findViewById(android.R.id.summary);
        LinearLayout widgetView = (LinearLayout)view.findViewById(android.R.id.widget_frame);
        if (widgetView != null) {
            statusView = (TextView)widgetView.findViewById(R.id.status);
            if(statusView != null){
                CharSequence status = getStatus();
                // The status view is made visible, enabled and sized only when there is status
                // text. With an empty or null status it is hidden, and any pending width is not
                // applied.
                if (!TextUtils.isEmpty(status)) {
                    statusView.setText(status);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setEnabled(mEnabled);
                    if (-1 != mStatusWidth) {
                        ViewGroup.LayoutParams paramses = statusView.getLayoutParams();
                        paramses.width = mStatusWidth;
                        statusView.setLayoutParams(paramses);

                        android.util.Log.d(TAG, "onBindView the width of statusView = " + statusView.getLayoutParams().width);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else {
                android.util.Log.w(TAG, "onBindView statusView = " + statusView);
            }

            // The indicator is looked up only inside the widget frame, so a row without that frame
            // keeps the indicator reference from the previous bind.
            indicator = widgetView.findViewById(R.id.indicator);
            if (indicator != null) {
                if (mIsShowIndicator) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            } else {
                android.util.Log.w(TAG, "onBindView indicator = " + indicator);
            }
        }
    }
}
