/*
 * Binds one row of a shortcut settings list, with a title, an icon that shows whether the item is
 * pinned, and a switch, and puts a home-screen shortcut for the row's ShortcutItemInfo on request.
 * Tapping the row or turning the switch on calls addShortcutToDesktop, which uses ShortcutManager
 * pin requests on API 26 and up and the launcher install-shortcut broadcast below that. Turning
 * the switch off removes the shortcut by intent and title. setItemInfo must run before either
 * handler fires, since both read itemInfo.
 */
package com.talletia.heartyservice.setting;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.SwitchZTE;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.LauncherUtil;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class AddShortcutsItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "AddShortcutsItemHolder";
    public TextView title;
    public AppCompatImageView icon;
    /**
     * Item currently bound to this row; it is replaced each time the recycled holder is rebound.
     */
    private ShortcutItemInfo itemInfo;
    private SwitchZTE switchShortcut;

    public AddShortcutsItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        icon = (AppCompatImageView) itemView.findViewById(R.id.icon);
        switchShortcut = (SwitchZTE) itemView.findViewById(R.id.checkbox);
        switchShortcut.setOnCheckedChangeListener(this);
        itemView.setOnClickListener(this);
    }

    public void setItemInfo(Context context, ShortcutItemInfo info) {
        itemInfo = info;
        // The check icon marks an item already on the home screen, and the add icon marks one that
        // can still be added.
        if (info.pinned) {
            icon.setBackgroundResource(R.drawable.check);
        } else {
            icon.setBackgroundResource(R.drawable.add);
        }
        // Without detaching, binding a pinned row would run onCheckedChanged and send another add
        // request for it.
        switchShortcut.setOnCheckedChangeListener(null);
        switchShortcut.setChecked(info.pinned);
        switchShortcut.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // name stays null when the item has no title; it is only used for the launcher lookup
        // below API 26.
        String name = null;
        if (itemInfo.title != null) {
            name = itemInfo.title.toString();
        }
        // On API 26 and up, pinned only changes outside this class, so an already pinned item just
        // shows the toast and nothing new is requested.
        if (Build.VERSION.SDK_INT > 25) {
            if (itemInfo.pinned) {
                Toast.makeText(itemView.getContext(),
                        itemView.getContext().getString(R.string.added_shortcut_to_home, itemInfo.title), Toast.LENGTH_SHORT)
                        .show();
            } else {
                addShortcutToDesktop(itemInfo);
            }
        } else {
            // The name lookup skips the broadcast when a shortcut is found, but the row is still
            // marked pinned and the toast shows whether or not the launcher accepted it.
            if (!LauncherUtil.isShortCutExist(title.getContext(), name)) {
                addShortcutToDesktop(itemInfo);
            }
            itemInfo.pinned = true;
            icon.setBackgroundResource(R.drawable.check);
            Toast.makeText(itemView.getContext(),
                    itemView.getContext().getString(R.string.added_shortcut_to_home, itemInfo.title), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    private void addShortcutToDesktop(ShortcutItemInfo item) {
        if (Build.VERSION.SDK_INT>25) {
            addShortCutForO(itemView.getContext(), item);
        } else {
            Intent targetIntent = item.intent;
            // With no target intent, nothing is broadcast.
            if (targetIntent != null) {
                // This changes item.intent itself, so the new action stays on the item for later
                // calls and removals.
                if ("com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP".equals(targetIntent.getAction())
                        && AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) >= 0) {
                    targetIntent.setAction("intent.action.heartyService.AppAutoRunManager");
                }
                Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // Tells the launcher not to add a second shortcut with the same name.
                shortcutIntent.putExtra("duplicate", false);
                String name = null;
                if (item.title != null) {
                    name = item.title.toString();
                }
                // Requires logoId to resolve to a BitmapDrawable; any other drawable type makes
                // this cast throw.
                BitmapDrawable iconDrawable = (BitmapDrawable) HeartyServiceApp.getDefault().getResources()
                        .getDrawable(item.logoId);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconDrawable.getBitmap());
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
                itemView.getContext().sendBroadcast(shortcutIntent);
            }
        }
    }
    private void addShortCutForO(Context context, ShortcutItemInfo itemInfo) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        // When the launcher cannot pin shortcuts, the request is dropped without any message.
        if (shortcutManager.isRequestPinShortcutSupported()) {
            Intent shortcutInfoIntent = itemInfo.intent;
            // The title text is used as the shortcut id, so it must not be null here, and items
            // with equal titles share one id.
            ShortcutInfo info = new ShortcutInfo.Builder(context, itemInfo.title.toString())
                    .setIcon(Icon.createWithResource(context, itemInfo.logoId))
                    .setShortLabel(itemInfo.title)
                    .setIntent(shortcutInfoIntent)
                    .build();
            //添加快捷方式后由ShortCutReceiver接收回调
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // Request code 0 with FLAG_UPDATE_CURRENT means every request reuses one broadcast
            // PendingIntent.
            shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // This also fires when setChecked is called from code, so setItemInfo detaches it while
        // binding. Below API 26 nothing reloads the pinned flag, so it follows the switch here.
        if (Build.VERSION.SDK_INT <= 25) {
            itemInfo.pinned = isChecked;
        }
        if (isChecked) {
            addShortcutToDesktop(itemInfo);
        } else {
            // Removal uses the same intent and title that identified the shortcut when it was
            // added.
            StandardInterfaceUtils.removeShortCut(itemInfo.intent, itemInfo.title.toString());
        }
    }

}
