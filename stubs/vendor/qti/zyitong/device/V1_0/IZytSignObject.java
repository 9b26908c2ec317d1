/** Stand-in for the zyitong security chip's HIDL struct IZytSignObject (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

import java.util.ArrayList;

public final class IZytSignObject {
    public int hashType;
    public boolean isHashed;
    public ArrayList<Byte> dataBuffer = new ArrayList<Byte>();
}
