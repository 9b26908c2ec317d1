package com.talletia.statistics.sdk.obj;

/**
 * A page view edge: the activity resumed (type true) or paused (type false) at a time.
 */
public class PvObj extends StatisObj {
	private String activity;
	private boolean type;
	private long time;

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public boolean getType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
