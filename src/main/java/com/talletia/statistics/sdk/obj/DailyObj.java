/*
 * Statistics record that carries a day string.
 */
package com.talletia.statistics.sdk.obj;

public class DailyObj extends StatisObj{
	private String day = null;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
