/*
 * Builds the two pages of a pager of feature shortcuts. instantiateItem inflates one CellLayout
 * per page and caches it in views. It fills the page with every shortcut whose screen equals the
 * page position, building each one with createShortcut and placing it with addInScreen. Shortcuts
 * come from mViewInfo.shortcuts, which falls back to MainUIDataLoader.mShortcuts. The shortcut
 * whose intent action is the privacy action is kept in mPrivacy, so updatePrivacyItemTitle can
 * rename it later.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.IconPagerAdapter;
import com.talletia.heartyservice.mainui.shortcutpanel.CellLayout;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.ShortcutItemView;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.ArrayList;
import java.util.List;

public class FeaturesViewPagerAdapter extends PagerAdapter
    implements IconPagerAdapter {

    private List<ItemInfo> mItems;
    private Context mContext;
    private FeaturesViewInfo mViewInfo;
    /**
     * Set in createShortcut when a privacy shortcut is built; while it stays null,
     * updatePrivacyItemTitle does nothing.
     */
    private ShortcutItemView mPrivacy;
    private static final String TAG = "FeaturesViewAdapter";
    /**
     * One slot per page, indexed by pager position; a slot stays null until that page has been
     * built with shortcuts.
     */
    private List<View> views;

    /**
     * A non-empty entry name is written both into the tagged ItemInfo and the visible title;
     * otherwise only the view shows the default string and info.title is left as it was.
     */
    public void updatePrivacyItemTitle() {
        if (mPrivacy != null) {
            String enterName = PrivacyFacade.getEnterName();
            ItemInfo info = (ItemInfo)mPrivacy.getTag();
            if (!TextUtils.isEmpty(enterName)) {
                info.title = enterName;
                mPrivacy.setTitle(enterName);
            } else {
                mPrivacy.setTitle(mContext.getString(R.string.privacy_protect));
            }
        }
    }

    FeaturesViewPagerAdapter(Context ctx, FeaturesViewInfo info) {
        mContext = ctx;
        mViewInfo = info;
        views = new ArrayList<View>();
        // Two null slots let views.get(position) and views.set(position, …) work for positions 0
        // and 1, matching getCount.
        views.add(null);
        views.add(null);
        Log.i(TAG, "Morgan FeaturesViewPagerAdapter  _______");
    }

  @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
       Log.i(TAG, "Morgan destroyItem in position = " + position);
       // Only detaches the page from the container; the view stays cached in views and is re-added
       // by instantiateItem without being rebuilt.
       container.removeView((View) object);
  }

    @Override
    public int getIconResId(int i) {
        return R.drawable.pager_indicator;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }
    
    /**
     * Returns true when the package manager knows the package, with the uninstalled-packages flag
     * included in the lookup. Returns false for null, empty, or a NameNotFoundException.
     */
    private boolean checkApplication(String packagename) {
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            mContext.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * Returns true only if an activity resolves for the explicit package and class component.
     */
    private boolean checkActivity(String packagename, String classname) {

        Intent intent = new Intent();
        intent.setClassName(packagename, classname);
        if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        return true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (views.get(position) == null) {
            Log.i(TAG, "Morgan instantiateItem in position = " + position + ", views.size = " + views.size());
            CellLayout view = (CellLayout) inflater.inflate(R.layout.cell_layout, container,
                    false);
            if (mViewInfo.shortcuts == null) {
                mViewInfo.shortcuts = MainUIDataLoader.mShortcuts;
            }
            // If there is still no data, the loader is started and an empty page is returned
            // without being stored in views, so the next instantiateItem for this position tries
            // again.
            if (mViewInfo.shortcuts == null) {
            	MainUIDataLoader.getInstance().startLoader();
            	container.addView(view);
            	return view;
            }
            for (int i = 0; i < mViewInfo.shortcuts.size(); i++) {
                ItemInfo item = mViewInfo.shortcuts.get(i);
                if (item.screen == position) {
                    View shortCutView = createShortcut(item, view, mViewInfo);
                    // Each shortcut takes one cell (1x1) and is appended rather than inserted at
                    // the front.
                    addInScreen(view, shortCutView, item.container,
                    		item.screen, item.cellX, item.cellY, 1, 1, false);
                }
            }
            views.set(position, view);
        }
        Log.i(TAG, "Morgan instantiateItem in 222 position = " + position);
        container.addView(views.get(position));
        return views.get(position);
    }

    public void addInScreen(
			CellLayout layout, View child,
			long container, int screen, int x, int y, int spanX, int spanY,
			boolean insert) {
		// Items in the desktop container may only use screens 0 and 1; any other screen is logged
		// and the item is not added.
		if (container == 0xFFFFFF9C /* desktop container */) {
			// only two screens exist
			if (screen >= 2) {
				Log.e(TAG, "The screen must be<=1 ");
				return;
			}
		}
		CellLayout.LayoutParams cellLp;
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Existing CellLayout params are reused and overwritten; any other params type is
		// replaced.
		if (lp == null
				|| !(lp instanceof CellLayout.LayoutParams)) {
			cellLp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		} else {
			cellLp = (CellLayout.LayoutParams) lp;
			cellLp.cellX = x;
			cellLp.cellY = y;
			cellLp.cellHSpan = spanX;
			cellLp.cellVSpan = spanY;
		}
		// The item is released from the grid only when both spans are negative; the 1x1 calls from
		// instantiateItem never take this branch.
		if (spanX < 0 && spanY < 0) {
			cellLp.isLockedToGrid = false;
		}

		// Get the canonical child id to uniquely represent this view in this
		// CellLayout
		int childId = getCellLayoutChildId(container, screen, x, y, spanX, spanY);
		// With insert, the child goes to index 0; otherwise -1 appends it. A failure is only
		// logged, and haptic feedback is still switched off afterwards.
		if (!layout.addViewToCellLayout(child, insert ? 0 : -1, childId, cellLp
				, true)) {
			LogUtil.w(TAG,
					"Failed to add to item at (" + cellLp.cellX + ","
							+ cellLp.cellY + ") to CellLayout");
		}

		child.setHapticFeedbackEnabled(false);
	}

	public static int getCellLayoutChildId(
			long container, int screen, int localCellX, int localCellY,
			int spanX, int spanY) {
		// Packs the low byte of each field into one int: container 5, screen 1, x 2, y 3 gives
		// 0x05010203. Values above 255 wrap into the same byte.
		return ((((int) container & 0xFF) << 24)
				| ((screen & 0xFF) << 16) | ((localCellX & 0xFF) << 8) | (localCellY & 0xFF));
	}

    private View createShortcut(ItemInfo info, ViewGroup parent, FeaturesViewInfo viewInfo) {
        return createShortcut(R.layout.main_ui_shortcut, parent, info, viewInfo);
    }

    View createShortcut(int layoutResId, ViewGroup parent, ItemInfo info, 
    		FeaturesViewInfo viewInfo) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ShortcutItemView favorite = (ShortcutItemView) inflater.inflate(
                layoutResId, parent, false);

        // A null title is replaced with an empty string before the item is applied to the view.
        if (info.title == null) {
            info.title = "";
        }

        FeatureTextView view =
                (FeatureTextView) favorite.findViewById(R.id.item_app);
        view.applyFromShortcutInfo(info);

        favorite.setOnLongClickListener(viewInfo.onLongClickListener);
        favorite.setOnClickListener(viewInfo.onClickListener);

        // The tag lets updatePrivacyItemTitle cast the view back to its ItemInfo.
        favorite.setTag(info);
        if (info.getIntent().getAction()
            .equals("com.talletia.heartyservice.intent.action.startActivity" +
                    ".PRIVACY_START")) {
            mPrivacy = favorite;
            updatePrivacyItemTitle();
        }
		String action = info.getIntent().getAction();
		TextView msgcount = (TextView) favorite.findViewById(R.id.infoCount);
		// For the retrieve shortcut, the badge is shown only when info.newVersion is set.
		if (action.equals("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS")) {
			if (info.newVersion) {
				msgcount.setVisibility(View.VISIBLE);
				Log.i(TAG, "Morgan createShortcut retrieve canUpdate = true");
			} else {
				msgcount.setVisibility(View.GONE);
			}
		}
 		// A positive cached count overrides the visibility set above. For example, newVersion
 		// false with a count of 3 still shows the badge with the text "3".
 		if (info.cachedNotifyCount > 0) {
            msgcount.setText(Integer.toString(info.cachedNotifyCount));
		   msgcount.setVisibility(View.VISIBLE);
		}
        return favorite;
    }
}
