/*
 * A lazily created singleton whose ensureRunning starts a new thread on each call. That thread
 * posts every stored report in id order, deletes each one answered with a 2xx status, and then
 * passes one overall result to the callback.
 */
package com.talletia.feedback.exception.sdk.comm;

import com.talletia.feedback.ZTEStatisticsClient;
import com.talletia.feedback.exception.sdk.ExceptionSendResult;
import com.talletia.feedback.exception.sdk.db.ExceptDao;
import com.talletia.statistics.sdk.comm.ConstantDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the stored exception reports on a thread of their own; each one sent is deleted, the
 * others stay for the next time.
 */
public class PayloadManager {
	private static PayloadManager instance;

	private PayloadManager() {
	}

	public static synchronized PayloadManager getInstance() {
		if (instance == null) {
			instance = new PayloadManager();
		}
		return instance;
	}

	public void ensureRunning(final ExceptionSendResult esr) {
		new Thread(new Runnable() {
			public void run() {
				// The result starts as EMP, so an empty store reports EMP. Any non-2xx answer,
				// including -1 from a failed request, sets ERR for good. Successes only raise EMP
				// to OK.
				ConstantDefine.RESULT result = ConstantDefine.RESULT.EMP;
				ExceptDao dao = new ExceptDao();
				ZTEStatisticsClient client = new ZTEStatisticsClient();
				// getExceptionCount returns the list of row ids, not a number.
				for (Integer id : dao.getExceptionCount()) {
					int code = client.postJSON(dao.getJsonString(id));
					if (code >= 200 && code < 300) {
						dao.deleteRecord(id);
						if (result != ConstantDefine.RESULT.ERR) {
							result = ConstantDefine.RESULT.OK;
						}
					} else {
						result = ConstantDefine.RESULT.ERR;
					}
				}
				if (esr != null) {
					Map<ConstantDefine.RecordType, ConstantDefine.RESULT> map =
							new HashMap<ConstantDefine.RecordType, ConstantDefine.RESULT>();
					map.put(ConstantDefine.RecordType.EXCEPTION, result);
					// The callback runs on this worker thread, not on the caller's thread.
					esr.result(map);
				}
			}
		}).start();
	}
}
