/*
 * Reads the serving cell from the telephony service and returns it as a CellInfo whose fields are
 * all decimal strings. The country and network codes come from the operator string. The radio type
 * then picks one of two paths: the GSM path uses cell id and area code, and the CDMA path uses
 * base station, network and system ids. Any value that cannot be read stays 0.
 */
package com.jallaren.antivirus.cloud.model.reply;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public class CellInfoFetcher {
	
	/**
	 * Replaced by a fresh lookup on every getCellInfo call, so it carries no state between calls.
	 */
	private TelephonyManager telephonyManager = null;
	
	public CellInfo getCellInfo(Context context){
		CellInfo cellInfo = null;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		int mcc = 0;
		int mnc = 0;
		try {
            String operator = telephonyManager.getNetworkOperator();
            if (operator != null && operator.length() > 0) {
                // The first three characters are the country code, e.g. "31026" gives 310; a
                // shorter string throws, is caught, and leaves 0.
                mcc = Integer.valueOf(operator.substring(0, 3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
		// mnc takes the characters after the country code, so "46000" gives 0; failures leave 0.
		try {
            String operator = telephonyManager.getNetworkOperator();
            if (operator != null && operator.length() > 0) {
                mnc = Integer.valueOf(operator.substring(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		int cellId = 0;
		int locationAreaCode = 0;
		
		// Any phone or network type other than CDMA takes this branch, which always returns a
		// CellInfo.
		if( telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_CDMA ) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
	        if( gsmCellLocation != null ) {
	        	cellId = gsmCellLocation.getCid();
	        	locationAreaCode = gsmCellLocation.getLac();
	        }
	        
	        cellInfo = new CellInfo();
	        cellInfo.setCellId(String.valueOf(cellId));
	        cellInfo.setLocationAreaCode(String.valueOf(locationAreaCode));
	        cellInfo.setNetworkCode(String.valueOf(mnc));
	        cellInfo.setCountryCode(String.valueOf(mcc));
			
		} else {
			CdmaCellLocation location = (CdmaCellLocation) telephonyManager.getCellLocation();
			int neighbouringCellSize = 0;
			List<NeighboringCellInfo> neighbouringCellInfoList = telephonyManager.getNeighboringCellInfo();
			
			if( neighbouringCellInfoList != null ) {
				neighbouringCellSize = neighbouringCellInfoList.size();
			}

			// CDMA cell data is only reported when no neighbouring cells are known
			if( neighbouringCellSize <= 0 ) {
				// This only asks for updates; the location used below was read before this call,
				// so the call does not change this result.
				CellLocation.requestLocationUpdate();
				
				int systemId = 0;
				if( location != null ) {
		        	
		        	cellId = location.getBaseStationId();
		        	locationAreaCode = location.getNetworkId();
		        	systemId = location.getSystemId();
		        }
				
				cellInfo = new CellInfo();
		        cellInfo.setCellId(String.valueOf(cellId));
		        cellInfo.setLocationAreaCode(String.valueOf(locationAreaCode));
		        // The CDMA system id fills the network code slot, while the country code still
		        // comes from the operator string.
		        cellInfo.setNetworkCode(String.valueOf(systemId));
		        cellInfo.setCountryCode(String.valueOf(mcc));
			}
		}
		
		// Null only when the CDMA branch found neighbouring cells, so callers must handle a
		// missing result.
		return cellInfo;
	}
}
