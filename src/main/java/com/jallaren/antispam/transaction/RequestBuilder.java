/*
 * Assembles the XML request body for a network command and encodes it to bytes. Every request
 * carries the same header, client, user and app sections, then build adds one section chosen by
 * the command. The builder reads and also changes the document's shared ContentValues: a one-shot
 * Background flag is cleared after use, and a download request advances DownLoadFileIndex, sets
 * DownLoadFileName and removes the File element it consumed. Since build appends to one buffer,
 * use a fresh instance per request.
 */
package com.jallaren.antispam.transaction;

import android.content.ContentValues;
import android.os.Build;
import android.os.Handler;

import com.jallaren.Base642;
import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.xml.LoggedXmlDocument;
import com.jallaren.codec.XorCipher;

public class RequestBuilder
{
	private static Handler sharedHandler;
	private LoggedXmlDocument reader;
	private StringBuffer buffer = new StringBuffer();
	private ContentValues values;
	private int command;

	/**
	 * values is the document's own ContentValues, so changes made here are seen by every
	 * transaction holding that document.
	 */
	public RequestBuilder(int command, LoggedXmlDocument trans)
	{
		reader = trans;
		this.command = command;
		values = trans.values;
	}

	private void appendOpenTag(String tagName)
	{
		buffer.append("<" + tagName + ">");
	}

	private void appendElement(String element, String value)
	{
		appendOpenTag(element);
		buffer.append(value);
		appendCloseTag(element);
	}

	/**
	 * Writes only the opening tag with one attribute; the caller must append the matching close
	 * tag, as appendFileModuleInfo does.
	 */
	private void appendAttributeElement(String element, String attr,String value)
	{

		buffer.append("<" + element + " " + attr + "=\"" + value + "\">");
	}
	private void appendCloseTag(String tagName)
	{
		buffer.append("</" + tagName + ">");
	}

	private void appendHeader()
	{
		append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		append("<Request>\n");
		appendElement("Protocol", Value.ProtocolVersion);
		appendElement("Command", String.valueOf(command));
		appendElement("Mandatory", "0");
	}

	private void append(String text)
	{
		buffer.append(text);
	}

	private void appendClientInfo()
	{

		appendOpenTag("ClientInfo");
		appendElement("Model", new String(Base642.encode(Build.MODEL.getBytes())));
		appendElement("Language", DeviceUtils.getLanguageCode());
		appendElement("Country", "86");
		appendElement("SoftLanguage", DeviceUtils.getLanguageCode());
		appendElement("Business", "105");
		 // Missing IMEI, IMSI or SC keys still produce the element, with empty content, so the
		 // element set stays fixed.
		 if (values.containsKey("IMEI")) {
		
		     appendElement("IMEI", values.getAsString("IMEI"));
		 } else {
		     
		     appendElement("IMEI", "");
		 }
		 if (values.containsKey("IMSI")) 
	     {
	     
	         appendElement("IMSI", values.getAsString("IMSI"));
	     } 
		 else
	     {
		
	         appendElement("IMSI", "");
	     }
		 if (values.containsKey("SC")) {
		
		     appendElement("SC", values.getAsString("SC"));
		 } else {
		
		     appendElement("SC", "");
		 }
		appendElement("CI", "2476");
		appendElement("APN", "cmwap");
		appendCloseTag("ClientInfo");
	}

	private void appendUserInfo()
	{
		appendOpenTag("UserInfo");
		// A UID stored as the literal text "null" is treated like an absent one and sent as 0.
		if (values.containsKey("UID") &&
		    !values.getAsString("UID").equals("null"))
		{
			appendElement("UID", values.getAsString("UID"));
		}
		else
		{
			appendElement("UID", "0");
		}
		appendCloseTag("UserInfo");
	}

	private void appendAppInfo()
	{

		appendOpenTag("AppInfo");
		appendElement("OS", "351");
		appendElement("ID", "4");
		appendElement("Version", "210003");
		appendElement("Partner",Value.Partner);
		appendCloseTag("AppInfo");
	}

	private void appendFileInfo()
	{
		appendOpenTag("FileInfo");

		// One File is consumed per download request: the first remaining File supplies the path,
		// and the Module at DownLoadFileIndex picks the save name (ids 1 and 2 only; other ids
		// keep the previous name). Then that File is removed and the index grows by one. With two
		// files, the first call uses File 0 and Module 0, and the second uses the former File 1,
		// now File 0, and Module 1.
		if (reader.hasAttribute("File", "path"))
		{
			int downloadFileIndex = reader.values.getAsInteger("DownLoadFileIndex");
			
			append("<File" + " path=" + "\"" + reader.getAttribute("File", 0, "path")
					+ "\"" + "/>");
			String id = reader.getAttribute("Module", downloadFileIndex, "id");
			if (id.equals("1")) {
				reader.values.put("DownLoadFileName","TrashSMSDB");
			}else if (id.equals("2")) {
				reader.values.put("DownLoadFileName","BlackWhiteListDB");
			}
			
			reader.removeElement("File", 0);

			downloadFileIndex = downloadFileIndex + 1;
			reader.values.remove("DownLoadFileIndex");
			reader.values.put("DownLoadFileIndex", downloadFileIndex);
		}

		appendCloseTag("FileInfo");
	}

	private void appendVersionInfo()
	{
		appendOpenTag("VersionInfo");

		if (values.containsKey("TrashSMSDBVersion"))
		{
			append("<Module id=\"1\" version=\"" + values.getAsString("TrashSMSDBVersion") + "\"/>");
		}
		else
			append("<Module id=\"1\" version=\"2009122101\"/>");
		if (values.containsKey("BlackWhiteListDBVersion"))
		{
			append("<Module id=\"2\" version=\"" + values.getAsString("BlackWhiteListDBVersion") + "\"/>");
		}
		else
			append("<Module id=\"2\" version=\"2009122101\"/>\n\t\t");
		append("<Module id=\"3\" version=\"2009122101\"/>");
		append("<Module id=\"4\" version=\"2009122101\"/>");
		append("<Module id=\"5\" version=\"2009122101\"/>");
		append("<Module id=\"6\" version=\"200101\"/>");
		appendCloseTag("VersionInfo");
	}

	private void appendMiscInfo()
	{
		appendOpenTag("MiscInfo");

		// A Background of 1 is reported once and then removed, so the next request sends 0 unless
		// the flag is set again.
		if (values.containsKey("Background") && values.getAsString("Background").equals("1"))
		{
			appendElement("Background", values.getAsString("Background"));
			values.remove("Background");
		}
		else
		{
			appendElement("Background",  "0");
		}
		append("<AdtnInfo/>");
		appendElement("HasExtraInfo","0");
		appendCloseTag("MiscInfo");
	}

	private void appendItpVersionInfo()
	{
		appendOpenTag("VersionInfo");
		if (values.containsKey(Value.itpVersion))
		{
			append("<Module name=\"itp\" version=\"" + values.getAsString(Value.itpVersion) + "\"/>");
		}
		appendCloseTag("VersionInfo");
	}

	private void appendMiscInfoScene()
	{
	    
		appendOpenTag("MiscInfo");
	
		// Reads reader.values but removes from values; both are the same object, so this also
		// clears the flag after one use. Scene always mirrors Background.
		if (reader.values.containsKey("Background") && reader.values.getAsString("Background").equals("1"))
		{
			values.remove("Background");
			appendElement("Background", "1");
			appendElement("Scene", "1");
			
		}else{
			
			appendElement("Background", "0");
			appendElement("Scene", "0");
		}

		appendCloseTag("MiscInfo");
	}
	
	private void appendFileModuleInfo(){
		
		appendOpenTag("FileInfo");
		// module_index selects which Module's filePath is requested; when the document has no
		// Module, an empty FileInfo is sent.
		int downloadFileIndex = reader.values.getAsInteger("module_index");
		if (reader.hasTag("Module")){
			appendAttributeElement("File","path",reader.getAttribute("Module",downloadFileIndex ,"filePath"));
			appendCloseTag("File");
		}
		appendCloseTag("FileInfo");
	}

	public String build()
	{
		appendHeader();
		appendClientInfo();
		appendUserInfo();
		appendAppInfo();
		switch (command)
		{
		case Value.NET_DBUPDATE:
			appendVersionInfo();
			appendMiscInfo();
			break;
		case Value.NET_DOWNLOAD_DB:
			appendFileInfo();
			break;
		case Value.NET_YELLOW_PAGES_UPDATE:
			appendItpVersionInfo();
			appendMiscInfoScene();
			break;
		case Value.NET_DOWNLOAD_YELLOW_PAGES:
			appendFileModuleInfo();
			break;
		default:
			break;
		}
		append("</Request>");
	
		
		return buffer.toString();
	}

	/**
	 * The request text becomes bytes in the platform default charset and is then passed through
	 * XorCipher.xorDecode before being returned.
	 */
	public byte[] buildBytes()
	{
		byte[] retContent = null;

		byte[]  xmlContent=build().getBytes();
		retContent = XorCipher.xorDecode(xmlContent);
		NqLog.d("cometohere="+retContent.length);
		if (null != sharedHandler)
		{
			
			sharedHandler =null;
		}
		
		return retContent;
	}



}
