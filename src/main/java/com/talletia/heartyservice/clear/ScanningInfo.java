package com.talletia.heartyservice.clear;

/**
 * Scan progress for display; the junk size is kept as number text plus its unit.
 */
public class ScanningInfo {
    public String sizeOfJunks;  // Junk files size number.
    public String unitOfJunks;  // The unit of the junk size number, such as MB, KB.
    public int scanningProgress;
    public String scanningApkName;
}
