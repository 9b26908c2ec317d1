/*
 * Holds a single question with its answer text.
 */
package com.talletia.heartyservice.setting;

public class QAItem {

	public String question;

	public String answer;
}
