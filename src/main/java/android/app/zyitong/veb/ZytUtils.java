/*
 * Static, stateless converters between byte arrays, boxed Byte lists, hex strings and a big-endian
 * integer, plus a byte-array equality test. Their empty-input handling differs: bytes2List returns
 * an empty list, while bytes2HexString and byteList2Array return null.
 */
package android.app.zyitong.veb;

import java.util.ArrayList;

/**
 * 工具类
 */
public class ZytUtils {
    //日志tag
    private static final String TAG = "zyitong" +  ZytUtils.class.getSimpleName();

    /**
     *将字节数组转化成一个集合
     *
     */
    static public ArrayList<Byte> bytes2List(byte[] b){
        ArrayList<Byte> arrayList = new ArrayList<>();
        if(b != null){
            for(int i = 0; i < b.length; i++){
                arrayList.add(Byte.valueOf(b[i]));
            }
        }
        return arrayList;
    }

    /**
     * 十六进制字符串转为字节数组
     * @param hexString     the hex string
     * @return byte[]
     */
    public static byte[] hexString2Binary(String hexString){
        String hexStr = "0123456789ABCDEF";
        // Upper-casing lets lowercase digits match, and len rounds down, so an odd trailing digit
        // is dropped; for example "1fA" gives one byte, with high 1<<4 = 0x10 and low 15, giving
        // 0x1F.
        String s = hexString.toUpperCase();
        int len = s.length() / 2;
        byte[] bytes = new byte[len];
        byte high = 0;
        byte low = 0;
        for (int i = 0; i < len; i++) {
            high = (byte) (hexStr.indexOf(s.charAt(2 * i)) << 4);
            low = (byte) hexStr.indexOf(s.charAt(2 * i + 1));
            bytes[i] = (byte) (high | low);
        }
        return bytes;
    }

    /**
     * 字节数组转为十六进制字符串
     * @param src   the src
     * @return hex string
     */
    public static String bytes2HexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking maps negative bytes into 0..255, so -1 becomes "ff"; a value below 16 such
            // as 10 gives "a" and is padded to "0a", keeping two lowercase digits per byte.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * List<Byte>转为byte[]
     * @param list
     * @return
     */
    public static byte[] byteList2Array(ArrayList<Byte> list){
        byte[] bytes = null;
        if(list == null || list.size() == 0){
            ZytLog.d(TAG, "the byte list is null or size is 0");
            return bytes;
        }
        int size = list.size();
        bytes = new byte[size];
        Byte b = null;
        for(int i = 0; i < size; i++){
            b = list.get(i);
            bytes[i] = b.byteValue();
        }
        return bytes;
    }

    public static byte[] byte2byteArray(Byte b){
        return new byte[]{b.byteValue()};
    }

    /**
     * 按大端顺序读取前8个字节，结果为int，只保留最低4个字节
     */
    public static int bytes2Long(byte[] byteNum) {
        int num = 0;
        // The array needs at least 8 elements; each shift pushes earlier bytes out of the 32-bit
        // int, so only bytes 4 to 7 survive, and {9,9,9,9,0,0,1,2} yields 0x0102 = 258.
        for (int ix = 0; ix < 8; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }

    /**
     * 比较两个字节的数组是否相等(先比较数组长度在比较字节)，任一为null时返回false
     */
    public static boolean compareByteArray(byte[ ] a, byte[ ] b)
    {
        if(a == null || b == null){
            return false;
        }
        int aLen = a.length, bLen = b.length;
        // Lengths are compared before contents, so unequal lengths return false without a loop and
        // two empty arrays are equal.
        if(aLen == bLen) {
            for (int i = 0; i < aLen; i++)
                if(a[i] != b[i])
                    return false;
            return true; //数组相等
        }
        return false; //数组大小不相等
    }

}
