/*
 * Tracks a database update's progress and reports each step to an optional Handler as an increase
 * or error message; it also copies certificate file bytes from decompressed files into an attached
 * CloudApkInfo. onUpdateDBCount should run before progress callbacks so that arg2 carries the
 * total.
 */
package com.jallaren.antivirus.virusdb;

import android.os.Handler;
import android.os.Message;

import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.cloud.model.CloudScanner;
import com.jallaren.antivirus.common.MessageDefine;
import com.jallaren.antivirus.scan.IScanFuncObserver;

public class CloudScanObserver implements IScanFuncObserver {
	private int total;
	private int progress = 0;
	private Handler handler;
	private CloudApkInfo cloudApkInfo;
	public CloudScanObserver() {
		
	}
	public CloudScanObserver(Handler handler) {
		this.handler=handler;
	}
	

	@Override
	public void onUpdateDBCount(int count) {
		total = count;
	}

	@Override
	public void onUpdateDBProgress(int index, int result) {
		// Failures also advance the count, so a success after one error reports arg1 = 2.
		progress++;
		if (handler != null) {
			Message msg = new Message();
			if (result == 0) {
				msg.what = MessageDefine.APP_LOCAL_UPDATE_INCREASE;
				msg.arg1 = progress;
				msg.arg2 = total;
				handler.sendMessage(msg);
			} else {
				// Error messages carry no progress or total.
				msg.what = MessageDefine.APP_LOCAL_UPDATE_ERROR;				
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onScanSubFile(String file) {
		
	}
	public void setCloudApkInfo(CloudApkInfo cloudApkInfo) {
		this.cloudApkInfo = cloudApkInfo;
	}
	@Override
	public void onDecompressedSubFile(String fileName) {
		// The match ignores case, so "CERT.RSA" and "cert.dsa" both qualify.
		if (fileName.toLowerCase().endsWith(".rsa") ||fileName.toLowerCase().endsWith(".dsa")){
			// Nothing is read until setCloudApkInfo has supplied a target.
			if(cloudApkInfo!=null){
				cloudApkInfo.setCertRSA(CloudScanner.readFileBytes( fileName));
			}
		}
	}

}
