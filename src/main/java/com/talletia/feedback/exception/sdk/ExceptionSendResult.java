/*
 * Callback that receives, per record type, the result of sending the collected records.
 */
package com.talletia.feedback.exception.sdk;

import com.talletia.statistics.sdk.comm.ConstantDefine;

import java.util.Map;

public interface ExceptionSendResult {
	/**
	 * 发送结果（RecordType为Exception）
	 * @param map
	 */
	void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> map);
}
