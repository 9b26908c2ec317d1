/** Stand-in for the zyitong security chip's HIDL struct IZytDevInfo (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytDevInfo {
    public byte[] Manufacturer = new byte[64];
    public byte[] Issuer = new byte[64];
    public byte[] Label = new byte[32];
    public byte[] SerialNumber = new byte[32];
    public int AlgSymCap;
    public int AlgAsymCap;
    public int AlgHashCap;
    public byte[] Reserved = new byte[64];
}
