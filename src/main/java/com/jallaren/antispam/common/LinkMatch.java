/*
 * Candidate link: character span [start, end) in the text plus its target URL.
 */
package com.jallaren.antispam.common;

class LinkMatch {
	 int start;
     int end;
     String url;
}
