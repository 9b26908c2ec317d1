/*
 * Packs a parameter map into one URL-encoded query string, encrypts it with AES-CBC, and replaces
 * the map's contents with the ciphertext plus the plaintext auth_token_id; decodeOuput reverses
 * this for a response by decrypting it and dropping its first 8 characters. encodeParms mutates
 * the caller's map in place, so the map holds only the two output keys afterwards. Both directions
 * go through Aes128, which forces the key and IV to exactly 16 characters before calling
 * AesCbc128.
 */
package com.zendalia.ssp.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 加解密模块实现
 */
public class AesFormatDataImpl implements FormatData {

    /** 默认请求间隔 */
    private final static int DEFAULT_INTERVAL_TIME = 30 * 60;

    /** 对于时间的要求间隔 -- 默认为30分钟(单位：秒) */
    private final int intervalTime;

    public AesFormatDataImpl() {
        this(DEFAULT_INTERVAL_TIME);
    }

    public AesFormatDataImpl(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void encodeParms(Map<String, Object> parms, String secretKey, String iv) throws InterceptorClientException {
        // These two keys are reserved for this class's own output, so a caller-supplied value
        // would clash with the timestamp or the encrypted result.
        if (parms.containsKey("format_data_timestamp") || parms.containsKey("format_data_result")) {
            throw new InterceptorClientException(InterceptorClientException.EXCEPTION_FORBIDDEN_TOKEN);
        }

        /** 设置时间戳 */
        parms.put("format_data_timestamp", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

        // The timestamp has just been added, so it is serialized and encrypted along with the
        // caller's parameters.
        String dataResult = packageParms(parms);
        // The token is read before the map is cleared so it can be re-added in the clear; if the
        // key is absent the value is null.
        String authTokenId = (String) parms.get("auth_token_id");
        parms.clear();
        LogUtils.d("dataResult:" + dataResult);
        // Aes128.encode returns null when encryption throws, so this entry can hold null.
        parms.put("format_data_result", Aes128.encode(dataResult, secretKey, iv));
        parms.put("auth_token_id", authTokenId);
    }

    @Override
    public String decodeOuput(String output, String secretKey, String iv) throws InterceptorClientException {
        // Returns null on any caught crypto failure, and that null is passed straight back to the
        // caller instead of throwing.
        String decodeResult = Aes128.decode(output, secretKey, iv);

        return decodeResult == null ? null : handleResultInfo(decodeResult);
    }

    /**
     * 去掉服务端返回结果开头的8位时间戳, 并返回纯的json数据
     */
    private String handleResultInfo(String result) throws InterceptorClientException {
        // Input shorter than the 8-character prefix is treated as a decoding error; exactly 8
        // characters yields an empty string.
        if (result.length() < 8) {
            throw new InterceptorClientException(InterceptorClientException.EXCEPTION_ERROR_ENCODE);
        }

        // For example "12345678{\"a\":1}" becomes "{\"a\":1}".
        return result.substring(8);
    }

    /**
     * 将请求参数拼接成字符串
     */
    private static String packageParms(Map<String, Object> parms) {
        // Entries appear in the map's own iteration order.
        Iterator<Map.Entry<String, Object>> iter = parms.entrySet().iterator();
        StringBuffer parmsStr = new StringBuffer();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            try {
                if (value instanceof Collection<?>) {
                    Collection<?> valueCollection = (Collection<?>) value;
                    // A collection value repeats the key once per item, e.g. key "ids" with [1, 2]
                    // gives "ids=1&ids=2"; an empty collection adds nothing, but the trailing
                    // separator below is still appended.
                    boolean firstTag = true;
                    for (Object item : valueCollection) {
                        if (firstTag) {
                            firstTag = false;
                        } else {
                            parmsStr.append("&");
                        }
                        parmsStr.append(key).append("=").append(URLEncoder.encode(item.toString(), "UTF-8"));
                    }
                } else {
                    // A null value is sent as "key=" with an empty value.
                    if (value == null) {
                        value = "";
                    }

                    parmsStr.append(key).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The separator goes between entries only, so there is no trailing "&".
            if (iter.hasNext()) {
                parmsStr.append("&");
            }
        }

        return parmsStr.toString();
    }

    /**
     * AES(长度为16，不足时用0补齐，如果超过16，作截取处理)加密
     */
    private static class Aes128 {
        private static final int AUTH_INFO_LENGTH = 16;
        private static final AesCbc128 AES = new AesCbc128();
        private static final int AUTH_SUFFIX_CODE = 0;

        static String encode(String data, String secretKey, String iv) {
            String result = null;

            // Key and IV are normalized separately, so each ends up exactly AUTH_INFO_LENGTH
            // characters long.
            secretKey = formatAuthInfo(secretKey);
            iv = formatAuthInfo(iv);

            try {
                result = AES.cbc_encrypt(secretKey, iv, data);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            return result;
        }

        static String decode(String data, String secretKey, String iv) {
            String result = null;

            secretKey = formatAuthInfo(secretKey);
            iv = formatAuthInfo(iv);

            try {
                result = AES.cbc_decrypt(secretKey, iv, data);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Strings longer than 16 are cut to the first 16 characters; shorter ones are right-padded
         * with '0' digits. For example "abc" builds the format "%013d", which prints 0 as thirteen
         * zeros, giving "abc0000000000000". A null input throws NullPointerException.
         */
        private static String formatAuthInfo(String authInfo) {
            int authInfoLen = authInfo.length();
            if (authInfoLen > AUTH_INFO_LENGTH) {
                authInfo = authInfo.substring(0, AUTH_INFO_LENGTH);
            } else if (authInfoLen < AUTH_INFO_LENGTH) {
                String format = "%0" + (AUTH_INFO_LENGTH - authInfoLen) + "d";
                authInfo += String.format(format, AUTH_SUFFIX_CODE);
            }

            return authInfo;
        }
    }

}
