package com.talletia.heartyservice.main;

/**
 * Contract for a component that runs an APK install and tracks download agreement, whether an
 * install is needed, and a server-report state.
 */
public interface IApkInstall {
	
	public void startApkInstall();
	
	public boolean isUserSetAgreeDownload();
	
	public boolean needInstallOrUpdate();
	
	public boolean agreeDownload();
	
	public int getDataToServerState();

	public void setDataToServerState(int value);
	public String getApkPackageName();
}
