/*
 * Wraps ApkInfoDao as a cache of cloud scan results. It keeps three in-memory maps of SClasse
 * entries, keyed by class id, for security classes, ROM security classes and detect classes. The
 * constructor and reload fill these maps from the DAO, and queryApkInfo uses them to add
 * description and advice text to a cached CloudApkInfo. After release closes and drops the DAO,
 * every DAO-backed method throws IllegalStateException, so release must be the last call.
 */
package com.jallaren.antivirus.cloud.model;

import android.content.Context;

import com.jallaren.antivirus.cloud.apkinfo.dao.ApkInfoDao;
import com.jallaren.antivirus.cloud.apkinfo.domain.SClasse;

import java.util.List;
import java.util.Map;

public class CloudApkInfoService {
	private Context context = null;
	private ApkInfoDao apkInfoDao = null;
	private Map<String, SClasse> securityDescs = null;
	private Map<String, SClasse> romSecurityDescs = null;
	private Map<String, SClasse> detectClassTexts = null;

	public CloudApkInfoService(Context context) {
		// Keeps the application context rather than the one passed in, and the DAO is built on it.
		this.context = context.getApplicationContext();
		apkInfoDao = new ApkInfoDao(this.context);
		try {
			securityDescs = apkInfoDao.querySecurityClasses();
			romSecurityDescs = apkInfoDao.queryRomSecurityClasses();
			detectClassTexts = apkInfoDao.queryDetectClasses();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addSClasse(SClasse sClasse) throws Exception {
		if (apkInfoDao == null) {
			throw new IllegalStateException();
		}
		// Adding, updating or deleting rows changes only the DAO, not the maps held here. Call
		// reload to pick up the new texts.
		apkInfoDao.addSClasse(sClasse);
	}

	public void deleteSClasse(SClasse sClasse) throws Exception {
		if (apkInfoDao == null) {
			throw new IllegalStateException();
		}
		apkInfoDao.deleteSClasse(sClasse);
	}

	/**
	 * 加载缓存中的cloudapkinfo
	 * 
	 * @param pkgName
	 * @throws Exception
	 */
	public List<CloudApkInfo> listApkInfos(String pkgName) throws Exception {
		if (apkInfoDao == null) {
			throw new IllegalStateException();
		}
		// Passes the security and ROM maps to the DAO, but not the detect-class map.
		return apkInfoDao.listApkInfos(pkgName, securityDescs, romSecurityDescs);
	}

	/**
	 * 保存cloudapkinfo到缓存
	 * 
	 * @param apkInfo
	 * @throws Exception
	 */
	public void saveApkInfo(CloudApkInfo apkInfo) throws Exception {
		if (apkInfoDao == null) {
			throw new IllegalStateException();
		}
		apkInfoDao.saveApkInfo(apkInfo);
	}

	/**
	 * 查询缓存中的CloudApkInfo
	 * 
	 * @param pkgName
	 * @param versionName
	 * @param installPath
	 * @param cert
	 * @param isSystem
	 */

	public CloudApkInfo queryApkInfo(String pkgName, String versionName,
			String installPath, byte[] cert, boolean isSystem)
			throws Exception {
		if (apkInfoDao == null) {
			throw new IllegalStateException();
		}
		// The DAO lookup uses the package name, certificate bytes and system flag.
		CloudApkInfo apkInfo = apkInfoDao
				.queryApkInfo(pkgName, cert, isSystem);
		if (apkInfo != null) {
			if (securityDescs != null) {
				// Each text is filled only when its map exists and has an entry for the item's id.
				// Otherwise the field keeps whatever the DAO set. Example: security "10" with a
				// map entry for "10" copies that entry's text into securityDesc.
				if (securityDescs.get(apkInfo.getSecurity()) != null) {
					apkInfo.setSecurityDesc(securityDescs.get(
							apkInfo.getSecurity())
							.getText());

				}
			}
			if (romSecurityDescs != null) {
				// The ROM class id fills two fields, the description and the advice, from the same
				// entry.
				if (romSecurityDescs.get(apkInfo.getRclass()) != null) {
					apkInfo.setRomSecurityDesc(romSecurityDescs.get(
							apkInfo.getRclass()).getText());
					apkInfo.setRomSecurityAdvice(romSecurityDescs.get(
							apkInfo.getRclass()).getRSclasseAdvice());
				}
			}
			if (detectClassTexts != null) {
				if (detectClassTexts.get(apkInfo.getDetectClassId()) != null) {
					apkInfo.setDetectClassText(detectClassTexts.get(
							apkInfo.getDetectClassId()).getText());
				}
			}
		}
		return apkInfo;
	}

	/**
	 * 更新sClasse数据
	 * 
	 * @param sClasse
	 * @throws Exception
	 */
	public void updateSClasse(SClasse sClasse) throws Exception {
		if (apkInfoDao == null) {
			throw new IllegalStateException();
		}
		apkInfoDao.updateSClasse(sClasse);
	}

	/**
	 * Returns null when the map is null or has no entry for id. The resulting NullPointerException
	 * is caught and printed, not thrown.
	 */
	public String getSecurityText(String id) {
		String text = null;
		try {
			text = securityDescs.get(id).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Clears and drops the old maps before querying, so a failing query leaves the maps null
	 * rather than stale. After release the DAO is null, so the first query throws inside the try
	 * and all three maps stay null.
	 */
	public void reload() {
		if (securityDescs != null) {
			securityDescs.clear();
			securityDescs = null;
		}
		if (romSecurityDescs != null) {
			romSecurityDescs.clear();
			romSecurityDescs = null;
		}
		if (detectClassTexts != null) {
			detectClassTexts.clear();
			detectClassTexts = null;
		}
		try {
			securityDescs = apkInfoDao.querySecurityClasses();
			romSecurityDescs = apkInfoDao.queryRomSecurityClasses();
			detectClassTexts = apkInfoDao.queryDetectClasses();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the DAO first. After that, each DAO-backed method throws IllegalStateException and
	 * getSecurityText returns null.
	 */
	public void release() {
		if (apkInfoDao != null) {
			apkInfoDao.close();
			apkInfoDao = null;
		}
		if (securityDescs != null) {
			securityDescs.clear();
			securityDescs = null;
		}
		if (romSecurityDescs != null) {
			romSecurityDescs.clear();
			romSecurityDescs = null;
		}
		if (detectClassTexts != null) {
			detectClassTexts.clear();
			detectClassTexts = null;
		}
	}
}
