/** Stand-in for the zyitong security chip's HIDL struct IZytRSAPublicKey (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytRSAPublicKey {
    public int AlgID;
    public int BitLen;
    public byte[] Modulus = new byte[256];
    public byte[] PublicExponent = new byte[4];
}
