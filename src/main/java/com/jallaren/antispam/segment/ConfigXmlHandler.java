/*
 * Builds number-segment lists from SAX events. A Module element gives a version, a NumSeg element
 * gives a prefix and area code, and each NumSegs element inside them becomes one NumberSegment
 * carrying those values plus its collected text. Finished segments are sorted into two lists by
 * kind, and the highest module version seen is kept. Because the lists and the version survive
 * across documents, one handler can be fed several parses and collects the results of all of them.
 */
package com.jallaren.antispam.segment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * ConfigXmlHandler
 */
public class ConfigXmlHandler extends DefaultHandler2 {

    /**
     * Module 模块
     */
    private static final String MODULE_T = "Module";

    /**
     * VERSION
     */
    private static final String VERSION_A = "version";

    /**
     * NumSegs
     */
    private static final String NUM_SEGS_T = "NumSegs";

    /**
     * NumberSegment
     */
    private NumberSegment currentSegment = null;//当前号码段

    /**
     * Reused for every NumSegs element; startElement clears it before each new segment so text
     * from the previous one is not carried over. characters may deliver one text node in several
     * chunks, which is why text is appended rather than assigned.
     */
    private final StringBuilder numberText = new StringBuilder();//当前号码段的号码文本

    /**
     * prefix
     */
    private static final String PREFIX_A = "p";

    /**
     * AreaCode
     */
    private static final String AREA_CODE = "c";

    /**
     * Starts at "0" and is replaced only by a larger module version, so it reports the highest
     * version across every document parsed with this handler.
     */
    private String version = "0";

    private String prefix = null;//当前号码段的前缀
    private String areaCode = null;//当前号码段的归属地标识
    private String moduleVersion = null;//某一个条目的版本号


    /**
     * 非7位号码的号段集合
     */
    private List<NumberSegment> singleSegments;
    /**
     * 7位号码的号段集合
     */
    private List<NumberSegment> multiSegments;

    /**
     * Returns the live lists, not copies, with singleSegments at index 0 and multiSegments at
     * index 1. Before any document is parsed, both entries are null.
     */
    public List<List<NumberSegment>> getSegments() {
        List<List<NumberSegment>> res = new ArrayList<List<NumberSegment>>();
        res.add(singleSegments);
        res.add(multiSegments);
        return res;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The text is collected as the number of the segment opened by the latest NumSegs tag, and
        // setNumber derives its kind from the length.
        if (currentSegment != null) {
            numberText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (localName.equals("NumSeg")) {
            // Closing a NumSeg clears its prefix and area code, so a NumSegs element outside a
            // NumSeg gets null for both.
            prefix = null;
            areaCode = null;
        } else if (localName.equals(NUM_SEGS_T)) {
            // With no text, setNumber is not called and the segment keeps whatever kind a new
            // NumberSegment starts with.
            if (numberText.length() > 0) {
                currentSegment.setNumber(numberText.toString());
            }
            // Kind 1 goes to singleSegments; every other kind goes to multiSegments.
            if (currentSegment.getKind() == 1) {
                singleSegments.add(currentSegment);
            } else {
                multiSegments.add(currentSegment);
            }
            currentSegment = null;
        } else if (localName.equals(MODULE_T)) {
            moduleVersion = null;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // The lists are created only for the first document; later parses with the same handler
        // append to them instead of starting over.
        if (multiSegments == null) {
            multiSegments = new ArrayList<NumberSegment>();
        }
        if (singleSegments == null) {
            singleSegments = new ArrayList<NumberSegment>();
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        if (localName.equals(MODULE_T)) {
            moduleVersion = atts.getValue(VERSION_A);
            // Versions compare as strings, character by character, so "9" ranks above "10".
            if (moduleVersion.compareTo(version) > 0) {
                version = moduleVersion;
            }
        } else if (localName.equals("NumSeg")) {
            prefix = atts.getValue(PREFIX_A);
            areaCode = atts.getValue(AREA_CODE);
        } else if (localName.equals(NUM_SEGS_T)) {
            currentSegment = new NumberSegment();
            numberText.setLength(0);
            currentSegment.setPrefix(prefix);
            currentSegment.setAreaCode(areaCode);
            // The module version is stored as the segment's extra, tying each segment to the
            // Module it came from.
            currentSegment.setExtra(moduleVersion);
        }
    }
}
