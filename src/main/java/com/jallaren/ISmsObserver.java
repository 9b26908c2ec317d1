package com.jallaren;

/**
 * Observers see every received and sent SMS. The boolean result says only whether this observer
 * can handle that kind of message, not whether it acted on it. getPriority must return one of the
 * three constants: 80, 100 or 120.
 */
public interface ISmsObserver {
	
	//normal SMS with low priority
	public static final int OBSERVER_PRIORITY_LOW = 80;
	//normal SMS with normal priority	
	public static final int OBSERVER_PRIORITY_NORMAL = 100;
	//normal SMS with high priority
	public static final int OBSERVER_PRIORITY_HIGH = 120;
	
	/**
	 * The system will call this function when detecting a new received SMS.
	 * All received SMS will be send to this interface
	 * @param originatingAddress originating address in the SMS
	 * @param ascMessage SMS's ascii text
	 * @param date received SMS's date
	 * @return 
	 * <pre>   
     *   true - for all the received SMS detectted if the current object can handle such SMS(no matter whether handled or not)
     *   false - otherwise 
     *</pre>
	 */
	boolean OnReceivedSms(String originatingAddress,String ascMessage,long date, int service);
	

	/**
	 * The system will call this function when detecting a new sent SMS.
	 * All sent SMS will be send to this interface
	 * @param thread_id sent SMS's thread id
	 * @param address SMS's destination number
	 * @param ascMessage SMS's ascii text
	 * @return 
	 * <pre>   
     *   true - for all the detected SMS if the current object can handle such SMS(no matter whether handled or not)
     *   false - otherwise 
     *</pre>
	 */	
	boolean OnSentSms(long thread_id,String address,String ascMessage, int service);
	
	/**
	 * how the system can react by specifying priority
	 * @return
	 * <pre>   
     *   must return a value from OBSERVER_PRIORITY_LOW/OBSERVER_PRIORITY_NORMAL/OBSERVER_PRIORITY_HIGH
     *</pre>
	 */		
	int getPriority();
}
