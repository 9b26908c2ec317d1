/*
 * Holds one titled question-and-answer group and its list of items.
 */
package com.talletia.heartyservice.setting;

import java.util.List;

public class QAGroup {
	public String title;
	public List<QAItem> children;
}
