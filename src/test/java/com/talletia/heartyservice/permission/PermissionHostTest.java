package com.talletia.heartyservice.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 9: the permission manager lists each app with its permissions and those denied, and a tap opens the app's permissions; its menu's one entry opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class PermissionHostTest {

    @Test
    public void appsAreListedWithTheirPermissionCounts() {
        AppsTestSupport.registerPrivacyService(3);
        AppsTestSupport.installApp("com.example.game", 0, 0, 0, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        AppsTestSupport.installApp("com.example.mail", 0, 0, 0, Manifest.permission.READ_CONTACTS);
        AppsTestSupport.installApp("com.example.clock", 0, 0, 0); // asks for nothing: not listed
        PermissionSettingUtils.getInstance().setAppCategoryPermission(PermissionSettingUtils.PERMISSION_CATEGORY_READ_CONTACT,
                "com.example.game", PermissionSettingUtils.APP_PERMISSION_DENIED);

        PermissionHost host = Robolectric.buildActivity(PermissionHost.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER")).setup().get();
        PackageControlFragment apps = ReflectionHelpers.getField(host, "mPkgCtrlFragment");
        RecyclerView list = ReflectionHelpers.getField(apps, "list");
        Map<String, String> rows = new HashMap<>();
        Map<String, RecyclerView.ViewHolder> holders = new HashMap<>();
        String game = host.getString(R.string.app_group_des, "2", 1);
        String mail = host.getString(R.string.app_group_des, "1", 0);
        AppsTestSupport.waitFor(() -> {
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                String name = ((TextView) row.itemView.findViewById(R.id.app_name)).getText().toString();
                rows.put(name, ((TextView) row.itemView.findViewById(R.id.app_des)).getText().toString());
                holders.put(name, row);
            }
            return rows.size() == 2 && game.equals(rows.get("com.example.game")) && mail.equals(rows.get("com.example.mail"));
        });

        holders.get("com.example.mail").itemView.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AppPermissonsControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.mail", next.getBundleExtra("AppPermsCtrl").getString("apkname"));

        // the menu shows only the entry this screen handles, titled as the screen it opens
        Menu menu = shadowOf(host).getOptionsMenu();
        List<MenuItem> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i));
            }
        }
        assertEquals(1, shown.size());
        shadowOf(host).clickMenuItem(shown.get(0).getItemId());
        PermissionSettingActivity settings = Robolectric.buildActivity(PermissionSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(String.valueOf(settings.getActionBar().getTitle()), String.valueOf(shown.get(0).getTitle()));
    }
}
