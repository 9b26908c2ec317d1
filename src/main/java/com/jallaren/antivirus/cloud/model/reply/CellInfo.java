/*
 * Stores the cell id, location area code, network code and country code as plain strings with
 * getters and setters; nothing is parsed or checked, so any format the caller sets is kept as is.
 */
package com.jallaren.antivirus.cloud.model.reply;

/**
 * The serving cell sent with a cloud scan request.
 */
public class CellInfo {

	private String cellId;
	private String locationAreaCode;
	private String networkCode;
	private String countryCode;

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getLocationAreaCode() {
		return locationAreaCode;
	}

	public void setLocationAreaCode(String locationAreaCode) {
		this.locationAreaCode = locationAreaCode;
	}

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
