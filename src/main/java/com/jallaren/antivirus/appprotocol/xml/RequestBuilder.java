/*
 * Builds the XML text of one server request by appending fixed sections to a StringBuffer. The
 * order is a header with protocol, command, mandatory flag and session, then the mobile, client,
 * service and charges blocks, then a command-specific block and the closing tag. Field values come
 * from the ContentValues map and the AppValue passed to the constructor, and many elements are
 * written empty or with constants. buildRequest sets the command and runs the whole sequence;
 * buffer is never cleared, so each builder serves one request, and AvProcessor creates a new one
 * per transaction.
 */
package com.jallaren.antivirus.appprotocol.xml;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;
import com.jallaren.ap.TrackingManager;
import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.common.Value;

/**
 * The builder. Build a request into xml.
 */
public class RequestBuilder {
    /**
     * Holds the whole document. It is public and never reset, so a second buildRequest call would
     * append a second document after the first.
     */
    public StringBuffer buffer;
    private int command; // set in buildRequest
    /**
     * Read-only inputs here; values and appValues are the same objects AvProcessor later fills
     * from the reply.
     */
    private ContentValues values;
    private Context context;
    private AppValue appValues;

    public RequestBuilder(ContentValues values, Context context, AppValue appValues) {
        this.values = values;
        this.context = context;
        this.appValues = appValues;
        buffer = new StringBuffer();
    }

    /**
     * Sections are appended in document order, so reordering these calls reorders the XML
     * elements. appendHeader and appendSpecificInfo both read command, which buildRequest sets
     * before calling this.
     */
    private String buildXml() {
        appendHeader();
        appendMobileInfo();
        appendClientInfo();
        appendServiceInfo();
        appendChargesInfo();

        appendSpecificInfo();

        appendFooter();

        return buffer.toString();
    }

    /**
     * Command is written as its integer value and IsMandatory as Y or N. SessionInfo is
     * HTML-escaped and left empty when it is null or empty.
     */
    private void appendHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buffer.append("<Request>\n");

        {
            buffer.append("	<Protocol>");
            buffer.append("A-AV/6.2");
            buffer.append("</Protocol>\n");

            buffer.append("	<Command>");
            buffer.append(command);
            buffer.append("</Command>\n");

            buffer.append("	<IsMandatory>");
            if (appValues.isMandatory) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
            buffer.append("</IsMandatory>\n");

            buffer.append("	<SessionInfo>");
            if (!TextUtils.isEmpty(appValues.sessionInfo)) {
                buffer.append(TextUtils.htmlEncode(appValues.sessionInfo));
            }
            buffer.append("</SessionInfo>\n");
        }
    }

    private void appendFooter() {
        buffer.append("</Request>");
    }

    /**
     * IMEI, IMSI and WIFIMAC are inserted as they are, giving an empty element when absent; unlike
     * APN and SessionInfo they are not escaped. Country is a constant and SMSCenter is always
     * empty.
     */
    private void appendMobileInfo() {
        buffer.append("	<MobileInfo>\n");
        {
            buffer.append("		<Model>");
            buffer.append(Value.Model);
            buffer.append("</Model>\n");

            buffer.append("		<Language>");
            buffer.append(DeviceUtils.getLanguageCode());
            buffer.append("</Language>\n");

            buffer.append("		<Country>");
            buffer.append("86");
            buffer.append("</Country>\n");

            buffer.append("		<IMEI>");
            if (values.getAsString("IMEI") != null) {
                buffer.append(values.getAsString("IMEI"));
            }
            buffer.append("</IMEI>\n");

            buffer.append("		<IMSI>");
            if (values.getAsString("IMSI") != null) {
                buffer.append(values.getAsString("IMSI"));
            }
            buffer.append("</IMSI>\n");

            buffer.append("		<WIFIMAC>");
            if (values.getAsString("WIFIMAC") != null) {
                buffer.append(values.getAsString("WIFIMAC"));
            }
            buffer.append("</WIFIMAC>\n");

            buffer.append("		<SMSCenter>");
            buffer.append("</SMSCenter>\n");

            buffer.append("		<LAC>");
            // LAC and CellID fall back to "1" when missing or empty, so these elements are never
            // empty; for example LAC "" gives <LAC>1</LAC>.
            if (values.containsKey("LAC") && !values.getAsString("LAC").equals("")) {
                buffer.append(values.getAsString("LAC"));
            } else {
                buffer.append("1");
            }
            buffer.append("</LAC>\n");

            buffer.append("		<CellID>");
            if (values.containsKey("CellID") && !values.getAsString("CellID").equals("")) {
                buffer.append(values.getAsString("CellID"));
            } else {
                buffer.append("1");
            }
            buffer.append("</CellID>\n");

            buffer.append("		<APN>");
            // htmlEncode turns characters such as & or < into entities; a missing or empty APN
            // leaves the element empty.
            if (values.containsKey("APN") && !values.getAsString("APN").equals("")) {
                buffer.append(TextUtils.htmlEncode(values.getAsString("APN")));
            } else {
                buffer.append("");
            }
            buffer.append("</APN>\n");

            buffer.append("		<Timezone>");
            buffer.append(Value.TIMEZONE);
            buffer.append("</Timezone>\n");
        }
        buffer.append("	</MobileInfo>\n");
    }

    /**
     * Every value here is a constant except SoftLanguage, which equals Language in MobileInfo
     * because both come from DeviceUtils.getLanguageCode().
     */
    private void appendClientInfo() {
        buffer.append("	<ClientInfo>\n");
        {
            buffer.append("		<SoftLanguage>");
            buffer.append(DeviceUtils.getLanguageCode());
            buffer.append("</SoftLanguage>\n");

            buffer.append("		<PlatformID>");
            buffer.append("351");
            buffer.append("</PlatformID>\n");

            buffer.append("		<EditionID>");
            buffer.append(Value.EditionID);
            buffer.append("</EditionID>\n");

            buffer.append("		<SubCoopID>");
            buffer.append("207985");
            buffer.append("</SubCoopID>\n");
        }
        buffer.append("	</ClientInfo>\n");
    }

    /**
     * UID and LocalVirusVersion are empty when absent, and ClientScene defaults to 0.
     */
    private void appendServiceInfo() {
        buffer.append("	<ServiceInfo>\n");
        {
            buffer.append("		<UID>");
            if (values.containsKey("UID")) {
                buffer.append(values.getAsString("UID"));
            }
            buffer.append("</UID>\n");

            buffer.append("		<Business>");
            buffer.append("101");
            buffer.append("</Business>\n");

            buffer.append("		<LocalVirusVersion>");
            if (values.containsKey("LocalVirusVersion")) {
                buffer.append(values.getAsString("LocalVirusVersion"));
            }
            buffer.append("</LocalVirusVersion>\n");

            buffer.append("		<ClientScene>");
            if (values.containsKey("ClientScene")) {
                buffer.append(values.getAsString("ClientScene"));
            } else {
                buffer.append("0");
            }
            buffer.append("</ClientScene>\n");
        }
        buffer.append("	</ServiceInfo>\n");
    }

    /**
     * All three charge elements are always written empty.
     */
    private void appendChargesInfo() {
        buffer.append("	<ChargesInfo>\n");
        {
            buffer.append("		<SelectedCharges>");
            buffer.append("</SelectedCharges>\n");

            buffer.append("		<PaymentResult>");
            buffer.append("</PaymentResult>\n");

            buffer.append("		<ChargeId>");
            buffer.append("</ChargeId>\n");
        }
        buffer.append("	</ChargesInfo>\n");
    }

    /**
     * Chooses the inner elements by command. A command without a case, such as 1, produces an
     * empty SpecificInfo element.
     */
    private void appendSpecificInfo() {
        buffer.append("	<SpecificInfo>\n");
        {
            switch (command) {
                case 16:
                    appendFirewallInfo();
                    break;

                case 22:
                    appendVersionInfo();
                    break;

                case 13:
                    appendVirusFile();
                    break;
                case 11:
                    appendBackgroundFlag();
                    break;
                case 12:
                    appendTargetVirus();
                    break;
                case 19:
                    appendLogSection();
                    break;
                case 2:
                    appendCardNumber();
                    break;
                case 27:
                    appendInstalledApps();
                    break;
                case 45:
                    appendPluginInfo();
                    break;
            }
        }
        buffer.append("	</SpecificInfo>\n");
    }

    /**
     * Command 19 sends empty AdditionInfo, LogInfo and CardNumber elements.
     */
    private void appendLogSection() {
        buffer.append("		<AdditionInfo>");
        buffer.append("</AdditionInfo>\n");

        buffer.append("		<LogInfo>");
        buffer.append("</LogInfo>\n");

        buffer.append("		<CardNumber>");
        buffer.append("</CardNumber>\n");
    }

    private void appendCardNumber() {
        buffer.append("		<CardNumber>");
        buffer.append("</CardNumber>\n");
    }

    /**
     * IsBackground is Y only when the key is present and getAsBoolean gives true, and N when it is
     * missing. Six methods repeat this same test, so a change to the rule must be made in each of
     * them.
     */
    private void appendVersionInfo() {
        buffer.append("		<IsBackground>");
        if (values.containsKey("IsBackground")) {
            boolean bret = values.getAsBoolean("IsBackground");
            if (bret) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
        } else {
            buffer.append("N");
        }
        buffer.append("</IsBackground>\n");

        // The version elements are sent empty. With the three locale-only ones below, command 22
        // writes IsBackground plus nine empty elements in a Chinese locale and six otherwise.
        buffer.append("		<MaliciousSmsVersion>");
        buffer.append("</MaliciousSmsVersion>\n");

        buffer.append("		<FirewallVersion>");
        buffer.append("</FirewallVersion>\n");

        buffer.append("		<ProcessVersion>");
        buffer.append("</ProcessVersion>\n");

        buffer.append("		<MiscDataVersion>");
        buffer.append("</MiscDataVersion>\n");

        buffer.append("		<TrojanDataVersion>");
        buffer.append("</TrojanDataVersion>\n");

        buffer.append("		<DeductFeeDataVersion>");
        buffer.append("</DeductFeeDataVersion>\n");

        // 只有中文版才有的字段
        if (DeviceUtils.isChineseLocale()) {
            buffer.append("		<InComingTelephoneVersion>");
            buffer.append("</InComingTelephoneVersion>\n");

            buffer.append("		<RealNameVersion>");
            buffer.append("</RealNameVersion>\n");

            buffer.append("		<OperatorSegmentVersion>");
            buffer.append("</OperatorSegmentVersion>\n");
        }
    }

    private void appendBackgroundFlag() {
        buffer.append("		<IsBackground>");
        if (values.containsKey("IsBackground")) {
            boolean bret = values.getAsBoolean("IsBackground");
            if (bret) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
        } else {
            buffer.append("N");
        }
        buffer.append("</IsBackground>\n");
    }

    /**
     * Command 12 adds a target version taken from values, left empty when the key is absent.
     */
    private void appendTargetVirus() {
        buffer.append("		<IsBackground>");
        if (values.containsKey("IsBackground")) {
            boolean bret = values.getAsBoolean("IsBackground");
            if (bret) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
        } else {
            buffer.append("N");
        }
        buffer.append("</IsBackground>\n");

        buffer.append("		<TargetVirusVersion>");
        if (values.containsKey("TargetVirusVersion"))
        {
            buffer.append(values.getAsString("TargetVirusVersion"));
        }
        buffer.append("</TargetVirusVersion>\n");
    }

    /**
     * Command 13 names the file to download from appValues.downloadVirusName, which
     * AvProcessor.parseResponse sets from the lvfName key of a reply; IsLastFile is always Y.
     */
    private void appendVirusFile() {
        buffer.append("		<IsBackground>");
        if (values.containsKey("IsBackground")) {
            boolean bret = values.getAsBoolean("IsBackground");
            if (bret) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
        } else {
            buffer.append("N");
        }
        buffer.append("</IsBackground>\n");

        buffer.append("		<VirusFileName>");
        NqLog.e("Request",
                "mAppValuesRef.downloadVirusName =" + appValues.downloadVirusName);
        if (!TextUtils.isEmpty(appValues.downloadVirusName)) {
            buffer.append(appValues.downloadVirusName);
        }
        buffer.append("</VirusFileName>\n");

        buffer.append("		<IsLastFile>");
        buffer.append("Y");
        buffer.append("</IsLastFile>\n");
    }

    /**
     * Command 27 sends an empty InstalledApps element after the flag.
     */
    private void appendInstalledApps() {
        buffer.append("		<IsBackground>");
        if (values.containsKey("IsBackground")) {
            boolean bret = values.getAsBoolean("IsBackground");
            if (bret) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
        } else {
            buffer.append("N");
        }
        buffer.append("</IsBackground>\n");

        buffer.append("		<InstalledApps>");
        buffer.append("</InstalledApps>\n");
    }

    /**
     * Command 16 sends the flag followed by seven empty elements.
     */
    private void appendFirewallInfo() {
        buffer.append("		<IsBackground>");
        if (values.containsKey("IsBackground")) {
            boolean bret = values.getAsBoolean("IsBackground");
            if (bret) {
                buffer.append("Y");
            } else {
                buffer.append("N");
            }
        } else {
            buffer.append("N");
        }
        buffer.append("</IsBackground>\n");

        buffer.append("		<MaliciousSmsVersion>");
        buffer.append("</MaliciousSmsVersion>\n");

        buffer.append("		<FirewallVersion>");
        buffer.append("</FirewallVersion>\n");

        buffer.append("		<ProcessVersion>");
        buffer.append("</ProcessVersion>\n");

        buffer.append("		<MiscDateVersion>");
        buffer.append("</MiscDateVersion>\n");

        buffer.append("		<TrojanDataVersion>");
        buffer.append("</TrojanDataVersion>\n");

        buffer.append("		<AdditionInfo>");
        buffer.append("</AdditionInfo>\n");

        buffer.append("		<FirewallInfo>");
        buffer.append("</FirewallInfo>\n");
    }

    /**
     * Command 45 inserts the XML text from TrackingManager.getReportXml directly inside
     * SpecificInfo, without escaping. If that call throws, nothing is added, and buildXml still
     * closes SpecificInfo and returns a complete request.
     */
    private void appendPluginInfo() {
        try {
            String pluxmlstr = TrackingManager.getReportXml(context);
            buffer.append(pluxmlstr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only public entry point: stores command for the header and the SpecificInfo switch, then
     * returns the full document.
     */
    public String buildRequest(int command) {
        this.command = command;
        return buildXml();
    }
}
