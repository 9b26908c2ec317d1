package com.jallaren;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class SMSFilter{
	
	public static final Object lock = new Object();
	
	//filter function to decide if a SMS is SPAM
	public synchronized static native int getSMSType(byte[] address, byte[] body);
	//update the filter from a file
	public static native int updateFromFile(byte[] fileName, byte[] key);	
	//init the library
	public static native boolean init(byte[] key);
	
	
	//Here the phone address is supposed to be with its original format and in ASCII
	//SMS body is suppose to be unicode format
	
	public static List<Integer> filterTypes = Arrays.asList(1, 23, 24, 25);
	
	static{
		// If this library cannot load, class initialization fails and every member of SMSFilter
		// becomes unusable. getSMSType is synchronized on the class, so its calls run one at a
		// time.
		System.loadLibrary("SMSFilter");
	}
	
	/**
	 * Appends one zero byte, so "123" becomes the four bytes 31 32 33 00 in hex. Characters
	 * outside ASCII become '?'.
	 */
	public static byte[] toNullTerminatedAscii(String ascString){
		if(null == ascString){
			return null;
		}
		
		try{
			byte[] tmp = ascString.getBytes("ASCII");
			byte[] ret = new byte[tmp.length + 1];
			for(int i = 0; i < tmp.length; i++){
				ret[i] = tmp[i];
			}
			ret[ret.length - 1] = 0;
			return ret;
		}
		catch(UnsupportedEncodingException e){
			return null;
		}
	}
	
	/**
	 * Null text, or a runtime without the charset named "Unicode", gives null.
	 */
	public static byte[] toUnicodeBytes(String text){
		if(null == text){
			return null;
		}
		
		try{
			return text.getBytes("Unicode");
		}
		catch(UnsupportedEncodingException e){
			return null;
		}
	}
}
