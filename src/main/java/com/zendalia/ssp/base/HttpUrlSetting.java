/*
 * Builds endpoint addresses by appending fixed paths under ssp/v1.0/ to Config.getServer(), which
 * ends with a slash, so no separator is doubled or missing. The server is read again on each call,
 * so a changed setting applies to the next address built.
 */
package com.zendalia.ssp.base;

import com.zendalia.ssp.base.core.common.Config;

/**
 * 各接口地址，均以Config.getServer()为基址。带%s/%d的地址由调用方String.format填入参数。
 */
public class HttpUrlSetting {

    /** %s: 加密的请求参数 */
    public static String getRequestAdUrl() {
        // For example, with the default server, String.format(getRequestAdUrl(), "abc") yields the
        // server followed by ssp/v1.0/getad?reqjson=abc.
        return Config.getServer() + "ssp/v1.0/getad?reqjson=%s";
    }

    /** %d: 时间戳, %s: 签名, %s: 加密的请求参数 */
    public static String getAdConfigUrl() {
        return Config.getServer() + "ssp/v1.0/getconfig?timestamp=%d&sign=%s&reqjson=%s";
    }

    /** %s: 加密的请求参数 */
    public static String getAdFlagUrl() {
        return Config.getServer() + "ssp/v1.0/getflag?reqjson=%s";
    }

    /** %s: 加密的关闭参数 */
    public static String getAdCloseSendUrl() {
        return Config.getServer() + "ssp/v1.0/closead?reqjson=%s";
    }

    /** %d: 时间戳, %s: 加密的请求参数 */
    public static String getRecommendUrl() {
        return Config.getServer() + "ssp/v1.0/recommend?timestamp=%d&reqjson=%s";
    }

    public static String getRequestIpUrl() {
        // Ends in '?', so any text appended becomes the query string.
        return Config.getServer() + "ssp/v1.0/getip?";
    }

    public static String getReportErrorUrl() {
        return Config.getServer() + "ssp/v1.0/reporterror?";
    }

    /** %s: SDK名 */
    public static String getReportExceptionUrl() {
        return Config.getServer() + "ssp/v1.0/reportexception?sdk=%s";
    }

    /** %s: 模块更新参数 */
    public static String getModuleVersionUrl() {
        // The argument sits right after '?', so it is a whole query such as a=1&b=2.
        return Config.getServer() + "ssp/v1.0/moduleversion?%s";
    }

    public static String getDexSwitchUrl() {
        return Config.getServer() + "ssp/v1.0/hotfixswitch?";
    }
}
