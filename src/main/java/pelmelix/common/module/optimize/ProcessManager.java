/*
 * Lists running app processes with a priority group and closes packages, either through a script
 * provider or directly. getAllRunningProcess reads each process's oom_adj from /proc and places it
 * in one of six groups against the lowmemorykiller thresholds. It also snapshots up to 100 running
 * services, which the closeProcess overloads later use: killPackage stops a package's exported,
 * permission-free services before restarting it, or runs a shell command when the system-uid or
 * root checks allow. onCreate must run first, since every other path uses the context, package
 * manager and activity manager it stores.
 */
package pelmelix.common.module.optimize;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelmelix.common.creator.BaseManagerC;
import pelmelix.common.utils.SDKUtil;
import pelmelix.common.utils.ScriptHelper;

import pelmelix.permission.service.FileUtil;
import pelmelix.permission.service.PackageInfoUtil;
import pelmelix.permission.service.ScriptProvider;

final class ProcessManager extends BaseManagerC {
	private Context mContext;
	private PackageManager mPackageManager;
	private ActivityManager mActivityManager;
	/**
	 * Set only by getAllRunningProcess; until that runs, stopServicesOfPackage stops nothing.
	 */
	private List<ActivityManager.RunningServiceInfo> runningServices;
	/**
	 * Keyed by service component so repeated kills skip the package manager lookup; guarded by
	 * serviceLock together with runningServices.
	 */
	private HashMap<ComponentName, ServiceInfo> serviceInfoCache = new HashMap<ComponentName, ServiceInfo>();
	/**
	 * Empty array used only as a monitor, separate from the monitor on this object that the helper
	 * getters use.
	 */
	private byte[] serviceLock = new byte[0];
	private IMemoryHelper memoryHelper;
	private IAutoBootHelper autoBootHelper;
	private ICpuHelper cpuHelper;

	/**
	 * Returns the index of the first threshold at or above priority, or the last index when
	 * priority exceeds them all. With the default thresholds {0,1,2,4,9,15}, priority 3 gives 3,
	 * 20 gives 5 and -15 gives 0. Null thresholds give 0.
	 */
	private int findPriorityGroup(int priority, int[] lowMemoryAdjs) {
		if (lowMemoryAdjs != null) {
			for (int i = 0; i < lowMemoryAdjs.length; i++) {
				if (priority <= lowMemoryAdjs[i])
					return i;
			}
			return lowMemoryAdjs.length - 1;
		}

		return 0;
	}

	private boolean killPackage(String pkg, boolean forceKill, boolean fromApi) throws PackageManager.NameNotFoundException {
		final int sdkVer = SDKUtil.getSDKVersion();
		// Throws NameNotFoundException for an unknown package before anything is stopped.
		mPackageManager.getPackageInfo(pkg, 0);

		// On builds below 5 neither branch runs, yet the method still returns true.
		if (sdkVer >= 5 && sdkVer <= 7) {
			stopServicesOfPackage(pkg);
			mActivityManager.restartPackage(pkg);
		} else if (sdkVer >= 8) {
			// The shell command path is taken when running as the system uid, when forced, or when
			// called from the API and canRunAtRoot returns 0.
			if (ScriptHelper.isSystemUid() || forceKill || (fromApi && ScriptHelper.canRunAtRoot() == 0)) {
				ScriptHelper.runScriptIfSystemUidOrAsRoot("service call activity 79 s16 " + pkg);
			} else {
				stopServicesOfPackage(pkg);
				mActivityManager.restartPackage(pkg);
			}
		}

		return true;
	}

	private boolean isSystemPackage(String pkg) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = PackageInfoUtil.getPackageInfo(mPackageManager, pkg, 0, true);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A package that cannot be found counts as non-system, so it is kept by the listing
		// filter.
		return packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	private void stopServicesOfPackage(String pkg) {
		synchronized (serviceLock) {
			if (runningServices != null) {
				for (ActivityManager.RunningServiceInfo rsi : runningServices) {
					if (rsi.service.getPackageName().equals(pkg)) {
						ServiceInfo serviceInfo = serviceInfoCache.get(rsi.service);

						if (serviceInfo == null) {
							try {
								serviceInfo = mPackageManager.getServiceInfo(rsi.service, 0);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							} catch (RuntimeException e) {
								PackageInfoUtil.handleException(e);
							}

							if (serviceInfo != null)
								serviceInfoCache.put(rsi.service, serviceInfo);
						}

						// Only exported services that require no permission are stopped;
						// stopService errors are swallowed so one service cannot abort the rest of
						// the loop.
						if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported) {
							Intent intent = new Intent();
							intent.setComponent(rsi.service);
							try {
								mContext.stopService(intent);
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	private int readOomAdj(int pid) {
		FileInputStream fis = null;
		DataInputStream dis = null;
		// -15 is returned when the file cannot be read or is empty, so such a process lands in
		// group 0.
		int res = ProcessManager.MinOomAdj;
		try {
			fis = new FileInputStream("/proc/" + pid + "/oom_adj");
			dis = new DataInputStream(fis);

			String adj = dis.readLine();

			if (adj != null && !adj.equals("")) {
				res = Integer.valueOf(adj);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return res;
	}

	private int[] getLowMemoryAdjs() {
		int[] res;
		String source = FileUtil.readFileAsString("/sys/module/lowmemorykiller/parameters/adj");

		if (source != null) {
			source = source.trim();
			// Each comma or whitespace character is its own separator, so a value like
			// "0,1,2,4,9,15" yields exactly six tokens; any other token count falls back to the
			// defaults below.
			String[] adjs = source.split("[,\\s]");

			if (adjs != null && adjs.length == 6) {
				res = new int[6];

				for (int i = 0; i < 6; i++)
					res[i] = Integer.parseInt(adjs[i]);

				return res;
			}
		}

		return new int[] { 0, 1, 2, 4, 9, 15 };
	}

	@Override
	public int getSingletonType() {
		return 1;
	}

	@Override
	public void onCreate(Context context) {
		mContext = context;
		mPackageManager = mContext.getPackageManager();
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * 杀进程，先停服务，然后restart
	 * 
	 * @param packageName
	 * @return 是否成功
	 * @throws PackageManager.NameNotFoundException
	 */
	public boolean closeProcess(String packageName) throws PackageManager.NameNotFoundException {
		// Delegates with forceKill false and fromApi true.
		return closeProcess(packageName, false, true);
	}

	public boolean closeProcess(String packageName, boolean forceKill, boolean fromApi) throws PackageManager.NameNotFoundException {
		ScriptProvider service = ScriptHelper.provider();
		// When a provider exists its result is returned directly and killPackage is not used.
		if (service != null)
			return service.closeProcess(packageName);
		else
			return killPackage(packageName, forceKill, fromApi);
	}

	/**
	 * 杀进程，先停服务，然后restart
	 * 
	 * @param packageNames
	 * @return 是否成功
	 * @throws PackageManager.NameNotFoundException
	 */
	public boolean closeProcess(List<String> packageNames) throws PackageManager.NameNotFoundException {
		return closeProcess(packageNames, false, true);
	}

	/**
	 * 杀进程，先停服务，然后restart
	 * 
	 * @param packageNames
	 *            进程列表.
	 * @return 成功与否；若发生错误，也有可能返回true
	 * @throws PackageManager.NameNotFoundException
	 */
	public boolean closeProcess(List<String> packageNames, boolean forceKill, boolean fromApi) throws PackageManager.NameNotFoundException {
		// Copies the list so the caller's list is untouched, and removes the first occurrence of
		// this app's own package.
		List<String> filteredPackageList = new ArrayList<String>(packageNames);
		filteredPackageList.remove(mContext.getPackageName());

		boolean res = false;
		ScriptProvider service = ScriptHelper.provider();

		if (service != null) {
			// Stops at the first package the provider fails to close; res then stays false.
			for (String pkg : filteredPackageList) {
				res = service.closeProcess(pkg);
				if (!res)
					break;
			}
		}

		// Without a provider, or after any provider failure, every filtered package is killed
		// directly, including ones the provider already closed.
		if (!res) {
			// The root check is resolved once here, so killPackage is then called with fromApi
			// false. For example, forceKill false, fromApi true and canRunAtRoot returning 0 give
			// forceKill true.
			forceKill = forceKill ? true : (fromApi ? (ScriptHelper.canRunAtRoot() == 0) : false);

			for (String pkg : filteredPackageList) {
				killPackage(pkg, forceKill, false);
			}
		}

		// Returns true even when the list is empty or every kill was skipped.
		return true;
	}

	private final static int MinOomAdj = -15;

	/**
	 * 得到系统中的进程信息，优先级等。 这个优先级分六组，越靠前优先级越高，最后一组是应该最先杀掉的；分组依据是/sys/module
	 * /lowmemorykiller/parameters/adj中的数值。具体含义可以参考ProcessList。
	 * 
	 * @param includeSystemApps
	 *            是否包括系统应用。
	 * @return 进程列表。
	 */
	public ArrayList<ProcessEntity> getAllRunningProcess(boolean includeSystemApps) {
		List<ActivityManager.RunningAppProcessInfo> runningInfo = mActivityManager.getRunningAppProcesses();
		ArrayList<ProcessEntity> summary = new ArrayList<ProcessEntity>();
		int[] lowMemoryAdjs = getLowMemoryAdjs();

		if (runningInfo != null) {
			for (ActivityManager.RunningAppProcessInfo rai : runningInfo) {
				if (rai.pkgList != null) {
					// Priority and group are computed once per process and shared by every package
					// it hosts.
					int priority = readOomAdj(rai.pid);
					int priorityGroup = findPriorityGroup(priority, lowMemoryAdjs);

					for (String pkg : rai.pkgList) {
						if (pkg.indexOf(':') < 0) {// 若pkg包含':'，说明这个是这个应用的一个进程。
							for (ProcessEntity sur : summary) {
								if (sur.mPackageName.equals(pkg)) {
								}
							}

							// Each qualifying package gets its own entry, so a process hosting
							// several packages appears several times with the same pid.
							if (includeSystemApps || !isSystemPackage(pkg)) {
								ProcessEntity summaryUnit = new ProcessEntity();
								summaryUnit.mPackageName = pkg;
								summaryUnit.mProcessName = rai.processName;
								summaryUnit.mPriority = priority;
								summaryUnit.mPriorityGroup = priorityGroup;
								summaryUnit.mPid = rai.pid;
								summary.add(summaryUnit);
							}
						}
					}
				}
			}
		}

		synchronized (serviceLock) {
			// Refreshed after the listing so a following closeProcess can stop these services;
			// capped at 100 entries.
			runningServices = mActivityManager.getRunningServices(100);
		}

		return summary;
	}

	/**
	 * Created on first request under this object's monitor and reused afterwards; the CPU and
	 * memory helper getters below follow the same pattern.
	 */
	public synchronized IAutoBootHelper getAutoBootHelper() {
		if (autoBootHelper == null) {
			autoBootHelper = new AutoBootHelperImpl(mContext);
		}

		return autoBootHelper;
	}

	public synchronized ICpuHelper getCpuHelper() {
		if (cpuHelper == null) {
			cpuHelper = new CpuHelperImpl(mContext);
		}
		return cpuHelper;
	}

	public synchronized IMemoryHelper getMemoryHelper() {
		if (memoryHelper == null) {
			memoryHelper = new MemoryHelperImpl(mContext);
		}

		return memoryHelper;
	}
}
