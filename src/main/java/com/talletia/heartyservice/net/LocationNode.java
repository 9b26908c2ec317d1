package com.talletia.heartyservice.net;

/**
 * A city with its province. toString returns the city name so that the city grid displays it;
 * an entry without a city is the grid's chooser entry and shows "...".
 */
public class LocationNode {
	public CodeNameItem mProvince;
	public CodeNameItem mCity;

	public String toString() {
		return mCity == null ? "..." : mCity.mName;
	}
}
