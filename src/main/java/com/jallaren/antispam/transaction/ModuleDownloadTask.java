/*
 * Downloads the files listed as Module elements in the reader, one module per transaction. Each
 * response loses its 16-byte header, is XOR-decoded with XorCipher and written to app file storage
 * under the current module's name attribute. The shared "module_index" value in reader.values
 * tracks progress. Each successful save queues a new download task for the next module, until the
 * last one is saved and the handler gets the finish message.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.xml.LoggedXmlDocument;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.codec.XorCipher;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class ModuleDownloadTask extends Transaction {
	public SpamSettings dataStore;

	public ModuleDownloadTask(Context context, LoggedXmlDocument xmlDefines, Handler h) {
		this.setContext(context);
		this.setReader(xmlDefines);
		this.setHandler(h);
		this.dataStore = new SpamSettings(context);
	}

	/**
	 * Returns false if opening, writing or closing throws. The stream is still closed in finally
	 * after a failed write, so a close failure can also turn a good write into false.
	 */
	private boolean saveFile(String filename, byte[] data) {
		NqLog.e(new Exception(), "save file");
		boolean result = true;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	int getCommandId() {
		return Value.NET_DOWNLOAD_YELLOW_PAGES;
	}

	@Override
	int process(Handler h, byte[] data, ArrayList<Transaction> transactions) {
		// strip header and save file
		int ret_status = 17;
		// A body of 16 bytes or fewer is treated as a failure. For example, a 20-byte response
		// yields a 4-byte fileData copied from offset 16.
		if (data.length > 16) {
			byte[] fileData = new byte[data.length - 16];
			System.arraycopy(data, 16, fileData, 0, fileData.length);

			int i = reader.values.getAsInteger("module_index");
			String name = reader.getAttribute("Module", i, "name");
			boolean ret = saveFile(name, XorCipher.xorDecode(fileData));
			if (ret == true) {
				// The index advances before the next task is queued so that task saves the
				// following module. With 3 modules, saving index 2 sets it to 3 and sends the
				// finish message instead.
				i = i + 1;
				reader.values.put("module_index", i);
				if (i < reader.getCount("Module")) {
					transactions.add(TransactionFactory.create(context, reader, Value.NET_DOWNLOAD_YELLOW_PAGES, h));
				} else {
					h.sendEmptyMessage(Value.YELLOW_PAYE_DOWNLOAD_FINISH);
				}
				dataStore.setNeedUpdateRegionData(false);
				// processQueue treats 10 as success and keeps running; the initial 17 ends the
				// run.
				ret_status = 10;
			} else {
				this.sendMessage(h, 847);
			}
		} else {
			this.sendMessage(h, 847);
		}
		return ret_status;
	}

}
