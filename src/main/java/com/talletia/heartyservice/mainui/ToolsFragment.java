/*
 * Shows groups of tool shortcuts in a vertical recycler list and launches the tool behind a tapped
 * shortcut. onCreate builds a LoadTools with the shared click listener. onCreateView inflates the
 * list and binds an adapter over the group infos, and onResume asks the adapter to refresh half a
 * second later. A click reads the view's ItemInfo tag. It then either posts a hint message to the
 * handler or adjusts the item's intent and passes it through startActivitySafely to startActivity.
 * Launch failures become toasts and log entries, and two known actions also open an install
 * dialog.
 */
package com.talletia.heartyservice.mainui;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.mifavor.widget.FragmentHTS;

/**
 * tools fragment
 *
 */
public class ToolsFragment extends FragmentHTS {

    private static final String TAG = "ToolsFragment";
    private ToolsRecyclerViewAdapter adapter;
    private Context context;
    private LoadTools loadTools;

    /**
     * startActivitySafely sets this extra on every intent it handles, and startActivity skips the
     * scale-up animation whenever the extra is present.
     */
    static final String INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION =
            "com.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION";
    /**
     * 安全空间显示提示信息
     */
    public final int SAFETY_SPACE_HINT = 17;
    /**
     *启动intent中extra传递的参数，标识是否是从heartyservice中启动
     */
    private static final int RETRIEVE_FROM_HEARTYSERVICE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // mOnClickListener is a field initializer, so it already exists when onCreate runs and
        // LoadTools receives a non-null listener.
        loadTools = new LoadTools(context, mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check inside the runnable covers the case where it runs before setupGroups has
        // created the adapter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(adapter != null)
                    adapter.notifyDataChanged();
            }
        },500);
        Log.i("ToolsFragment", "Robin onResume in  ___ 1111 ___");
    }

    private RecyclerView groups_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ToolsFragment", "Robin oncreateView in  ___ 1111 ___");
        View viewContainer = inflater.inflate(R.layout.fragment_tools, container, false);
        groups_list = (RecyclerView)viewContainer.findViewById(R.id.groups_list);
        setupGroups();
        Log.i("ToolsFragment", "Robin oncreateView in  ___ 2222 ___ viewContainer");
        return viewContainer;
    }

    private void setupGroups() {
        // Needs loadTools from onCreate. The group infos are read once here, and later refreshes
        // go through notifyDataChanged.
        adapter = new ToolsRecyclerViewAdapter(getActivity(), loadTools.getToolsGroupInfos());
        groups_list.setAdapter(adapter);
        groups_list.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private View.OnClickListener mOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views whose tag is not an ItemInfo are ignored.
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                // When PortFunction.isTDomainUser holds for the current user, items of itemType 1
                // do not launch and the handler shows the hint toast instead.
                if(PortFunction.isTDomainUser(PortFunction.getUserId())
                        && info.itemType == 1){
                    mHandler.sendEmptyMessage(SAFETY_SPACE_HINT);
                }else {
                    Intent intent = ((ItemInfo) tag).getIntent();
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    // The source bounds are the view's rectangle in screen coordinates. For
                    // example, a 120x80 view at (40, 300) gives Rect(40, 300, 160, 380).
                    intent.setSourceBounds(new Rect(pos[0], pos[1],
                            pos[0] + v.getWidth(), pos[1] + v.getHeight()));
                    startActivitySafely(v, intent, tag);
                }
            }
        }
    };

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only SAFETY_SPACE_HINT is handled, and any other message code is ignored.
            switch (msg.what){
                case SAFETY_SPACE_HINT:
                    Toast.makeText(HeartyServiceApp.getDefault(),
                            R.string.safety_space_hint, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    boolean startActivitySafely(View v, Intent intent, Object tag) {
        boolean success = false;
        try {
            // Set on every intent here, so launches through this path never use the scale-up
            // animation in startActivity.
            intent.putExtra(INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION, true);
            final String action = intent.getAction();
            // Only the settings guide action receives the launcher extra.
            if ("com.talletia.RetrieveSetting.view.SettingGuideActivity".equals(action)) {
                intent.putExtra("launcher", RETRIEVE_FROM_HEARTYSERVICE);
            }
            // The auto-run action is redirected to this app's own AppAutoRunManager action and
            // package only when the auto-run framework version is 0 or higher. Otherwise the
            // intent keeps its original action.
            if("com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP".equals(action)
                    && AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) >= 0){
                intent.setAction("intent.action.heartyService.AppAutoRunManager");
                intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            }
            success = startActivity(v, intent, tag);
            LogUtil.i(TAG,"startActivitySafely success=" + success);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT)
                    .show();
            LogUtil.i(TAG, "startActivitySafely ActivityNotFoundException");
            // The retrieve and cloud backup actions also open the AppUtils dialog with their
            // package name. Any other action gets only the toast and the log entries.
            if ("com.talletia.heartyservice.intent.action.startApk.RETRIEVE".equals(intent.getAction())) {
                AppUtils.bkupFbkNotInstallDialog(context, "com.talletia.retrieve");
            } else if ("com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP".equals(intent.getAction())) {
                AppUtils.bkupFbkNotInstallDialog(context, "com.talletia.backup.mmi");
            }
            LogUtil.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
        }
        return success;
    }

    boolean startActivity(View v, Intent intent, Object tag) {
        boolean success = false;
        try {
            // The animation is off for a null view or when the ignore-animation extra is present,
            // and startActivitySafely always sets that extra.
            boolean useLaunchAnimation = (v != null) &&
                    !intent.hasExtra(INTENT_EXTRA_IGNORE_LAUNCH_ANIMATION);
            final String action = intent.getAction();
            // The retrieve alias action is matched without regard to case, and it also sends a
            // tracking event before the launch.
            if ("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS".equalsIgnoreCase(action)) {
                Bundle bundle = new Bundle();
                bundle.putString("function_name", "FindDevice");
                bundle.putString("path", "Optimize");
                ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
            }
            if (useLaunchAnimation) {
                // The scale-up starts from the view's full measured area at offset (0, 0).
                ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                        v.getMeasuredWidth(), v.getMeasuredHeight());

                startActivity(intent, opts.toBundle());
            } else {
                startActivity(intent);
            }
            // success becomes true only when the launch returns without throwing.
            // ActivityNotFoundException is not caught here and passes on to the caller.
            success = true;
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT)
                    .show();
            LogUtil.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity. "
                    + "tag=" + tag + " intent=" + intent, e);
        }
        return success;
    }

}
