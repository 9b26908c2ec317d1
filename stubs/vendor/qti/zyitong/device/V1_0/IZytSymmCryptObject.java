/** Stand-in for the zyitong security chip's HIDL struct IZytSymmCryptObject (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

import java.util.ArrayList;

public final class IZytSymmCryptObject {
    public int cryptType;
    public int keyIndex;
    public int businessID;
    public ArrayList<Byte> keyData = new ArrayList<Byte>();
    public IZytBlockCipherParam encryptParam = new IZytBlockCipherParam();
}
