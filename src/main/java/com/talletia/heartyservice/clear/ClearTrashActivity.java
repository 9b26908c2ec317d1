/*
 * Runs a junk-file scan through the shared clear engine and shows the trash it finds as an
 * expandable list of groups, second-level items and nested third-level lists. The user picks items
 * there and deletes them. The screen moves from scanning to finish, then to cleaning and back to
 * finish, and this phase is held in mCurState. Engine callbacks and the delete task never touch
 * views directly: they post to the mHandle handler, which applies every update on the main thread.
 * During cleaning the task walks the list captured at click time, while the screen shows a copy
 * whose first group is animated away whenever progress passes that group's share. Selection lives
 * on the TrashInfo objects, and expansion state is kept both in item bundles and in two maps that
 * remember the last drawn state, so arrows and heights animate only on a change.
 */
package com.talletia.heartyservice.clear;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.AnimatedExpandableListView;
import com.talletia.heartyservice.common.ui.GradientProgressBar;
import com.talletia.heartyservice.common.ui.ImageCacheAbstractActivity;
import com.talletia.heartyservice.common.ui.SlideScrollView;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.MediaProviderSync;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.interpolator.Ease;
import com.talletia.heartyservice.mainui.interpolator.EasingInterpolator;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Registers itself as the result list's group click listener in initViews, and onGroupClick
 * consumes every group tap.
 */
public class ClearTrashActivity extends ImageCacheAbstractActivity
    implements ExpandableListView.OnGroupClickListener {

  private static final String TAG = "ClearTrashActivity";

  /**
   * Message codes handled by mHandle; refreshAllItemSize and publishScanProgress merge repeated
   * requests so at most one of their kind waits in the queue.
   */
  private static final int MSG_REFRESH_PROGRESS = 2;
  private static final int MSG_REFRESH_ALL_ITEM_SIZE = 4;
  private static final int MSG_FINISH = 5;
  private static final int MSG_REFRESH_PROGRESS_ITEMS = 6;

  /**
   * Phases held in mCurState: scanning until the engine reports, finish while the result is shown
   * and selectable, cleaning while DeleteTrashTask runs; cleaning returns to finish through
   * MSG_FINISH.
   */
  private static final int STATE_SCANNING = 0;
  private static final int STATE_CLEANING = 1;
  private static final int STATE_FINISH = 2;

  private Context mContext = null;

  private LayoutInflater mInflater;
  private TextView mScanTip = null;
  private View mHeaderLayout = null;
  private GradientProgressBar gradientProgressBar = null;
  /**
   * Last drawn expanded flag per group position, read by getGroupView to decide whether the arrow
   * must animate; a missing key means the group has not been drawn yet.
   */
  private HashMap<Integer, Boolean> expandHashMap = null;
  /**
   * Same last-drawn flag for second-level rows, keyed by getExpandKey(group, child).
   */
  private HashMap<String, Boolean> expandChildHashMap = null;
  private GradientProgressBar gradientProgressBarUp = null;

  private ImageView mCleanFinishImg = null;
  private TextView mInfoText = null;
  private View mInfoLayout = null;
  private TextView mLeftText = null;
  private TextView mRightText = null;
  private Button mDeepClearBtns = null;
  private View mDeepClearGuide = null;


  /**
   * Drives the header size display and the scanning frame; built in onCreate and released in
   * destroySelf.
   */
  private ClearAnimationUtils mClearAnimationUtils = null;
  private Animation mShowCleanResultAnimation = null;
  /**
   * Non-null while a row removal is pending or running during cleaning; removeListItem creates it,
   * getGroupView starts it on row 0, and its end listener clears it again.
   */
  private Animation mRemoveItemAnimation = null;

  /**
   * One size ticker per top-level group, index matching group position; built when the scan
   * reports its groups and dropped in MSG_FINISH.
   */
  private ScanningTrashItem[] mScanningTrashItemList = null;

  /**
   * Asks before selecting an item that carries a warning; only the positive button selects it,
   * then the list and the button label are rebound. A touch outside does not dismiss it.
   */
  private void showWarningDialog(final TrashInfo trash) {
    new AlertDialog.Builder(mContext).setTitle(R.string.warning).setMessage(
        trash.getName() + ", " + trash.getSuggestion())
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            trash.setSelected(true);
            mAdapter.notifyDataSetChanged();
            refreshMenuBtn();
          }
        }).show().setCanceledOnTouchOutside(false);
  }

  /**
   * Offers to add an item to the white list. The message gets the item's path for type 2 and the
   * parent's name in front for types 0 and 4, and always ends with the note line.
   */
  private void showInfoDialog(final TrashInfo trash) {
    String msg = trash.getName() + ": " + trash.getSuggestion();
    if (trash.mType == 2) {
      msg += "\n" + SDUtils.getPathString(trash.getPath());
    } else if (trash.mType == 0
        || trash.mType == 4) {
      msg = trash.mParent.getName() + msg;
    }

    msg += "\n" + getString(R.string.add_to_trash_white_list_note);
    new AlertDialog.Builder(mContext).setTitle(R.string.add_to_trash_white_list).setMessage(msg)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            Bundle bundle = new Bundle();
            String name = "";
            // The analytics event names the item by package when one is set, otherwise by its
            // display name.
            if (TextUtils.isEmpty(trash.mPkg)) {
              name = trash.getName();
            } else {
              name = trash.mPkg;
            }
            bundle.putString("package_name", name);
            bundle.putString("process", "add");
            ZteTrackManager.getInstance().sendEvent("SE_junk_whitelist", bundle);

            trash.addTrashToWhiteList();

            // Nested adapters are rebound too, since the item may sit in a third-level list. If
            // groups remain, the button and the size animation show the new total; otherwise the
            // empty result goes through the same finish path as a scan that found nothing.
            mAdapter.notifyDataSetChanged();
            refreshItemAdapter();
            if (TrashInfo.hasChild(mTrashList)) {
              refreshMenuBtn();
              mClearAnimationUtils.startSizeColorAnimation(mTrashList.getSize());
            } else {
              reportResult(null);
            }
          }
        }).show();

  }

  /**
   * Acts only in finish state with a non-empty list and keeps at most one group open, tracked in
   * mCurrentGroup with -1 for none. Returns true every time, so the list never runs its own expand
   * or collapse.
   */
  @Override
  public boolean onGroupClick(final ExpandableListView parent, final View v,
      final int groupPosition, final long id) {
    if (mResultList != null) {
      if (mCurState == STATE_FINISH) {
        if (TrashInfo.hasChild(mTrashList)) {
          // Nothing open: open the tapped group, mark the others closed in expandHashMap and
          // scroll the content up.
          if (mCurrentGroup == -1) {
            mResultList.expandGroupWithAnimation(groupPosition);
            collapseAllGroupItemExcept(groupPosition);
            mSlideScrollView.autoScrollUp();
            mCurrentGroup = groupPosition;
          } else {
            if (mCurrentGroup == groupPosition) {
              // Tapping the open group closes it with animation; its children's expanded flags are
              // reset after 300 ms, so the collapse plays before those rows are redrawn closed.
              mResultList.collapseGroupWithAnimation(groupPosition);
              mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                  collapseAllChildItem(groupPosition);
                }
              }, 300);
              mCurrentGroup = -1;
            } else {
              // A different group is open: close it at once without animation, reset its children,
              // then open the tapped one.
              mResultList.collapseGroup(mCurrentGroup);
              collapseAllChildItem(mCurrentGroup);
              mResultList.expandGroupWithAnimation(groupPosition);
              collapseAllGroupItemExcept(groupPosition);
              mSlideScrollView.autoScrollUp();
              mCurrentGroup = groupPosition;
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Marks every group except groupPos as not expanded, so those rows draw the closed arrow without
   * animating when next bound.
   */
  private void collapseAllGroupItemExcept(int groupPos) {
    ArrayList<TrashInfo> items = mTrashList.mChildTrashInfo;
    if (items != null) {
      for (int i = 0; i < items.size(); ++i) {
        if (i != groupPos) {
          expandHashMap.put(i, false);
        }
      }
    }
  }

  /**
   * Resets the expanded flag of every child of one group, both in the item bundle read by
   * getRealChildView and in expandChildHashMap, so the next bind draws them closed without
   * animation. Any exception, such as an out-of-range group, is printed and swallowed.
   */
  private void collapseAllChildItem(int groupPos) {
    try {
      ArrayList<TrashInfo> items = mTrashList.mChildTrashInfo.get(groupPos).mChildTrashInfo;
      if (items != null) {
        int childPos = 0;
        for (TrashInfo trashInfo : items) {
          if (trashInfo.mBundle == null) {
            trashInfo.mBundle = new Bundle();
          }
          trashInfo.mBundle.putBoolean("isExpand", false);
          String expandKey = getExpandKey(groupPos, childPos++);
          expandChildHashMap.put(expandKey, false);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Animates a view's layout height linearly between two values; the constructor applies the start
   * height at once so the first frame already has it. Example: from 0 to 400 at interpolated time
   * 0.5 gives 0 + (int) (400 * 0.5) = 200.
   */
  private static class ExpandAnimation extends Animation {
    private int baseHeight;
    private int delta;
    private View view;

    private ExpandAnimation(View v, int fromHeight, int toHeight) {
      baseHeight = fromHeight;
      delta = toHeight - fromHeight;
      view = v;
      view.getLayoutParams().height = fromHeight;
      view.requestLayout();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      if (interpolatedTime < 1.0f) {
        int newHeight = baseHeight + (int) (delta * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
      } else {
        // At the end the exact target height is set, so truncation in the cast cannot leave the
        // view short of it.
        int newHeight = baseHeight + delta;
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
      }
    }
  }

  /**
   * Groups are the top-level children of mTrashList and children are their children; every id is 0
   * and ids are not stable, so rows are matched by position only.
   */
  public class TrashInfoAdapter extends AnimatedExpandableListView.AbstractAnimatedExpandableListAdapter {

    @Override
    public int getRealChildrenCount(int groupPos) {
      TrashInfo trashInfo = mTrashList.mChildTrashInfo.get(groupPos);
      return TrashInfo.hasChild(trashInfo) ? trashInfo.mChildTrashInfo.size() : 0;
    }

    @Override
    public int getGroupCount() {
      // A missing or childless list yields zero groups, which empties the view.
      return TrashInfo.hasChild(mTrashList) ? mTrashList.mChildTrashInfo.size() : 0;
    }

    @Override
    public Object getGroup(int groupPos) {
      return mTrashList.mChildTrashInfo.get(groupPos);
    }

    @Override
    public long getGroupId(int groupPos) {
      return 0;
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
      return mTrashList.mChildTrashInfo.get(groupPos).mChildTrashInfo.get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
      return 0;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    /**
     * Binds a group row and has two side effects: it starts the pending removal animation on row
     * 0, and it points that group's size ticker at this row's description text.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
      TrashInfo item = (TrashInfo) getGroup(groupPosition);
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.trash_group_item, parent, false);
      }

      // While cleaning, the first group is animated out and then removed from the list
      if (mRemoveItemAnimation != null && groupPosition == 0
              && !mRemoveItemAnimation.hasStarted()) {
        // The hasStarted check lets only the first bind after removeListItem start the animation;
        // rebinds of row 0 while it runs leave it alone.
        mRemoveItemAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // On end the first group is dropped from the displayed copy and removeListItem runs
            // again, which either schedules the next removal, waits for more progress, or reports
            // the empty result.
            mRemoveItemAnimation = null;
            if(TrashInfo.hasChild(mTrashList)){
              mTrashList.mChildTrashInfo.remove(0);
              mAdapter.notifyDataSetChanged();
            }
            Log.i(TAG, "Morgan invoke removeListItem 2");
            removeListItem();
          }
        });
        convertView.startAnimation(mRemoveItemAnimation);
      }
      if (item != null) {
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView des = (TextView) convertView.findViewById(R.id.des);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        View iconContainer = convertView.findViewById(R.id.icon_container);
        icon.setImageResource(getDrawableRes(item.mType));
        icon.setImageTintList(ColorStateList.valueOf(
                getResources().getColor(getBgColor(item.mType))));
        // A recycled row may now show this group, so the ticker is handed whichever description
        // view is bound at the moment.
        if (mScanningTrashItemList != null && mScanningTrashItemList.length > groupPosition) {
          if (mScanningTrashItemList[groupPosition] != null) {
            mScanningTrashItemList[groupPosition].mSizeTextVies = des;
          }
        }
        ImageView check = (ImageView) convertView.findViewById(R.id.check);
        check.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.theme_green)));
        ImageView expandIcon = (ImageView) convertView.findViewById(R.id.expand_icon);
        View rightLayout = convertView.findViewById(R.id.right_layout);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
        // In finish state the checkbox and arrow replace the spinner and the type icon; before
        // that each bind installs a fresh indeterminate spinner.
        if (mCurState == STATE_FINISH) {
          progress.setVisibility(View.GONE);
          check.setVisibility(View.VISIBLE);
          expandIcon.setVisibility(View.VISIBLE);
          iconContainer.setVisibility(View.GONE);
        } else {
          progress.setVisibility(View.VISIBLE);
          ProgressDrawable progressDrawable = new ProgressDrawable();
          progressDrawable.setTint(getResources().getColor(R.color.black_54));
          progress.setIndeterminateDrawable(progressDrawable);
          check.setVisibility(View.GONE);
          expandIcon.setVisibility(View.GONE);
          iconContainer.setVisibility(View.VISIBLE);

        }
        name.setText(item.getName());
        des.setText(item.getSuggestion());
        setCheckImage(item.getSelectState(), check);

        // Checkbox taps work only in finish state. Unchecked (0) tries to select, and an item that
        // stays at 0 gets a toast; checked (1) or partial (2) deselect and may show the one-time
        // unselect notice.
        if (mCurState == STATE_FINISH) {
          rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              switch (item.getSelectState()) {
                case 0:
                  item.setSelected(true);
                  if (item.getSelectState() == 0) {
                    Toast
                        .makeText(mContext, R.string.no_suggest_clean_item, Toast.LENGTH_SHORT)
                        .show();
                  }
                  break;
                case 1:
                case 2:
                  item.setSelected(false);
                  unselectedNotice();
                  break;
                default:
                  break;
              }

              mAdapter.notifyDataSetChanged();
              refreshMenuBtn();
            }
          });
        } else {
          rightLayout.setOnClickListener(null);
        }

        // The arrow animates only when the state differs from the last one in expandHashMap; on
        // first draw or with no change, the static image is set. The map is written last, so the
        // next bind compares against this one.
        if (mResultList != null && mResultList.isExpand(groupPosition)) {
          if (expandHashMap.containsKey(groupPosition)) {
            if (expandHashMap.get(groupPosition)) {
              expandIcon.setImageResource(R.drawable.expandless_more);
            } else {
              // Treats the current arrow drawable as animated; its end callback swaps in the
              // static image and removes itself so callbacks do not pile up on reused drawables.
              AnimatedVectorDrawable avd = (AnimatedVectorDrawable) expandIcon.getDrawable();
              ImageView expandIconView = expandIcon;
              avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                  expandIconView.setImageResource(R.drawable.expandless_more);
                  avd.clearAnimationCallbacks();
                }
              });
              avd.start();
            }
          } else {
            expandIcon.setImageResource(R.drawable.expandless_more);
          }
          expandHashMap.put(groupPosition, true);
        } else {
          if (expandHashMap.containsKey(groupPosition)) {
            if (expandHashMap.get(groupPosition)) {
              AnimatedVectorDrawable avd = (AnimatedVectorDrawable) expandIcon.getDrawable();
              ImageView expandIconView = expandIcon;
              avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                  expandIconView.setImageResource(R.drawable.expandmore_less);
                  avd.clearAnimationCallbacks();
                }
              });
              avd.start();
            } else {
              expandIcon.setImageResource(R.drawable.expandmore_less);
            }
          } else {
            expandIcon.setImageResource(R.drawable.expandmore_less);
          }
          expandHashMap.put(groupPosition, false);
        }
      }
      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
      return true;
    }

    /**
     * Binds a second-level row: icon, checkbox, and an optional nested list of the item's own
     * children, whose visibility and height follow the isExpand flag in the item bundle.
     */
    @Override
    public View getRealChildView(int groupPos, final int childPos, boolean isLastChild,
        View convertView, ViewGroup parent) {
      final TrashInfo item = (TrashInfo) getChild(groupPos, childPos);
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.trash_sub_group_item, parent, false);
      }

      ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
      TextView name = (TextView) convertView.findViewById(R.id.name);
      TextView des = (TextView) convertView.findViewById(R.id.des);
      ImageView check = (ImageView) convertView.findViewById(R.id.check);
      check.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.theme_green)));
      ListView sublist = (ListView) convertView.findViewById(R.id.sublist);
      ImageView expandIcon = (ImageView) convertView.findViewById(R.id.expand_icon);
      ImageView divier = (ImageView) convertView.findViewById(R.id.divier);
      View rightLayout = convertView.findViewById(R.id.right_layout);
      sublist.setOnItemClickListener(mOnItemClickListener);
      final View subLayout = convertView.findViewById(R.id.sub_layout);

      View subGroup = convertView.findViewById(R.id.sub_group);
      // Tapping the row body toggles the bundle flag and rebinds when the item shows children;
      // otherwise it opens the white-list dialog for the item.
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (item.isShowChild()) {
            if (item.mBundle == null) {
              item.mBundle = new Bundle();
            }
            boolean isExpand = item.mBundle.getBoolean("isExpand", false);
            item.mBundle.putBoolean("isExpand", !isExpand);
            mAdapter.notifyDataSetChanged();
          } else {
            showInfoDialog(item);
          }
        }
      };

      subGroup.setOnClickListener(listener);

      // Clearing the tag on every bind keeps a recycled row from carrying the previous item into
      // icon loading; it is set again only when loadIcon must fetch the icon.
      icon.setTag(null);
      if (item != null) {
        name.setText(item.getName());
        des.setText(item.getSuggestion());

        // Icon order: a ready drawable is used as is; otherwise a resource id above 0; otherwise
        // the default icon while loadIcon fetches the real one. The last two are tinted with the
        // theme color.
        final Drawable iconDrawable = item.getIconDrawable();
        if (iconDrawable != null) {
          icon.setBackground(null);
          icon.setBackgroundTintList(null);
          icon.setImageDrawable(iconDrawable);
        } else {
          int iconResId = item.getIconResId();
          icon.setImageDrawable(null);
          if (iconResId > 0) {
            icon.setBackgroundResource(iconResId);
          } else {
            // default icon
            icon.setBackgroundResource(R.drawable.ic_app_apk);
            // load apk icon
            icon.setTag(item);
            loadIcon(icon);
          }
          icon.setBackgroundTintList(ColorStateList.valueOf(getResources()
                  .getColor(R.color.theme_default)));
        }

        if (mCurState == STATE_FINISH) {
          check.setVisibility(View.VISIBLE);
          setCheckImage(item.getSelectState(), check);
          rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              switch (item.getSelectState()) {
                case 0:
                  // Items flagged with a warning are selected only through the confirm dialog; the
                  // others select at once and get a toast if they stay unchecked.
                  if (item.showWarning()) {
                    showWarningDialog(item);
                  } else {
                    item.setSelected(true);
                    if (item.getSelectState() == 0) {
                      Toast.makeText(mContext, R.string.no_suggest_clean_item,
                          Toast.LENGTH_SHORT).show();
                    }
                  }
                  break;
                case 1:
                case 2:
                  item.setSelected(false);
                  unselectedNotice();
                  break;
              }
              mAdapter.notifyDataSetChanged();
              refreshMenuBtn();
            }
          });
        } else {
          check.setVisibility(View.INVISIBLE);
          rightLayout.setOnClickListener(null);
        }

        // Each nested list gets its adapter once; a weak reference is kept so refreshItemAdapter
        // can reach every live one without holding recycled rows.
        ItemAdapter adapter = (ItemAdapter) sublist.getAdapter();
        if (adapter == null) {
          adapter = new ItemAdapter();
          mItemAdapterList.add(new WeakReference<ItemAdapter>(adapter));
          sublist.setAdapter(adapter);
        }

        if (item.isShowChild()) {
          divier.setVisibility(View.GONE);
          if (item.mBundle == null) {
            item.mBundle = new Bundle();
          }
          expandIcon.setVisibility(View.VISIBLE);

          // The panel height is item count times the double-line row height, set both as minimum
          // and as layout height; e.g. 3 items at 144 px give 432 px.
          if (item.mBundle.getBoolean("isExpand", false)) {
            adapter.setItems(item.mChildTrashInfo);
            final int averrageHeight = adapter.getCount() * mContext.getResources()
                .getDimensionPixelSize(R.dimen.list_item_double_line_height);

            sublist.setMinimumHeight(averrageHeight);
            sublist.getLayoutParams().height = averrageHeight;

            // Same last-drawn rule as groups: a change from closed to open plays the arrow and
            // grows the panel from 0 over 300 ms; an unchanged or first open shows it at full
            // height.
            String expandKey = getExpandKey(groupPos, childPos);
            if (expandChildHashMap.containsKey(expandKey)) {
              if (expandChildHashMap.get(expandKey)) {
                expandIcon.setImageResource(R.drawable.expandless_more);
                subLayout.setVisibility(View.VISIBLE);
              } else {
                Drawable bgDrawable = expandIcon.getDrawable();
                if (bgDrawable != null && bgDrawable instanceof AnimatedVectorDrawable) {
                  AnimatedVectorDrawable avd =
                      (AnimatedVectorDrawable) bgDrawable;
                  ImageView expandIconView = expandIcon;
                  avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                      expandIconView.setImageResource(R.drawable.expandless_more);
                      avd.clearAnimationCallbacks();
                    }
                  });
                  avd.start();
                }
                subLayout.setVisibility(View.VISIBLE);
                // 0 - > baseHeight
                ExpandAnimation ani = new ExpandAnimation(subLayout, 0, averrageHeight);
                ani.setDuration(300);
                subLayout.startAnimation(ani);
              }
            } else {
              expandIcon.setImageResource(R.drawable.expandless_more);
              subLayout.setVisibility(View.VISIBLE);
            }
            expandChildHashMap.put(expandKey, true);
          } else {
            // baseheight -> 0
            final int averrageHeight = adapter.getCount() * mContext.getResources()
                .getDimensionPixelSize(R.dimen.list_item_double_line_height);
            String expandKey = getExpandKey(groupPos, childPos);
            if (expandChildHashMap.containsKey(expandKey)) {
              if (expandChildHashMap.get(expandKey)) {
                Drawable bgDrawable = expandIcon.getDrawable();
                if (bgDrawable != null && bgDrawable instanceof AnimatedVectorDrawable) {
                  AnimatedVectorDrawable avd =
                      (AnimatedVectorDrawable) bgDrawable;
                  ImageView expandIconView = expandIcon;
                  avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                      expandIconView.setImageResource(R.drawable.expandmore_less);
                      avd.clearAnimationCallbacks();
                    }
                  });
                  avd.start();
                }
                // Open to closed shrinks the panel to 0 over 300 ms and hides it only when the
                // animation ends, so it stays visible while shrinking.
                ExpandAnimation ani1 = new ExpandAnimation(subLayout, averrageHeight, 0);
                ani1.setDuration(300);
                ani1.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {

                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    subLayout.setVisibility(View.GONE);
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {

                  }
                });
                subLayout.startAnimation(ani1);
              } else {
                expandIcon.setImageResource(R.drawable.expandmore_less);
                subLayout.setVisibility(View.GONE);
              }
            } else {
              expandIcon.setImageResource(R.drawable.expandmore_less);
              subLayout.setVisibility(View.GONE);
            }
            expandChildHashMap.put(expandKey, false);
          }
        } else {
          // Items without shown children get a divider, no panel and an invisible arrow that keeps
          // its space; the nested adapter is emptied.
          divier.setVisibility(View.VISIBLE);
          subLayout.setVisibility(View.GONE);
          if (adapter != null) {
            adapter.setItems(null);
          }
          expandIcon.setVisibility(View.INVISIBLE);
        }
      }

      return convertView;
    }

  }

  /**
   * Builds the expandChildHashMap key from both positions, e.g. group 1, child 3 gives "1*3"; the
   * separator keeps pairs such as (1, 23) and (12, 3) apart.
   */
  private String getExpandKey(int groupPos, int childPos) {
    StringBuilder sb = new StringBuilder();
    sb.append(groupPos).append("*").append(childPos);
    return sb.toString();
  }

  /**
   * Posts the scan's group list for ticker setup unless a finish report is already queued, so a
   * late start callback cannot replace the final list.
   */
  private void refreshGroupSize(TrashInfo trashList) {
    if (!mHandle.hasMessages(MSG_FINISH)) {
      Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS_ITEMS);
      msg.obj = trashList;
      mHandle.sendMessage(msg);
    }
  }

  /**
   * Queues the finish step with the list to show; null means nothing is left, as after cleaning,
   * on missing permissions or when the last item goes to the white list.
   */
  private void reportResult(TrashInfo trashList) {
    Log.i(TAG, "Morgan reportResult in");
    Message msg = mHandle.obtainMessage(MSG_FINISH);
    msg.obj = trashList;
    mHandle.sendMessage(msg);
  }

  private ArrayList<WeakReference<ItemAdapter>> mItemAdapterList =
      new ArrayList<WeakReference<ItemAdapter>>();

  /**
   * Notifies every nested adapter still alive and drops references whose adapter has been
   * collected.
   */
  private void refreshItemAdapter() {
    ListIterator<WeakReference<ItemAdapter>> it = mItemAdapterList.listIterator();
    while (it.hasNext()) {
      ItemAdapter itemAdapter = it.next().get();
      if (itemAdapter == null) {
        it.remove();
        continue;
      } else {
        itemAdapter.notifyDataSetChanged();
      }
    }
  }

  private ButtonZTE mClearBtns;

  private AnimatedExpandableListView mResultList;
  private TrashInfo mTrashList = null;
  private TrashInfoAdapter mAdapter = null;

  private ClearEngineInterface mClearEngineInterface = ClearEngineInterface.getInstance();

  private SlideScrollView mSlideScrollView;
  private View mainContainer;

  /**
   * Looks up views, wires the result list and the deep clean button, and applies theme colors; it
   * runs after setContentView and before initMenuBtns and the first size tick.
   */
  @SuppressLint("ResourceType")
  private void initViews() {
    int theme_default;
    expandHashMap = new HashMap<Integer, Boolean>();
    expandChildHashMap = new HashMap<String, Boolean>();
    mainContainer = findViewById(R.id.main_container);
    // Registered here so the first layout pass scrolls to the top; the listener removes itself
    // afterwards.
    mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(
        onGlobalLayoutListener);

    mCleanFinishImg = (ImageView) findViewById(R.id.clean_finish_img);
    mScanTip = (TextView) findViewById(R.id.scan_tip);
    mHeaderLayout =  findViewById(R.id.header_layout);
    mHeaderLayout.setVisibility(View.INVISIBLE);

    gradientProgressBar = (GradientProgressBar) findViewById(R.id.gradientProgressBar);
    gradientProgressBarUp = (GradientProgressBar) findViewById(R.id.gradientProgressBar_up);
    gradientProgressBarUp.setPercent(100);

    // If the view is not the animated list type the cast fails, the exception is printed and
    // mResultList stays null, which several callers check for.
    try {
      mResultList = (AnimatedExpandableListView) findViewById(R.id.list);
      mResultList.setOnGroupClickListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    mInfoText = (TextView) findViewById(R.id.info_text);
    mInfoLayout = findViewById(R.id.info_layout);
    mLeftText = (TextView) findViewById(R.id.left_text);
    mRightText = (TextView) findViewById(R.id.right_text);

    mDeepClearGuide = findViewById(R.id.deep_scan_guide);
    mDeepClearBtns = (Button) findViewById(R.id.deep_clear_btn);
    int themeColor = ThemeUtils.getCurrentThemeColor();
    int color_text_press = themeColor;
    // The fourth color is derived from the theme color by masking its bits and adding the color
    // back; the other three states use the theme color as is.
    int color_text_press_bg = (0x42000000 & color_text_press) + color_text_press;
    mDeepClearBtns.setTextColor(DecodeUtils.createColorStateList(color_text_press,
        color_text_press, color_text_press, color_text_press_bg));
    mDeepClearBtns.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(mContext, SlimPhoneActivity.class);
        startActivity(i);
      }
    });

    mSlideScrollView = (SlideScrollView) findViewById(R.id.slide_scroll_view);

    mAdapter = new TrashInfoAdapter();
    if (mResultList != null) {
      mResultList.setAdapter(mAdapter);
    }
    // Theme type 1 turns the scan tip and finish image white and the info texts a lighter white,
    // including the optional divider.
    if (1 == mThemeType) {
      theme_default = getResources().getColor(R.color.white);
      mScanTip.setTextColor(theme_default);
      mCleanFinishImg.setBackgroundTintList(ColorStateList.valueOf(theme_default));
      theme_default = getResources().getColor(R.color.white70);
      mInfoText.setTextColor(theme_default);
      mLeftText.setTextColor(theme_default);
      mRightText.setTextColor(theme_default);
      ImageView text_divider = (ImageView) findViewById(R.id.text_divider);
      if (text_divider != null) {
        text_divider.setBackgroundColor(theme_default);
      }

    }
  }

  private void setCanScroll(boolean canScroll) {
    mSlideScrollView.setCanScroll(canScroll);
  }

  private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
        Log.i(TAG,"Morgan onGlobalLayout clearTrash mSlideScrollView.y = "+mSlideScrollView.getY()+", mSlideScrollView.scY = "+mSlideScrollView.getScrollY());
        // Resets the scroll once after the first layout, then unregisters so later layouts keep
        // the user's scroll position.
        mSlideScrollView.scrollTo(0,0);
        Log.i(TAG,"Morgan onGlobalLayout clearTrash 222 mSlideScrollView.y = "+mSlideScrollView.getY()+", mSlideScrollView.scY = "+mSlideScrollView.getScrollY());
        mainContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  };

  /**
   * Views and the menu button are set up before the first size tick and before the scan starts,
   * since engine callbacks post messages that touch them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mContext = this;
    mInflater = getLayoutInflater();


    initActionBar(getString(R.string.clean_title), null);
    setContentView(R.layout.clear_trash_layout);

    // Size thresholds handed to the animation helper together with its texts and a spacing
    // dimension.
    long[] scoreSteps =
        { 0L, 314572800L, 1073741824L };
    mClearAnimationUtils =
        new ClearAnimationUtils(this, getString(R.string.suggest_clear_tip),
            getString(R.string.clean_title), getResources()
                .getDimensionPixelSize(R.dimen.clear_middle_bottom_gap), scoreSteps);

    initViews();
    initMenuBtns();

    refreshAllItemSize(200L);

    // Without the needed permissions it requests them and reports an empty result at once, so the
    // screen shows its finish state; doWhileAfterRequestFailure, overridden below, finishes the
    // activity.
    if (!hasPermissions(ClearUtils.requestPermissions)) {
      checkMyPermissions(ClearUtils.requestPermissions);
      reportResult(null);
    } else {
      if (mTrashListener != null) {
        mClearEngineInterface.scanTrash(mTrashListener, 0);
      }

      // The time of entering the scan is stored in the shared clear preferences.
      SharedPreferences sharedPreferences = SettingUtils
          .getSharedPreferences("public_clear_info");
      SettingUtils.putLongSetting(sharedPreferences,
          "quick_scan_enter_time", System.currentTimeMillis());
    }
  }

  @Override
  public void doWhileAfterRequestFailure() {
    finish();
  }


  /**
   * Starts cleaning when something is listed, otherwise leaves the screen; with nothing checked it
   * only tells so. The total to clean is captured before the task starts, so the remaining size
   * counts down from it.
   */
  private void clickMenuBtnWhenFinish() {
    final TrashInfo trashList = mTrashList;
    if (TrashInfo.hasChild(trashList) && trashList.getSelectState() == TrashInfo.UNSELECTED) {
      Toast.makeText(mContext, R.string.notice_unselected, Toast.LENGTH_SHORT).show();
      return;
    }
    if (TrashInfo.hasChild(trashList)) {
      mCurState = STATE_CLEANING;
      mInfoLayout.setVisibility(View.GONE);
      mInfoText.setVisibility(View.GONE);
      // Progress restarts at 0 with a non-positive duration, so any change is sent at once.
      publishScanProgress(0, -1);
      if (gradientProgressBar != null) {
        gradientProgressBar.setVisibility(View.VISIBLE);
        gradientProgressBar.startRotating();
      }

      mCleanSize = 0;
      mCleanTotalSize = trashList.getSelectSize();
      refreshAllItemSize(0L);
      refreshMenuBtn();
      // Any open group is closed without animation, so no group is expanded while rows are removed
      // one by one.
      if (mCurrentGroup != -1) {
        if (mResultList != null) {
          mResultList.collapseGroup(mCurrentGroup);
        }
        mCurrentGroup = -1;
      }

      mSlideScrollView.setScrollNotBelowMiddle(false);
      mSlideScrollView.autoScrollDown();
      setCanScroll(false);

      mDeleteTrashTask = new DeleteTrashTask();
      // The task gets the original list while the screen switches to a shallow copy of its
      // top-level list, so removing rows from the copy does not change what the task walks. Null
      // entries are left out of the copy.
      final TrashInfo tmpTrashList = new TrashInfo();
      tmpTrashList.mChildTrashInfo = new ArrayList<TrashInfo>();
      if (TrashInfo.hasChild(trashList)) {
        for (TrashInfo trashInfo : trashList.mChildTrashInfo) {
          if (trashInfo != null) {
            tmpTrashList.mChildTrashInfo.add(trashInfo);
          }
        }
      }

      ClearLoadCardViewInfo.setHandled(0);
      mClearAnimationUtils.setAnimatorDuration(800);
      // The thread pool executor runs the task alongside other tasks instead of waiting in the
      // serial default queue.
      mDeleteTrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trashList);
      mTrashList = tmpTrashList;
      mAdapter.notifyDataSetChanged();
    } else {
      onBackPressed();
    }
  }

  /**
   * Created with the main thread's looper, so every message runs there; the background task and
   * engine callbacks reach the views only through it.
   */
  private Handler mHandle = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      TrashInfo trashList;
      switch (msg.what) {
        // Progress changed: drop any duplicate still queued and try removing the next row.
        case MSG_REFRESH_PROGRESS:
          Log.i(TAG, "MSG_REFRESH_PROGRESS 111 invoke remove 1");
          mHandle.removeMessages(MSG_REFRESH_PROGRESS);
          removeListItem();
          break;

        case MSG_REFRESH_ALL_ITEM_SIZE:
          mHandle.removeMessages(MSG_REFRESH_ALL_ITEM_SIZE);
          long trashSize = 0;
          // Size ticks stop once destroySelf has cleared the listener, and do nothing for an empty
          // list.
          if (TrashInfo.hasChild(mTrashList) && mTrashListener != null) {
            switch (mCurState) {
              // Scanning: each ticker moves its shown size one step toward the real size; while
              // any is still short, another tick follows in 50 ms.
              case STATE_SCANNING:
                long needRefreshDelay = -1;
                if (mScanningTrashItemList != null) {
                  for (ScanningTrashItem scanningTrashItem : mScanningTrashItemList) {
                    if (scanningTrashItem != null) {
                      if (scanningTrashItem.refreshSize()) {
                        needRefreshDelay = 50;
                      }
                      trashSize += scanningTrashItem.getCurSize();
                    }
                  }
                }
                if (needRefreshDelay > 0) {
                  refreshAllItemSize(needRefreshDelay);
                }
                break;
              // Cleaning: the header shows what is left, e.g. 800 selected with 300 cleaned shows
              // 500; the suggestion tip is hidden.
              case STATE_CLEANING:
                trashSize = mCleanTotalSize;
                findViewById(R.id.suggest_tip).setVisibility(View.GONE);
                if (mCleanSize > 0) {
                  trashSize -= mCleanSize;
                }
                mClearAnimationUtils.displayTrashSize(trashSize);
                break;
              default:
                trashSize = mTrashList.getSize();
                break;
            }
          }
          break;
        // Finish step for both scan and clean. After cleaning, the text reports the cleaned size
        // and a low-storage check sets mCleanFlag; after a scan with no trash, the text says so.
        case MSG_FINISH:
          trashList = (TrashInfo) msg.obj;
          Log.i(TAG, "MSG_FINISH 111");
          mTrashList = trashList;
          if (mCurState == STATE_CLEANING) {
            if (getNotAvailSDRes() > 0) {
              mCleanFlag = true;
            }
            mCleanText =
                getString(R.string.clean_finish, StringUtils.byteConverse2GMK(
                    Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),  mCleanSize));
          } else {
            if (!TrashInfo.hasChild(trashList)) {
              mCleanText = getString(R.string.no_trash);
            }
          }
          mCurState = STATE_FINISH;
          // Tickers are dropped, so group rows no longer receive size updates.
          mScanningTrashItemList = null;
          mAdapter.notifyDataSetChanged();
          mClearAnimationUtils.hideScanningFrame();
          if (gradientProgressBar != null) {
            gradientProgressBar.endRotating();
            gradientProgressBar.setPercent(100);
            gradientProgressBar.setVisibility(View.GONE);
          }
          refreshMenuBtn();
          // Empty result: show the finish image with its entrance animation and the deep clean
          // guide, hide the header and lock scrolling at the bottom.
          if (!TrashInfo.hasChild(mTrashList)) {
             {
              mCleanFinishImg.setVisibility(View.VISIBLE);
              if (mShowCleanResultAnimation == null) {
                mShowCleanResultAnimation =
                    AnimationUtils.loadAnimation(mContext, R.anim.scan_result_show);
              }
              mCleanFinishImg.startAnimation(mShowCleanResultAnimation);
            }

            mDeepClearGuide.setVisibility(View.VISIBLE);
            mHeaderLayout.setVisibility(View.GONE);
            // With mCleanFlag set, refreshSDInfo first keeps the normal finish look; one second
            // later the flag is cleared and the low-storage warning is drawn and animated in.
            if (mCleanFlag) {
              mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                  mCleanFlag = false;
                  refreshSDInfo();
                  mCleanFinishImg.startAnimation(mShowCleanResultAnimation);
                }
              }, 1000);
            }
            mSlideScrollView.setScrollNotBelowMiddle(false);
            mSlideScrollView.autoScrollDown();
            setCanScroll(false);

          } else {
            // Trash remains: show its total and allow scrolling; in portrait the view is parked at
            // the middle and cannot scroll below it.
            mClearAnimationUtils
                .displayTrashSize(mTrashList.getSize());
            setCanScroll(true);
            if (!isLandScape()) {
              mSlideScrollView.autoScrollMiddle();
              mSlideScrollView.setScrollNotBelowMiddle(true);
              if (gradientProgressBar != null) {
                gradientProgressBar.setVisibility(View.GONE);
              }

            }
          }
          refreshSDInfo();
          break;
        // Scan start: adopt the engine's list and create one ticker per group at the same index,
        // e.g. 3 groups give tickers 0 to 2, then show the header.
        case MSG_REFRESH_PROGRESS_ITEMS:
          mTrashList = (TrashInfo) msg.obj;
          if (TrashInfo.hasChild(mTrashList)) {
            mScanningTrashItemList = new ScanningTrashItem[mTrashList.mChildTrashInfo.size()];
            for (int i = 0; i < mTrashList.mChildTrashInfo.size(); ++i) {
              mScanningTrashItemList[i] = new ScanningTrashItem();
              mScanningTrashItemList[i].mTrashInfo = mTrashList.mChildTrashInfo.get(i);
            }
          }
          mAdapter.notifyDataSetChanged();
          mHeaderLayout.setVisibility(View.VISIBLE);
          break;
      }
    }
  };

  private boolean isLandScape() {
    boolean isLandScape = getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE;
    return isLandScape;
  }

  /**
   * Maps select state 1 to checked and 2 to partial; 0 and any other value show unchecked.
   */
  private void setCheckImage(int selectState, ImageView imageView) {
    switch (selectState) {
      case 1:
        imageView.setBackgroundResource(R.drawable.checkbox_checked);
        break;
      case 2:
        imageView.setBackgroundResource(R.drawable.checkbox_checked_partial);
        break;
      case 0:
        imageView.setBackgroundResource(R.drawable.checkbox_unchecked);
        break;
      default:
        imageView.setBackgroundResource(R.drawable.checkbox_unchecked);
        break;
    }
  }

  /**
   * Engine callbacks. Each one forwards to the handler, and scan callbacks are ignored once the
   * state has left scanning; destroySelf unregisters and clears it.
   */
  private ClearEngineInterface.TrashListener mTrashListener = new ClearEngineInterface.TrashListener() {
    @Override
    public void onScanStarted(final TrashInfo trashInfo) {
      // Only a start report with a child array is forwarded for ticker setup.
      if (mCurState == STATE_SCANNING && trashInfo != null && trashInfo.mChildTrashInfo != null) {
        refreshGroupSize(trashInfo);
      }
    }

    @Override
    public void onScanProcessChange(int process, String scanningPath) {

    }

    // Posted with zero delay, so the report is queued behind messages already pending before
    // reportResult queues MSG_FINISH.
    @Override
    public void onScanFinished(final TrashInfo trashList) {
      if (mCurState == STATE_SCANNING) {
        mHandle.postDelayed(new Runnable() {
          @Override
          public void run() {
            Log.i(TAG, "Morgan invoke reportResult");
            ClearTrashActivity.this.reportResult(trashList);
          }
        }, 0);
      }
    }

    // Found trash only triggers a merged size tick in 50 ms; the size itself is read from the
    // TrashInfo objects.
    @Override
    public void onTrashFound(long size) {
      if (mCurState == STATE_SCANNING) {
        if (size > 0) {
          refreshAllItemSize(50);
        }
      }
    }

    // The engine reports a clean running in the background; the dialog leaves the screen on
    // confirm or cancel.
    @Override
    public void onBackgroundCleaning() {
      showDisableDialog();
    }
  };

  /**
   * Animates one group's shown size toward its real size during scanning, so the number counts up
   * in steps instead of jumping.
   */
  public class ScanningTrashItem {
    private TextView mSizeTextVies;
    private long mSizeStep = 1;
    private long mCurSize = 0;

    private TrashInfo mTrashInfo = null;

    /**
     * The base step grows by tens until it reaches a hundredth of the size, and is ten times
     * larger while more than a hundred base steps remain. Example: size 50000 has a hundredth of
     * 500, giving base step 100; from 0 the count moves by 1000 until within 10000, then by 100.
     * The base step never shrinks.
     */
    private long getSizeStep() {
      long trashSize = mTrashInfo != null ? mTrashInfo.getSize() : 0;

      long tmpStep = trashSize / 100;
      while (tmpStep > mSizeStep * 10) {
        mSizeStep *= 10;
      }
      // take a larger step while far from the real size
      if (trashSize - mCurSize > mSizeStep * 100) {
        return mSizeStep * 10;
      }
      return mSizeStep;
    }

    /**
     * Advances the shown size one step and returns true only while it is still below the real
     * size; overshoot is clamped. Outside scanning it snaps to the real size. The finally block
     * writes the text in every case, including the early returns.
     */
    private boolean refreshSize() {
      long trashSize = 0;

      try {
        trashSize = mTrashInfo != null ? mTrashInfo.getSize() : 0;
        if (mCurState != STATE_SCANNING) {
          mCurSize = trashSize;
          return false;
        }

        mCurSize += getSizeStep();

        if (mCurSize > trashSize) {
          mCurSize = trashSize;
          return false;
        } else if (mCurSize < trashSize) {
          return true;
        } else {
          return false;
        }
      } finally {
        if (mSizeTextVies != null) {
          mSizeTextVies.setText(StringUtils.byteConverse2GMK(
              Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),  getCurSize()));
        }
      }
    }

    /**
     * Outside scanning the real size is returned, so the row shows the final value.
     */
    private long getCurSize() {
      if (mCurState == STATE_SCANNING) {
        return mCurSize;
      } else {
        return mTrashInfo != null ? mTrashInfo.getSize() : 0;
      }
    }
  }


  /**
   * Last published progress in percent, compared against one group's share in removeListItem.
   */
  private int mCurState = STATE_SCANNING;
  private int mProgress = 0;
  /**
   * Selected size captured when cleaning starts; the remaining size is this minus mCleanSize.
   */
  private long mCleanTotalSize = 0L;
  /**
   * Written by the delete task's thread and read by the handler, hence volatile.
   */
  private volatile long mCleanSize = 0;
  /**
   * Lets the unselect toast show once per activity instance.
   */
  private boolean mNoticeUnselected = true;


  private int mThemeType = ThemeUtils.getCurrentThemeType();
  private int mThemeColor = ThemeUtils.getCurrentThemeColor();

  /**
   * The dialog leaves the screen on confirm and on cancel; a touch outside does not dismiss it.
   */
  private void showDisableDialog() {
    AlertDialog dialog =
        new AlertDialog.Builder(mContext).setTitle(R.string.warning)
            .setMessage(getString(R.string.background_clean_tip))
            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ClearTrashActivity.this.onBackPressed();
              }
            }).show();
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        ClearTrashActivity.this.onBackPressed();
      }
    });
    dialog.setCanceledOnTouchOutside(false);
  }

  @Override
  protected void onResume() {
    // In finish state the lists and storage text are rebound before the base resume; the clear
    // notification is cancelled on every resume.
    if (mCurState == STATE_FINISH) {
      mAdapter.notifyDataSetChanged();
      refreshItemAdapter();
      refreshSDInfo();
    }

    super.onResume();
    HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_CLEAR);
  }

  @Override
  protected void onPause() {

    super.onPause();
  }


  /**
   * One button serves all phases and starts with the stop label: during scanning it cancels the
   * scan, in finish it cleans or leaves, and during cleaning taps do nothing.
   */
  private void initMenuBtns() {

    mClearBtns = (ButtonZTE) findViewById(R.id.bottom_bar_panel);
    ThemeUtils.getCurrentThemeColor();

    mClearBtns.setText(getString(R.string.stop_lable));
    mClearBtns.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (mCurState) {
          case STATE_SCANNING:
            cancelScan();
            break;
          case STATE_FINISH:
              clickMenuBtnWhenFinish();
            break;
        }
      }
    });

  }

  private DeleteTrashTask mDeleteTrashTask = null;

  /**
   * Cancelling is asked only while scanning; what follows comes back through the listener.
   */
  private void cancelScan() {
    if (mCurState == STATE_SCANNING) {
      mClearEngineInterface.cancelScanTrash(mTrashListener);
    }
  }

  /**
   * Releases listeners, the task and animations before leaving; an exception from the base call is
   * logged instead of thrown.
   */
  @Override
  public void onBackPressed() {
    clearAllItemStates();
    destroySelf();

    try {
      super.onBackPressed();
    } catch (Exception e) {
      Log.e(TAG,"",e);
    }
  }

  /**
   * Resets child expansion flags of every group on the TrashInfo objects themselves.
   */
  private void clearAllItemStates() {
    TrashInfo trashList = mTrashList;
    if (trashList != null) {
      ArrayList<TrashInfo> trashInfos = trashList.mChildTrashInfo;
      if (trashInfos != null) {
        for (int i = 0; i < trashInfos.size(); ++i) {
          collapseAllChildItem(i);
        }
      }
    }
  }

  /**
   * Called from both onBackPressed and onDestroy; the listener, task, progress bars and list are
   * nulled after release, so their steps are skipped on a second call.
   */
  private void destroySelf() {
    if (mTrashListener != null) {
      mClearEngineInterface.unregistTrashListener(mTrashListener);
      mTrashListener = null;
    }

    if (mDeleteTrashTask != null) {
      // cancel(true) also interrupts the worker thread; the delete loop checks isCancelled before
      // each item.
      mDeleteTrashTask.cancel(true);
      mDeleteTrashTask = null;
    }

    if (mClearAnimationUtils != null) {
      mClearAnimationUtils.destroySelf();
    }

    if (mainContainer != null && mainContainer.getViewTreeObserver() != null) {
      mainContainer.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }

    if (gradientProgressBar != null)  {
      gradientProgressBar.endRotating();
      gradientProgressBar.clearAnimation();
      gradientProgressBar = null;
    }

    if (gradientProgressBarUp != null)  {
      gradientProgressBarUp.endRotating();
      gradientProgressBarUp.clearAnimation();
      gradientProgressBarUp = null;
    }

    if (mResultList != null) {
      mResultList.setOnGroupClickListener(null);
      mResultList = null;
    }
  }

  @Override
  protected void onDestroy() {
    clearAllItemStates();
    destroySelf();
    super.onDestroy();
  }

  /**
   * Schedules the next row removal during cleaning, one at a time. It waits while an animation is
   * pending and until progress reaches one group's share, e.g. with 4 rows 100 / 4 = 25 percent;
   * with no rows left it reports the empty result.
   */
  private void removeListItem() {
    if (mCurState == STATE_CLEANING) {
      if (mRemoveItemAnimation == null) {
        if (TrashInfo.hasChild(mTrashList)) {
          if (mProgress >= (100 / mTrashList.mChildTrashInfo.size())) {
            Log.i(TAG, "Morgan removeListItem 111");
            mRemoveItemAnimation = AnimationUtils.loadAnimation(this,
                R.anim.listitem_remove_anim);
            mRemoveItemAnimation.setInterpolator(new EasingInterpolator(Ease.QUAD_OUT));

            // Rebinding lets getGroupView start the animation on row 0.
            mAdapter.notifyDataSetChanged();
          }
        } else {
          Log.i(TAG, "Morgan removeListItem 222");
          reportResult(null);
        }
      }
    }
  }

  /**
   * Deletes the selected items off the main thread while holding a partial wake lock, feeding
   * progress and cleaned size to the handler, then records analytics, preferences and database
   * changes.
   */
  private class DeleteTrashTask extends AsyncTask<TrashInfo, Long, Void> {
    @Override
    protected Void doInBackground(TrashInfo... params) {
      Log.i(TAG, "DeleteTrashTask doInBackground start");
      final TrashInfo trashInfo = params[0];
      ArrayList<TrashInfo> deleteList = null;
      boolean hasApk = false;
      // The worker thread runs at the lowest priority so deleting does not compete with the UI.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

      Context context = HeartyServiceApp.getApplication();
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
              "DeleteTrashTask" + System.currentTimeMillis());
      wakeLock.acquire();
      try {
        if (TrashInfo.hasChild(trashInfo)) {
          deleteList = new ArrayList<TrashInfo>();
          // Flattens the selected entries of the tree into deleteList; a list without children
          // means nothing is deleted, and the finally block still releases the lock.
          trashInfo.addSelectedItemToList(deleteList);
        }
        if (deleteList == null) {
          return null;
        }
        refreshAllItemSize(200L);
        int totalCount = deleteList.size();
        int curIndex = 0;
        int curProgress = 0;

        StringBuilder typeSB = new StringBuilder();
        StringBuilder sizeSB = new StringBuilder();
        for (TrashInfo ti : deleteList) {
          // Cancellation is checked before each item, so an item already being deleted finishes
          // first.
          if (isCancelled()) {
            return null;
          }
          if (mCurState == STATE_CLEANING) {
            Log.i(TAG, "DeleteTrashTask doInBackground start  111");
            // Progress is the share done before this item, e.g. with 3 items 0, 33 and 66, and 100
            // comes only from onPostExecute. Updates wait 500 ms and are merged.
            curProgress = curIndex * 100 / totalCount;
            publishScanProgress(curProgress, 500);
            // The item's size is counted as cleaned before its delete call.
            if (ti.mSize > 0) {
              mCleanSize += ti.mSize;
              Log.i(TAG, "DeleteTrashTask doInBackground start 222");
              refreshAllItemSize(50L);
            }
          }

          typeSB.append(ti.mType)
                  .append(" ");
          sizeSB.append(StringUtils.byteConverse2GMK(
                  Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(),  ti.mSize))
                  .append(" ");
          ti.deleteFile();
          curIndex++;
          if (ti.mType == 2 && !hasApk) {
            hasApk = true;
          }
        }

        // Each entry was followed by a space, and the last one is cut, e.g. types 0 and 2 give "0
        // 2 " and then "0 2"; an empty list is left as is.
        String typeList = typeSB.toString();
        if (!TextUtils.isEmpty(typeList) && (" ".equalsIgnoreCase(typeList
                .substring(typeList.length() - 1)))) {
          typeList = typeList.substring(0, typeList.length() - 1);
        }

        String sizeList = sizeSB.toString();
        if (!TextUtils.isEmpty(sizeList) && (" ".equalsIgnoreCase(sizeList
                .substring(sizeList.length() - 1)))) {
          sizeList = sizeList.substring(0, sizeList.length() - 1);
        }

        Bundle bundle = new Bundle();
        bundle.putString("type_list", typeList);
        bundle.putString("size_list", sizeList);
        ZteTrackManager.getInstance().sendEvent("SE_quick_clear_click", bundle);

        // update media provider
        if (hasApk) {
          // Deleting any type 2 item triggers one media provider sync after the loop.
          Log.i(TAG, "syncApk to media provider");
          MediaProviderSync.startApkSync();
        }

        Log.i(TAG, "DeleteTrashTask doInBackground putLongSetting begin,mCleanSize="
            + mCleanSize);
        // The stored scan size is lowered by what was cleaned, and the clean time is saved.
        SharedPreferences sharedPreferences = SettingUtils
            .getSharedPreferences("public_clear_info");
        long currentScanTrashSize = SettingUtils.getLongSetting(sharedPreferences,
            "quick_scan_trash_size", -1);
        long preClickCleanSize = currentScanTrashSize - mCleanSize;
        SettingUtils.putLongSetting(sharedPreferences,
            "quick_scan_trash_size", preClickCleanSize);
        SettingUtils.putLongSetting(sharedPreferences,
            "quick_scan_clear_time", System.currentTimeMillis());
        Log.i(TAG, "DeleteTrashTask doInBackground putLongSetting end");

        // Leftover files with the fixed prefix are removed after the selected items.
        delteTempFile();
        } finally {
          // Runs on every exit, including the early returns: the wake lock is released, then
          // database records for deleteList are updated; deleteSync skips a null list.
          wakeLock.release();
          Log.i(TAG, "DeleteTrashTask deleteSync");
          deleteSync(deleteList);
          Log.i(TAG, "DeleteTrashTask doInBackground end");
        }
      return null;
    }

    /**
     * Only the current task still in cleaning state publishes 100 percent, which passes any share
     * threshold in removeListItem; under AsyncTask a cancelled task gets onCancelled instead of
     * this.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
      Log.i(TAG, "DeleteTrashTask onPostExecute");
      if (mDeleteTrashTask == this && mCurState == STATE_CLEANING) {
        Log.i(TAG, "DeleteTrashTask onPostExecute 222");
        publishScanProgress(100, -1);
        mDeleteTrashTask = null;
      }
    }
  }

  /**
   * Ignores values outside 0 to 100 and unchanged values. A duration of zero or less replaces any
   * queued update and sends at once; a positive one queues a delayed update only if none is
   * pending, so bursts collapse into one.
   */
  private void publishScanProgress(int progress, long duration) {
    if (progress < 0 || progress > 100) {
      return;
    }

    if (mProgress != progress) {
      mProgress = progress;
      if (duration <= 0) {
        mHandle.removeMessages(MSG_REFRESH_PROGRESS);
        Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
        mHandle.sendMessage(msg);
      } else {
        if (!mHandle.hasMessages(MSG_REFRESH_PROGRESS)) {
          Message msg = mHandle.obtainMessage(MSG_REFRESH_PROGRESS);
          mHandle.sendMessageDelayed(msg, duration);
        }
      }
    }
  }

  /**
   * Finish header text, set in MSG_FINISH and shown by refreshSDInfo; it stays empty after a scan
   * that found trash.
   */
  private String mCleanText = "";
  /**
   * Holds back the low-storage warning for the first second after cleaning; cleared by the delayed
   * run in MSG_FINISH.
   */
  private boolean mCleanFlag = false;

  /**
   * Negative sizes show as 0.
   */
  private void setSDInfo(TextView textView, long availSize, int stringResId) {
    long temp = (availSize < 0) ? 0 : availSize;
    textView.setText(getString(R.string.space_left, getString(stringResId),
        StringUtils.byteConverse2GMK(temp)));
  }

  /**
   * -1 until refreshSDSize runs; a total of 0 or less counts as no such storage.
   */
  private long mInternalSDTotal = -1;
  private long mExternalSDTotal = -1;
  private long mInternalAvailSDTotal = 0;
  private long mExternalAvailSDTotal = 0;

  /**
   * When the internal available size reads -1, the ROM available size is used instead.
   */
  private void refreshSDSize() {
    mInternalSDTotal =
        SDUtils.formatInternalStorageSize(SDUtils.getSDSize(SDUtils.getInternalSD()));
    mExternalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD());

    mInternalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getInternalSD());
    if (mInternalAvailSDTotal == -1) {
      mInternalAvailSDTotal = SDUtils.getRomAvailableSize();
    }
    mExternalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getExternalSD());
  }

  /**
   * Refreshes sizes, then names the first storage whose free space is under the fixed limit:
   * internal first, and external only if internal is fine. Returns 0 when neither is low.
   */
  private int getNotAvailSDRes() {
    refreshSDSize();
    int notAvailSDRes = 0;

    if (mInternalSDTotal > 0
        && mInternalAvailSDTotal < 524288000L) {
      notAvailSDRes = R.string.phone;
    } else {
      if (mExternalSDTotal > 0
          && mExternalAvailSDTotal < 524288000L) {
        notAvailSDRes = R.string.sd_card;
      }
    }
    return notAvailSDRes;
  }

  /**
   * Draws the empty-result header: finish image and text, then either a low-storage notice or the
   * free space of each present storage. Does nothing unless in finish state with no items.
   */
  private void refreshSDInfo() {
    if (mCurState == STATE_FINISH) {
      if (!TrashInfo.hasChild(mTrashList)) {
        int notAvailSDRes = 0;
        mCleanFinishImg.setBackgroundResource(R.drawable.ic_ok);

        if (!isLandScape()) {
        }

        // In landscape the text is set but the tip is hidden.
        mScanTip.setText(mCleanText);

        if (isLandScape()) {
          mScanTip.setVisibility(View.GONE);
        } else {
          mScanTip.setVisibility(View.VISIBLE);
        }
        // Theme type 0 tints the text and the image with the theme color; the warning below uses
        // red instead.
        if (mThemeType == 0) {
          mScanTip.setTextColor(mThemeColor);
          mCleanFinishImg.setBackgroundTintList(ColorStateList.valueOf(mThemeColor));
        }
        notAvailSDRes = getNotAvailSDRes();

        if (notAvailSDRes > 0) {
          mInfoText.setVisibility(View.VISIBLE);
          mInfoLayout.setVisibility(View.GONE);
          mInfoText.setText(getString(R.string.space_size_not_enough_summary,
              getString(notAvailSDRes), StringUtils.byteConverse2GMK(
                  Build.VERSION.SDK_INT, mContext, 524288000L)));
          // While mCleanFlag is set the warning icon and text are held back, but the notice line
          // is already shown.
          if (!mCleanFlag) {
            int redColor = getResources().getColor(R.color.sw_progress_color3);
            mCleanFinishImg.setBackgroundResource(R.drawable.ic_warning);
            mScanTip.setText(getString(R.string.space_size_not_enough, getString(notAvailSDRes)));
            if (mThemeType == 0) {
              mScanTip.setTextColor(redColor);
              mCleanFinishImg.setBackgroundTintList(ColorStateList.valueOf(redColor));
            }
          }
        } else {
          // No storage found hides both views; with both present they show side by side; with one,
          // it shows in the single info line.
          if (mInternalSDTotal <= 0 && mExternalSDTotal <= 0) {
            mInfoText.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.GONE);
          } else if (mInternalSDTotal > 0 && mExternalSDTotal > 0) {
            mInfoText.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.VISIBLE);
                setSDInfo(mLeftText, mInternalAvailSDTotal, R.string.phone);
                setSDInfo(mRightText, mExternalAvailSDTotal, R.string.sd_card);
          } else {
              mInfoText.setVisibility(View.VISIBLE);
              mInfoLayout.setVisibility(View.GONE);
            if (mInternalSDTotal > 0) {
              setSDInfo(mInfoText, mInternalAvailSDTotal, R.string.phone);
            } else if (mExternalSDTotal > 0) {
              setSDInfo(mInfoText, mExternalAvailSDTotal, R.string.sd_card);
            }
          }
        }
      }
    }
  }

  /**
   * Taps on third-level rows open the white-list dialog for that item.
   */
  private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      TrashInfo item = (TrashInfo) parent.getItemAtPosition(position);
      if (item != null) {
        showInfoDialog(item);
      }
    }
  };

  /**
   * Open group position, -1 for none; reset when cleaning starts.
   */
  private int mCurrentGroup = -1;

  private void unselectedNotice() {
    if (mNoticeUnselected) {
      Toast.makeText(mContext, R.string.notice_unselected, Toast.LENGTH_SHORT).show();
      mNoticeUnselected = false;
    }
  }


  /**
   * Zero or less sends a tick now and drops queued ones; a positive delay adds one only when none
   * is queued, so a pending tick keeps its earlier time.
   */
  private void refreshAllItemSize(long needDelaySize) {
    if (needDelaySize <= 0) {
      mHandle.removeMessages(MSG_REFRESH_ALL_ITEM_SIZE);
      Message msg = mHandle.obtainMessage(MSG_REFRESH_ALL_ITEM_SIZE);
      mHandle.sendMessage(msg);
    } else {
      if (!mHandle.hasMessages(MSG_REFRESH_ALL_ITEM_SIZE)) {
        Log.i(TAG,"Morgan refreshAllItemSize delay = "+needDelaySize);
        Message msg = mHandle.obtainMessage(MSG_REFRESH_ALL_ITEM_SIZE);
        mHandle.sendMessageDelayed(msg, needDelaySize);
      }
    }
  }

  /**
   * Adapter of a nested third-level list. It holds the parent's own child list rather than a copy
   * and rebinds on setItems; a null list shows nothing.
   */
  class ItemAdapter extends BaseAdapter {
    private ArrayList<TrashInfo> mItems = null;

    public void setItems(ArrayList<TrashInfo> items) {
      mItems = items;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final TrashInfo item = (TrashInfo) getItem(position);
      View v = convertView;
      if (v == null) {
        v = mInflater.inflate(R.layout.trash_item, parent, false);
      }

      TextView name = (TextView) v.findViewById(R.id.name);
      TextView des = (TextView) v.findViewById(R.id.des);
      ImageView check = (ImageView) v.findViewById(R.id.check);
      check.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.theme_green)));
      View rightLayout = v.findViewById(R.id.right_layout);

      if (item != null) {
        name.setText(item.getName());
        des.setText(item.getSuggestion());

        if (mCurState == STATE_FINISH) {
          check.setVisibility(View.VISIBLE);
          setCheckImage(item.getSelectState(), check);
          rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Unlike the other two levels, no toast follows a select that leaves the item
              // unchecked.
              switch (item.getSelectState()) {
                case 0:
                  if (item.showWarning()) {
                    showWarningDialog(item);
                  } else {
                    item.setSelected(true);
                  }

                  break;
                case 1:
                case 2:
                  item.setSelected(false);
                  unselectedNotice();
                  break;
              }
              mAdapter.notifyDataSetChanged();
              refreshMenuBtn();
            }
          });
        } else {
          check.setVisibility(View.INVISIBLE);
          rightLayout.setOnClickListener(null);
        }
      }
      return v;
    }
  }


  /**
   * Scanning leaves the button untouched and cleaning disables it. In finish state it shows the
   * complete label when empty; otherwise the selected size appears on the button and the info
   * text, and the button is disabled when nothing is selected.
   */
  private void refreshMenuBtn() {
    boolean enable = true;
    switch (mCurState) {
      case STATE_CLEANING:
        enable = false;
        break;
      case STATE_FINISH:
        if (!TrashInfo.hasChild(mTrashList)) {
          mClearBtns.setText(getString(R.string.complete_lable));
        } else {
          String size = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
                  HeartyServiceApp.getDefault(), mTrashList.getSelectSize());
          mClearBtns.setText(getString(R.string.btn_1tap_clean) + ' ' + '(' + size + ')' );
          mInfoText.setText(getString(R.string.selected_trash, size));
          if (mTrashList.getSelectState() == 0) {
            enable = false;
          }
        }
        break;
      default:
        return;
    }

    mClearBtns.setEnabled(enable);

  }


  /**
   * Base-activity hook: the path of a TrashInfo, null for any other object.
   */
  @Override
  protected String getPath(Object data) {
    if (data != null && (data instanceof TrashInfo)) {
      return ((TrashInfo)data).getPath();
    } else {
      return null;
    }
  }

  /**
   * Base-activity hook: a TrashInfo's icon loaded synchronously, null for any other object.
   */
  @Override
  protected Drawable getDrawable(Object data) {
    if (data != null && (data instanceof TrashInfo)) {
      return ((TrashInfo)data).getIconDrawableSync();
    } else {
      return null;
    }
  }

  /**
   * Opens the shared database inside a transaction; it is paired with endWriteDB.
   */
  protected SQLiteDatabase beginWriteDB() {
    SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
    db.beginTransaction();
    return db;
  }

  /**
   * Marks the transaction successful and ends it, logging a failure of either step so the other
   * still runs; a null db is ignored.
   */
  protected void endWriteDB(SQLiteDatabase db) {
    if (db != null) {
      try {
        db.setTransactionSuccessful();
      } catch (Exception e) {
        Log.e(TAG, "",e);
      }

      try {
        db.endTransaction();
      } catch (Exception e) {
        Log.e(TAG, "",e);
      }
    }
  }

  /**
   * Writes all record changes in one transaction; if beginWriteDB throws, db stays null and
   * endWriteDB skips it.
   */
  protected void deleteSync(List<TrashInfo> trashInfoList) {
    if (trashInfoList != null) {
      SQLiteDatabase db = null;
      try {
        db = beginWriteDB();
        for (TrashInfo ti : trashInfoList) {
          ti.deleteFileDB(db);
        }
      } finally {
        endWriteDB(db);
      }
    }
  }

  /**
   * Group icon for types 0, 2 and 4; any other type gets the default.
   */
  int getDrawableRes(int type) {
    int drawable = R.drawable.clean;
    switch (type) {
      case 0:
        drawable = R.drawable.ic_delete_app_cache;
        break;
      case 2:
        drawable = R.drawable.ic_app_apk;
        break;
      case 4:
        drawable = R.drawable.ic_delete_uninstall;
        break;
      default:
        break;
    }
    return drawable;
  }

  /**
   * Tint for a group icon: 0 and 2 get their own colors, 1 and 4 keep the initial default, and any
   * other type gets black_26.
   */
  int getBgColor(int type) {
    int colorRes = R.color.orange_backgroun_color;
    switch (type) {
      case 0:
        colorRes = R.color.blue_background_color;
        break;
      case 1:
      case 4:
        break;
      case 2:
        colorRes = R.color.green_background_color;
        break;
      default:
        colorRes = R.color.black_26;
        break;
    }
    return colorRes;
  }

  /**
   * Deletes regular files directly inside the internal storage directory whose names begin with
   * the fixed prefix; directories and a missing directory are skipped.
   */
  private void delteTempFile() {
    FilenameFilter filter = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        if (!TextUtils.isEmpty(filename) && filename.startsWith("zRall_")) {
          return true;
        } else {
          return false;
        }
      }
    };

    File internalSd = SDUtils.getInternalSD();
    File tempFiles[] = null;
    if (internalSd != null) {
      tempFiles = internalSd.listFiles(filter);
    }
    if (tempFiles != null) {
      for (File f : tempFiles) {
        Log.i(TAG,"delte tecnet temp file: " + f.toString());
        if (f.isFile()) {
          f.delete();
        }
      }
    }
  }
}
