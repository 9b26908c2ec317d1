package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.comm.ConstantDefine;

import java.util.Map;

/**
 * Callback receiving the send outcome of an upload pass per record type.
 */
public interface CollectionSendResult {
	void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> map);
}
