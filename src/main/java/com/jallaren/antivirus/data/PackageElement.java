/*
 * Mutable per-app record that pairs an installed package's ApplicationInfo and PackageInfo with
 * result fields: score, security label and description, rank, rank class, importance and virus
 * name. The ApplicationInfo constructor copies the package name from the info object, while the
 * no-argument constructor leaves every field at its default until the setters run. The two public
 * flags are read and written directly instead of through accessors.
 */
package com.jallaren.antivirus.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.jallaren.antivirus.cloud.apkinfo.domain.SClasse;

public class PackageElement {
	public boolean mIsChecked = false;
	
	public boolean mHaveServerData = false;
	
	private ApplicationInfo mApplicationInfo;
	
	private String mPackageName;
	
	private PackageInfo mPackageInfo;
	
	private String mScore;
	
	private String mSecurity;
	
	private String mSecurityDesc;
	
	private SClasse mRankClass;
	
	private int mRank;
	
	private int mImportance;
	
	private String mVirusName;
	
	public PackageElement() {
		
	}
	
	/**
	 * Throws NullPointerException when info is null, because packageName is read from it at once.
	 */
	public PackageElement(ApplicationInfo info) {
		mApplicationInfo = info;
		mPackageName = mApplicationInfo.packageName;
	}
	
	public ApplicationInfo getApplicationInfo() {
		return mApplicationInfo;
	}
	
	/**
	 * Importance and rank default to 0 and the string fields to null until their setters are
	 * called.
	 */
	public int getImportance() {
		return mImportance;
	}
	
	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public int getRank() {
		return mRank;
	}
	
	public SClasse getSClasse() {
		return mRankClass;
	}
	
	public String getScore() {
		return mScore;
	}
	
	public String getSecurity() {
		return mSecurity;
	}
	
	public String getSecurityDesc() {
		return mSecurityDesc;
	}
	
	public String getVirusName() {
		return mVirusName;
	}
	
	public void setImportance(int importance) {
		mImportance = importance;
	}
	
	public void setPackageInfo(PackageInfo info) {
		mPackageInfo = info;
	}
	
	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}
	
	public void setRank(int rank) {
		mRank = rank;
	}
	
	public void setSClasse(SClasse sclasse) {
		mRankClass = sclasse;
	}
	
	public void setScore(String score) {
		mScore = score;
	}
	
	public void setSecurity(String security) {
		mSecurity = security;
	}
	
	/**
	 * Stores the text that getSecurityDesc returns.
	 */
	public void setSscurityDesc(String desc) {
		mSecurityDesc = desc;
	}
	
	public void setVirusName(String virusName) {
		mVirusName = virusName;
	}
}
