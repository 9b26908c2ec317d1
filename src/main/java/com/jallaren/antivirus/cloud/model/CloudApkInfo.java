/*
 * Mutable record for one app's local scan data and cloud verdict: package identity, install
 * details, signature and manifest bytes, server scores, class ids with their resolved texts,
 * reviews and an icon. CloudApkInfoService fills the description and advice fields from its lookup
 * maps. CloudScanObserver stores signature bytes read from extracted .rsa or .dsa files. hashCode
 * mixes only installPath, pkgName and virusName, while equals is not overridden, so equality stays
 * object identity.
 */
package com.jallaren.antivirus.cloud.model;

import android.graphics.drawable.Drawable;

import com.jallaren.Base642;
import com.jallaren.antivirus.cloud.apkinfo.domain.Review;

import java.util.List;

public class CloudApkInfo {
	/**
	 * Starts as "0" rather than null, and the string fields set to "" below likewise return empty
	 * text, not null, until set.
	 */
	private String id = "0";
	private String serverId;
	private String pkgName = "";
	private String installPath = "";
	private String name = "";
	private String intallTime = "";
	private String version;
	private String versionCode;
	private String versionName;
	/**
	 * Boxed Boolean. Passing null to setSystemApp makes isSystemApp return null instead of false.
	 */
	private Boolean systemApp = false;
	private byte[] certRSA = null;// 签名文件
	private byte[] maniFest = null;
	private String virusName = "";
	/**
	 * isAutoUpload calls toLowerCase on this field, so it must not be set to null.
	 */
	private String wanted = "";
	private String Advice;
	private String score;
	private String myScore;
	private String cnt;
	private String cntUniq;
	private String first;
	/**
	 * Class id held as text. isHarm and isSecure parse it with Integer.parseInt, so a non-numeric
	 * value makes them throw NumberFormatException.
	 */
	private String security;
	private String securityDesc;
	private String rclass;
	private String romSecurityDesc;
	private String romSecurityAdvice;
	private String size;

	private String detectClassId;
	private String detectClassText;

	private Drawable icon;
	private List<Review> reviews = null;// 评论
	private String Note;// 注释信息
	private Boolean isAmDownload = false;// 是否下载Am
	/**
	 * Public and null by default; nothing in this class reads or writes it.
	 */
	public List<String> runingServiceList = null;

	private String Reason;

	/**
	 * Drops the references to both byte arrays so the arrays can be reclaimed. Afterwards
	 * getManiFest returns "" and getCertRSA returns null.
	 */
	public void clearData() {
		if (maniFest != null) {
			maniFest = null;
		}
		if (certRSA != null) {
			certRSA = null;
		}
	}

	public String getAdvice() {
		return Advice;
	}

	public byte[] getCertRSA() {
		return certRSA;
	}

	public String getCnt() {
		return cnt;
	}

	public String getCntUniq() {
		return cntUniq;
	}

	public String getDetectClassId() {
		return detectClassId;
	}

	public String getDetectClassText() {
		return detectClassText;
	}

	public String getFirst() {
		return first;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getInstallPath() {
		return installPath;
	}

	public String getIntallTime() {
		return intallTime;
	}

	public Boolean getIsAmDownLoad() {
		return isAmDownload;
	}

	/**
	 * Encodes the raw bytes with Base642.encode and builds a String with the platform default
	 * charset. With no bytes set it returns "". getManiFestByte returns the raw array instead.
	 */
	public String getManiFest() {
		String manifest = "";
		if (maniFest != null) {
			manifest = new String(Base642.encode(maniFest));
		}
		return manifest;
	}

	public byte[] getManiFestByte() {
		return maniFest;
	}

	public String getMyScore() {
		return myScore;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return Note;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getRclass() {
		return rclass;
	}

	public String getReason() {
		return Reason;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public String getRomSecurityAdvice() {
		return romSecurityAdvice;
	}

	public String getRomSecurityDesc() {
		return romSecurityDesc;
	}

	public String getScore() {
		return score;
	}

	public String getSecurity() {
		return security;
	}

	public String getSecurityDesc() {
		return securityDesc;
	}

	public String getServerId() {
		return serverId;
	}

	public String getSize() {
		return size;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVirusName() {
		return virusName;
	}

	public String getWanted() {
		return wanted;
	}

	/**
	 * Uses the usual multiply-by-31 mix, and a null field counts as 0. Example: with all three
	 * fields at their default "" (hash 0), the result goes 1 -> 31 -> 961 -> 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((installPath == null) ? 0 : installPath.hashCode());
		result = prime * result
				+ ((pkgName == null) ? 0 : pkgName.hashCode());
		result = prime * result
				+ ((virusName == null) ? 0 : virusName.hashCode());
		return result;
	}

	/**
	 * Returns true only when wanted is "1". Lowercasing does not change a digit, so the default ""
	 * gives false.
	 */
	public Boolean isAutoUpload() {
		if (wanted.toLowerCase().equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when security parses to exactly 10, and a null security gives false.
	 * Example: "10" gives true, while "11" or "50" gives false.
	 */
	public Boolean isHarm() {

		if (security != null) {
			if (Integer.parseInt(security) == 10) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns true when security parses to 50 or more. Example: "50" and "80" give true, while
	 * "10" gives false. Values 11 to 49 count as neither secure nor harmful under these two
	 * checks.
	 */
	public Boolean isSecure() {

		if (security != null) {
			if (Integer.parseInt(security) >= 50) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public Boolean isSystemApp() {
		return systemApp;
	}

	public void setAdvice(String advice) {
		Advice = advice;
	}

	public void setCertRSA(byte[] certRSA) {
		this.certRSA = certRSA;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public void setCntUniq(String cntUniq) {
		this.cntUniq = cntUniq;
	}

	public void setDetectClassId(String detectClassId) {
		this.detectClassId = detectClassId;
	}

	public void setDetectClassText(String detectClassText) {
		this.detectClassText = detectClassText;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public void setIntallTime(String intallTime) {
		this.intallTime = intallTime;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * getManiFest.
	 */
	public void setManiFest(byte[] maniFest) {
		this.maniFest = maniFest;
	}

	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNote(String note) {
		Note = note;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setRclass(String rclass) {
		this.rclass = rclass;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
	}

	public void setRomSecurityAdvice(String romSecurityAdvice) {
		this.romSecurityAdvice = romSecurityAdvice;
	}

	public void setRomSecurityDesc(String romSecurityDesc) {
		this.romSecurityDesc = romSecurityDesc;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public void setSecurityDesc(String securityDesc) {
		this.securityDesc = securityDesc;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSystemApp(Boolean systemApp) {
		this.systemApp = systemApp;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public void setWanted(String wanted) {
		this.wanted = wanted;
	}
}
