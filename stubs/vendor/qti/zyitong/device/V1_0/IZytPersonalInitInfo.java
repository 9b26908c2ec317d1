/** Stand-in for the zyitong security chip's HIDL struct IZytPersonalInitInfo (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

import java.util.ArrayList;

public final class IZytPersonalInitInfo {
    public ArrayList<Byte> appName = new ArrayList<Byte>();
    public ArrayList<Byte> adminPin = new ArrayList<Byte>();
    public int adminPinMaxRetries;
    public ArrayList<Byte> userPin = new ArrayList<Byte>();
    public int userPinMaxRetries;
    public int createFileRights;
}
