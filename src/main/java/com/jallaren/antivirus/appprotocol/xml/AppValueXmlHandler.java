/*
 * Turns a SAX stream of an app protocol response into key/value pairs and list entries.
 * startElement clears the text buffer and copies selected attributes into values, sometimes under
 * renamed keys such as vfName or lvfName. characters gathers element text, and endElement trims it
 * and stores it under the element name, into appValue's message or news box lists, or nowhere,
 * depending on the element and on flags set by earlier start tags. From the moment a SpecificInfo
 * element opens while appValue.requestCommandId is 50, every start, text and end event is also
 * forwarded to the parser tied to appValue, and flush releases that parser once parsing is done.
 */
package com.jallaren.antivirus.appprotocol.xml;

import android.content.ContentValues;
import android.text.TextUtils;

import com.jallaren.ap.airpush.AirPushXmlParser;
import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.appprotocol.MessageItem;
import com.jallaren.antivirus.appprotocol.NewsBoxItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX handler that collects the values of an app protocol response into a
 * ContentValues and an AppValue.
 */
public class AppValueXmlHandler extends DefaultHandler2 {
	
	/**
	 * Text gathered since the last start tag; cleared at every startElement and after most end
	 * tags, so an element's value never includes text from a preceding element.
	 */
	private StringBuffer textBuffer;
	private AppValue appValue;
	/**
	 * Supplied by the caller and filled in place; a put under a key already present replaces the
	 * earlier value, so the last matching element or attribute wins.
	 */
	private ContentValues values;
	/**
	 * Set by a WapCharge start tag or a RegInfo whose type is "wap" in any case, and never cleared
	 * here; while set, a Type element's text is not stored.
	 */
	private boolean isWap = false;
	/**
	 * True only after a NewsBox start tag with isShow="Y"; a later NewsBox without it turns it off
	 * again, and while it is true Title and Content go to the last news box item.
	 */
	private boolean inNewsBox = false;
	/**
	 * Set by a FreeStrategys start tag and never cleared here, so Type and Prompt text after it is
	 * dropped for the rest of the parse.
	 */
	private boolean inFreeStrategy = false;
	private boolean inGprsTraffic = false;
	/**
	 * Once true it stays true, so every later event, not just those nested inside SpecificInfo, is
	 * forwarded.
	 */
	private boolean inSpecificInfo = false;
	
	public AppValueXmlHandler(ContentValues values,AppValue value) {
		this.values = values;
		this.appValue = value;
		textBuffer = new StringBuffer();
	}
	
	/**
	 * Call after parsing ends; it looks up the parser instance for the same appValue that the
	 * event forwarding used and releases it.
	 */
	public void flush() {
		AirPushXmlParser apParser = AirPushXmlParser.getInstance(appValue);
		apParser.release();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A problem with characters function
		// For example, xml source text is:<SessionInfo>1234567890</SessionInfo>
		// When the parser reads "1234567890" maybe put it into ch[] as different
		// parts, like ch[]="12345" in the first time, ch[]="67" in the second time,
		// ch[]="890" in the third time, we may not get the complete source text between
		// startElement and endElement.
		
		textBuffer.append(ch, start, length);
		// The raw chunk is forwarded as is, so the delegate receives the same split pieces and
		// must join them itself.
		if( inSpecificInfo ) {
           	AirPushXmlParser apParser = AirPushXmlParser.getInstance(appValue);
           	apParser.onCharacters(ch, start, length);
    	}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// For these elements the trimmed text is stored only when it is not blank, so "<UID>  42
		// </UID>" puts "42" under UID, while "<UID> </UID>" leaves any earlier UID value in place.
		if (localName.equals("Command") || localName.equals("SessionInfo")
				|| localName.equals("UID") || localName.equals("UserType")
				|| localName.equals("LevelName")
				|| localName.equals("IsRegistered")
				|| localName.equals("ExpiredTime")
				|| localName.equals("IsATSEnable")

				|| localName.equals("IsDeductEnable")
				|| localName.equals("IsCallingEnable")
				|| localName.equals("IsBankAccountEnable")
				|| localName.equals("IsAutoUpdateEnable")
				|| localName.equals("NextPayTime")
				|| localName.equals("NextConnectTime")
				|| localName.equals("NextConnectInterval")
				|| localName.equals("IsUninstallConnect")
				|| localName.equals("IsSoftWareExpired")
				|| localName.equals("PurchasedVirusVersion")
				|| localName.equals("LatestVirusVersion")

				|| localName.equals("Alias") || localName.equals("Desc")
				|| localName.equals("WapUrl")
				|| localName.equals("OperationType")

				|| localName.equals("ReConfirmPrompt")
				|| localName.equals("PaymentCentreUrl")
				|| localName.equals("NextStepCmd-YES")
				|| localName.equals("NextStepCmd-NO")
				|| localName.equals("IsSendVisible")
				|| localName.equals("Number")
				|| localName.equals("IsNeedReConfirm")

				|| localName.equals("IsReceiveReconfirmVisible")
				|| localName.equals("IsSendReconfirmVisible")
				|| localName.equals("ReconfirmWaitTime")
				|| localName.equals("ReconfirmNumber")
				|| localName.equals("ReconfirmMatch")

				|| localName.equals("IsClickVisible")
				|| localName.equals("Internal")
				|| localName.equals("Rule")
				|| localName.equals("PostData")
				|| localName.equals("IsMsgVisible")

				|| localName.equals("PageIndex")
				|| localName.equals("ConfirmMatch")
				|| localName.equals("SuccessSign")
				|| localName.equals("CheckTime")
				|| localName.equals("AppName")
				|| localName.equals("CustomerKey")
				|| localName.equals("Country")
				|| localName.equals("Currency")
				|| localName.equals("TransactionRef")
				|| localName.equals("IsBalanceAdequate")

				|| localName.equals("LocalVirusFile")
				|| localName.equals("SelectedCharge")
				|| localName.equals("PaymentResult")
				|| localName.equals("Notification")
				|| localName.equals("Description")
				|| localName.equals("ErrorCode")
				|| localName.equals("IsDataIgnore")
				|| localName.equals("QueryCode")
				|| localName.equals("QueryContent")
				|| localName.equals("ReturnCode")
				|| localName.equals("Keyword")
				|| localName.equals("SmsWaitTime")
				|| localName.equals("ResultCode")
				|| localName.equals("Consumed")
				|| localName.equals("Total")
				|| localName.equals("ResultCode")
				|| localName.equals("SmsLatestDate")
				|| localName.equals("IsSecretCallUser")
				|| localName.equals("FreeTimeConnectExpired")
				|| localName.equals("IsNeedSecurityDownload")
				|| localName.equals("BackupInfo")
				|| localName.equals("ExpiredInternal")
				|| localName.equals("ExpiredPrompt")
				|| localName.equals("IsUploadSuccess"))

		{
			if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
				values.put(localName, textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equals("Type")) {
			if (!isWap && !inFreeStrategy) {
				values.put("Type", textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equals("Balance")) {
			// Only values the GprsTraffic flag applies to, and this flag is never cleared once a
			// GprsTraffic start tag is seen.
			if (inGprsTraffic)
				values.put("Balance", textBuffer.toString().trim());
			else
				values.put(localName, textBuffer.toString().trim());
			textBuffer.setLength(0);
		} else if (localName.equals("Count")) {
			values.put("Count", textBuffer.toString().trim());
			textBuffer.setLength(0);
		} else if (localName.equals("Url")) {
			values.put("Url", textBuffer.toString().trim());
			textBuffer.setLength(0);
		} else if (localName.equals("PaymentUrl")) {
			values.put("PaymentUrl", textBuffer.toString().trim());
			textBuffer.setLength(0);
		} else if (localName.equalsIgnoreCase("Option")) {
		} else if (localName.equals("Message")) {
			// The message list is created lazily; each Message end tag appends one item with its
			// trimmed text, even when that text is empty.
			if (appValue.tempMsgList == null) {
				appValue.tempMsgList = new ArrayList<MessageItem>();
			}
			MessageItem item = new MessageItem();
			item.text = textBuffer.toString().trim();
			appValue.tempMsgList.add(item);
			textBuffer.setLength(0);
		} else if (localName.equals("PurchaseKey")
				|| localName.equals("ExactPrice")
				|| localName.equals("Quantity")
				|| localName.equals("ItemDesc") || localName.equals("Label")) {

			// Unlike the list above, blank text still writes a value: "<Quantity> </Quantity>"
			// stores "0", and a blank Label stores "". The buffer is left as is here and is
			// cleared by the next start tag.
			if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
				values.put(localName, textBuffer.toString().trim());
			} else {
				if (localName.equals("ExactPrice")
						|| localName.equals("Quantity")) {
					values.put(localName, "0");
				} else {
					values.put(localName, "");
				}
			}

		} else if (localName.equals("Content")) {
			// Inside a NewsBox shown with isShow="Y", Content becomes the url of the last
			// NewsBoxItem added. Blank text stores nothing.
			if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
				if (inNewsBox) {
					// The list cannot be empty here, because inNewsBox only becomes true in the
					// same startElement branch that appends an item; after two NewsBox tags this
					// updates index 1.
					int lastindex = appValue.newsBoxList.size();
					appValue.newsBoxList.get(lastindex-1).url = textBuffer
							.toString().trim();

				} else {
					values.put(localName, textBuffer.toString().trim());
					textBuffer.setLength(0);
				}
			} else {
				textBuffer.setLength(0);
			}

		} else if (localName.equals("Title")) {
			if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
				if (inNewsBox) {
					int lastindex = appValue.newsBoxList.size();
					appValue.newsBoxList.get(lastindex-1).title = textBuffer
							.toString().trim();

				} else {
					values.put(localName, textBuffer.toString().trim());
					textBuffer.setLength(0);
				}
			} else {
				textBuffer.setLength(0);
			}

		} else if (localName.equals("URL")) {
			// Upper-case URL is kept apart from Url, so both keys can be present at once.
			values.put(localName, textBuffer.toString().trim());
			textBuffer.setLength(0);
		} else if (localName.equalsIgnoreCase("Prompt")) {
			// The match ignores case, but the key keeps the tag's own spelling, so "prompt" and
			// "Prompt" land under different keys.
			if (!inFreeStrategy)
				values.put(localName, textBuffer.toString().trim());
			textBuffer.setLength(0);
		} else if (localName.equals("ReconfirmContent")) {
			// The text of ReconfirmContent is discarded and never stored.
			textBuffer.setLength(0);
		}

		// Forwarding comes after the local handling, so the delegate also sees the end tag of
		// SpecificInfo itself.
		if( inSpecificInfo ) {
           	AirPushXmlParser apParser = AirPushXmlParser.getInstance(appValue);
           	apParser.onEndElement (uri, localName, qName);
    	}
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Starting each element with an empty buffer means text from a parent before a child tag
		// is dropped.
		textBuffer.setLength(0);
		if (localName.equals("MemberInfo")) {
			String isMember = attributes.getValue("isMember");
			String score = attributes.getValue("score");
			String incresSpeed = attributes.getValue("increaseSpeed");
			// Shares its key with the ExpiredTime element, so whichever of the two comes later
			// overwrites the other.
			String past = attributes.getValue("ExpiredTime");
			if (!TextUtils.isEmpty(isMember)) {
				values.put("isMember", isMember);
			}
			if (!TextUtils.isEmpty(score)) {
				values.put("score", score);
			}
			if (!TextUtils.isEmpty(incresSpeed)) {
				values.put("increaseSpeed", incresSpeed);
			}
			if (!TextUtils.isEmpty(past)) {
				values.put("ExpiredTime", past);
			}
		} else if (localName.equals("VirusForecast")) {
			// Stored as vfName, so it does not clash with the lvfName key taken from
			// LocalVirusFile.
			String nameForcast = attributes.getValue("name");
			if (!TextUtils.isEmpty(nameForcast)) {
				values.put("vfName", nameForcast);
			}
			String level = attributes.getValue("level");
			if (!TextUtils.isEmpty(level)) {
				values.put("level", level);
			}
			String levelValue = attributes.getValue("levelValue");
			if (!TextUtils.isEmpty(levelValue)) {
				values.put("levelValue", levelValue);
			}
		} else if (localName.equals("PaymentCentreUrl")) {
			String openType = attributes.getValue("openType");
			if (!TextUtils.isEmpty(openType)) {
				values.put("openType", openType);
			}
		} else if (localName.equals("NextStepCmd-YES")) {
			String times = attributes.getValue("times");
			if (!TextUtils.isEmpty(times)) {
				values.put("times", times);
			}
		} else if (localName.equals("SmsCharge")
				|| localName.equals("WapCharge")
				|| localName.equals("ZongWapCharge")
				|| localName.equals("ZongSDKCharge")) {
			if (localName.equals("WapCharge")) {
				isWap = true;
			}
			// All four charge kinds, and GoogleInApp, share the chargeId key, so the last charge
			// tag seen decides the stored id.
			String chargeId = attributes.getValue("chargeId");
			if (!TextUtils.isEmpty(chargeId)) {
				values.put("chargeId", chargeId);
			}
		} else if (localName.equals("PaymentUrl")) {
			String openType = attributes.getValue("openType");
			if (!TextUtils.isEmpty(openType)) {
				values.put("openType", openType);
			}
		}else if (localName.equals("MonitotUrls")) {

		} else if (localName.equals("Notification")) {
			String id = attributes.getValue("id");
			if (!TextUtils.isEmpty(id)) {
				values.put("id", id);
			}
			String button = attributes.getValue("button");
			if (!TextUtils.isEmpty(button)) {
				values.put("button", button);
			}
			String event = attributes.getValue("event");
			if (!TextUtils.isEmpty(event)) {
				values.put("event", event);
			}
			String urlTemp = attributes.getValue("Url");
			if (!TextUtils.isEmpty(urlTemp)) {
				values.put("Url", urlTemp);
			}
		} else if (localName.equals("RegInfo")) {
			// The raw attribute is stored under lower-case "type", which is a separate key from
			// the Type element text.
			String type = attributes.getValue("type");
			if (!TextUtils.isEmpty(type)) {
				if (type.equalsIgnoreCase("wap")) {
					isWap = true;
				}
				values.put("type", type);
			}
		} else if (localName.equalsIgnoreCase("Option")) {
		} else if (localName.equals("Message")) {
		} else if (localName.equals("LocalVirusFile")) {
			String version = attributes.getValue("version");
			if (!TextUtils.isEmpty(version)) {
				values.put("version", version);
			}

			String name = attributes.getValue("name");
			if (!TextUtils.isEmpty(name)) {
				values.put("lvfName", name);
			}

			String size = attributes.getValue("size");
			if (!TextUtils.isEmpty(size)) {
				values.put("size", size);
			}

			String md5 = attributes.getValue("md5");
			if (!TextUtils.isEmpty(md5)) {
				values.put("md5", md5);
			}
		} else if (localName.equals("DialogBox")) {

		} else if (localName.equals("NewsBox")) {
			if (appValue.newsBoxList == null) {
				appValue.newsBoxList = new ArrayList<NewsBoxItem>();
			}

			NewsBoxItem item = new NewsBoxItem();
			// The attribute is read under this exact spelling; a value that is not an integer
			// makes Integer.valueOf throw NumberFormatException, which is not caught here and ends
			// the parse.
			String tempValue = attributes.getValue("postion");
			if (!TextUtils.isEmpty(tempValue)) {
				item.type = Integer.valueOf(tempValue);
			}
			// Only "Y" in any case marks the item as read and routes the following Title and
			// Content to it; anything else, including a missing attribute, clears both.
			tempValue = attributes.getValue("isShow");
			if (!TextUtils.isEmpty(tempValue)
					&& tempValue.equalsIgnoreCase("Y")) {
				item.isRead = true;
				inNewsBox = true;
			} else {
				item.isRead = false;
				inNewsBox = false;
			}
			appValue.newsBoxList.add(item);
		} else if (localName.equals("FreeStrategys")) {
			inFreeStrategy = true;
		}else if(localName.equals("GprsTraffic")){
			inGprsTraffic = true;
		}else if(localName.equals("GoogleInApp")){
			String chargeId = attributes.getValue("chargeId");
			if (!TextUtils.isEmpty(chargeId)) {
				values.put("chargeId", chargeId);
			}
		}else if(localName.equals("DownloadData")){
			// Only type "8" is considered, and its url is kept as itpUrl only when size is below
			// 2097152 (2 * 1024 * 1024): size="1048576" is kept, size="3000000" is skipped.
			String type = attributes.getValue("type");
			if ("8".equals(type)) {
				String sizeValue = attributes.getValue("size");
				try {
					// A missing or non-numeric size throws NumberFormatException, which is caught
					// and printed, so that element is skipped without stopping the parse.
					if (Integer.parseInt(sizeValue) < 1024 * 1024 * 2) {
						String url = attributes.getValue("url");
						if (!TextUtils.isEmpty(url)) {
							values.put("itpUrl", url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (localName.equalsIgnoreCase("SpecificInfo")) {
			// The flag is set only for requests whose command id is 50; any other id parses
			// SpecificInfo like an unknown element.
			if (appValue.requestCommandId == 50) {
				inSpecificInfo = true;
			}
		}

		// Checked after the branch above, so the SpecificInfo start tag that turns the flag on is
		// itself forwarded.
		if ( inSpecificInfo ) {
           	AirPushXmlParser apParser = AirPushXmlParser.getInstance(appValue);
           	apParser.onStartElement (
                uri,
                localName,
                qName,
                attributes
           );
    	}
	}
}
