/** Stand-in for the zyitong security chip's HIDL struct IZytECCPrivateKey (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytECCPrivateKey {
    public int BitLen;
    public byte[] PrivateKey = new byte[64];
}
