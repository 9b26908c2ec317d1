/** Stand-in for the antivirus engine SDK's scan result (engine not available): what one scanned object was found to be. */
package com.avast.android.sdk.engine;

public class ScanResultStructure {

    public enum ScanResult {
        RESULT_OK,
        RESULT_INFECTED,
        RESULT_SUSPICIOUS,
        RESULT_ERROR
    }

    public enum DetectionType {
        TYPE_UNKNOWN,
        TYPE_DROPPER,
        TYPE_ROOTKIT,
        TYPE_SPYWARE,
        TYPE_SUSPICIOUS,
        TYPE_TROJAN,
        TYPE_VIRUS_MAKING_KIT,
        TYPE_WORM
    }

    public final ScanResult result;
    /** Name of the detection, null for a clean object. */
    public final String infectionType;
    public final DetectionType detectionType;

    public ScanResultStructure(ScanResult result, String infectionType, DetectionType detectionType) {
        this.result = result;
        this.infectionType = infectionType;
        this.detectionType = detectionType;
    }
}
