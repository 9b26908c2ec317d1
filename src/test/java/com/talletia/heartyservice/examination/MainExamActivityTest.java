package com.talletia.heartyservice.examination;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.ModulesInfoDBHelper;
import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.porting.Tencent.PortingInterfaceUtils;
import com.talletia.mifavor.widget.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class MainExamActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** 100 less what the items still to optimize cost (their scores are negative). */
    private static int scoreOfTheList(MainExamActivity activity) {
        int score = 100;
        for (CommonListItem item : ReflectionHelpers.<List<CommonListItem>>getField(activity, "to_optimize_list")) {
            if (((ExamListItem) item).getStateType() != StateType.SELECT) {
                score += ((ExamListItem) item).getScore();
            }
        }
        return score;
    }

    /** What a new check-up says of the data plan in its list listField, null when that list lacks it. */
    private static String dataPlanOfACheckUp(String listField) throws Exception {
        final MainExamActivity activity = Robolectric.buildActivity(MainExamActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "examinationCompleted"));
        for (CommonListItem item : ReflectionHelpers.<List<CommonListItem>>getField(activity, listField)) {
            if (item.getTag() == ExamType.TRAFFIC_SET) {
                return item.getRefName();
            }
        }
        return null;
    }

    @Test
    public void theCheckUpListsTheDataPlanToFixUntilOneIsSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // no plan stored
        assertEquals(context.getString(R.string.traffic_set_not_set), dataPlanOfACheckUp("to_optimize_list"));
        // a plan of 2 GB on the second SIM
        NetTrafficSettingDatas.getInstance(context).setMonthThreshold(1, 2048);
        assertEquals(context.getString(R.string.traffic_set_has_set), dataPlanOfACheckUp("ok_list"));
    }

    @Test
    public void oneKeyCheckUpShowsTheScoreOfWhatItFoundAndRaisesItByOptimizing() throws Exception {
        // the speed-up module is present, two apps run in the background, half the storage is free
        ContentValues speedup = new ContentValues();
        speedup.put(ModulesInfoDBHelper.MODULE_INDEX, 1);
        ModulesInfoDBHelper.getInstance().getWritableDatabase().insert(ModulesInfoDBHelper.TAB_NAME, null, speedup);
        runLauncherApps("com.example.game", "com.example.chat");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);

        final MainExamActivity activity = Robolectric.buildActivity(MainExamActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "examinationCompleted"));
        TextView score = activity.findViewById(R.id.one_key_examing_score);
        TextView button = activity.findViewById(R.id.button_OnOff);
        int found = scoreOfTheList(activity);
        assertTrue(found < 100);
        assertEquals(String.valueOf(found), score.getText().toString());
        assertEquals(activity.getString(R.string.exam_one_key_optimize), button.getText().toString());
        // the list of what it found takes the room below the score, its rows (headers among them) shown
        ListView list = activity.findViewById(R.id.one_key_exam_list);
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 1);

        button.performClick();
        waitFor(() -> ReflectionHelpers.getField(activity, "mClearTask") == null);
        assertEquals(String.valueOf(scoreOfTheList(activity)), score.getText().toString());
        assertTrue(scoreOfTheList(activity) > found);
    }

    @Test
    public void aCheckUpWhoseVirusEngineFailsToStartStillEnds() throws Exception {
        ReflectionHelpers.setStaticField(StandardInterfaceUtils.class, "sVirusDBEngine", new PortingInterfaceUtils() {
            @Override
            public boolean SIUinitAntivirusEngine() {
                return false;
            }
        });
        try {
            final MainExamActivity activity = Robolectric.buildActivity(MainExamActivity.class).setup().get();
            waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "examinationCompleted"));
        } finally {
            ReflectionHelpers.setStaticField(StandardInterfaceUtils.class, "sVirusDBEngine", null);
        }
    }

    @Test
    public void aDataPlanOfOnlyADotLeavesThePlanUnsetAndTheScreenOpen() throws Exception {
        final MainExamActivity activity = Robolectric.buildActivity(MainExamActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "examinationCompleted"));
        ListView list = activity.findViewById(R.id.one_key_exam_list);
        View setPlan = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View button = list.getAdapter().getView(i, null, list).findViewById(R.id.itemStates);
            if (button != null && ((ExamListItem) button.getTag()).getTag() == ExamType.TRAFFIC_SET) {
                setPlan = button;
            }
        }
        setPlan.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertTrue(ReflectionHelpers.<List<CommonListItem>>getField(activity, "to_optimize_list").contains(setPlan.getTag()));
    }
}
