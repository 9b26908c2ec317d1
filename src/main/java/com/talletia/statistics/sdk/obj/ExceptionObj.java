/*
 * Holds the text of one exception report; ExceptionModule fills it with a full stack trace string
 * before ExceptionDao stores it.
 */
package com.talletia.statistics.sdk.obj;

/**
 * A recorded exception report.
 */
public class ExceptionObj extends StatisObj {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
