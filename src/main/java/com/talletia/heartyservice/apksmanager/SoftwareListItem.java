/*
 * Row model for the software list: an app's version, size text, selection and disabled state, sort
 * keys and optional ApplicationInfo, on top of the name and icon handed to AbstractListItem. The
 * three static comparators supply size, update-time and name orderings. The numeric ones read the
 * public size and lastUpdateTime fields, so those have to be filled before sorting.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.utils.StringUtils;

import java.text.Collator;
import java.util.Comparator;

public class SoftwareListItem extends AbstractListItem {
	/**
	 * Boxed and left null by constructors that do not take it; isAppSelected hands back that null
	 * as is.
	 */
	private Boolean appSelected;
	/**
	 * Display text for the size, kept apart from the numeric size field used for sorting.
	 */
	private String appSize;
	private String version;

	/**
	 * Sort keys read directly by TIME_COMPARATOR and SIZE_COMPARATOR.
	 */
	public long lastUpdateTime;
	public long size;
	public int counterSignatureStatus;
	public boolean isCounterSignature;

	/**
	 * Orders larger sizes first and puts null items last, and equal sizes compare as 0. Example:
	 * items with sizes 20 and 10 give -1, so the 20 item sorts ahead.
	 */
	public static final Comparator SIZE_COMPARATOR = new Comparator<SoftwareListItem>()
    {
        @Override
		public int compare(SoftwareListItem item1, SoftwareListItem item2)
        {
            int i = 0;
            if (item2 == null)
            {
                if (item1 != null)
                    i = -1;
            }
            else if (item1 == null)
                i = 1;
            else if (item1.size > item2.size)
                i = -1;
            else if (item1.size < item2.size)
                i = 1;
            return i;
        }
    };

	/**
	 * Same pattern as SIZE_COMPARATOR applied to lastUpdateTime: the most recently updated item
	 * comes first, null items last.
	 */
	public static final Comparator TIME_COMPARATOR = new Comparator<SoftwareListItem>()
    {
        @Override
		public int compare(SoftwareListItem item1, SoftwareListItem item2)
        {
            int i = 0;
            if (item2 == null)
            {
                if (item1 != null)
                    i = -1;
            }
            else if (item1 == null)
                i = 1;
            else if (item1.lastUpdateTime > item2.lastUpdateTime)
                i = -1;
            else if (item1.lastUpdateTime < item2.lastUpdateTime)
                i = 1;
            return i;
        }
    };

    /**
     * A null item or null name compares as the empty string. Other names pass through
     * StringUtils.trimHead and are compared with the default-locale Collator, so order follows the
     * device language rather than raw character codes.
     */
    public static final Comparator NAME_COMPARATOR = new Comparator<SoftwareListItem>()
    {
        @Override
		public int compare(SoftwareListItem item1, SoftwareListItem item2)
        {
            String name1 = "";
            String name2 = "";
            if ((item1 != null) && (item1.getAppName() != null))
                name1 = StringUtils.trimHead(item1.getAppName());
            if ((item2 != null) && (item2.getAppName() != null))
                name2 = StringUtils.trimHead(item2.getAppName());
            return Collator.getInstance().compare(name1, name2);
        }
    };

	/**
	 * Boxed; only the ten-, eleven- and thirteen-argument constructors and setAppDisabled assign
	 * it.
	 */
	private Boolean appDisabled;
	private boolean temporaryUnFronzen;

	public SoftwareListItem() {
		super();
	}
	private ApplicationInfo appInfo;

	/**
	 * Keeps only the package name and the ApplicationInfo; the superclass is built by its
	 * no-argument constructor, so no name or icon is passed to it.
	 */
	public SoftwareListItem(String version, ApplicationInfo applicationInfo) {
		this.version = version;
		this.packageName = applicationInfo.packageName;
		this.appInfo = applicationInfo;
	}
	
	public SoftwareListItem(ApplicationInfo applicationInfo) {
		this.packageName = applicationInfo.packageName;
		this.appInfo = applicationInfo;
	}

    /**
     * lastUpdateTime and size are set to 0, so such items tie with each other under both numeric
     * comparators.
     */
    public SoftwareListItem(String version, String appName, String packageName, Drawable appIcon, String appSize, Boolean appSelected)
	{
		super(appName, appIcon);
		this.version = version;
		this.appSize = appSize;
		this.appSelected = appSelected;
		this.packageName = packageName;
		this.lastUpdateTime = 0L;
		this.size = 0L;    	
    }

	public SoftwareListItem(String version, String appName, String packageName,
			Drawable appIcon, String appSize, Boolean appSelected, Boolean appDisabled, long lastUpdateTime, long size, int type) {
		super(appName, appIcon);
		this.version = version;
		this.appSize = appSize;
		this.appSelected = appSelected;
		this.appDisabled = appDisabled;
		this.packageName = packageName;
		this.lastUpdateTime = lastUpdateTime;
		this.size = size;
		this.type = type;
	}

	public SoftwareListItem(String version, String appName, String packageName,
			Drawable appIcon, String appSize, Boolean appSelected,
			Boolean appDisabled, long lastUpdateTime, long size, int type, int appType) {
		super(appName, appIcon);
		this.version = version;
		this.appSize = appSize;
		this.appSelected = appSelected;
		this.appDisabled = appDisabled;
		this.packageName = packageName;
		this.lastUpdateTime = lastUpdateTime;
		this.size = size;
		this.type = type;
		this.appType = appType;
	}

	/**
	 * With the counter-signature result: status 1 when the counter signature verified, else 0.
	 */
	public SoftwareListItem(String version, String appName, String packageName,
			Drawable appIcon, String appSize, Boolean appSelected, Boolean appDisabled, long lastUpdateTime,
			long size, int type, int appType, int counterSignatureStatus, Boolean isCounterSignature) {
		// Delegates the shared fields to the eleven-argument constructor; isCounterSignature is
		// unboxed here, so it must not be null.
		this(version, appName, packageName, appIcon, appSize, appSelected, appDisabled, lastUpdateTime, size, type, appType);
		this.counterSignatureStatus = counterSignatureStatus;
		this.isCounterSignature = isCounterSignature;
	}

    public SoftwareListItem(String appName, Drawable appIcon)
	{
		super(appName, appIcon);
	}

	/**
	 * Unboxes appDisabled, so calling this before it has been set throws a NullPointerException.
	 */
	public boolean getAppDisabled() {
		return appDisabled;
	}

	public void setAppDisabled(boolean appdisabled) {
		this.appDisabled = appdisabled;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * format version s.t. starts with "V"
	 */
	public void formatVersion() {
		// Example: "1.2" becomes "V1.2", while "V1.2" stays as it is, so repeated calls add only
		// one V; a null version stays null.
		if (null != version && (!version.startsWith("V")))
			this.version = "V" + this.version;
	}


	public boolean isTemporaryUnFronzen() {
		return this.temporaryUnFronzen;
	}
	
	public void setTemporaryUnFronzen(boolean s) {
		this.temporaryUnFronzen = s;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
    public String getPackageName() {
		return packageName;
	}

	@Override
    public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public Boolean isAppSelected() {
		return appSelected;
	}

	public void setAppSelected(Boolean appSelected) {
		this.appSelected = appSelected;
	}
    /**
     * Returns the numeric sort key, not the appSize display text.
     */
    public long getSize()
  	{
  		return this.size;
  	}

  	public void setSize(long size)
  	{
  		this.size = size;
  	}
  	/**
  	 * Null unless a constructor taking an ApplicationInfo or setAppInfo supplied one.
  	 */
  	public ApplicationInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(ApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}

}
