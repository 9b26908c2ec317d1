/*
 * Scans installed packages and the APK files under external storage with a native virus engine,
 * then merges the local hits with per-app cloud ratings into result items. startScan runs runScan,
 * which prepares a file walker and the shared ScanEngine singleton, scans packages into virusItems
 * (hits) and cloudApks (one record per non-system app), and walks storage files only in mode 1.
 * startCloudScan then hands cloudApks to a CloudScanner, and collectResults builds the final
 * ordered list from both collections. setScanMode should come first, because it sets the progress
 * denominators. Every engine call is serialized on the engine instance.
 */
package com.jallaren.antivirus.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.jallaren.NqLog;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.cloud.model.CloudApkInfoService;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.antivirus.virusdb.CloudScanObserver;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.adapter.AntiVirusUnSafeItem;
import com.jallaren.security.adapter.IScanObserver;
import com.jallaren.security.adapter.ResultItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScanController {

	/**
	 * Local engine hits: type 1 for a storage file, type 2 for an installed package; cleared or
	 * created at the start of runScan.
	 */
	public Vector<VirusItem> virusItems;
	/**
	 * One record per non-system package seen in the last package scan; startCloudScan and
	 * collectResults read it.
	 */
	public ArrayList<CloudApkInfo> cloudApks;
	private ScanEngine engine;
	private Context context;
	/**
	 * Selects the check flags and scan phases: modes 1 and 3 skip the trust check, mode 1 also
	 * walks storage files, mode 6 checks only newly installed packages.
	 */
	private int scanMode = 2;
	/**
	 * Polled between phases and between items, so clearing it stops a scan at the next item
	 * boundary rather than mid-check.
	 */
	private volatile boolean running;
	private CloudScanner cloudScanner;
	private FileQueue fileWalker;
	private IScanObserver observer;
	private CloudScanObserver cloudFilter;
	/**
	 * Guards sCounter, the number of startScan calls currently running across all controllers.
	 */
	private static Object sLock = new Object();
	private static int sCounter = 0;

	/**
	 * Progress denominator; it stays at Integer.MAX_VALUE until the background count in
	 * setScanMode finishes, so early rates compute to 0.
	 */
	private volatile int totalCount = Integer.MAX_VALUE;
	/**
	 * Installed-app count from setScanMode; file progress continues from it, so files follow
	 * packages on one 0–100 scale.
	 */
	private int scannedBase = Integer.MAX_VALUE;

	/**
	 * Package names read from preferences in mode 6; it is rebuilt on every scan in that mode.
	 */
	public List<String> newInstallPkgs = new ArrayList<String>();

	/**
	 * Returns the number of scans in progress and wakes one thread waiting on sLock, if any.
	 */
	public static int takeCount() {
		synchronized (sLock) {
			sLock.notify();
			return sCounter;
		}
	}

	/**
	 * Adjusts the in-progress scan count; startScan adds 1 before its scan and subtracts 1 after
	 * it.
	 */
	private static void addCount(int delta) {
		synchronized (sLock) {
			sCounter += delta;
			sLock.notify();
		}
	}

	/**
	 * The engine is a process-wide singleton, so setting cloudFilter here replaces the observer
	 * that any earlier controller installed on it.
	 */
	public ScanController(Context context) {
		this.context = context.getApplicationContext();
		this.running = true;
		this.engine = ScanEngine.getInstance(this.context);
		this.cloudFilter = new CloudScanObserver();
		this.engine.setObserver(cloudFilter);
	}

	/**
	 * Starts the walker at the storage root (with a trailing slash) before loading the engine, so
	 * walking can proceed while the databases load; returns the engine init result.
	 */
	private boolean prepareEngine() {
		fileWalker = new FileQueue();
		final String startDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";
		fileWalker.start(startDir);
		return engine.initEngine();
	}

	/**
	 * Pulls nodes from the walker, skips directories, and checks each path ending in "apk" in any
	 * case; a name ending in "xapk" also qualifies. Example: 50 apps with 150 files gives
	 * totalCount 200, so the first file is 51*100/200 = 25%.
	 */
	private void scanFiles(FileQueue walker) {
		int totalScanned = scannedBase;
		FileNode node = null;
		String fileName = null;
		boolean match;
		int rate;
		while (walker.hasNext() && running) {
			node = walker.next();
			// Drains consecutive directory nodes; if the queue runs out here, node is null and the
			// next outer test decides whether to stop.
			while (node != null && node.isDirectory) {
				node = walker.next();
			}
			if (node != null && !node.isDirectory
					&& node.path.toLowerCase().endsWith("apk")) {
				++totalScanned;
				rate = totalScanned * 100 / totalCount;
				fileName = node.name;
				if (observer != null) {
					observer.onScanItem(rate, 1,
							node.path, fileName, false, false);
				}
				// The virus name, description and nickname getters read the engine's last result,
				// so they must run in the same locked block as checkFile, before another thread's
				// check replaces that result.
				synchronized (engine) {
				// Modes 1 and 3 pass flag value 2 (cancellable, no trust check); other modes pass
				// 5 (not cancellable, with trust check).
				if ((scanMode == 1 || 
                    scanMode == 3)) {
					match = engine
							.checkFile(node.path, null, null, true, false) != null;
				} else {
                    match = engine
							.checkFile(node.path, null, null, false, true) != null;
				}
				// A hit is reported a second time with the infected flag set and no file name,
				// after the plain progress report above.
				if (match) {
					VirusItem vItem = new VirusItem();
					File fd = new File(node.path);
					vItem.setFileName(fd.getName());
					vItem.setFullPath(fd.getAbsolutePath());
					vItem.setType(1);
					vItem.setVirusName(engine.getVirusName());
					vItem.setDescription(engine.getVirusDescription());
					vItem.setNickName(engine.getVirusNickName());
					virusItems.add(vItem);
					if (observer != null) {
						observer.onScanItem(rate, 1,
								node.path, null, true, false);
					}
				}
				}
			}
		}
	}

	/**
	 * Error code 1 is reported both when engine preparation fails and when the engine is still
	 * uninitialized afterward. Each later phase rechecks running, so a stop skips the remaining
	 * phases and their begin/end callbacks.
	 */
	private void runScan() {

		if (!prepareEngine()) {
			if (observer != null) {
				observer.onScanErr(1);
			}
			return;
		}

		if (!running) {
			return;
		}

		if (observer != null) {
			observer.onScanBegin();
		}

		if (virusItems != null) {
			virusItems.removeAllElements();
		} else {
			virusItems = new Vector<VirusItem>();
		}

		if (!engine.isInitialized()) {
			if (observer != null) {
				observer.onScanErr(1);
			}
			return;
		}

		if (!running) {
			return;
		}

		if (observer != null) {
			observer.onScanPackage();
		}

		cloudApks = new ArrayList<CloudApkInfo>();

		if (running) {
			try {
				scanInstalledPackages();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if (observer != null && running) {
				observer.onScanPackageEnd();
			}

			// Only mode 1 reaches the file phase, even though scanSdcardFiles also accepts modes 2
			// and 5.
			if (scanMode == 1) {
				if (observer != null) {
					observer.onScanFiles();
				}
				if (running) {
					scanSdcardFiles();
					if (running && observer != null && running) {
						observer.onScanFilesEnded();
					}
				}
			}
		}
	}

	/**
	 * Builds the package list (every installed package, or in mode 6 only those named in
	 * preferences), then checks each non-system APK and fills one CloudApkInfo per app with local
	 * verdict, cloud rating, running services and signing certificate. The finally block releases
	 * the cloud service on every path, including the early return when the mode-6 list is empty.
	 */
	private void scanInstalledPackages() throws NameNotFoundException {

		CloudApkInfoService service = null;

		try {
			service = new CloudApkInfoService(this.context);
			List<PackageInfo> appList = null;
			PackageManager pm = this.context
					.getPackageManager();

			// init.
			if (cloudApks != null) {
				cloudApks.clear();
			} else {
				cloudApks = new ArrayList<CloudApkInfo>();
			}

			ActivityManager manager = (ActivityManager) this.context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Running services are fetched once, up to 10000 entries, and matched to each app
			// later by attachRunningServices.
			List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
					.getRunningServices(10000);

			if (this.scanMode == 6) {
				String string = SPFJallaRenRW.getString(this.context,
						NQSPFManager.EnumJallaRenAV.newinstallapk);
				newInstallPkgs.clear();
				// The preference holds newline-separated package names; blank lines are dropped,
				// and packages that are no longer installed are logged and skipped.
				for(String str : string.split("\n")){
					if (!TextUtils.isEmpty(str)) {
						newInstallPkgs.add(str);
					}
				}
				if (newInstallPkgs != null && newInstallPkgs.size() > 0) {
					appList = new ArrayList<PackageInfo>(2);
					for (int i = 0; i < newInstallPkgs.size(); ++i) {
						String pkgName = newInstallPkgs.get(i);
						try {
							appList.add(pm.getPackageInfo(pkgName,
									PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES));
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else {
					return;
				}
			} else {
				appList = pm
						.getInstalledPackages(PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
			}

			// Numbers only non-system apps, so record ids run "0", "1", … in the order they are
			// added to cloudApks.
			int cloudScanSeq = 0;
			for (int i = 0; i < appList.size(); i++) {
				if (!running) {
					return;
				}
				// Package progress ignores scannedBase. Example: i = 9 with totalCount 200 gives
				// 10*100/200 = 5%.
				int rate = (i + 1) * 100 / totalCount;

				PackageInfo info = appList.get(i);
				String fullPath = info.applicationInfo.publicSourceDir;
				String packageName = info.packageName;
				String programName = info.applicationInfo.loadLabel(pm)
						.toString();

				String modulus = null;
				if (info.signatures != null && info.signatures.length > 0) {
					modulus = getModulus(info.signatures[0].toByteArray());
				}

				try {
					// APKs under /system/ or /opl/ are only reported as progress: they are not
					// checked and get no cloud record.
					if (fullPath.toLowerCase().startsWith("/system/")
							|| fullPath.toLowerCase().startsWith("/opl/")) {
						if (observer != null) {
							observer.onScanItem(rate,
									2, fullPath,
									programName, false, false);
						}
					} else {
						CloudApkInfo apkInfo = new CloudApkInfo();
						// The fresh record is handed to the engine's observer before the check, so
						// callbacks raised during checkFile can refer to this app.
						cloudFilter.setCloudApkInfo(apkInfo);
						if (observer != null) {
							observer.onScanItem(rate,
									2, fullPath,
									programName, false, false);
						}
						String virusName = null;
						synchronized (engine) {
						if (scanMode == 1
								|| scanMode == 3) {

							virusName = engine.checkFile(fullPath, packageName,
									null, true, false);
						} else {
							virusName = engine.checkFile(fullPath, packageName,
									modulus, true, true);
						}
						if (virusName != null) {
							VirusItem vItem = new VirusItem();
							vItem.setPackageName(packageName);
							vItem.setFullPath(fullPath);
							vItem.setType(2);
							vItem.setVirusName(engine.getVirusName());
							vItem.setDescription(engine.getVirusDescription());
							vItem.setProgramName(programName);
							vItem.setNickName(engine.getVirusNickName());
							virusItems.add(vItem);
							if (observer != null) {
								observer.onScanItem(rate,
										2, fullPath,
										programName, true, false);
							}
						}
						}
						apkInfo.setId("" + cloudScanSeq++);
						apkInfo.setName(programName);
						apkInfo.setPkgName(packageName);
						apkInfo.setInstallPath(fullPath);
						apkInfo.setIntallTime(com.jallaren.antivirus.cloud.model.CloudScanner
								.getFileDate(fullPath));

						if (virusName != null) {
							apkInfo.setVirusName(virusName);
						}

						attachRunningServices(runningServiceInfos, apkInfo);

						// A cloud answer overwrites the local virus name, even with null, and
						// supplies security, description and score.
						CloudApkInfo cloudInfo = service.queryApkInfo(
								packageName, null, null, null, false);
						if (cloudInfo != null) {
							apkInfo.setSecurity(cloudInfo.getSecurity());
							apkInfo.setSecurityDesc(cloudInfo
									.getSecurityDesc());
							apkInfo.setVirusName(cloudInfo.getVirusName());
							apkInfo.setScore(cloudInfo.getScore());
						}
						cloudApks.add(apkInfo);
						// The certificate bytes are stored in the app's files directory under the
						// package name: the record's own bytes if present, otherwise the ".RSA"
						// entry read from the APK.
						if (apkInfo.getCertRSA() != null
								&& apkInfo.getCertRSA().length > 0) {
							com.jallaren.antivirus.cloud.model.CloudScanner
									.writeBytesToFile(
											this.context.getFilesDir()
													.getAbsolutePath()
													+ "/"
													+ apkInfo.getPkgName(),
											apkInfo.getCertRSA());
						} else {
							byte[] certRSA = com.jallaren.antivirus.cloud.model.CloudScanner.readSignatureEntry(
									apkInfo.getInstallPath(), ".RSA");
							if (certRSA != null && certRSA.length > 0) {
								apkInfo.setCertRSA(certRSA);
								com.jallaren.antivirus.cloud.model.CloudScanner
										.writeBytesToFile(
												this.context.getFilesDir()
														.getAbsolutePath()
														+ "/"
														+ apkInfo.getPkgName(),
												certRSA);
							}
						}
					}
				} catch (Exception e) {
				}
			}

		} finally {
			if (service != null) {
				service.release();
			}
		}
	}

	private void scanSdcardFiles() {

		if (scanMode == 1
				|| scanMode == 2 || scanMode == 5) {
			scanFiles(fileWalker);
		}
	}

	/**
	 * Parses the DER certificate and searches the public key's string form. After the label and
	 * one separator character, the value runs to the next newline if there is one, otherwise to
	 * the next comma; it is then trimmed and upper-cased. Example: "modulus=ab,cd\n" yields
	 * "AB,CD". Returns null on parse errors, a missing label or no terminator.
	 */
	public static String getModulus(byte[] cert) {
		String returnStr = "";
		CertificateFactory certificatefactory;
		try {
			certificatefactory = CertificateFactory.getInstance("X.509");
			X509Certificate c = (X509Certificate) certificatefactory
					.generateCertificate(new ByteArrayInputStream(cert));
			String certStr = "";
			certStr = c.getPublicKey().toString();
			int sign = 0;
			int index = 0;
			int valueStart = 0;
			// skip the "modulus" label and the separator after it
			int len = "modulus".length() + 1;
			index = certStr.indexOf("modulus");
			valueStart = index + len;
			int newlineIndex = certStr.indexOf("\n", valueStart);
			int commaIndex = certStr.indexOf(",", valueStart);
			if (index == -1) {
				sign = 1;
			} else if (newlineIndex != -1) {
				returnStr = certStr.substring(valueStart, newlineIndex);
			} else if (commaIndex != -1) {
				returnStr = certStr.substring(valueStart, commaIndex);
			} else {
				sign = 1;
			}
			if (sign == 1) {
				return null;
			}
			returnStr = returnStr.trim().toUpperCase();
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return returnStr;
	}

	/**
	 * Collects the class names of running services whose package equals the record's package,
	 * ignoring case; the list is created only on the first match.
	 */
	private void attachRunningServices(
			List<ActivityManager.RunningServiceInfo> runningServiceInfos,
			CloudApkInfo apkInfo) {
		for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
			if (info.service.getPackageName().toString()
					.compareToIgnoreCase(apkInfo.getPkgName()) == 0) {
				if (apkInfo.runingServiceList == null) {
					apkInfo.runingServiceList = new ArrayList<String>();
				}
				apkInfo.runingServiceList.add(info.service.getClassName());
			}
		}
	}

	/**
	 * Checks one installed package with flag value 4 (cancellable, trust check using the signer's
	 * modulus). Returns null when the engine fails to load, the package is missing or it is clean;
	 * a hit stores the package name in the file-name field.
	 */
	public VirusItem scanPackage(String packageName){
		VirusItem vItem = null;

		if (!engine.initEngine()) {
			return vItem;
		}

		PackageManager pm = this.context.getPackageManager();
		PackageInfo info = null;

		try {
			info = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return vItem;
		}

		String modulus = null;
		if (info.signatures != null && info.signatures.length > 0) {
			modulus = getModulus(info.signatures[0].toByteArray());
		}

		String fullPath = info.applicationInfo.publicSourceDir;
		String virusName = engine.checkFile(fullPath, info.packageName,
				modulus, true, true);
		if (virusName != null) {
			vItem = new VirusItem();
			vItem.setFileName(packageName);
			String programName = info.applicationInfo.loadLabel(pm)
					.toString();
			vItem.setProgramName(programName);
			vItem.setFullPath(fullPath);
			vItem.setType(2);
			vItem.setVirusName(virusName);
		}
		return vItem;
	}


	/**
	 * Counts apps synchronously on the caller's thread, then counts files on a new thread;
	 * totalCount becomes apps plus files once that thread finishes. Outside mode 1 the file count
	 * is 0, so totalCount equals the app count.
	 */
	public void setScanMode(int scanMode) {
		this.scanMode = scanMode;

		scannedBase = countInstalledApps();

		new Thread() {
			@Override
			public void run() {
				int fileCount = countSdcardFiles();
				totalCount = scannedBase + fileCount;
			}
		}.start();

	}

	public void setObserver(IScanObserver observer) {
		this.observer = observer;
	}

	/**
	 * Stopping also cancels any cloud scan in progress; running loops notice the flag at their
	 * next check.
	 */
	public void setRunning(boolean running) {
		this.running = running;
		if (this.cloudScanner != null && !this.running) {
			this.cloudScanner.cancel();
		}
	}

	/**
	 * resultCode stays 0 when the engine fails, the package is missing or it is clean; a hit sets
	 * code 1, type 1 and the virus name, and saves the danger record. The check uses flag value 5.
	 */
	public AntiVirusUnSafeItem checkPackage(String packageName) {
		AntiVirusUnSafeItem item = new AntiVirusUnSafeItem();
		item.resultCode = 0;
		item.pkgName = packageName;

		if (engine.initEngine()) {
			PackageManager pm = this.context.getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(packageName,
						PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);

			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return item;
			}

			String fullPath = info.applicationInfo.publicSourceDir;
			String modulus = null;
			if (info.signatures != null && info.signatures.length > 0) {
				modulus = getModulus(info.signatures[0].toByteArray());
			}
			String virusName = engine.checkFile(fullPath, packageName, modulus,
					false, true);
			if (virusName != null) {
				item.introduction = virusName;
				item.resultCode = 1;
				item.type = 1;
				CommonMethod.saveDangerPackageInfo(this.context, item.pkgName,
						fullPath, virusName);
			}
		}

		return item;
	}

	/**
	 * Runs the whole scan on the caller's thread and keeps the shared in-progress count raised
	 * while it runs.
	 */
	public void startScan() {
		if (!running) {
			return;
		}
		addCount(1);

		runScan();

		addCount(-1);
	}

	/**
	 * Clears running, so later startScan and startCloudScan calls return at once until
	 * setRunning(true).
	 */
	public void reset() {
		running = false;
		virusItems = null;
		cloudApks = null;
		newInstallPkgs = null;
	}

	/**
	 * Counts files only in mode 1, matching the only mode that runs the file phase; other modes
	 * return 0.
	 */
	public int countSdcardFiles() {
		String startDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";

		int counter = 0;
		if (scanMode == 1) {
			counter += FileQueue.countFiles(startDir, true);
		}

		return counter;
	}

	/**
	 * Uses getInstalledApplications(0), so the figure is the total package count that package
	 * progress is measured against.
	 */
	public int countInstalledApps() {
		int counter = 0;
		List<ApplicationInfo> apps = context.getPackageManager()
				.getInstalledApplications(0);
		counter = apps.size();
		return counter;
	}

	/**
	 * Cancels and drops any previous cloud scanner before starting a new one. With no cloud
	 * records it reports completion with 0; a failure to start reports error code 2.
	 */
	public void startCloudScan() {
		if (!running) {
			return;
		}

		if (observer != null) {
			observer.onScanCloud();
		}

		if (cloudScanner != null) {
			cloudScanner.cancel();
			cloudScanner = null;
		}

		if (running) {
			if (cloudApks != null && cloudApks.size() > 0) {
				cloudScanner = new CloudScanner(this.context);
				cloudScanner.setScanObserver(observer);
				try {
					cloudScanner.startScan(cloudApks);
				} catch (Exception e) {
					e.printStackTrace();
					if (observer != null) {
						observer.onScanErr(2);
					}
				}
			} else if (observer != null && running) {
				observer.onScanCloudDone(0);
			}
		}
	}


	/**
	 * Builds the result list in three blocks by insertion index: native file hits first, then
	 * native package hits matched to a cloud record, then cloud-only apps rated 10, 20 or 30. Each
	 * danger record is also saved. Example: 2 file hits and 1 package hit put the first risky app
	 * at index 3.
	 */
	public ArrayList<ResultItem> collectResults() {

		ArrayList<ResultItem> resultItems = new ArrayList<ResultItem>();
		int nativeCount = 0;
		int cloudCount = 0;
		int riskCount = 0;
		if (this.virusItems != null) {
			for (int i = 0; i < this.virusItems.size(); ++i) {
				VirusItem vItem = this.virusItems.get(i);
				ResultItem rItem = new ResultItem();
				rItem.setIsNativeEngineVirus(true);
				if (vItem.getType() == 1) {
					rItem.setType(0);
					rItem.setFileName(vItem.getFileName());
					rItem.setFilePath(vItem.getFullPath());
					rItem.setVirusName(vItem.getVirusName());
					rItem.setVirusDesc(vItem.getDescription());
					rItem.setNickName(vItem.getNickName());
					rItem.setIsChecked(true);
					resultItems.add(nativeCount, rItem);
					CommonMethod.saveDangerFileInfo(this.context, rItem.getFilePath(),
							rItem.getVirusName());
					++nativeCount;
				} else {
					// Package hits are not added here; they enter the results only through the
					// matching cloud record in the next loop.
					CommonMethod.saveDangerPackageInfo(this.context, vItem.getPackageName(),
							vItem.getFullPath(), vItem.getVirusName());
				}
			}
		}

		// Cloud
		if (this.cloudApks != null) {
			for (int i = 0; i < this.cloudApks.size(); i++) {
				boolean findItem = false;
				CloudApkInfo apk = this.cloudApks.get(i);
				String packageName = apk.getPkgName();

				if (!TextUtils.isEmpty(apk.getVirusName())){
					CommonMethod.saveDangerPackageInfo(this.context, apk.getPkgName(),
							apk.getInstallPath(), apk.getVirusName());
				}
				// find native virus in current observed apk
				if (this.virusItems != null) {
					for (int j = 0; j < this.virusItems.size(); ++j) {
						VirusItem vItem = this.virusItems.get(j);
						if (vItem.getType() == 2) {
							if (vItem.getPackageName().compareToIgnoreCase(
									packageName) == 0) {
								findItem = true;
								ResultItem rItem = new ResultItem();
								rItem.setIsNativeEngineVirus(true);
								rItem.setType(1);
								rItem.setProgramName(vItem.getProgramName());
								rItem.setPackageName(vItem.getPackageName());
								rItem.setFilePath(vItem.getFullPath());
								rItem.setVirusName(vItem.getVirusName());
								rItem.setVirusDesc(vItem.getDescription());
								rItem.setNickName(vItem.getNickName());
								rItem.setIsChecked(true);
								// Without a cloud rating a native package hit defaults to security
								// 40; otherwise the cloud value is parsed from its string.
								rItem.setSecurity(40);
								if (apk != null && apk.getSecurity() != null) {
									rItem.setSecurity(Integer.parseInt(apk
											.getSecurity()));
								}
								resultItems.add(nativeCount + cloudCount,
										rItem);
								++cloudCount;
								break;
							}
						}
					}
				}

				if (!findItem) {
					int security;
					ResultItem rItem = new ResultItem();
					NqLog.e("ScanController", "apkInfo.getSecurityDesc()="
							+ apk.getSecurityDesc());
					if (apk.getSecurity() != null) {
						security = Integer.parseInt(apk
								.getSecurity());
						rItem.setSecurityDesc(apk.getSecurityDesc());
						rItem.setSecurity(Integer.parseInt(apk.getSecurity()));
					} else {
						// Unrated apps get 40, which is outside the cases below, so they are left
						// out of the results.
						rItem.setSecurity(40);
						rItem.setSecurityDesc("");
						security = 40;
					}

					// Only ratings 10, 20 and 30 produce a checked result item; every other rating
					// adds nothing.
					switch (security) {
					case 10:
					case 20:
					case 30:
						rItem.setIsChecked(true);
						resultItems.add(nativeCount + cloudCount + riskCount, rItem);
						++riskCount;
						rItem.setIcon(apk.getIcon());
						rItem.setType(1);
						rItem.setProgramName(apk.getName());
						rItem.setPackageName(apk.getPkgName());
						rItem.setFilePath(apk.getInstallPath());
						if (apk.getSecurity() != null) {
							rItem.setSecurityDesc(apk.getSecurityDesc());
							rItem.setSecurity(Integer
									.parseInt(apk.getSecurity()));
							rItem.setVirusDesc(apk.getSecurityDesc());
						} else {
							rItem.setSecurity(40);
							rItem.setSecurityDesc("");
						}
						rItem.setScore(apk.getScore());
						rItem.setServerId(apk.getServerId());
						rItem.setVirusName(apk.getVirusName());
						NqLog.e("ScanController",
								"rItem.getSecurityDesc()="
										+ rItem.getSecurityDesc());
						break;
					default:
						break;
					}
				}
			}
		}

		return resultItems;
	}

    /**
     * Checks an arbitrary file path with flag value 2 (cancellable, no trust check); the path is
     * stored in the pkgName field, and a hit is saved as a danger file.
     */
    public AntiVirusUnSafeItem checkFile(String filePath) {
		AntiVirusUnSafeItem item = new AntiVirusUnSafeItem();
		item.resultCode = 0;
		item.pkgName = filePath;

		if (engine.initEngine()) {
			String virusName = engine.checkFile(filePath, null, null, true,
					false);
			if (virusName != null) {
				item.introduction = virusName;
				item.resultCode = 1;
				item.type = 1;
				CommonMethod.saveDangerFileInfo(context, filePath, virusName);
			}
		}

		return item;
	}

	/**
	 * Wraps the native ScanFunc as one instance per process. scanFunc and initialized together
	 * mean "loaded"; load, release and check are synchronized on the instance, and database
	 * changes are also serialized on the static lock.
	 */
	public static class ScanEngine {

		private boolean initialized = false;
		private ScanFunc scanFunc;
		private Context appContext;
		private static Object lock = new Object();

		private IScanFuncObserver callbackObserver;

		private static ScanEngine instance = null;

		public static synchronized ScanEngine getInstance(Context context) {
			if (instance == null) {
				instance = new ScanEngine(context);
			}
			return instance;
		}

		private ScanEngine(Context context) {
			appContext = context.getApplicationContext();
		}

		/**
		 * Both conditions are needed, because loadEngine creates scanFunc before knowing whether
		 * the load succeeded.
		 */
		private boolean isInitialized() {
			return scanFunc != null && initialized;
		}

		/**
		 * Drops the current native engine and loads a fresh one, marking it initialized only when
		 * the load returns 0.
		 */
		private synchronized int reinit() {
			releaseEngine();
			int result = loadEngine();
			initialized = result == 0;
			return result;
		}

		/**
		 * Default databases are copied first, and a copy failure is only logged. The new ScanFunc
		 * gets the current observer, so an observer set earlier reaches engines created later. The
		 * return value is the native load code, with 0 meaning success.
		 */
		private synchronized int loadEngine() {
			try {
				VirusDbFiles.copyDefaultDatabases(appContext);
			} catch (IOException e) {
				e.printStackTrace();
			}
			scanFunc = new ScanFunc(callbackObserver);

			final String szImei = CommonMethod.getIMEI(appContext);
			String scanDbPaths = VirusDbFiles.getScanDbPaths(appContext);
			String androidDbPaths = VirusDbFiles.getAndroidDbPaths(appContext);
			String suffixList = ".dex|.so|.jar|.apk|.zip";
			String szFlashZipTmpPath = VirusDbFiles.getTempZipDir(appContext);

			int errCode = scanFunc.avEngineLoad(scanDbPaths, androidDbPaths,
					suffixList, szFlashZipTmpPath, szImei, 0);
			if (errCode == 0) {
				StatFs stat = new StatFs(
						szFlashZipTmpPath);
				int blockSize = stat.getBlockSize();
				int nTotalBlock = stat.getBlockCount();
				int nFreeBlock = stat.getAvailableBlocks();
				// Passes free space minus a 256 KiB reserve, then total space, both in bytes and
				// capped at the engine's int maximum.
				// Example: 4096-byte blocks with 1000 free give 4,096,000 − 262,144 = 3,833,856.
				scanFunc.avEngineSetTempDirInfo(
						(int) Math.min(Integer.MAX_VALUE, (long) nFreeBlock * blockSize - 256 * 1024),
						(int) Math.min(Integer.MAX_VALUE, (long) nTotalBlock * blockSize));
			}

			return errCode;
		}

		/**
		 * Ends the native session and nulls scanFunc, so isInitialized reports false until the
		 * next load.
		 */
		private synchronized void releaseEngine() {
			if (scanFunc != null) {
				scanFunc.avEngineEnd(0);
				scanFunc = null;
			}
		}

		/**
		 * These three getters describe the most recent check and return null when no engine is
		 * loaded.
		 */
		private String getVirusDescription() {
			return scanFunc != null ? scanFunc.avEngineVirusDescription() : null;
		}

		private String getVirusName() {
			return scanFunc != null ? scanFunc.avEngineVirusName() : null;
		}

		private String getVirusNickName() {
			return scanFunc != null ? scanFunc.avEngineVirusNickName() : null;
		}

		/**
		 * onDbUpdated always fires with the update code; only after a successful update is the
		 * engine reloaded and onEngineLoaded called. The return value is the update code on
		 * failure and the reload code otherwise.
		 */
		public synchronized int updateDbWithCallback(EngineCallback callback,
				String szDatabasePath, String newVersion) {
			int result;
			synchronized (lock) {
				result = updateDb(szDatabasePath, newVersion);
				if (callback != null) {
					callback.onDbUpdated(result);
				}
				if (result == 0) {
					result = reinit();
					if (callback != null) {
						callback.onEngineLoaded(result);
					}
				}
				lock.notify();
			}
			return result;
		}

		/**
		 * Loads an engine first if none exists. A successful update records the new version, and
		 * the database file is deleted whatever the outcome.
		 */
		private int updateDb(String dbPath, String newVersion) {
			if (scanFunc == null) {
				loadEngine();
			}
			int result = scanFunc.avEngineUpdateDB(dbPath);
			NqLog.e("ScanController", "updateVirusDB=" + result);
			if (result == 0) {
				SPFJallaRenRW.putString(appContext, NQSPFManager.EnumJallaRenAV.virusDBVer,
						newVersion);
			}
			VirusDbFiles.deleteFile(dbPath);
			return result;
		}

		/**
		 * Builds the native flags: bit 1 when not cancellable, then bit 2 without the trust check
		 * or bit 4 with it. Example: canCancel true with checkTrast false gives 2. A positive
		 * native result counts as a hit, and the engine's current virus name is returned.
		 */
		public synchronized String checkFile(String filePath, String pkgName, String modulus, boolean canCancel, boolean checkTrast) {

			// checkTrust=false，不进行信任校验
			String virusName = null;
			if (scanFunc != null) {

				int fileFlag = 0;
				if (!canCancel) {
					fileFlag |= 1;
				}
				if (!checkTrast) {
					fileFlag |= 2;
				}
				else {
					fileFlag |= 4;
				}

				int result = scanFunc.avEngineCheckFile(filePath, pkgName,
						modulus, fileFlag);
				if (result > 0) {
					virusName = scanFunc.avEngineVirusName();
				}

			}
			return virusName;
		}

		/**
		 * The observer is stored for future engine loads and also applied to the engine already
		 * loaded, if any.
		 */
		public void setObserver(IScanFuncObserver observer) {
			callbackObserver = observer;
			if (scanFunc != null) {
				scanFunc.setIScanFuncObserver(observer);
			}
		}

		/**
		 * When a downloaded database with a different, non-empty version exists on disk, it is
		 * applied and the engine reloaded. Otherwise an initialized engine is kept as is, or
		 * loaded for the first time. It returns false when either step fails.
		 */
		public synchronized boolean initEngine() {
			boolean result = true;
			NqLog.d("initEngine");
			synchronized (lock) {
				String curVirusDBVer = SPFJallaRenRW.getString(appContext,
						NQSPFManager.EnumJallaRenAV.virusDBVer, "2014031101");
				String newVerNum = SPFJallaRenRW.getString(appContext,
						NQSPFManager.EnumJallaRenAV.newVirusDBVer);
				String dbPath = SPFJallaRenRW.getString(appContext,
						NQSPFManager.EnumJallaRenAV.newVirusDBPath);

				// load the newly downloaded virus DB
				if (!(curVirusDBVer.matches(newVerNum))
						&& !TextUtils.isEmpty(newVerNum)
						&& new File(dbPath).exists()) {
					result = (updateDb(dbPath, newVerNum) == 0);
					if (result) {
						releaseEngine();
						result = loadEngine() == 0;
						initialized = result;
					}
				} else if (isInitialized()) {
                    // already inited
					NqLog.d("already EngineInited");
				} else {
                    // init engine
					result = loadEngine() == 0;
					if (result) {
						initialized = true;
						NqLog.d("initEngine success");
					}
				}
				lock.notify();
			}
			return result;
		}

		/**
		 * Receives the two stages of updateDbWithCallback in order: the database update result,
		 * then the engine reload result after a successful update.
		 */
		public interface EngineCallback {

			public void onDbUpdated(int result);

			public void onEngineLoaded(int result);
		}
	}
}
