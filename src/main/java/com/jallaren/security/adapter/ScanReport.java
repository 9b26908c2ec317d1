/*
 * Counters for one scan run as public fields, each starting at zero until a caller sets it.
 */
package com.jallaren.security.adapter;

import com.jallaren.NqAdapter;

public class ScanReport extends NqAdapter{

	public long mId = 0;
	public long mTime = 0;
	public int mType = 0;
	public int mVirusFound = 0;
	public int mVirusCured = 0;
	public int mRiskFound = 0;
	public int mWaitingDealing = 0;

}
