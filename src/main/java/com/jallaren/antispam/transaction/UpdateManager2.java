/*
 * Singleton that runs network command transactions in order. submit builds a transaction through
 * TransactionFactory, adds device parameters, wraps it in a batch on the static pendingBatches
 * queue and, when no run is active, drains the queue on the calling thread. For each task,
 * processQueue posts the request through HttpTask, then executeCurrentTask strips and decodes the
 * reply, parses it into the task's reader and calls the task's process, which may append follow-up
 * tasks to the shared taskList. A result of 10 means success; any other result, a stop while in
 * background, or a failed database request ends the run after finishTask and sendResult notify the
 * handler.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallaren.DeviceUtils;
import com.jallaren.antispam.adapter.AntiSpamAdapter;
import com.jallaren.antispam.common.CommonHelper;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.model.SpamSms;
import com.jallaren.antispam.net.HttpTask;
import com.jallaren.antispam.xml.LoggedXmlDocument;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antispam.update.ResourceUpdateThread;
import com.jallaren.codec.XorCipher;

import java.util.ArrayList;
import java.util.Vector;

public class UpdateManager2 {
	private boolean stopped = false;
	private Handler handler;
	public int resultCode = 0;
	private SpamSms spamSmsInfo;
	/**
	 * Static, so queued batches are shared by every caller of the singleton; a run only drains it
	 * while processQueue loops.
	 */
	public static volatile ArrayList<TransactionList> pendingBatches = new ArrayList<TransactionList>();
	private Context context;
	/**
	 * False while processQueue runs; submit then only enqueues and leaves the new batch to the
	 * running loop.
	 */
	private boolean idle = true;
	private Transaction currentTask;
	/**
	 * Holds the remaining tasks of the batch being run; it is passed to process so tasks can
	 * append follow-ups that this same loop then runs.
	 */
	private volatile ArrayList<Transaction> taskList = null;
	private HttpTask protocolClient;
	/**
	 * Id of the batch being run, compared in cancel to decide whether the live HTTP request is
	 * aborted.
	 */
	private long batchId = -1;
	private static UpdateManager2 instance = null;
	/**
	 * Set when handleNetworkError has already reported the failure, so sendResult skips reporting
	 * result 8 again; cleared on each submit.
	 */
	private boolean errorSent = false;
	private SpamSettings deviceInfo;

	private UpdateManager2(Context context) {
		this.context = context.getApplicationContext();
		this.protocolClient = new HttpTask(this.context);
		deviceInfo = new SpamSettings(this.context);
	}

	/**
	 * Reports the adapter's send/receive error text, or an empty string when no adapter exists,
	 * and returns errorCode unchanged.
	 */
	private int handleError(int errorCode, Handler h, int command) {
		sendErrorMessage(h, command,
				AntiSpamAdapter.getAntiSpamAdapter() != null ? AntiSpamAdapter
						.getAntiSpamAdapter().getSendReceiverErroStr() : "");
		return errorCode;
	}

	/** Runs the queued batches until the queue is empty or a task ends the run. **/
	private int processQueue(int command, Handler h) {
		boolean background = false;
		idle = false;
		stopped = false;
		int protocolResult = 10;
		// The size is re-read each pass, so batches added during the run are also processed. A run
		// that returns early leaves later batches queued for the next submit.
		while (pendingBatches.size() > 0) {
			TransactionList batch = pendingBatches.remove(0);
			taskList = batch.getTransactions();
			batchId = batch.getId();

			int dataChannelType = -1;
			if (taskList.size() > 0) {
				dataChannelType = taskList.get(0).getCommandId();
				Transaction temp = taskList.get(0);
				// Background mode comes from the first task's reader: "Background" equal to 1,
				// otherwise "UpdateType" equal to "2". It stays false when neither key is present.
				if (temp.reader.values.containsKey("Background")) {
					background = temp.reader.values.getAsInteger("Background")
							.intValue() == 1;
				} else if (temp.reader.values.containsKey("UpdateType")) {
					background = "2".equals(temp.reader.values
							.getAsString("UpdateType"));
				}
			}

			// stopped is checked before each task. After a stop, the remaining tasks are skipped,
			// but finishTask and sendResult below still run for the batch.
			while (taskList.size() > 0 && !stopped) {
				currentTask = taskList.remove(0);

				if (currentTask.getCommandId() == Value.NET_DOWNLOAD_DB) {
					h.sendMessage(h.obtainMessage(Value.NET_MSG_VALUE,
							Value.NET_DBUPDATE, 2, 0));
				}
				int errorCode = this.protocolClient.startRequest(
						new RequestBuilder(currentTask.getCommandId(),
								currentTask.reader).buildBytes(),
						Value.AppServerURL);
				// For a database download, any startRequest code other than 9 ends the whole run
				// at once, before any response bytes are read.
				if (currentTask.getCommandId() == Value.NET_DOWNLOAD_DB && errorCode != 9) {
					idle = true;
					protocolResult = handleError(errorCode, handler, Value.NET_DBUPDATE);
					finishTask(dataChannelType, h, currentTask.reader,
							protocolResult, background);
					sendResult(h, protocolResult);
					return protocolResult;
				}
				protocolResult = executeCurrentTask(h);
				// Any non-10 result discards the rest of this batch. A background run that was
				// stopped also ends here, even when the task succeeded.
				if (protocolResult != 10
						|| (stopped && background)) {
					taskList.clear();
					idle = true;
					finishTask(dataChannelType, h, currentTask.reader,
							protocolResult, background);
					sendResult(h, protocolResult);
					return protocolResult;
				}
			}
			// currentTask is the last task run in the batch, so its reader supplies the module and
			// config data used by finishTask.
			finishTask(dataChannelType, h, currentTask.reader, protocolResult,
					background);
			sendResult(h, protocolResult);
		}
		idle = true;
		return 10;
	}

	/**
	 * A null response becomes network error 8. Otherwise the result is whatever the chosen task's
	 * process returns, or 10 if a redirect names a command the factory cannot build.
	 */
	private int executeCurrentTask(Handler h) {
		int protocolResult = 10;
		int cmd = currentTask.getCommandId();
		byte[] rawData = this.protocolClient.getResponseBytes();
		if (rawData == null) {
			protocolResult = handleNetworkError(handler, cmd);
		} else {
			// Database and yellow-page downloads carry binary bodies that their own process
			// methods strip and decode. Every other reply is decoded here and parsed as XML into
			// the reader before process runs.
			if (cmd != Value.NET_DOWNLOAD_DB && cmd != Value.NET_DOWNLOAD_YELLOW_PAGES) {
				byte[] fixedData = stripHeaderAndDecrypt(rawData);
				String strneWyStr = new String(fixedData);
				boolean parsedSuccessfully = currentTask.reader
						.parse(strneWyStr);
				if (!parsedSuccessfully) {
					return sendParseError(handler, currentTask.getCommandId());
				}
			}

			if (cmd == Value.NET_DBUPDATE
					&& currentTask.reader.values.containsKey("Background")
					&& currentTask.reader.values.getAsString("Background")
							.equals("1")) {
				currentTask.reader.values.remove("Background");
			}

			// the server may answer with a different command to continue with
			if (currentTask.reader.hasTag("Command")
					&& !currentTask.reader.getFirstText("Command").equals(
							String.valueOf(cmd))
					&& Integer.valueOf(currentTask.reader
							.getFirstText("Command")) >= 0 && cmd != Value.NET_DOWNLOAD_DB) {
				int nextCommand = Integer.valueOf(currentTask.reader
						.getFirstText("Command"));
				Transaction nextTask = TransactionFactory.create(context,
						currentTask.reader, nextCommand, h);

				if (nextTask != null) {
					currentTask = nextTask;
					protocolResult = currentTask.process(handler, rawData,
							taskList);
				}
			} else {
				// Without a redirect, the reply's first Command element is dropped and the
				// request's own command is recorded in values for the task.
				currentTask.reader.removeElement("Command", 0);
				currentTask.reader.values.put("Command", cmd);
				protocolResult = currentTask.process(handler, rawData, taskList);
			}
		}

		return protocolResult;
	}

	/**
	 * Lazily creates one instance. The constructor keeps only the application context, not the
	 * caller's context.
	 */
	public static synchronized UpdateManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager2(context);
		}
		return instance;
	}

	/**
	 * After a successful background run whose reader reports DBUpdateSuccess "1", this collects
	 * the versions of Module ids "1" and "2" and file paths under the app files directory, then
	 * starts a ResourceUpdateThread. Update config is applied for every command except the
	 * yellow-page update, and only foreground runs get the end message.
	 */
	private void finishTask(int command, final Handler h,
			LoggedXmlDocument reader, int result, boolean background) {
		if (result == 10 && background
				&& reader.values.containsKey("DBUpdateSuccess")
				&& reader.values.getAsString("DBUpdateSuccess").equals("1")) {
			spamSmsInfo = new SpamSms();
			for (int i = 0; i < reader.getCount("Module"); i++) {
				String id = reader.getAttribute("Module", i, "id");
				if ("1".equals(id)) {
					spamSmsInfo.setSpamSmsVersion(reader.getAttribute("Module",
							i, "version"));
				} else if ("2".equals(id)) {
					spamSmsInfo.setBlackWhiteVersion(reader.getAttribute(
							"Module", i, "version"));
				}
			}

			String path = new StringBuilder()
					.append(context.getFilesDir().getAbsolutePath()).append("/")
					.toString();
			spamSmsInfo.setBlackWhiteFilePath(path + "BlackWhiteListDB");
			spamSmsInfo.setSpamSmsDirPath(path);
			spamSmsInfo.setSpamSmsDBFilepath(path + "TrashSMSDB");

			ResourceUpdateThread smsThread = new ResourceUpdateThread(context,
					spamSmsInfo, true);
			smsThread.start();
		}
		if (currentTask.getCommandId() != Value.NET_YELLOW_PAGES_UPDATE) {
			CommonHelper.applyUpdateConfig(context, currentTask.reader, command,
					false);
		}

		if (!background && h != null) {
			h.sendMessage(h.obtainMessage(Value.NET_MSG_VALUE, command,
					Value.NET_PROCESS_END_MSG_VALUE));
		}
	}

	private void sendErrorMessage(Handler h, int command, String message) {
		if (h != null) {
			Vector<String> items = new Vector<String>();
			items.add(message);
			h.sendMessage(h.obtainMessage(Value.NET_MSG_VALUE,
					command, 0, items));
		}
	}

	/**
	 * Adds UID, SC when non-empty, IMSI, IMEI and a "1"/"0" Background flag to the request values,
	 * plus the stored version fields that the database and yellow-page update commands send. For
	 * command 801 in the foreground, the end message is sent here, before any request is made.
	 */
	private void addCommonParams(Transaction t, Handler h, boolean background) {
		t.reader.values.put("UID", deviceInfo.getUid());
		if (!TextUtils.isEmpty(deviceInfo.getSc())) {
			t.reader.values.put("SC", deviceInfo.getSc());
		}
		t.reader.values.put("IMSI", DeviceUtils.getImsi(context));
		String IMEI = DeviceUtils.getImei(context);
		t.reader.values.put("IMEI", IMEI);

		int command = t.getCommandId();

		if (background) {
			t.reader.values.put("Background", "1");
		} else {
			t.reader.values.put("Background", "0");
		}

		switch (command) {
		case Value.NET_DBUPDATE:
			t.reader.values.put("BlackWhiteListDBVersion",
					deviceInfo.getBlackWhiteListVersion());
			t.reader.values.put("TrashSMSDBVersion",
					deviceInfo.getTrashSmsVersion());
			break;
		case Value.NET_YELLOW_PAGES_UPDATE:
			t.reader.values.put(Value.itpVersion, deviceInfo.getItpVersion());
			break;
		case 801:
			if (!background) {
				h.sendMessage(h.obtainMessage(Value.NET_MSG_VALUE,
						command, Value.NET_PROCESS_END_MSG_VALUE));
			}
			break;
		}
	}

	/**
	 * Linear search by id; returns -1 when no queued batch matches.
	 */
	private int indexOfBatch(long id) {
		int index = -1;
		int size = pendingBatches.size();
		for (int i = 0; i < size; i++) {
			if (id == pendingBatches.get(i).getId()) {
				return i;
			}
		}

		return index;
	}

	/**
	 * Sends the error text twice, as a NET_MSG_VALUE item list and as a separate message, and
	 * marks errorSent. It returns 8 even when nothing was sent because the handler is null or the
	 * run was stopped.
	 */
	private int handleNetworkError(Handler h, int command) {
		if (h != null && !stopped) {
			Vector<String> items = new Vector<String>();
			String errorStr = "";
			if (AntiSpamAdapter.getAntiSpamAdapter() != null) {
				errorStr = AntiSpamAdapter.getAntiSpamAdapter()
						.getSendReceiverErroStr();
			}

			items.add(errorStr);
			h.sendMessage(h.obtainMessage(Value.NET_MSG_VALUE,
					command, 0, items));
			errorSent = true;
			Message msg = new Message();
			msg.what = 12;
			msg.arg1 = 37;
			msg.obj = errorStr;
			h.sendMessage(msg);
		}
		return 8;
	}

	/**
	 * Returns -1 without queuing anything when the factory has no task for the command; otherwise
	 * returns the new batch's id.
	 */
	private long enqueue(int command, LoggedXmlDocument reader, Handler h,
			boolean background) {
		long id = -1;
		Transaction task = TransactionFactory.create(context, reader, command,
				h);
		if (task == null) {
			return id;
		}

		addCommonParams(task, h, background);
		taskList = new ArrayList<Transaction>();
		taskList.add(task);
		TransactionList batch = new TransactionList(taskList);
		pendingBatches.add(batch);
		id = batch.getId();
		return id;
	}

	private void sendResult(Handler h, int result) {
		// a network error already reported by handleNetworkError is not sent again
		if (result != 8 || !errorSent) {
			Message msg = new Message();
			msg.what = Value.NET_TRANSACTION_MSG;
			msg.arg1 = result;
			if (h != null) {
				h.sendMessage(msg);
			}
		}

	}

	/**
	 * Returns 16, which processQueue treats as a failure that ends the run.
	 */
	public int sendParseError(Handler h, int command) {
		if (h != null && !stopped) {
			Vector<String> items = new Vector<String>();
			String errorMsg = "";
			if (AntiSpamAdapter.getAntiSpamAdapter() != null) {
				errorMsg = AntiSpamAdapter.getAntiSpamAdapter()
						.getParserXmlErroStr();
			}

			items.add(errorMsg);
			h.sendMessage(h.obtainMessage(Value.NET_MSG_VALUE,
					command, 0, items));
		}
		return 16;
	}

	/** Queues the command and runs the queue when no run is in progress. **/
	public synchronized long submit(int command, LoggedXmlDocument reader,
			Handler h, boolean background) {
		long jobId = -1;
		this.handler = h;

		// Every new submission starts with the network-error flag cleared, so its own failures are
		// reported.
		if (errorSent) {
			errorSent = false;
		}

		jobId = enqueue(command, reader, h, background);
		if (idle && jobId != -1) {
			try {
				processQueue(command, h);
			} catch (Exception e) {
				// Restoring idle lets a later submit start a new run after an exception escapes
				// the loop.
				e.printStackTrace();
				idle = true;
			}
		}
		return jobId;
	}

	public void pauseCurrent() {
		currentTask.signalNext();
	}

	/**
	 * Cancels the running task and aborts the HTTP request only when id is the running batch. If
	 * the queue is non-empty and id is not queued, the running batch's remaining tasks are cleared
	 * instead.
	 */
	public void cancel(long id) {
		if (currentTask != null) {
			currentTask.cancel();
			stopped = true;
		}
		if (id == batchId) {
			protocolClient.setCancelled(true);
		}
		int size = pendingBatches.size();
		if (size > 0) {
			int index = indexOfBatch(id);
			if (index > -1) {
				pendingBatches.remove(index);
			} else {
				taskList.clear();
			}
		}
	}

	/**
	 * Passing false also clears the HTTP client's cancelled flag, so requests can be made again.
	 */
	public void setStopped(boolean stopped) {
		if (currentTask != null && stopped) {
			currentTask.cancel();
		}
		this.stopped = stopped;
		this.protocolClient.setCancelled(stopped);
	}

	/**
	 * Data of 16 bytes or fewer is returned as is, neither stripped nor decoded.
	 */
	public byte[] stripHeaderAndDecrypt(byte[] data) {
		if (data.length > 16) {
			byte[] stripped = new byte[data.length - 16];
			System.arraycopy(data, 16, stripped, 0, stripped.length);

			byte[] decoded = XorCipher.xorDecode(stripped);

			return decoded;
		}

		return data;
	}

	/**
	 * Returns false before any task has run; otherwise returns the current task's isWaiting.
	 */
	public boolean isBusy() {
		if (currentTask != null) {
			return currentTask.isWaiting();
		}
		return false;
	}
}
