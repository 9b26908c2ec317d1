/*
 * Contract for encrypting request parameters and decrypting a response string, both with a
 * caller-given key and IV.
 */
package com.zendalia.ssp.base.utils;

import java.util.Map;

/**
 * 请求参数的加密与返回结果的解密
 */
public interface FormatData {
    void encodeParms(Map<String, Object> parms, String secretKey, String iv) throws InterceptorClientException;

    String decodeOuput(String output, String secretKey, String iv) throws InterceptorClientException;
}
