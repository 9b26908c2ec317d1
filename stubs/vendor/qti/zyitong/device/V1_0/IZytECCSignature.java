/** Stand-in for the zyitong security chip's HIDL struct IZytECCSignature (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytECCSignature {
    public byte[] r = new byte[64];
    public byte[] s = new byte[64];
}
