/*
 * Gives an activity shared action bar colouring and runtime permission handling without
 * subclassing: the host passes a StatusBarController for resources, action bar and window, and a
 * PermissionCallback for permission checks and its context. When the controller enables control,
 * onCreate and onResume repaint the action bar. checkPermissions asks only for ungranted
 * permissions under REQUEST_CODE_SOME_FEATURES_PERMISSIONS, and onRequestPermissionsResult sorts
 * the answers. Permanently refused ones go to a system permission dialog, or a fallback dialog
 * that opens app settings; otherwise the callback hears of failure or success.
 * setPermissionCallback must be called before any permission method, since each dereferences the
 * callback.
 */
package com.talletia.mifavor.widget;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HeartyServiceCommonActivity {

    private final static String TAG = "HSCommonActivity";

    /**
     * Null until setPermissionCallback is called; supplies checkSelfPermission, the context used
     * to request permissions and start activities, and the success, failure and dialog-flag hooks.
     */
    private PermissionCallback permissionCallback;

    public PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * Implemented by the host so this class can reach its resources, action bar and window;
     * enableControl gates all action bar repainting, and changeStatusBar picks the branch onResume
     * takes for non-default themes.
     */
    public interface StatusBarController {
        boolean enableControl();
        Resources getResources();
        ActionBar getActionBar();
        boolean changeStatusBar();
        Window getWindow();
    }

    /**
     * SDK_INT values of Android 5.0, 6.0 and 8.0; the two flags below carry the same bit values as
     * the platform's light status bar and light navigation bar system UI flags.
     */
    public static final int ANDROID_5_0 = 21;
    public static final int ANDROID_6_0 = 23;
    public static final int ANDROID_8_0 = 26;
    public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x2000;
    public static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 0x00000010;
    public static String P996A03_MODEL = "ZTE A2017";
    public static String P996A22_MODEL = "ZTE A2018";
    private StatusBarController controller;
    private Toolbar toolbar;

    /**
     * Finds the toolbar's title and subtitle TextViews by comparing each child's text with the
     * toolbar's title and subtitle, shifts both to x = title_margin_left, and tints the subtitle
     * white70 outside the default theme; if title and subtitle have the same text, one view
     * matches both.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            int count = toolbar.getChildCount();
            TextView title = null;
            TextView subtitle = null;

            for (int i = 0; i < count; ++i) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    if (toolbar.getTitle() != null && toolbar.getTitle().equals(((TextView) view).getText().toString())) {
                        title = (TextView) view;
                    }
                    if (toolbar.getSubtitle() != null && toolbar.getSubtitle().equals(((TextView) view).getText().toString())) {
                        subtitle = (TextView) view;
                    }
                }
            }

            int titleX = controller.getResources().getDimensionPixelOffset(R.dimen.title_margin_left);
            if (title != null) {
                title.setX(titleX);
            }

            if (subtitle != null) {
                subtitle.setX(titleX);
                int themeType = ThemeUtils.getCurrentThemeType();
                if (themeType != ThemeUtils.TYPE_DEFAULT) {
                    subtitle.setTextColor(controller.getResources().getColor(R.color.white70));
                }
            }
            // Removing itself inside the callback makes the adjustment run once per registration,
            // after the first layout pass when the children exist.
            toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    /**
     * Reapplies the divider colour on every global layout of the decor view until
     * unregisterDecorViewTreeLayoutListener removes it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener navigationBarListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            setNavigationDividerColor(mNavigationDividerColor);
        }
    };

    protected final static int MODIFY_FRM_DIALOG_STATUS = 0x1246;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object has
     * to be built on a thread with a Looper; a MODIFY_FRM_DIALOG_STATUS message tells the callback
     * a permission dialog has been shown.
     */
    private final Handler permissionHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_FRM_DIALOG_STATUS:
                    permissionCallback.setHasRequestFrmPermissionDialog(true);
                    break;
            }
        }
    };

    /**
     * controller must be non-null: onCreate, onResume and the listeners call it without checking.
     */
    public HeartyServiceCommonActivity(StatusBarController controller) {
        this.controller = controller;
    }

    protected void onCreate() {
        ThemeUtils.getCurrentThemeColor();
        int colorActionBarTitleStyle = controller.getResources().getColor(R.color.white);

        int themeType = ThemeUtils.getCurrentThemeType();
        if (themeType == ThemeUtils.TYPE_DEFAULT) {
            colorActionBarTitleStyle = controller.getResources().getColor(R.color.black_90);
        }

        if (controller.enableControl()) {
            updateActionBar();
        }
    }

    /**
     * Paints the action bar with main_bg_color as a flat ColorDrawable; hosts whose window has no
     * action bar get null and are skipped.
     */
    private void updateActionBar() {
        int colorActionBarTitleStyle = controller.getResources().getColor(R.color.main_bg_color);
        ActionBar bar = controller.getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(colorActionBarTitleStyle));
        }
        boolean isChangeAction = false;
        // set HomeAsUpIndicatorLight by mfvc interface
        if (isChangeAction) {
            UIUtils.setHomeAsUpIndicatorColor(controller.getActionBar(),
                    controller.getResources()
                            .getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_80));
        }
    }

    public void updateOptionsMenuIconColor(Activity act, Menu menu) {
        boolean isChangeAction = false;
        if (isChangeAction) {
            UIUtils.setMenuIconColor(act, menu,
                    act.getColor(com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_80));
        }
    }

    public void onDestroy() {
    }

    /**
     * Uses the same version guard as registration so add and remove stay paired; the null check
     * lets it run even when no controller was given.
     */
    private void unregisterDecorViewTreeLayoutListener() {
        if (controller != null && SysInfo.isMFV5_0UP()) {
            ViewTreeObserver observer = controller.getWindow().getDecorView().getViewTreeObserver();
            if (observer != null) {
                observer.removeGlobalOnLayoutListener(navigationBarListener);
            }
        }
    }

    private void registDecorViewTreeLayoutListener() {
        if (SysInfo.isMFV5_0UP()) {
            // 注册NavigationBar背景色的监听器，用于获取Navigation View进行着色
            controller.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(navigationBarListener);
        }
    }

    private void setDarkStatusIcon(boolean bDark) {
    }

    // 底部导航栏的颜色，目前不需要
    private int mNavigationDividerColor = 0;
    private Drawable mNavigationDividerDrawable = null;

    public void setNavigationDividerColor(int color) {
    }

    /**
     * Builds a strip as wide as the given view and mfvc_line_small_height tall, anchored at its
     * top edge; e.g. width 1080 and a 1.5px dimension truncate to bounds (0, 0, 1080, 1). A null
     * view gives null.
     */
    private Drawable generateNavigationDivideDrawable(View nagivation) {
        if (nagivation == null) {
            return null;
        }
        int height = (int) controller.getResources()
                .getDimension(R.dimen.mfvc_line_small_height);
        Drawable drawable = new ColorDrawable(mNavigationDividerColor);
        drawable.setBounds(0, 0, nagivation.getWidth(), height);

        return drawable;
    }

    // 对navigationBarBackground控件进行修改
    private void updateViewBackground(View view, Drawable drawable, Resources resources) {
        // Flattens the current background and the overlay into one bitmap; createBitmap throws for
        // a zero width or height, so the view must already be laid out.
        if (view == null) {
            return;
        }

        int height = view.getHeight();
        int width = view.getWidth();

        Drawable background = null;

        // The framework id is looked up by name at runtime; getIdentifier returns 0 when no such
        // id exists, and then no view matches.
        int navigationBarId = Resources.getSystem().getIdentifier("navigationBarBackground", "id", "android");
        if (view.getId() == navigationBarId) {
            // For the system navigation bar view the base layer is the window's navigation bar
            // colour rather than the view's own background.
            background = new ColorDrawable(controller.getWindow().getNavigationBarColor());
            background.setBounds(0, 0, width, height);
        } else {
            background = view.getBackground();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Drawing order matters: the base goes down first and the overlay is painted over it
        // within its own bounds.
        background.draw(canvas);

        drawable.draw(canvas);

        canvas.save();
        canvas.restore();

        Drawable newBackground = new BitmapDrawable(resources, bitmap);

        view.setBackground(newBackground);
    }

    /**
     * When control is enabled, both theme branches repaint the action bar on every resume;
     * changeStatusBar only decides whether setDarkStatusIcon(false) runs as well.
     */
    public void onResume() {

        if (controller.enableControl()) {
            int themeType = ThemeUtils.getCurrentThemeType();
            if (themeType == ThemeUtils.TYPE_DEFAULT) {
                Resources resources = controller.getResources();
                int colorActionBarTitleStyle = controller.getResources().getColor(R.color.action_bar_background_color);
                int colorActionBar = controller.getResources().getColor(R.color.black_54);

                ThemeUtils.getCurrentThemeColor();
                Log.i(TAG, "Robin MFV ActivityHTS type=" + ThemeUtils.getCurrentThemeType());

                updateActionBar();
                setDarkStatusIcon(true);

                if (!SysInfo.isMFV4_0UP()) {
                    themeType = ThemeUtils.getCurrentThemeType();
                    if (themeType == ThemeUtils.TYPE_DEFAULT
                            && !PortFunction.isSupportLandscape()) {
                    }
                }
            } else {
                int colorActionBarTitleStyle = controller.getResources().getColor(R.color.white);
                Log.i(TAG, "Robin MFV ActivityHTS Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT
                        + ", textColor=" + colorActionBarTitleStyle);
                ThemeUtils.getCurrentThemeColor();

                if (controller.changeStatusBar()) {
                    updateActionBar();
                    setDarkStatusIcon(false);
                } else {
                    int colorActionBar = controller.getResources().getColor(R.color.action_bar_background_color);
                    updateActionBar();
                }
                if (!SysInfo.isMFV4_0UP()) {
                    themeType = ThemeUtils.getCurrentThemeType();
                    if (themeType == ThemeUtils.TYPE_DEFAULT
                            && !PortFunction.isSupportLandscape()) {
                    }
                }
            }
        }
    }

    protected boolean hasPermission(String permission) {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as not held.
        int permissionCheck = this.permissionCallback.checkSelfPermission(permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;

    }

    /**
     * 检查该权限组是否均已经授予
     *
     * @param permissions
     * @return
     */
    public boolean hasPermissions(String[] permissions) {
        // Null or empty input counts as fully granted; the loop stops at the first permission not
        // held.
        if (permissions == null || permissions.length <= 0)
            return true;

        for (String p : permissions) {
            int permissionCheck = this.permissionCallback.checkSelfPermission(p);
            if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有未获取的权限
     *
     * @param permissions
     * @return
     */
    protected boolean hasUnGrantedPermissions(String[] permissions) {
        List<String> unGrantedPermissionList = new ArrayList<>();
        // The opposite of hasPermissions for non-empty input: with CAMERA granted and RECORD_AUDIO
        // denied, hasPermissions gives false and this gives true; null or empty input gives false.
        if (permissions == null || permissions.length <= 0)
            return false;

        for (String permission : permissions) {
            int permissionCheck = this.permissionCallback.checkSelfPermission(permission);
            if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
                unGrantedPermissionList.add(permission);
            }
        }
        return unGrantedPermissionList.size() > 0;
    }

    protected String[] getUnGrantedPermissions(String[] permissions) {
        List<String> unGrantedPermissionList = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                int permissionCheck = this.permissionCallback.checkSelfPermission(permission);
                if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
                    unGrantedPermissionList.add(permission);
                }
            }
        }

        // Returns null rather than an empty array when nothing is missing or the input is null or
        // empty, so callers must check for null; input order is kept.
        return unGrantedPermissionList.isEmpty() ? null : unGrantedPermissionList
                .toArray(new String[unGrantedPermissionList.size()]);
    }

    /**
     * Ties requests made by checkPermissions to the branch in onRequestPermissionsResult that
     * sorts the answers.
     */
    protected static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 4677;

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
                List<String> permissionUnGranted = new ArrayList<>();
                List<String> permissionReject = new ArrayList<>();
                // grantResults is read at the same index as permissions, so the two arrays must be
                // parallel.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d(TAG, "Permission Denied: " + permissions[i]);
                        // checked if user has 禁止 the UnGranted permission
                        permissionReject.add(permissions[i]);
                        // After a denial, shouldShowRequestPermissionRationale returning false
                        // means the system will not ask again, so such permissions are collected
                        // for the dialog path.
                        if (!permissionCallback.getContext()
                                .shouldShowRequestPermissionRationale(permissions[i])) {
                            permissionUnGranted.add(permissions[i]);
                        }
                    }
                }
                Log.d(TAG, "unGranted array=" + permissionUnGranted.toString());
                // Trace: CAMERA denied with rationale still true leaves permissionUnGranted empty
                // and permissionReject [CAMERA], so the failure hook runs. A permanent denial
                // while isFirstSetAuthority is true also lands there. Empty results reach the
                // success hook.
                if (!permissionUnGranted.isEmpty()
                        && !StandardInterfaceUtils.isFirstSetAuthority()) {
                    requestFrmDialog(permissionUnGranted);
                } else if (!permissionReject.isEmpty()) {
                    permissionCallback.doWhileAfterRequestFailure();
                } else {
                    permissionCallback.doWhileAfterRequestSuccess();
                }
                break;
            default:
                // Requests made under any other code are passed back to the callback's context
                // unchanged.
                permissionCallback.getContext()
                        .onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 帧授权对话框
     *
     * @param permissionUnGranted
     */
    protected void requestFrmDialog(List<String> permissionUnGranted) {
        try {
            // An implicit intent; if no activity handles it, startActivity throws, and the catch
            // falls back to createGrantedDlg with the same list.
            Intent intentDialog = new Intent("android.intent.action.APP_PERMISSION_DIALOG");
            intentDialog.addCategory("android.intent.category.DEFAULT");
            intentDialog.putExtra("requested-package",
                    permissionCallback.getContext().getPackageName());
            intentDialog.putExtra("requested-permission",
                    permissionUnGranted.toArray(new String[permissionUnGranted.size()]));
            // The primary permission is always WRITE_EXTERNAL_STORAGE, whatever the list holds.
            intentDialog
                    .putExtra("primary-permission", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionCallback.getContext().startActivity(intentDialog);
            // The dialog flag is set 500 ms after launch, on the handler's thread, not at once.
            permissionHandler.sendEmptyMessageDelayed(MODIFY_FRM_DIALOG_STATUS, 500);
        } catch (Exception ex) {
            Log.d(TAG, "No Frm dialog");
            createGrantedDlg(permissionUnGranted);
        }
    }

    /**
     * 创建授权对话框
     */
    protected void createGrantedDlg(List<String> permissionUnGranted) {
        // Nothing is shown unless StringUtils.hasChildren accepts the list. Lines are numbered
        // from 1 by post-increment: [CAMERA, READ_CONTACTS] gives the grant text, then "1. " and
        // the camera group description, then "2. " and the contacts one.
        if (StringUtils.hasChildren(permissionUnGranted)) {
            StringBuilder builderMsg = new StringBuilder(
                    permissionCallback.getContext().getString(R.string.grant_6_permissions));
            int index = 1;
            for (String permission : permissionUnGranted) {
                builderMsg.append("\n" + index++ + ". "
                        + PermissionSettingUtils.getInstance().getPermissionGroupDescription(permission));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(permissionCallback.getContext());
            builder.setTitle(permissionCallback.getContext().getString(R.string.show_tips));
            builder.setMessage(builderMsg.toString());
            builder.setPositiveButton(R.string.re_granted,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the user to the app's settings page and sets the dialog flag
                            // after the same 500 ms delay as the system dialog path.
                            startAppSettings(permissionCallback.getContext());
                            permissionHandler
                                    .sendEmptyMessageDelayed(MODIFY_FRM_DIALOG_STATUS, 500);
                        }
                    });
            builder.setNegativeButton(com.talletia.extres.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            permissionCallback.doWhileAfterRequestFailure();
                        }
                    });
            // Back and outside touches cannot dismiss the dialog, so the user must pick a button
            // and either the settings path or the failure hook runs.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * 跳到应用程序
     */
    public void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI makes the details screen open for this app's own package.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public void checkPermissions(String[] permissions) {
        Log.d(TAG, "checkPermissions permissions=" + permissions);
        // Logs the list as permissions=(A,B), closing with ")" after the last entry.
        if (permissions != null && permissions.length > 0) {
            StringBuilder perBuilder = new StringBuilder();
            perBuilder.append("permissions=(");
            for (int i = 0; i < permissions.length; i++) {
                perBuilder.append(permissions[i]);
                if (i == permissions.length - 1) {
                    perBuilder.append(")");
                } else {
                    perBuilder.append(",");
                }
            }
            Log.d(TAG, perBuilder.toString());
        }
        // Below API 23, and when every permission is already held, nothing is requested and
        // neither success nor failure hook fires, so callers must cover that case themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionUnGranted = new ArrayList<>();

            if (permissions != null && permissions.length > 0) {
                for (String permission : permissions) {
                    int permissionCheck = permissionCallback.checkSelfPermission(permission);
                    if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
                        permissionUnGranted.add(permission);
                    }
                }
            }
            if (!permissionUnGranted.isEmpty()) {
                permissionCallback.getContext().requestPermissions(permissionUnGranted
                        .toArray(new String[permissionUnGranted.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

}
