/*
 * Holds one package's ignore flag for a given SIM, in a list sorted by app name. The display name
 * comes lazily from InstalledPackages and is cached. Ordering and equality depend only on that
 * name, not on mIgnore or mSim.
 */
package com.talletia.heartyservice.net;

import com.talletia.heartyservice.common.cache.InstalledPackages;

import java.text.Collator;

public class IgnoreDataUsageItem implements Comparable {
	private String title = null;
	/**
	 * Values stored in mIgnore; an item built without a flag starts as NOT_IGNORE.
	 */
	public static final int IGNORE = 1;
	public static final int NOT_IGNORE = 0; 
	
	public String mPackageName;
	public int mIgnore = NOT_IGNORE;
	public int mSim ;
	
	public IgnoreDataUsageItem(String packageName,int sim){
		this.mPackageName = packageName;
		this.mSim = sim;
	}
	public IgnoreDataUsageItem(String packageName,int ignore,int sim){
		this.mPackageName = packageName;
		this.mIgnore = ignore;
		this.mSim = sim;
	}
	
	/**
	 * Caches the first non-null name; a null result is looked up again on the next call.
	 */
	public String getTitle() {
		if (title == null) { 
			title = InstalledPackages.getAppName(mPackageName);
		}
		return title;
	}
 
	/**
	 * Locale-aware title order. Items with a null title sort after all titled items.
	 */
	@Override
	public int compareTo(Object o) {
		if (o != null && o instanceof IgnoreDataUsageItem) {
			String mine = getTitle();
			String theirs = ((IgnoreDataUsageItem) o).getTitle();
			if (mine != null && theirs != null) {
					return Collator.getInstance().compare(mine, theirs);
				}
				if (mine == null && theirs == null) {
					return 0;
				}
				return mine == null ? 1 : -1;
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this) {
			return true;
		} else if (o instanceof IgnoreDataUsageItem) {
			IgnoreDataUsageItem item = (IgnoreDataUsageItem) o;
				// Items where one or both titles are null are treated as equal.
				if (getTitle() != null && item.getTitle() != null) {
					return Collator
							.getInstance()
							.compare(getTitle(), item.getTitle()) == 0 ? true
							: false;
				}
				return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Reads the cached field rather than calling getTitle, so the result is 0 until getTitle
		// has loaded a name.
		int hashCode = 0;
		if (title != null)
			hashCode += title.hashCode();
		return hashCode;
	} 
}
