/*
 * Holds today's and this month's network traffic, the month's remainder, and whether either limit
 * was exceeded.
 */
package com.talletia.heartyservice.common.datatype;

public class NetScanResult {
	public boolean over_this_month_network_traffic_limit;
	public boolean over_today_network_traffic_limit;
	public double this_month_total_network_traffic;
	public double this_month_remainder_network_traffic;
	public double today_network_traffic;

}
