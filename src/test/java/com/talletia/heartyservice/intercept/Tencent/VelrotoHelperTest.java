package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.velroto.basic.model.RecognitionTelephone;
import com.velroto.basic.model.TelephoneFlag;
import com.velroto.helper.concurrent.ResponseListener;
import com.velroto.helper.concurrent.Task;
import com.velroto.helper.concurrent.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class VelrotoHelperTest {

    /** The other app's caller-id engine: answers queryNumberInfoFromOther (transaction 6). */
    private static class Engine extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != 6) {
                return false;
            }
            data.enforceInterface("com.velroto.basic.IVelrotoEngine");
            RecognitionTelephone answer = new RecognitionTelephone();
            answer.setName("Courier " + data.readString());
            TelephoneFlag flag = new TelephoneFlag();
            flag.setFlagId(3);
            flag.setNum(12);
            answer.setFlag(flag);
            reply.writeNoException();
            reply.writeInt(1);
            answer.writeToParcel(reply, 1);
            return true;
        }
    }

    @Test
    public void boundEngineAnswersForNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.velroto.basic.BIND").setPackage("com.velroto.framework"),
                new ComponentName("com.velroto.framework", "Engine"), new Engine());
        final VelrotoHelper helper = new VelrotoHelper(app);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<RecognitionTelephone> answer = worker.submit(() -> helper.queryNumberInfoFromOther("10086", 1));
        while (!answer.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Courier 10086", answer.get().getName());
        assertEquals(12, answer.get().getFlag().getNum());
        worker.shutdown();
    }

    @Test
    public void aTaskThatFailsOtherThanRemotelyAnswersItsListenerWithAnError() throws Exception {
        final RemoteException[] answer = new RemoteException[1];
        TaskManager.addTask(new Task<String>(new ResponseListener<String>() {
            public void onResponse(String result) {}
            public void onErrorResponse(RemoteException error) { answer[0] = error; }
        }) {
            protected String performTask() {
                throw new SecurityException("not allowed");
            }
        }, null);
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(answer[0]), answer[0] != null && answer[0].getMessage().contains("not allowed"));
    }

    @Test
    public void unansweredBindTimesOutToNull() throws Exception {
        VelrotoHelper helper = new VelrotoHelper(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        long start = System.currentTimeMillis();
        assertNull(worker.submit(() -> helper.queryNumberInfoFromOther("10086", 1)).get());
        assertTrue(System.currentTimeMillis() - start >= 3000);
        worker.shutdown();
    }
}
