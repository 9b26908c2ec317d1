/*
 * Receives the engine events that ScanFunc forwards: database update progress and count, and each
 * sub-file scanned or decompressed.
 */
package com.jallaren.antivirus.scan;

public interface IScanFuncObserver {
    public void onUpdateDBProgress(int totalFile,int CurrentFile);	
    public void onUpdateDBCount(int count);	
    public void onScanSubFile(String currentFile);	
    public void onDecompressedSubFile(String currentFile);	
}
