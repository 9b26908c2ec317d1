package com.talletia.statistics.sdk.obj;

/**
 * One event row: its time, its comma-joined names and its encoded parameters.
 */
public class EventsObj extends StatisObj {
	private long time;
	private String event;
	private String value;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
