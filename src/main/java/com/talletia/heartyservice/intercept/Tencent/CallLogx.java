/*
 * Call-log record used by the interception code. It extends CallLogEntity with number type, label,
 * unread flag, SIM and intercept fields. It also holds the column names that CallLogUtil uses to
 * read and write both the app's call table and the system log, with separate id and unread-column
 * names for each store.
 */
package com.talletia.heartyservice.intercept.Tencent;

import pelmelix.common.module.aresengine.CallLogEntity;

public class CallLogx extends CallLogEntity {

	public final static int CALL_LOG_NORMAL = 0;//普通通讯录back
	public final static int CALL_LOG_PRIVATE = 1; //隐私通讯录back
	
	/*
	 * call log data fields
	 */
	public static final String COLUMN_ID = "id";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NUMBER_TYPE = "numbertype";

    public static final String COLUMN_NEW = "tagnew";  // ZTE 通讯录是tagnew
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NUMBER_LABEL = "numberlabel";
    
    public static final String COLUMN_PRIVATE_FLAG = "privateflag"; //被加到隐私通讯录组的标记
    public static final String COLUMN_READ_EXTEND = "read_extend";
    /**
     * Computed once when the class is initialised, through a DBHelper check and a provider query,
     * so it can be null or "mode_id". It does not follow later schema changes.
     */
    public static final String COLUMN_SUBSCRIPTION = CallLogUtil.getSubscriptionColumn();

    public static final String COLUMN_SUBSCRIPTION_ID = "subscription_id";
    
    public static final String COLUMN_SUBSCRIPTION_COMPONENT_NAME = "subscription_component_name";
    
    public static final String COLUMN_INTERCEPT_TYPE = "intercept_type"; 
    
    public static final String COLUMN_SYS_ID = "_id";
    public static final String COLUMN_SYS_NEW = "new"; // Android系统是new
    
    public int tagnew;
    
    public int numbertype;
    public String numberlabel;
    
    public int read_extend;
    
    /**
     * -1 means no SIM slot has been set; CallLogUtil skips reading it when the cursor has no such
     * column.
     */
    public int subscription = -1;
    
    public String subscription_component_name = null;
    
    public int interceptType = -1;
    
    public String subscriptionId = "";
    
    public CallLogx() {
        super();
    }

    /**
     * When entity is itself a CallLogx, this also copies subscription, interceptType and the
     * component name. tagnew, numbertype, numberlabel, read_extend and subscriptionId are not
     * copied.
     */
    public CallLogx(CallLogEntity entity) {
        super(entity);
        if (entity instanceof CallLogx) {
        	this.subscription = ((CallLogx) entity).subscription;
        	this.interceptType = ((CallLogx) entity).interceptType;
        	this.subscription_component_name = ((CallLogx) entity).subscription_component_name;
        }
    }
}
