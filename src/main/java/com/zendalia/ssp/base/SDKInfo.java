/*
 * Static SDK constants: a built-in module version, three key strings, and a public flag that can
 * be changed at runtime.
 */
package com.zendalia.ssp.base;

/**
 * SDK的版本与鉴权信息
 */
public class SDKInfo {
    /** 内置模块的版本，更新的模块须大于此值 */
    public static final int VER_CODE = 1;
    public static final String UNIQUE_KEY = "YOUR_UNIQUE_KEY";
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";
    public static final String AUTH_TOKEN_ID = "YOUR_AUTH_TOKEN_ID";
    /** monkey测试时不执行点击跳转 */
    public static boolean isMonkeyTest = false;
}
