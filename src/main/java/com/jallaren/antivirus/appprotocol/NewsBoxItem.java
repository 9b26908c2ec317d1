/*
 * A plain news entry record with no logic, kept in AppValue's newsBoxList.
 */
package com.jallaren.antivirus.appprotocol;

public class NewsBoxItem {
	public int type;
	public String title;
	public String url;
	public boolean isRead;
}
