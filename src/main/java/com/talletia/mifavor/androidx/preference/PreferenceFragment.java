/*
 * Customises the androidx PreferenceFragment to bind preferences through PreferenceGroupAdapter
 * and to inflate its own RecyclerView layout. The base onCreateView calls onCreateRecyclerView and
 * onCreateAdapter; the override here then caches the resulting list and clears the library
 * divider. setHeight and setUseSpring act only on the RecyclerView inflated here, so they do
 * nothing when the automotive branch reused a parent's list. initDivider reads the divider
 * drawable and height from the resolved preference theme into a DividerDecoration.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.R;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PreferenceFragment extends androidx.preference.PreferenceFragment {
    private static final String TAG = "PreferenceFragment";
    /**
     * When set, setIconSize also passes the icon width to this decoration; while null that step is
     * skipped.
     */
    private com.talletia.mifavor.androidx.preference.DividerDecoration mDividerDecoration;
    /**
     * Filled from getListView after the base onCreateView; setIconSize dereferences it, so it must
     * run after the view is created.
     */
    private RecyclerView mList;
    /**
     * Assigned only when this class inflates its own list, not when an existing list is reused.
     */
    private RecyclerView mRecyclerView;
    private Context mStyledContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mList = getListView();
        // Clears the divider the base library would draw.
        setDivider(null);
        return root;
    }

    /**
     * Resolves preferenceTheme from the activity theme, falling back to the bundled overlay when
     * unset. It reads the divider and its height through the fragment style attribute, then
     * configures the decoration so it also draws after the last item.
     */
    private void initDivider(com.talletia.mifavor.androidx.preference.DividerDecoration dd) {
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                R.attr.preferenceTheme,
                tv,
                true
        );
        int theme = tv.resourceId;
        // A resource id of 0 means the activity theme does not define preferenceTheme.
        if (theme == 0) {
            theme = com.talletia.extres.R.style.PreferenceThemeOverlay;
        }

        mStyledContext = new ContextThemeWrapper(getActivity(), theme);
        TypedArray a = mStyledContext.obtainStyledAttributes(
                null,
                com.talletia.extres.R.styleable.PreferenceFragment,
                TypedArrayUtils.getAttr(mStyledContext,
                        R.attr.preferenceFragmentStyle,
                        android.R.attr.preferenceFragmentStyle),
                0
        );
        Drawable divider = a.getDrawable(com.talletia.extres.R.styleable.PreferenceFragment_android_divider);
        int dividerHeight = a.getDimensionPixelSize(com.talletia.extres.R.styleable.PreferenceFragment_android_dividerHeight,
                -1);
        // The drawable and size are already read, so the TypedArray can be returned to the pool
        // here.
        a.recycle();
        dd.setDivider(divider);
        if (dividerHeight != -1) {
            dd.setDividerHeight(dividerHeight);
        }
        dd.setAllowDividerAfterLastItem(true);
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen);
    }

    /**
     * 设置icon大小。未选择的条目可以设置头像/开关的最大宽度
     * mIconWidth/mIconHeight=0代表使用默认大小
     *
     * @param w 头像/开关的最大宽度
     * @param h 头像/开关的最大高度
     */
    public void setIconSize(int w, int h) {
        // Fails when the adapter is null or of another type, and then only the decoration is
        // updated.
        if (mList.getAdapter() instanceof PreferenceGroupAdapter) {
            PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) mList.getAdapter();
            adapter.setIconSize(w, h);
        }
        if (mDividerDecoration != null) {
            mDividerDecoration.setIconWidth(w);
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // 车载设备上优先复用父布局中已有的列表
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            // In this branch mRecyclerView stays unassigned.
            RecyclerView view = parent.findViewById(com.talletia.extres.R.id.recycler_view);
            if (view != null) {
                return view;
            }
        }

        // attachToRoot is false because the base fragment adds the returned list to the parent
        // itself.
        mRecyclerView = (RecyclerView) inflater
                .inflate(com.talletia.extres.R.layout.preference_recyclerview_mfs, parent, false);
        mRecyclerView.setLayoutManager(onCreateLayoutManager());
        mRecyclerView.setAccessibilityDelegateCompat(
                new PreferenceRecyclerViewAccessibilityDelegate(mRecyclerView));
        return mRecyclerView;
    }

    public void setHeight(int height) {
        if (mRecyclerView != null) {
            ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
            // Height is in pixels or a LayoutParams constant; setLayoutParams requests a new
            // layout.
            lp.height = height;
            mRecyclerView.setLayoutParams(lp);
            mRecyclerView.invalidate();
        }
    }
    public void setUseSpring(boolean useSpring) {
        try {
            // Only the mifavor RecyclerView subclass supports spring scrolling; any other list, or
            // none, just logs a warning.
            if (mRecyclerView != null && mRecyclerView instanceof com.talletia.mifavor.androidx.widget.RecyclerView) {
                com.talletia.mifavor.androidx.widget.RecyclerView recyclerView =
                        (com.talletia.mifavor.androidx.widget.RecyclerView)mRecyclerView;
                recyclerView.setUseSpring(useSpring);
            } else {
                Log.w(TAG, "setUseSpring error, mRecyclerView is null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "setUseSpring error, e = " + e);
        }
    }
}
