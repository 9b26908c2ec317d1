/*
 * Callbacks a virus-scan screen implements to follow a scan's phases, progress, results and
 * deletions.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import java.util.List;

public interface IVirusScanView
{
    
    void onScanStart();

    void onScanSDCardStart();

    void onScanCloudStart();
    
    void onUpdateProgress(int totalCount, String curObj);

    void onScanEnd(List<VirusListItem> virusList);
    
    void onVirusDeleted();

}
