/** Stand-in for the zyitong security chip's HIDL struct IZytECCPublicKey (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytECCPublicKey {
    public int BitLen;
    public byte[] XCoordinate = new byte[64];
    public byte[] YCoordinate = new byte[64];
}
