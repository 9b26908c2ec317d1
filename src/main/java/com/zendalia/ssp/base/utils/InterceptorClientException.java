/*
 * Defines a checked exception that carries a numeric error code from 1 to 4 and an optional detail
 * string. Its message is the fixed text for that code, followed by a colon and the detail when the
 * detail is neither null nor empty.
 */
package com.zendalia.ssp.base.utils;

/**
 * @ClassName: InterceptorClientException
 * @Description:拦截器客户端异常
 */
public class InterceptorClientException extends Exception {

    private static final long serialVersionUID = 4606199052450172231L;

    /**
     * 用户参数中包含了不允许带有的参数
     */
    public static final int EXCEPTION_FORBIDDEN_TOKEN = 1;

    /**
     * 返回的加密结果是非法的
     */
    public static final int EXCEPTION_ERROR_ENCODE = 2;

    /**
     * 过期的返回结果
     */
    public static final int EXCEPTION_OVER_TIME = 3;

    /**
     * 获取的返回结果有误
     */
    public static final int EXCEPTION_REQUEST_ERROR = 4;

    private int errorCode = 0;
    private final String resultMsg;
    /**
     * Indexed directly by errorCode, so slot 0 matches none of the constants, and a code below 0
     * or above 4 throws ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final String[] errorMsg = {"success",
            "用户参数中包含了不允许带有的参数",
            "返回的加密结果是非法的",
            "过期的返回结果",
            "获取的返回结果有误"};

    public InterceptorClientException(int errorCode, String resultMsg) {
        super(errorMsg[errorCode] + (isEmpty(resultMsg) ? "" : (":" + resultMsg)));
        this.errorCode = errorCode;
        this.resultMsg = resultMsg;

    }

    public InterceptorClientException(int errorCode) {
        this(errorCode, "");
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * For code 3 this renders as {code: 3, message:<message>}.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{code: ");
        sb.append(errorCode);
        sb.append(", message:");
        sb.append(getMessage());
        sb.append("}");
        return sb.toString();
    }


    /**
     * @Title: isEmpty
     * @Description: 判断是否为空
     */
    public static boolean isEmpty(Object str) {
        if (str == null) {
            return true;
        }
        if ("".equals(str)) {
            return true;
        }
        return false;
    }

    public String getResultMsg() {
        return resultMsg;
    }

}
