/*
 * Caches cloud scan answers in a local SQLite file with two tables: saveApkInfo and queryApkInfo
 * keep one row per package and system flag, and addSClasse/deleteSClasse keep one row per class
 * key. listApkInfos joins the two in memory: callers first load the class maps with
 * querySecurityClasses and queryRomSecurityClasses, then pass them in so each cached answer gets
 * its class text and advice. Rows are read back by column name, never by position.
 */
package com.jallaren.antivirus.cloud.apkinfo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallaren.antivirus.cloud.apkinfo.domain.SClasse;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache of cloud scan answers: one row per package (apkinfo) and the class texts the cloud
 * sends (sclasse). A security class has a security id, a ROM class a ROM security id, a detect
 * class neither (only its id).
 */
public class ApkInfoDao extends SQLiteOpenHelper {

	private static final String APK = "apkinfo";
	private static final String SCLASSE = "sclasse";

	public ApkInfoDao(Context context) {
		super(context, "cloud_apkinfo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The system flag is an integer column holding 1 or 0, and cert keeps the certificate
		// bytes as a blob so queryApkInfo can compare them byte for byte.
		db.execSQL("create table if not exists " + APK + "(pkg text, name text, path text, install_time text,"
				+ " version_code text, version_name text, system integer, cert blob, virus text, security text,"
				+ " rclass text, detect text, score text, advice text, server_id text, wanted text);");
		// Which of security_id, rom_security_id or id is set decides how a row is deleted and in
		// which query map it shows up.
		db.execSQL("create table if not exists " + SCLASSE + "(id text, security_id text, rom_security_id text,"
				+ " advice text, text text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Replaces the cached row of the same package and system flag. */
	public void saveApkInfo(CloudApkInfo apk) {
		// Boolean.TRUE.equals turns a null system flag into false instead of failing on unboxing.
		boolean system = Boolean.TRUE.equals(apk.isSystemApp());
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first keeps a single row per package and flag; the old row goes even when its
		// certificate differs from the new one.
		db.delete(APK, "pkg=? AND system=?", new String[] { apk.getPkgName(), system ? "1" : "0" });
		ContentValues v = new ContentValues();
		v.put("pkg", apk.getPkgName());
		v.put("name", apk.getName());
		v.put("path", apk.getInstallPath());
		v.put("install_time", apk.getIntallTime());
		v.put("version_code", apk.getVersionCode());
		v.put("version_name", apk.getVersionName());
		v.put("system", system ? 1 : 0);
		v.put("cert", apk.getCertRSA());
		v.put("virus", apk.getVirusName());
		v.put("security", apk.getSecurity());
		v.put("rclass", apk.getRclass());
		v.put("detect", apk.getDetectClassId());
		v.put("score", apk.getScore());
		v.put("advice", apk.getAdvice());
		v.put("server_id", apk.getServerId());
		v.put("wanted", apk.getWanted());
		db.insert(APK, null, v);
	}

	/** The cached answer for the package, or null; a given certificate must match too. */
	public CloudApkInfo queryApkInfo(String pkgName, byte[] cert, boolean isSystem) {
		// The flag is bound as the text "1" or "0"; the integer column's affinity converts it, so
		// it matches the 1 or 0 stored by saveApkInfo.
		Cursor c = getReadableDatabase().query(APK, null, "pkg=? AND system=?",
				new String[] { pkgName, isSystem ? "1" : "0" }, null, null, null);
		CloudApkInfo result = null;
		// Takes the first row that fits: with cert null that is simply the first row of the
		// package, otherwise the first whose stored bytes equal cert, e.g. a row holding {1,2} is
		// skipped for cert {1,3}, and null comes back if no row matches.
		while (result == null && c.moveToNext()) {
			if (cert == null || Arrays.equals(cert, c.getBlob(c.getColumnIndex("cert")))) {
				result = readApk(c);
			}
		}
		c.close();
		return result;
	}

	/** The cached answers of one security level, with their class texts filled in. */
	public List<CloudApkInfo> listApkInfos(String security, Map<String, SClasse> securityDescs,
			Map<String, SClasse> romSecurityDescs) {
		List<CloudApkInfo> list = new ArrayList<CloudApkInfo>();
		Cursor c = getReadableDatabase().query(APK, null, "security=?", new String[] { security }, null, null, null);
		while (c.moveToNext()) {
			CloudApkInfo apk = readApk(c);
			// Security texts are looked up by the answer's security value and ROM texts by its
			// rclass value; a missing key leaves the description fields unset rather than failing.
			if (securityDescs != null && securityDescs.get(apk.getSecurity()) != null) {
				apk.setSecurityDesc(securityDescs.get(apk.getSecurity()).getText());
			}
			if (romSecurityDescs != null && romSecurityDescs.get(apk.getRclass()) != null) {
				apk.setRomSecurityDesc(romSecurityDescs.get(apk.getRclass()).getText());
				apk.setRomSecurityAdvice(romSecurityDescs.get(apk.getRclass()).getRSclasseAdvice());
			}
			list.add(apk);
		}
		c.close();
		return list;
	}

	private CloudApkInfo readApk(Cursor c) {
		CloudApkInfo apk = new CloudApkInfo();
		apk.setPkgName(c.getString(c.getColumnIndex("pkg")));
		apk.setName(c.getString(c.getColumnIndex("name")));
		apk.setInstallPath(c.getString(c.getColumnIndex("path")));
		apk.setIntallTime(c.getString(c.getColumnIndex("install_time")));
		apk.setVersionCode(c.getString(c.getColumnIndex("version_code")));
		apk.setVersionName(c.getString(c.getColumnIndex("version_name")));
		// Any stored value other than 1 reads back as a non-system app.
		apk.setSystemApp(c.getInt(c.getColumnIndex("system")) == 1);
		apk.setCertRSA(c.getBlob(c.getColumnIndex("cert")));
		apk.setVirusName(c.getString(c.getColumnIndex("virus")));
		apk.setSecurity(c.getString(c.getColumnIndex("security")));
		apk.setRclass(c.getString(c.getColumnIndex("rclass")));
		apk.setDetectClassId(c.getString(c.getColumnIndex("detect")));
		apk.setScore(c.getString(c.getColumnIndex("score")));
		apk.setAdvice(c.getString(c.getColumnIndex("advice")));
		apk.setServerId(c.getString(c.getColumnIndex("server_id")));
		apk.setWanted(c.getString(c.getColumnIndex("wanted")));
		return apk;
	}

	public void addSClasse(SClasse sc) {
		// Removing by the same key first means adding a class again replaces its text instead of
		// adding a second row.
		deleteSClasse(sc);
		ContentValues v = new ContentValues();
		v.put("id", sc.getId());
		v.put("security_id", sc.getSecurityId());
		v.put("rom_security_id", sc.getRomSecurityId());
		v.put("advice", sc.getRSclasseAdvice());
		v.put("text", sc.getText());
		getWritableDatabase().insert(SCLASSE, null, v);
	}

	public void updateSClasse(SClasse sc) {
		addSClasse(sc);
	}

	public void deleteSClasse(SClasse sc) {
		// The key is chosen in the order security id, ROM security id, id; a class with all three
		// null deletes nothing.
		if (sc.getSecurityId() != null) {
			getWritableDatabase().delete(SCLASSE, "security_id=?", new String[] { sc.getSecurityId() });
		} else if (sc.getRomSecurityId() != null) {
			getWritableDatabase().delete(SCLASSE, "rom_security_id=?", new String[] { sc.getRomSecurityId() });
		} else if (sc.getId() != null) {
			getWritableDatabase().delete(SCLASSE, "id=?", new String[] { sc.getId() });
		}
	}

	public Map<String, SClasse> querySecurityClasses() {
		return queryClasses("security_id");
	}

	public Map<String, SClasse> queryRomSecurityClasses() {
		return queryClasses("rom_security_id");
	}

	public Map<String, SClasse> queryDetectClasses() {
		Map<String, SClasse> map = new HashMap<String, SClasse>();
		Cursor c = getReadableDatabase().query(SCLASSE, null,
				"security_id IS NULL AND rom_security_id IS NULL AND id IS NOT NULL", null, null, null, null);
		while (c.moveToNext()) {
			SClasse sc = readSClasse(c);
			map.put(sc.getId(), sc);
		}
		c.close();
		return map;
	}

	/**
	 * keyColumn goes into the SQL text itself, so it may only be one of the column names; the two
	 * callers pass fixed ones. Rows sharing a key overwrite each other in the map, the last one
	 * read winning.
	 */
	private Map<String, SClasse> queryClasses(String keyColumn) {
		Map<String, SClasse> map = new HashMap<String, SClasse>();
		Cursor c = getReadableDatabase().query(SCLASSE, null, keyColumn + " IS NOT NULL", null, null, null, null);
		while (c.moveToNext()) {
			map.put(c.getString(c.getColumnIndex(keyColumn)), readSClasse(c));
		}
		c.close();
		return map;
	}

	private SClasse readSClasse(Cursor c) {
		SClasse sc = new SClasse();
		sc.setId(c.getString(c.getColumnIndex("id")));
		sc.setSecurityId(c.getString(c.getColumnIndex("security_id")));
		sc.setRomSecurityId(c.getString(c.getColumnIndex("rom_security_id")));
		sc.setRSclasseAdvice(c.getString(c.getColumnIndex("advice")));
		sc.setText(c.getString(c.getColumnIndex("text")));
		return sc;
	}
}
