/*
 * Plain String holder for a class entry: an id, two further ids, an advice text and a display
 * text. CloudApkInfoService loads maps of these entries. It copies getText and getRSclasseAdvice
 * into the description and advice fields of a CloudApkInfo.
 */
package com.jallaren.antivirus.cloud.apkinfo.domain;

public class SClasse {
	private String id;
	private String romSecurityId;
	private String securityId;
	private String RSclasseAdvice;
	private String text;

	public String getId() {
		return id;
	}

	public String getRSclasseAdvice() {
		return RSclasseAdvice;
	}

	public String getRomSecurityId() {
		return romSecurityId;
	}

	public String getSecurityId() {
		return securityId;
	}

	public String getText() {
		return text;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The parameter name differs from the field name, so the bare assignment writes the field
	 * without needing this.
	 */
	public void setRSclasseAdvice(String classeAdvice) {
		RSclasseAdvice = classeAdvice;
	}

	public void setRomSecurityId(String romSecurityId) {
		this.romSecurityId = romSecurityId;
	}

	public void setSecurityId(String securityId) {
		this.securityId = securityId;
	}

	public void setText(String text) {
		this.text = text;
	}

}
