package android.app.zyitong.veb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import vendor.qti.zyitong.device.V1_0.IDevice;
import vendor.qti.zyitong.device.V1_0.IZytRSAPrivateKey;
import vendor.qti.zyitong.device.V1_0.IZytRSAPublicKey;

@RunWith(RobolectricTestRunner.class)
public class ZytChipControlTest {
    private static IZytRSAPublicKey sentPublicKey;
    private static IZytRSAPrivateKey sentPrivateKey;

    /** Puts in a chip that answers every call with success (status 1) and reply, and keeps the RSA keys it is given. */
    private static void fakeChip(byte[] reply) throws Exception {
        ArrayList<Byte> replyList = new ArrayList<>();
        for (byte b : reply) {
            replyList.add(b);
        }
        IDevice chip = (IDevice) Proxy.newProxyInstance(IDevice.class.getClassLoader(), new Class<?>[]{IDevice.class},
                (proxy, method, args) -> {
                    for (Object arg : args) {
                        if (arg instanceof IZytRSAPublicKey) {
                            sentPublicKey = (IZytRSAPublicKey) arg;
                        } else if (arg instanceof IZytRSAPrivateKey) {
                            sentPrivateKey = (IZytRSAPrivateKey) arg;
                        }
                    }
                    Object callback = args[args.length - 1];
                    Method onValues = callback.getClass().getMethod("onValues", int.class, ArrayList.class);
                    onValues.setAccessible(true);
                    onValues.invoke(callback, 1, new ArrayList<>(replyList));
                    return null;
                });
        setDevice(chip);
        ZytChipControl.updateDevHandle();
        ZytChipControl.selectApplication("RSA1".getBytes());
    }

    private static void setDevice(IDevice chip) throws Exception {
        Field device = ZytChipSDK.class.getDeclaredField("device");
        device.setAccessible(true);
        device.set(null, chip);
    }

    @After
    public void removeChip() throws Exception {
        setDevice(null);
    }

    @Test
    public void cpuidPreCheckGivesTheChipsToken() throws Exception {
        fakeChip(new byte[]{5, 6, 7});
        byte[] token = new byte[3];
        ZytChipControl.cpuidPreCheck(token);
        assertArrayEquals(new byte[]{5, 6, 7}, token);
    }

    @Test
    public void rsa2048KeysReachTheChipWhole() throws Exception {
        fakeChip(new byte[]{1, 2, 3});
        // Each field follows the one before it after 2 bytes: N 10, E 268, D 274, P 532, Q 662, DP 792, DQ 922, QP 1052.
        byte[] key = new byte[1180];
        Arrays.fill(key, 10, 266, (byte) 0x11);
        key[268] = 1;
        key[270] = 1;
        Arrays.fill(key, 274, 530, (byte) 0x22);
        Arrays.fill(key, 1052, 1180, (byte) 0x33);

        ZytChipControl.RSAPubKeyOperationExt(new byte[256], 2048, key);
        assertArrayEquals(new byte[]{0, 1, 0, 1}, sentPublicKey.PublicExponent);
        assertEquals(0x11, sentPublicKey.Modulus[255]);

        ZytChipControl.RSAPriKeyOperationExt(new byte[256], 2048, key);
        assertArrayEquals(new byte[]{0, 1, 0, 1}, sentPrivateKey.PublicExponent);
        assertEquals(0x11, sentPrivateKey.Modulus[0]);
        assertEquals(0x22, sentPrivateKey.PrivateExponent[0]);
        assertEquals(0x22, sentPrivateKey.PrivateExponent[255]);
        assertEquals(0x33, sentPrivateKey.Coefficient[127]);
    }

    @Test
    public void withoutChipServiceInitFailsAsRemoteError() {
        try {
            ZytChipControl.defaultInit();
            fail();
        } catch (ZytException e) {
            assertEquals(500, e.getErrorNum());
        }
    }
}
