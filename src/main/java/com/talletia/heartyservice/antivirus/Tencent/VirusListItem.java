/*
 * Holds one row of a virus-scan result list: which scan produced it, the app or file it refers to,
 * the engine's result, and whether it is a virus and has been cleaned. The shorter constructors
 * delegate to the full one, always as an installed-app row with result code 0, and the scan-type
 * predicates compare itemType with the three constants.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.datatype.CommonListItem;

import pelmelix.common.module.qscanner.QScanResultEntity;

public class VirusListItem extends CommonListItem {
    /**
     * itemType holds one of these values; isInstalledAppScanType, isSDCardScanType and
     * isCloudScanType compare against them.
     */
    public static final int SCAN_TYPE_INSTALLAPP = 0; // APP类型
    public static final int SCAN_TYPE_SDCARD = 1; // sd卡文件类型
    public static final int SCAN_TYPE_CLOUD = 20; // 云扫描类型
    
    private boolean isVirus = false;
    private boolean hasCleaned = false;
    public int itemType;
    public String softName;
    public int resultCode;
    public String packageName;
    public String path;
    public String description;
    
    private Drawable mPackageDrawable;
    public QScanResultEntity mQScanResultEntity;
    
    public boolean isScanFinish = false;
    
    public void setCleaned(boolean value)
    {
        hasCleaned = value;
    }
    
    public boolean isCleaned()
    {
        return hasCleaned;
    }
    
    public void setPackageDrawable(Drawable drawable)
    {
        mPackageDrawable = drawable;
    }
    
    public Drawable getPackageDrawable()
    {
        return mPackageDrawable;
    }

    public VirusListItem(int scantype, int resultcode, String name, String packageName, String path,
            String description, boolean isVirus, Drawable packageDrawable)
    {
        this.itemType = scantype;
        this.resultCode = resultcode;
        this.softName = name;
        this.packageName = packageName;
        this.path = path;
        this.description = description;
        this.isVirus = isVirus;
        this.mPackageDrawable = packageDrawable;
    }
    
    public VirusListItem(String name, String packageName, String path,
            String description, boolean isVirus, Drawable packageDrawable)
    {
        // Rows built this way always get SCAN_TYPE_INSTALLAPP and result code 0.
        this(SCAN_TYPE_INSTALLAPP, 0, name, packageName, path, description, isVirus, packageDrawable);
    }

    /**
     * A row of the scanner screen, keeping the engine's result (null for a clean app).
     */
    public VirusListItem(String name, boolean isVirus, Drawable packageDrawable, QScanResultEntity result)
    {
        // Package name, path and description are copied from the result when it is present; a null
        // result leaves all three null.
        this(name, result != null ? result.packageName : null, result != null ? result.path : null,
                result != null ? result.discription : null, isVirus, packageDrawable);
        this.mQScanResultEntity = result;
    }
    
    public void setVirus()
    {
        isVirus = true;
    }
    
    public boolean isVirus()
    {
        return isVirus;
    }
    
    public boolean isInstalledAppScanType()
    {
        return itemType == SCAN_TYPE_INSTALLAPP;
    }

    public boolean isSDCardScanType()
    {
        return itemType == SCAN_TYPE_SDCARD;
    }
    
    public boolean isCloudScanType()
    {
        return itemType == SCAN_TYPE_CLOUD;
    }
    
    /**
     * result and its packageName must be non-null; a row whose own packageName is null gives
     * false.
     */
    public boolean pkgNameEqual(QScanResultEntity result)
    {
        return result.packageName.equals(packageName);
    }
}
