package com.talletia.heartyservice.privacy;

/**
 * 
 * 【模块】
 * 隐私空间
 * 
 * 【功能描述】
 * Exception on data space opreations.
 */
public class DataSpaceException extends Exception {
    /**
     * Takes only a message; no cause is chained.
     */
    public DataSpaceException(String msg){
        super(msg);
    }
}
