/** Stand-in for the zyitong security chip's HIDL struct IZytECCCipher (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

import java.util.ArrayList;

public final class IZytECCCipher {
    public byte[] XCoordinate = new byte[64];
    public byte[] YCoordinate = new byte[64];
    public byte[] HASH = new byte[32];
    public ArrayList<Byte> Cipher = new ArrayList<Byte>();
}
