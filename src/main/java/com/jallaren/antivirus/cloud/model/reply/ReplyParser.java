/*
 * Turns a cloud scan reply, given as XML bytes, into stored security classes and per-app verdicts.
 * load() opens a CloudApkInfoService if needed, drops earlier result lists and calls parseAll,
 * which walks the Reply element in a fixed order: SClass entries are added, RClass entries update,
 * DClass entries delete, the store is reloaded, and then each Apk entry is handled. Each Apk entry
 * fills an object from the list given to the constructor, adds package manager data and a cached
 * certificate, saves it and sorts it into harmful or auto-upload lists. Before each entry the
 * shared CloudScanner.scanning flag is checked, and clearing it aborts the parse with
 * OperationCanceledException.
 */
package com.jallaren.antivirus.cloud.model.reply;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jallaren.NqLog;
import com.jallaren.antivirus.cloud.apkinfo.domain.Review;
import com.jallaren.antivirus.cloud.apkinfo.domain.SClasse;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.cloud.model.CloudApkInfoService;
import com.jallaren.antivirus.cloud.model.CloudScanner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the cloud scan reply XML and stores the results.
 */
public class ReplyParser {
	private byte[] replyBytes = null;
	private String reportUrl = "";
	private String scanVersion = "";
	private String wantedFlag = "";
	private String serverUrl = "";
	/**
	 * Created lazily by load() and closed and nulled by release(), so a load after release opens a
	 * fresh store.
	 */
	private CloudApkInfoService database = null;
	private Context context = null;
	/**
	 * Stays null until classifyApk meets the first harmful app, and load() sets it back to null
	 * before each parse.
	 */
	private ArrayList<CloudApkInfo> harmfulApks = null;
	private ArrayList<CloudApkInfo> autoUploadApks = null;
	private boolean resultReady = false;
	/**
	 * Objects the reply's Apk ids point into; parseApkElement mutates these same objects rather
	 * than new ones.
	 */
	private ArrayList<CloudApkInfo> scanControllerList;
	
	/**
	 * Only stores references; nothing is parsed and no store is opened until load() runs.
	 */
	public ReplyParser(byte[] replyBuffer, Context ctx, ArrayList<CloudApkInfo> cloudApkInfoList) {
		replyBytes = replyBuffer;
		context =ctx;
		scanControllerList = cloudApkInfoList;
	}
	
	private CloudApkInfo parseApkElement(Element apkElement) throws Exception {
        CloudApkInfo cloudApkInfo = null;
        String id = apkElement.getAttribute(CloudXmlNames.idAttr);
        if(scanControllerList != null){
        	NqLog.e("parserApk", "mScanControllerCloudApkInfoList != null");
        	// The id attribute is used as a zero-based index into the constructor's list, so id
        	// "2" selects that list's third entry.
        	if(Integer.parseInt(id) <= scanControllerList.size()){
        		cloudApkInfo = scanControllerList.get(Integer.parseInt(id));
        	}
        }
        cloudApkInfo.setId(apkElement.getAttribute(CloudXmlNames.idAttr));
        cloudApkInfo.setServerId(apkElement.getAttribute("serverId"));
        cloudApkInfo.setPkgName(apkElement.getAttribute(CloudXmlNames.pkgNameAttr));
        cloudApkInfo.setSecurity(apkElement.getAttribute(CloudXmlNames.securityAttr));
        NqLog.e("parserApk", "p="+cloudApkInfo.getPkgName()+" s="+cloudApkInfo.getSecurity());
        cloudApkInfo.setSecurityDesc(database.getSecurityText(cloudApkInfo.getSecurity()));
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // ends this Apk entry; parseAll logs it and moves on.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(cloudApkInfo.getPkgName(), 16);
        
        cloudApkInfo.setInstallPath(packageInfo.applicationInfo.sourceDir);
        cloudApkInfo.setRclass(apkElement.getAttribute(CloudXmlNames.rclassAttr));
        cloudApkInfo.setSystemApp(Boolean.valueOf(apkElement.getAttribute("systemApp")));
        cloudApkInfo.setDetectClassId(apkElement.getAttribute("dclass"));
        cloudApkInfo.setWanted(apkElement.getAttribute(CloudXmlNames.wantedAttr));
        cloudApkInfo.setVirusName(apkElement.getAttribute(CloudXmlNames.virusNameAttr));
        List<Review> reviews = new ArrayList<Review>();
        NodeList itemList = apkElement.getChildNodes();
        // Children are visited from last to first, so with three review elements the reviews list
        // ends up ordered third, second, first.
        for (int index = itemList.getLength(); index > 0; ) {
            Node itemNode = itemList.item(--index);
            if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                String entryName = itemNode.getNodeName();
                if (entryName.equals(CloudXmlNames.ratingTag)) {
                    NamedNodeMap ratingAttrList = itemNode.getAttributes();
                    // If Rating lacks either attribute, getNamedItem returns null and the
                    // resulting exception abandons this whole Apk entry.
                    cloudApkInfo.setScore(ratingAttrList.getNamedItem(CloudXmlNames.scoreAttr).getNodeValue());
                    cloudApkInfo.setCntUniq(ratingAttrList.getNamedItem(CloudXmlNames.cntUniqAttr).getNodeValue());
                } else if (entryName.equals(CloudXmlNames.reviewsTag)) {
                    NodeList reviewList = itemNode.getChildNodes();
                    // The count is read from the first attribute of the Reviews element, not by
                    // attribute name.
                    Node cntNode = itemNode.getAttributes().item(0);
                    cloudApkInfo.setCnt(cntNode.getNodeValue());
                    int reviewIndex = reviewList.getLength();
                    while (reviewIndex > 0) {
                        Node reviewNode = reviewList.item(--reviewIndex);
                        if (reviewNode.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap reviewAttrList = reviewNode.getAttributes();
                            Review review = new Review();
                            review.setServerId(cloudApkInfo.getServerId());
                            review.setPkgName(cloudApkInfo.getPkgName());
                            review.setUid(reviewAttrList.getNamedItem(CloudXmlNames.uidAttr).getNodeValue());
                            review.setDate(reviewAttrList.getNamedItem(CloudXmlNames.dateAttr).getNodeValue());
                            review.setScore(reviewAttrList.getNamedItem(CloudXmlNames.scoreAttr).getNodeValue());
                            NodeList textNodeList = reviewNode.getChildNodes();
                            if (textNodeList.getLength() > 0) {
                                // Only the first child is read, so review text is taken from that
                                // node's value; an empty review element leaves the content unset.
                                Node textNode = textNodeList.item(0);
                                review.setContent(textNode.getNodeValue());
                            }
                            reviews.add(review);
                        }
                    }
                } else if (entryName.equals(CloudXmlNames.noteTag)) {
                	// An empty Note, Reason or Advice element has no first child and leaves the
                	// earlier value on the object unchanged.
                	if(itemNode.getChildNodes().item(0) != null){
                		Node parentNode = itemNode.getChildNodes().item(0);
                        String note = parentNode.getNodeValue();
                        cloudApkInfo.setNote(note);
                	}
                } else if (entryName.equals(CloudXmlNames.reasonTag)) {
                	if(itemNode.getChildNodes().item(0) != null){
                		Node parentNode = itemNode.getChildNodes().item(0);
                        String reason = parentNode.getNodeValue();
                        cloudApkInfo.setReason(reason);
                	}
                } else if (entryName.equals(CloudXmlNames.adviceTag)) {
                	if(itemNode.getChildNodes().item(0) != null){
                		Node parentNode = itemNode.getChildNodes().item(0);
                        String advice = parentNode.getNodeValue();
                        cloudApkInfo.setAdvice(advice);
                	}
                }
            }
        }
        cloudApkInfo.setReviews(reviews);
        return cloudApkInfo;
    }
	
	/**
	 * getElementsByTagName searches the whole document, so the first Reply element at any depth is
	 * returned, or null if there is none.
	 */
	public static Element parseReply(byte[] data) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // external entities and DTDs are read as empty, never fetched
        parser.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = parser.parse(new ByteArrayInputStream(data));
        NodeList replyList = doc.getElementsByTagName("Reply");
        Element reply = (Element) replyList.item(0);
        return reply;
    }
	
	/**
	 * Any failure here is printed and swallowed, so the app is still classified by the caller even
	 * when package data or saving fails.
	 */
	private void fillPackageInfo(PackageManager pm, CloudApkInfo apk) {
        try {
            if (apk != null) {
                String pkgName = apk.getPkgName();
                ApplicationInfo pkgInfo = pm.getApplicationInfo(pkgName, 1);
                int ver = pm.getPackageInfo(pkgName, 1).versionCode;
                String verName = pm.getPackageInfo(pkgName, 1).versionName;
                // certificate cached under the app's files directory, keyed by package name
                byte en_rsa[] = CloudScanner.readFileBytes((new StringBuilder(String.valueOf(context.getFilesDir().getAbsolutePath()))).append("/").append(pkgName).toString());
                // A non-empty cached file is used as-is; otherwise the .RSA signature entry is
                // pulled from the installed APK and written to the cache for the next scan.
                if (en_rsa != null && en_rsa.length > 0)
                    apk.setCertRSA(CloudScanner.readFileBytes((new StringBuilder(String.valueOf(context.getFilesDir().getAbsolutePath()))).append("/").append(pkgName).toString()));
                else
                {
                    apk.setCertRSA(CloudScanner.readSignatureEntry(pkgInfo.publicSourceDir, ".RSA"));
                    CloudScanner.writeBytesToFile((new StringBuilder(String.valueOf(context.getFilesDir().getAbsolutePath()))).append("/").append(pkgName).toString(), apk.getCertRSA());
                }
                // The version code is kept as its decimal text, so a versionCode of 42 becomes
                // "42".
                apk.setVersionCode((new StringBuilder(String.valueOf(ver))).toString());
                apk.setVersionName(verName);
                database.saveApkInfo(apk);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Both checks are independent, so one app can land in both lists; each list is created only
	 * when its first member arrives.
	 */
	private void classifyApk(CloudApkInfo cloudApkInfo){
        if (cloudApkInfo.isHarm())
        {
            if (harmfulApks == null)
                harmfulApks = new ArrayList<CloudApkInfo>();
            harmfulApks.add(cloudApkInfo);
        }
        if (cloudApkInfo.isAutoUpload())
        {
            if (autoUploadApks == null)
                autoUploadApks = new ArrayList<CloudApkInfo>();
            autoUploadApks.add(cloudApkInfo);
           
        }
    }
	
	/**
	 * RClass entries carry a ROM security id and advice text, and parseAll uses the result to
	 * update an existing class.
	 */
	private SClasse parseRomClass(Element rcElement) throws Exception {
        SClasse sc = new SClasse();
        sc.setRomSecurityId(rcElement.getAttribute(CloudXmlNames.idAttr));
        sc.setText(rcElement.getAttribute(CloudXmlNames.textAttr));
        sc.setRSclasseAdvice(rcElement.getAttribute(CloudXmlNames.adviceAttr));
        return sc;
    }
	
	/**
	 * Shared by SClass and DClass entries: the same id and text fields build a class to add or to
	 * identify one to delete.
	 */
	private SClasse parseSecurityClass(Element sClassElement) throws Exception {
        SClasse sc = new SClasse();
        sc.setSecurityId(sClassElement.getAttribute(CloudXmlNames.idAttr));
        sc.setText(sClassElement.getAttribute(CloudXmlNames.textAttr));
        return sc;
    }
	
	private void parseAll() throws Exception {
        try {
            Element replyElement = parseReply(replyBytes);
            NodeList sclasses = replyElement.getElementsByTagName(CloudXmlNames.sClassTag);
            if (sclasses != null) {
                // Each loop checks the cancel flag before its try block, so cancellation escapes
                // while a bad single entry is only logged and skipped.
                for (int index = 0, len = sclasses.getLength(); index < len; ++index) {
                    if (!CloudScanner.scanning)
                        throw new OperationCanceledException();
                    try {
                        Element sClassElement = (Element) sclasses.item(index);
                        SClasse sc = parseSecurityClass(sClassElement);
                        database.addSClasse(sc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            NodeList rclasses = replyElement.getElementsByTagName(CloudXmlNames.rClassTag);
            if (rclasses != null) {
                for (int index = 0, len = rclasses.getLength(); index < len; ++index) {
                    if (!CloudScanner.scanning) {
                        throw new OperationCanceledException();
                    }
                    try {
                        Element romClassElement = (Element) rclasses.item(index);
                        SClasse rclasse = parseRomClass(romClassElement);
                        database.updateSClasse(rclasse);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            NodeList dClasses = replyElement.getElementsByTagName("DClass");
            if (dClasses != null) {
                for (int index = 0, len = dClasses.getLength(); index < len; ++index) {
                    if (!CloudScanner.scanning) {
                        throw new OperationCanceledException();
                    }
                    try {
                        Element dClassNode = (Element) dClasses.item(index);
                        SClasse sc = parseSecurityClass(dClassNode);
                        database.deleteSClasse(sc);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // Reload runs after every class change and before any Apk entry, whose security text
            // is looked up through this same store.
            database.reload();
            NodeList apps = replyElement.getElementsByTagName("Apk");
            if (apps != null) {
                PackageManager pm = context.getPackageManager();
                int index = 0;
                for (int len = apps.getLength(); index < len; ++index) {
                    if (!CloudScanner.scanning)
                        throw new OperationCanceledException();
                    try {
                        Element appNode = (Element) apps.item(index);
                        CloudApkInfo apk = parseApkElement(appNode);
                        // parseApkElement may throw before fillPackageInfo, in which case the app
                        // is neither saved nor classified.
                        fillPackageInfo(pm, apk);
                        classifyApk(apk);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            }
            // Only the first Report element counts; getAttribute returns an empty string when the
            // url attribute is absent.
            Element reportElement = (Element)replyElement.getElementsByTagName(CloudXmlNames.reportTag).item(0);
            if (reportElement != null) {
                reportUrl = reportElement.getAttribute(CloudXmlNames.urlAttr);
            }
            Element scanInfoElement = (Element)replyElement.getElementsByTagName("ScanInfo").item(0);
            Element apkWantedElement = (Element)replyElement.getElementsByTagName(CloudXmlNames.apkWantedTag).item(0);
            // load() does not reset reportUrl or wantedFlag, so a reply lacking these elements
            // leaves values from an earlier load in place.
            if (apkWantedElement != null) {
                wantedFlag = apkWantedElement.getAttribute(CloudXmlNames.isNeedAttr);
            }
        } catch (ParserConfigurationException parserConfigException) {
            throw parserConfigException;
        } catch (SAXException saxException) {
            throw saxException;
        } catch (IOException ioException) {
            throw ioException;
        }
    }
	/**
	 * Does not touch reportUrl or wantedFlag; a later load() reopens the store because database is
	 * null again.
	 */
	public void release() {
        if (database != null)
        {
            database.release();
            database = null;
        }
        scanControllerList = null;
        harmfulApks = null;
        autoUploadApks = null;
    }
    
    /**
     * Exceptions from parsing or cancellation reach the caller, and since the lists were dropped
     * first, a failed load leaves them null or partly filled.
     */
    public void load() throws Exception{
        if (database == null)
            database = new CloudApkInfoService(context);
        if (harmfulApks != null)
        {
            harmfulApks.clear();
            harmfulApks = null;
        }
        if (autoUploadApks != null){   	
            autoUploadApks.clear();
            autoUploadApks = null;
        }
        resultReady = false;
        parseAll();
    }
    
    public String getWantedFlag()
    {
        return wantedFlag;
    }

    public String getReportUrl()
    {
        return reportUrl;
    }
}
