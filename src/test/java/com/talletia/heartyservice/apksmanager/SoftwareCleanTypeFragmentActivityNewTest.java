package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import com.talletia.heartyservice.common.datatype.CommonListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Job 1: the downloaded-apps tab of the software screen lists the apps the user installed, and a checked app
 * is disabled with the button the tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SoftwareCleanTypeFragmentActivityNewTest {

    @Test
    public void downloadedAppsAreListed() {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        SoftwareCleanTypeFragmentActivityNew activity = Robolectric.buildActivity(SoftwareCleanTypeFragmentActivityNew.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.THIRDPARTY_APPSR")).setup().get();
        SoftwareCleanFragment downloaded = ReflectionHelpers.getField(activity, "mSoftwareDataFragmentNew");
        Set<String> listed = new HashSet<>();
        AppsTestSupport.waitFor(() -> {
            List<CommonListItem> items = ReflectionHelpers.getField(downloaded, "mDataBackedListItems");
            for (CommonListItem item : new ArrayList<>(items)) {
                listed.add(((SoftwareListItem) item).getPackageName());
            }
            return listed.contains("com.example.game") && listed.contains("com.example.mail");
        });
    }

    @Test
    public void aCheckedDownloadedAppIsDisabledWithTheButtonTheTabShows() {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        SoftwareCleanTypeFragmentActivityNew activity = Robolectric.buildActivity(SoftwareCleanTypeFragmentActivityNew.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.THIRDPARTY_APPSR")).setup().get();
        SoftwareCleanFragment downloaded = ReflectionHelpers.getField(activity, "mSoftwareDataFragmentNew");
        ListView list = downloaded.getView().findViewById(R.id.apks_manager_list);
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        InstalledSoftwareFragmentActivityTest.assertShownWithRoom(list);
        for (int i = 0; i < 2; i++) {
            InstalledSoftwareFragmentActivityTest.assertShownWithRoom(list.getChildAt(i).findViewById(R.id.apk_listitem_choose));
        }

        ((CheckBox) list.getChildAt(0).findViewById(R.id.apk_listitem_choose)).performClick();
        Button disable = downloaded.getView().findViewById(R.id.into_the_recycle_bin);
        AppsTestSupport.waitFor(() -> disable.getHeight() > 0);
        InstalledSoftwareFragmentActivityTest.assertShownWithRoom(disable);
        assertEquals(activity.getString(R.string.app_disable_positive_button), disable.getText().toString());

        List<CommonListItem> items = ReflectionHelpers.getField(downloaded, "mDataBackedListItems");
        String checked = ((SoftwareListItem) items.get(0)).getPackageName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        disable.performClick();
        AppsTestSupport.waitFor(() -> pm.getApplicationEnabledSetting(checked)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting(checked));
    }
}
