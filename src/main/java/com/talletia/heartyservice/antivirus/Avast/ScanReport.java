/*
 * Plain summary record of one scan, with public fields set and read directly.
 */
package com.talletia.heartyservice.antivirus.Avast;

public class ScanReport {
	
	public long 	mId;
	public long    mTime;
	public int     mVirusFound;
	public int     mVirusCured;
	public int     mType;
	public int     mRiskFound;
	public int     mWaitingDealing;
	
}
