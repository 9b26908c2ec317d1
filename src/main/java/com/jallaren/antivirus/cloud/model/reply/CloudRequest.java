/*
 * Builds the binary request body for a cloud scan of installed packages. buildPayload first calls
 * buildRequestXml, which writes device, client, service, upload and package elements into one XML
 * document. While doing so, writePackages either walks the given package list or, when none was
 * given, enumerates installed packages and fills apkInfos with every one it described.
 * buildPayload then appends, in the same list order, the certificate of each package whose File
 * element took a ref number, so refs and blobs line up, and packData wraps the result with a
 * header. Each package loop checks CloudScanner.scanning and aborts with
 * OperationCanceledException once it is false.
 */
package com.jallaren.antivirus.cloud.model.reply;

import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;
import com.jallaren.util.GrowableByteArrayOutputStream;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.cloud.model.CloudPayloadCodec;
import com.jallaren.antivirus.cloud.model.CloudScanner;
import com.jallaren.antivirus.common.AvPreferences;
import com.jallaren.antivirus.common.CommonDefine;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.common.Value;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CloudRequest {
	
	Context context;
	CellInfoFetcher cellInfoFetcher = new CellInfoFetcher();
	/**
	 * Next ref number for a File element in the request XML; writePackages resets it to 0, so
	 * certificate refs run 0, 1, 2 in list order.
	 */
	int refCounter = 0;
	/**
	 * Null means enumerate installed packages; writePackages then replaces it with the packages it
	 * actually described, which buildPayload reads afterwards.
	 */
	ArrayList<CloudApkInfo> apkInfos;
	/**
	 * Must carry IMEI, IMSI, isRootPower and isAllowInstallOther, read by writeMobileInfo and
	 * writeClientInfo.
	 */
	ContentValues values;
	public CloudRequest(ContentValues values,ArrayList<CloudApkInfo> apkInfos,Context context) {
		
		this.values	= values;
		this.apkInfos = apkInfos;
		this.context = context;
	}
	
	/**
	 * Wi-Fi yields the type name as returned, or "wifi" if that is null. Anything else, including
	 * no active network, yields the extra info in lower case, or "mobile" when there is none.
	 */
	public static String getNetworkName(Context context) {
        ConnectivityManager connectivityManager = 
        	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        String netName = null;
        if (activeNetworkInfo != null && ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
        	netName = activeNetworkInfo.getTypeName();
        	if (netName == null) {
        		netName = "wifi";
        	}
        } else {
        	netName = activeNetworkInfo != null ? activeNetworkInfo.getExtraInfo() : null;
        	if (netName == null) {
        		netName = "mobile";
        	}
        	netName = netName.toLowerCase();
        }
        
        return netName;
    }
	
	/**
	 * Called twice per enumerated package (probe, then real), so its side effects on apkInfo and
	 * refCounter happen twice.
	 */
	private XmlSerializer writeApk(XmlSerializer xmlSerializer, CloudApkInfo apkInfo) 
		throws IllegalArgumentException, IllegalStateException, IOException {
		
		xmlSerializer.startTag("", "Apk");
		
		xmlSerializer.attribute("", "id", new StringBuilder(String.valueOf(apkInfo.getId())).toString());
		xmlSerializer.attribute("", "pkgName", apkInfo.getPkgName());

		// Version data is refreshed from the package manager here, overwriting whatever the caller
		// set on apkInfo.
		apkInfo.setVersionCode(CommonMethod.getVersionCode(apkInfo.getPkgName(), context));
		apkInfo.setVersionName(CommonMethod.getVersionName(apkInfo.getPkgName(), context));
		
		xmlSerializer.attribute("", "versionCode", apkInfo.getVersionCode());
		xmlSerializer.attribute("", "versionName", apkInfo.getVersionName());
		xmlSerializer.attribute("", "name", apkInfo.getName());
		xmlSerializer.attribute("", "installPath", apkInfo.getInstallPath());
		
		xmlSerializer.attribute("", "installTime", apkInfo.getIntallTime());
		xmlSerializer.attribute("", "systemApp", new StringBuilder(String.valueOf(CommonMethod.isSystemPackageByPkgName(apkInfo.getPkgName(), context))).toString());
		
		// Written as "True"/"False" with capitals, unlike the Boolean.toString values in
		// ClientInfo, which are lower case.
		xmlSerializer.attribute( "", "isAmDownload", apkInfo.getIsAmDownLoad() == true?"True":"False");
        xmlSerializer.attribute( "", "localScanVirusName", apkInfo.getVirusName());
        
        xmlSerializer.attribute( "", "isAllowable", new StringBuilder(String.valueOf(CommonMethod.hasPermissions(context, apkInfo.getPkgName()))).toString());	
	
        if (apkInfo.runingServiceList != null) {
        	xmlSerializer.startTag( "", "BackgroundServices");
        	StringBuilder builder = new StringBuilder();
    		// Services are joined with commas and the trailing comma is dropped, e.g. [a, b] gives
    		// CDATA "a,b". An empty list leaves the element empty, as a null list does below.
    		for (String str : apkInfo.runingServiceList) {
    			builder.append(new StringBuilder(String.valueOf(str)).append(",").toString());
    		}
    		if (builder.length() > 0) {
    			builder.deleteCharAt(builder.length() - 1);
    			xmlSerializer.cdsect(builder.toString());
			}
    		xmlSerializer.endTag( "", "BackgroundServices");
        } else {
    		xmlSerializer.startTag("", "BackgroundServices");
    		xmlSerializer.endTag("", "BackgroundServices");
    	}
        
        if( apkInfo.getCertRSA() != null ){
        	xmlSerializer.startTag("", "File");
        	xmlSerializer.attribute("", "name", "cert.rsa");
        	// Every Apk with a certificate consumes one ref, and buildPayload appends that
        	// certificate's bytes in the same order.
        	xmlSerializer.attribute("", "ref", Integer.toString(refCounter++));
        	xmlSerializer.endTag("", "File");
        }
        xmlSerializer.endTag("", "Apk");
		return xmlSerializer;
	}
	
	private void setRefCounter(int refCounter) {
		
		this.refCounter = refCounter;
	}
	
	/**
	 * Writes three fixed ints and the type through CommonMethod.int2Bytes, then the payload after
	 * CloudPayloadCodec encoding.
	 */
	private byte[] packData(int type, byte[] payload) throws Exception {
		
		GrowableByteArrayOutputStream out = new GrowableByteArrayOutputStream();
		out.write(CommonMethod.int2Bytes(5));
		out.write(CommonMethod.int2Bytes(1));
		out.write(CommonMethod.int2Bytes(1));
		out.write(CommonMethod.int2Bytes(type));
		out.flush();
		out.write(CloudPayloadCodec.encodeBytes(payload));// payload
		out.flush();
		out.close();
		return out.toByteArray();
	}
	
	private byte[] loadManifest(String filePath) throws Exception {

		// Extracts AndroidManifest.xml from the package archive, using the xml folder under the
		// app files dir as the work location.
		return CloudPayloadCodec.ZipEntries.readZipEntryByName(filePath,
				context.getFilesDir() + "/xml/",
				"AndroidManifest.xml");
	}
	
	// big-endian int written by DataOutputStream, reversed to little-endian
	private byte[] intToBytes(int data) throws IOException {
        byte[] bts = new byte[4];
        GrowableByteArrayOutputStream bOutput=new GrowableByteArrayOutputStream();
        DataOutputStream dataOut=new DataOutputStream(bOutput);
        dataOut.writeInt(data);
        dataOut.close();
        bOutput.close();
        byte[] bigEndian = bOutput.toByteArray();
        // Reversing the bytes turns 0x01020304 into 04 03 02 01, the length-prefix layout
        // buildPayload uses.
        for (int i=0; i < bigEndian.length; i++) {
        	 bts[bigEndian.length-1-i] = bigEndian[i];
		}
        return bts;
   }
	
	private XmlSerializer writeServiceInfo(XmlSerializer xmlSerializer) 
	throws IllegalArgumentException, IllegalStateException, IOException{

		xmlSerializer.startTag("", "ServiceInfo");
		xmlSerializer.attribute("", "business", "101");
		xmlSerializer.endTag( "", "ServiceInfo");
		return xmlSerializer;
	}
	
	private XmlSerializer writeUpload(XmlSerializer xmlSerializer) 
	throws IllegalArgumentException, IllegalStateException, IOException{
		xmlSerializer.startTag("", "Upload");
		xmlSerializer.attribute("", "background", Integer.toString(Value.backgroundType));
		xmlSerializer.endTag( "", "Upload");
		return xmlSerializer;
	}
	
	public String buildRequestXml() throws Exception, IllegalStateException, IOException {
		
		XmlSerializer xmlSerializer1 = Xml.newSerializer();
		StringWriter strWriter = new StringWriter();
		xmlSerializer1.setOutput(strWriter);
		xmlSerializer1.startDocument("UTF-8", true);
		xmlSerializer1.startTag("", "Request");
		
		XmlSerializer xmlSerializer2 = writeMobileInfo(xmlSerializer1);
		xmlSerializer2 = writeClientInfo(xmlSerializer2);
		xmlSerializer2 = writeServiceInfo(xmlSerializer2);
		xmlSerializer2 = writeUpload(xmlSerializer2);
		XmlSerializer xmlSerializer3 = writePackages(xmlSerializer2);
		
		// Takes the ref after the last certificate ref, since writePackages has already advanced
		// the counter.
		xmlSerializer3.startTag("", "File");
    	xmlSerializer3.attribute("", "name", "testjson");
    	xmlSerializer3.attribute("", "ref", Integer.toString(refCounter++));
    	xmlSerializer3.endTag("", "File");
        
		xmlSerializer3.endTag("", "Request");
		xmlSerializer3.endDocument();
		String XmlString = strWriter.toString();
		return XmlString;
	}
	
	public XmlSerializer writePackages(XmlSerializer xmlSerializer2) 
		throws IllegalArgumentException, IllegalStateException, IOException, Exception {
		
		xmlSerializer2.startTag("", "Pkgs");
		// Restarting at 0 keeps refs independent of any earlier build on this object.
		setRefCounter(0);
		if( apkInfos != null ){
			for( CloudApkInfo apkInfo : apkInfos ){
				if (!CloudScanner.scanning) {
					// Cancellation aborts the whole build, and no partial XML is returned.
					throw new OperationCanceledException();
				}
				xmlSerializer2 = writeApk(xmlSerializer2, apkInfo);
			}
		}else{
			// From here on apkInfos holds only packages whose description succeeded, so it matches
			// the XML and the certificates buildPayload writes later.
			apkInfos = new ArrayList<CloudApkInfo>();
			PackageManager pckManager = context.getPackageManager();
			List<PackageInfo> list = pckManager.getInstalledPackages(0);
			
			int sizeOfAppicationsInfoList = list.size();
			if (sizeOfAppicationsInfoList > 0) {
				int count = 0;
				int id = 0;
				for ( ; count < sizeOfAppicationsInfoList; ) {
					if (!CloudScanner.scanning) {
						throw new OperationCanceledException();
					}
					PackageInfo info = list.get(count);
					CloudApkInfo apkInfo = new CloudApkInfo();
					try {
						// id advances in finally, so a skipped package still uses up its id and
						// ids can have gaps, e.g. 0, 1, 3.
						apkInfo.setId(new StringBuilder(String.valueOf(id)).toString());
						apkInfo.setName(info.applicationInfo.loadLabel(pckManager).toString());
						apkInfo.setPkgName(info.packageName);
						apkInfo.setInstallPath(info.applicationInfo.publicSourceDir);
						apkInfo.setIntallTime(CloudScanner.getFileDate(info.applicationInfo.publicSourceDir));
						apkInfo.setManiFest(loadManifest(apkInfo.getInstallPath()));					
								
						// cert.rsa data, cached in the files dir
						String fileName = context.getFilesDir().getAbsolutePath()
							+ "/" + info.packageName;
						
						// A cached copy named after the package is tried first. Only when it is
						// missing or empty is the signature entry read from the archive and, if
						// non-empty, cached for next time.
						byte[] certRSAData = CloudScanner.readFileBytes(fileName);
						if( certRSAData == null || certRSAData.length <= 0) {
					        certRSAData = CloudScanner.readSignatureEntry(
									info.applicationInfo.publicSourceDir, ".RSA");
					        if ((null != certRSAData) && (0 < certRSAData.length)) {
								CloudScanner.writeBytesToFile(context.getFilesDir().getAbsolutePath()
										+ "/" + info.packageName, certRSAData);
							}
						}
						if (certRSAData != null) {
							apkInfo.setCertRSA(certRSAData);
						}
						
						// Described into a scratch serializer first, so a failing package writes
						// nothing into the request.
						int savedRef = refCounter;
						XmlSerializer probe = Xml.newSerializer();
						probe.setOutput(new StringWriter());
						writeApk(probe, apkInfo);
						// The probe pass advanced refCounter for a certificate; restoring it gives
						// the real pass the same number, so refs stay consecutive.
						setRefCounter(savedRef);
						xmlSerializer2 = writeApk(xmlSerializer2, apkInfo);
						apkInfos.add(apkInfo);
					} catch (Exception exception) {
						exception.printStackTrace();
					} finally {
						count++;
						id++;
					}
				}
			}	
		}
		xmlSerializer2.endTag("","Pkgs");
		return xmlSerializer2;
	}
	
	public XmlSerializer writeMobileInfo(XmlSerializer xmlSerializer1) throws IllegalArgumentException, RuntimeException, Exception{
		
		xmlSerializer1.startTag("", "MobileInfo");
		xmlSerializer1.attribute( "", "model", Value.Model );
		xmlSerializer1.attribute( "", "lang", DeviceUtils.getLanguageCode() );
		xmlSerializer1.attribute( "", "country", "86");
		xmlSerializer1.attribute( "", "imei", values.getAsString("IMEI") );
		xmlSerializer1.attribute( "", "imsi", values.getAsString("IMSI"));
		xmlSerializer1.attribute( "", "sms-center", "1" );
		
		// When no CellInfo comes back (CDMA with neighbouring cells), lac and cell-id fall back to
		// "1".
		CellInfo cellInfo = cellInfoFetcher.getCellInfo( context );
		if (cellInfo != null) {
			xmlSerializer1.attribute( "", "lac", cellInfo.getLocationAreaCode());
			xmlSerializer1.attribute( "", "cell-id", cellInfo.getCellId());
		} else {
			xmlSerializer1.attribute( "", "lac", "1");
			xmlSerializer1.attribute( "", "cell-id", "1");
		}
		
		xmlSerializer1.attribute( "", "apn", getNetworkName( context ));
		xmlSerializer1.attribute( "", "mcnc", DeviceUtils.getOperatorCode(context));
		
		xmlSerializer1.endTag("", "MobileInfo");
		return xmlSerializer1;
	}

	public byte[] buildPayload() 
	throws IllegalStateException, Exception { 
		
		GrowableByteArrayOutputStream oStream = new GrowableByteArrayOutputStream();
		// Built first because writePackages may fill apkInfos and set the certificates the loop
		// below reads.
		String XmlString = buildRequestXml();
		byte[] contextByte = XmlString.getBytes("utf-8");
		// The prefix is the UTF-8 byte length, not the character count, as a little-endian int.
		oStream.write(intToBytes(contextByte.length));
		oStream.write(contextByte);
		
		if( apkInfos != null ){
			for( CloudApkInfo apkInfo : apkInfos ){
				if (!CloudScanner.scanning) {
					throw new OperationCanceledException();
				}
				// Only packages with a certificate contribute, each as a length-prefixed blob,
				// matching the File refs in the XML.
				if( apkInfo.getCertRSA() != null ){
					NqLog.d("CloudRequest", "info.getCertRSA().length="+apkInfo.getCertRSA().length);
					oStream.write(intToBytes(apkInfo.getCertRSA().length));
					oStream.write(apkInfo.getCertRSA());
				}
			}
		} 
		oStream.close();
		// The XML and certificate blobs together become the payload passed to packData with type
		// 11.
		return packData(11, oStream.toByteArray());
	}
	
	public XmlSerializer writeClientInfo( XmlSerializer xmlSerializer1 ) throws IllegalArgumentException, RuntimeException, IOException {
		
		 xmlSerializer1.startTag("", "ClientInfo");
		 xmlSerializer1.attribute( "", "lang", DeviceUtils.getLanguageCode());
		 xmlSerializer1.attribute( "", "platform-id","351");
		 xmlSerializer1.attribute( "", "sub-coop-id","207985");
		 xmlSerializer1.attribute( "", "edition-id", CommonDefine.ANTIVIRUS_VERID);
		 xmlSerializer1.attribute( "", "uid", AvPreferences.getUid(context));
		 // Boolean.toString takes a primitive, so a missing key, read as null, fails unboxing with
		 // NullPointerException.
		 xmlSerializer1.attribute( "", "cracked", Boolean.toString(values.getAsBoolean("isRootPower")));
		 xmlSerializer1.attribute( "", "allowUnkownSource",  Boolean.toString(values.getAsBoolean("isAllowInstallOther")));
		 xmlSerializer1.attribute( "", "firmware-ver", Value.FIRMWARE_VER);
		 xmlSerializer1.attribute( "", "baseband-ver", "unknown");
		 xmlSerializer1.attribute( "", "kernel-ver", "1");
		 xmlSerializer1.attribute( "", "build-number", Value.BUILDNUMBER);
		 xmlSerializer1.endTag( "", "ClientInfo");

		return xmlSerializer1;
	}
}
