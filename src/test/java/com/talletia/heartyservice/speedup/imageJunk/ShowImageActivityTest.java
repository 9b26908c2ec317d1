/*
 * Checks the picture folder screen's clean button. Two picture files are written and placed in the
 * shared group map under the folder title that the intent passes. A tap with nothing chosen must
 * only show a toast and keep the files. After select-all, the count label shows 2, and a second
 * tap deletes both files but leaves the folder.
 */
package com.talletia.heartyservice.speedup.imageJunk;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ShowImageActivityTest {

    /**
     * Writes `size` zero bytes so the file exists on disk, and returns an entry whose path and
     * size match it.
     */
    private static AppFileInfo picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        AppFileInfo info = new AppFileInfo();
        info.path = file.getPath();
        info.fileSize = size;
        return info;
    }

    @Test
    public void folderScreenCleansThePicturesOnlyOnceSomeAreChosen() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Screenshots");
        File first = new File(folder, "a.png");
        File second = new File(folder, "b.jpg");
        List<AppFileInfo> pictures = new ArrayList<AppFileInfo>();
        pictures.add(picture(first, 4096));
        pictures.add(picture(second, 2048));
        // The map key must equal the "title" extra below; that key is how the screen finds its
        // pictures.
        SpeedupSettingUtils.getGruopImageMap().put("Screenshots", pictures);

        // as the folder grid opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putExtra("title", "Screenshots");
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView clean = activity.findViewById(R.id.clean_button);
        // The button is enabled before anything is chosen, so the empty-choice path is reached
        // through a real tap.
        assertTrue(clean.isEnabled());

        clean.performClick();
        // The toast text is compared against the resource string, so the test follows any change
        // to its wording.
        assertEquals(activity.getString(R.string.unlock_the_items_to_be_cleaned), ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists() && second.exists());

        activity.findViewById(R.id.all_check).performClick();
        // The label uses a format resource; with both pictures chosen it is filled with 2.
        assertEquals(activity.getString(R.string.pic_cheched_num, 2),
                ((TextView) activity.findViewById(R.id.checked_num)).getText().toString());
        clean.performClick();
        // Deletion may happen off the main thread, so the test polls until both files are gone.
        waitUntil(() -> !first.exists() && !second.exists());
        // Only the pictures are removed; the folder itself must survive.
        assertTrue(folder.exists());
    }
}
