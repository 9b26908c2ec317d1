/** Stand-in for the zyitong security chip's HIDL struct IZytApplicationInfo (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

import java.util.ArrayList;

public final class IZytApplicationInfo {
    public int applicationType;
    public ArrayList<Byte> applicationName = new ArrayList<Byte>();
    public int asymKeyPairNum;
    public int certNum;
}
