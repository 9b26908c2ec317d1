/** Stand-in for the zyitong security chip's HIDL struct IZytBlockCipherParam (a device, not available here). */
package vendor.qti.zyitong.device.V1_0;

public final class IZytBlockCipherParam {
    public byte[] IV = new byte[32];
    public int IVLen;
    public int PaddingType;
    public int FeedBitLen;
}
