/** Stand-in for the zyitong security chip's HIDL struct IZytRSAPrivateKey (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytRSAPrivateKey {
    public int AlgID;
    public int BitLen;
    public byte[] Modulus = new byte[256];
    public byte[] PublicExponent = new byte[4];
    public byte[] PrivateExponent = new byte[256];
    public byte[] Prime1 = new byte[128];
    public byte[] Prime2 = new byte[128];
    public byte[] Prime1Exponent = new byte[128];
    public byte[] Prime2Exponent = new byte[128];
    public byte[] Coefficient = new byte[128];
}
