/*
 * Handles the reply to a yellow-page update. It stores any UID from the reply, may ask the user
 * through a prompt message and wait for the answer, and, when the reply lists Module elements,
 * either starts the first module download or flags region data as needing an update. It returns 10
 * to let the run continue, or 16 when the prompt answer is not 1.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.xml.LoggedXmlDocument;
import com.jallaren.antispam.prefs.SpamSettings;

import java.util.ArrayList;

public class YellowPageUpdateTask extends Transaction {
	public SpamSettings dataStore;

	public YellowPageUpdateTask(Context context, LoggedXmlDocument xmlDefines, Handler h) {
		this.setContext(context);
		this.setReader(xmlDefines);
		this.setHandler(h);
		this.dataStore = new SpamSettings(context);
	}

	@Override
	int getCommandId() {
		return Value.NET_YELLOW_PAGES_UPDATE;
	}

	@Override
	int process(Handler h, byte[] data, ArrayList<Transaction> transactions) {
		NqLog.d(new Exception(), "yellowpage update");
		int status = 10;
		if (reader.hasTag("UID") && !TextUtils.isEmpty(reader.getFirstText("UID"))) {
			String uid = reader.getFirstText("UID");

			// The UID is saved in settings and also put into values, so later requests built on
			// this reader carry it.
			dataStore.setUid(uid);
			reader.values.put("UID", uid);
		}

		// The prompt is shown only when a PromptMsg tag exists and the first PromptInfo has mode
		// "0". The task blocks in waitNext until it gets an answer.
		if (reader.hasTag("PromptMsg") && reader.getAttribute("PromptInfo", 0, "mode").equals("0")) {
			this.sendMessage(h, 6001);
			int result = this.waitNext();
			if (result != 1) {
				status = 16;
				return status;
			}
		}

		boolean needDownLoad = reader.hasTag("Module");
		if (needDownLoad) {
			// With "isDownLoad" set, module_index starts at 0 so ModuleDownloadTask saves the
			// first Module. Otherwise no download is queued and only the settings flag is raised.
			if (reader.values.containsKey("isDownLoad")) {
				reader.values.put("module_index", 0);
				h.sendEmptyMessage(Value.YELLOW_PAYE_DOWNLOADING);
				transactions.add(TransactionFactory.create(context, reader, Value.NET_DOWNLOAD_YELLOW_PAGES, h));
			} else {
				dataStore.setNeedUpdateRegionData(true);
			}
		}

		return status;

	}

}
