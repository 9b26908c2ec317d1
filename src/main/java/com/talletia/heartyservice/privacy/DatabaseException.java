package com.talletia.heartyservice.privacy;

/**
 * 
 * 【模块】
 * 隐私空间
 * 
 * 【功能描述】
 * 数据库异常
 */
public class DatabaseException extends Exception{
	
	/**
	 * Takes only a message; no cause is chained.
	 */
	public DatabaseException(String msg){
		super(msg);
	}

}
