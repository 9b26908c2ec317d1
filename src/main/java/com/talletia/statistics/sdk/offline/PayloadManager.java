/*
 * Uploads locally stored statistics to the server, starting a new background thread on each
 * ensureRunning call. Each run waits briefly for the SendProxy binder, then sends LAUNCH (if
 * launchSendFlag), DEVICE and EVENT (if eventsSendFlag), in that order, through comType. comType
 * builds the payload from the matching DAO, posts it, deletes the records only on HTTP OK, and
 * stores a per-type OK, ERR or EMP in the shared resultMap, which is handed to the callback. Runs
 * hold the static lock, so they execute one at a time.
 */
package com.talletia.statistics.sdk.offline;

import android.content.Context;

import com.talletia.statistics.sdk.CollectionSendResult;
import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.comm.PrefercenUtil;
import com.talletia.statistics.sdk.comm.SendProxy;
import com.talletia.statistics.sdk.comm.ZTEStatisticsClient;
import com.talletia.statistics.sdk.db.dao.DailyDao;
import com.talletia.statistics.sdk.db.dao.DeviceDao;
import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.db.dao.ExceptionDao;
import com.talletia.statistics.sdk.db.dao.PVdao;

import java.util.HashMap;
import java.util.Map;

public class PayloadManager {

	private static PayloadManager instance;
	class UploadThread implements Runnable {
		private boolean wifiPri;
		private CollectionSendResult sendResult = null;
		private Context context;

		public UploadThread(CollectionSendResult sendResult, Context context, boolean wifiPri) {
			this.sendResult = sendResult;
			this.context = context;
			this.wifiPri = wifiPri;
		}

		public void waitBindService(Context context) {
			// Polls up to three times with 500 ms sleeps, about 1.5 s at most, and proceeds even
			// if the binder is still null.
			for (int i = 0; i < 3; i ++) {
				if (SendProxy.getInstance(context).getMyBinder() != null)
					break;

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// The static lock serializes runs across all threads; the notify in finally happens
			// even after a failure.
			synchronized (lock) {
				Log.d("lwp run UploadThread ");

				try {
					waitBindService(context);

					if (GlobalInfo.SDKConfig.launchSendFlag) {
						// LAUNCH is always sent without Wi-Fi priority, whatever wifiPri says.
						comType(ConstantDefine.RecordType.LAUNCH, context, false);
					}
					
					comType(ConstantDefine.RecordType.DEVICE, context, wifiPri);
					
					if (GlobalInfo.SDKConfig.eventsSendFlag) {
						comType(ConstantDefine.RecordType.EVENT, context, wifiPri);
					}
					
					if (sendResult != null) {
						sendResult.result(resultMap);
					}
				} catch (Exception e) {
					// An exception stops the remaining types and skips the callback.
					Log.e(e.getMessage());
				} finally {
					lock.notify();
				}
			}
		}
	}
	
	private static final Object lock = new Object();
	/**
	 * Not cleared between runs, so an entry keeps its last outcome until that type is processed
	 * again.
	 */
	private Map<ConstantDefine.RecordType, ConstantDefine.RESULT> resultMap = new HashMap<ConstantDefine.RecordType, ConstantDefine.RESULT>();
	
	private PayloadManager() {
	}

	public synchronized static PayloadManager getInstance() {
		if (instance == null) {
			instance = new PayloadManager();
		}
		return instance;
	}
	
	/**
	 * Only thread creation is synchronized here; the upload work itself is serialized by lock.
	 */
	public synchronized void ensureRunning(CollectionSendResult csr, Context context, boolean wifiPri) {
		new Thread(new UploadThread(csr, context, wifiPri)).start();
	}

	private String genEffectivePayLoad(ConstantDefine.RecordType recordType, Context context) {		
		String json = "";
		
		switch (recordType) {
		case DEVICE:{
			DeviceDao deviceDao = new DeviceDao();
			json = deviceDao.getJsonRoot().toString();
			}
			break;
		case PAGEVIEW:{
			PVdao pvd = new PVdao();
			json = pvd.getJsonString(context);
			}
			break;
		case EVENT:{
			EventsDao etd = new EventsDao();
			json = etd.getJsonString(context);
			}
			break;
		case EXCEPTION:{
			ExceptionDao epd = new ExceptionDao();
			json = epd.getJsonString(context);
			}
			break;
		case LAUNCH:{
			DailyDao dailyDao = new DailyDao();
			json = dailyDao.getJsonString(context);
			}
			break;
		default:
			break;
		}
		
		// An empty JSON object counts as no data: a DAO returning "{}" becomes "", so comType
		// records EMP and sends nothing.
		if ("{}".equalsIgnoreCase(json)) {
			json = "";
		}
		
		return json;
	}
	
	public void deleteRecord(ConstantDefine.RecordType recordType, String json) {
		switch (recordType) {
		case DEVICE:{
			DeviceDao deviceDao = new DeviceDao();
			deviceDao.deleteRecord();
			}
			break;
		case PAGEVIEW:{
			PVdao pvd = new PVdao();
			pvd.deleteRecord();
			}
			break;
		case EVENT:{
			EventsDao etd = new EventsDao();
			// EVENT is the only type whose deletion is passed the JSON that was sent.
			etd.deleteRecord(json);
			}
			break;
		case EXCEPTION:{
			ExceptionDao epd = new ExceptionDao();
			epd.deleteRecord();
			}
			break;
		case LAUNCH:{
			DailyDao dailyDao = new DailyDao();
			dailyDao.deleteRecord();
			}
			break;
		default:
			break;
	}
	}

	private void comType(ConstantDefine.RecordType type, Context context, boolean wifiPri) {
		String json = genEffectivePayLoad(type, context);

		Log.s("type = " + type + "\n content = " + json);

		if (json.length() > 0) {
			// Records are deleted only after a successful post, so data from a failed post stays
			// stored.
			if (send(context, json, type, wifiPri)) {
				deleteRecord(type, json);
				resultMap.put(type, ConstantDefine.RESULT.OK);
			} else {
				if (type == ConstantDefine.RecordType.EVENT) {
					// A failed event upload also resets the stored last-upload time to 0.
					PrefercenUtil.setLastUploadDataTime(context, 0);
				}
				resultMap.put(type, ConstantDefine.RESULT.ERR);
			}
		} else {
			resultMap.put(type, ConstantDefine.RESULT.EMP);
		}
	}
	
	private boolean send(Context context, String json, ConstantDefine.RecordType recordType, boolean wifiPri) {
		ZTEStatisticsClient client = new ZTEStatisticsClient(context);
		int result = client.postJSON(context, recordType.getTypeValue(), json, wifiPri);
		
		Log.i("http type = " + recordType.getTypeValue() + ", result =" + result);
		// Any return code other than ConstantDefine.HTTP_OK counts as failure.
		return (result == ConstantDefine.HTTP_OK);
	}
}
