package com.talletia.statistics.sdk.obj;

/**
 * One launch of the app, in seconds since GlobalInfo.criterion.
 */
public class UseTimesObj extends StatisObj {
	private int time;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
