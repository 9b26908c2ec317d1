/*
 * A single text entry, kept in AppValue's messageList and tempMsgList.
 */
package com.jallaren.antivirus.appprotocol;

public class MessageItem {
	public String text;
}
