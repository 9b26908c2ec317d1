/*
 * Loads code modules shipped as package archives into their own dex class loaders at run time and
 * hands out instances of their classes. One process-wide ModuleManagerImpl holds all state, and
 * ModuleManager objects are thin handles that initialise it once under its monitor and then
 * forward calls. A package is checked, extracted under the app's private "modules" directory as
 * name/version, recorded in a two-line index file and wrapped in a ModuleClassLoader that searches
 * the module before its parent. On the next start the index is read back to reload that version,
 * and other version directories are deleted. Listeners hear about new, changed and removed
 * versions, and ModuleContext gives module code a Context serving the module's own resources,
 * assets and class loader.
 */
package com.zendalia.ssp.base.hotfix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.inf.AdInfFactory;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Each instance records in mValid whether the shared impl was ready when it was built, and most
 * calls return null or false when it was not.
 */
public class ModuleManager {

	private static final String TAG = "ModuleManager";

	/**
	 * Shared by every ModuleManager in the process. Its monitor also serialises the ready check
	 * and init in both constructors.
	 */
	private static final ModuleManagerImpl sImpl = new ModuleManagerImpl();

	private static final boolean LOAD_CLASS_FROM_PACKAGE = false;

	private Context mContext;
	/**
	 * Captured once in the constructor and not refreshed if another instance later finishes init.
	 */
	private boolean mValid;

	/**
	 * Initialises synchronously: with possibleSlow false, existing modules are loaded on the
	 * calling thread. A null context leaves the instance invalid.
	 */
	public ModuleManager(Context context) {
		mContext = context;
		if (null != context) {
			// Holding sImpl makes the ready check and init one step, so concurrent constructors
			// run init at most once.
			synchronized (sImpl) {
				mValid = sImpl.ready();
				if (!mValid) {
					sImpl.init(context, false, null, null);
					mValid = sImpl.ready();
				}
			}
		}
	}

	/**
	 * Loads existing modules on a background thread. initialListener hears each loaded module and
	 * then a final all-null call, posted to initialListenerHandler when that is not null. If the
	 * impl was already ready, initialListener is neither stored nor called.
	 */
	public ModuleManager(Context context, ModuleUpdateListener initialListener,
						 Handler initialListenerHandler) {
		mContext = context;
		if (null != context) {
			synchronized (sImpl) {
				mValid = sImpl.ready();
				if (!mValid) {
					sImpl.init(context, true, initialListener,
							initialListenerHandler);
					mValid = sImpl.ready();
				}
			}
		}
	}

	public boolean isValid() {
		return mValid;
	}

	/**
	 * The class to load is the interface's binary name plus "Impl", e.g. com.a.Foo becomes
	 * com.a.FooImpl. It is then instantiated from the module as described at getInterfaceInstance.
	 */
	public <T> T getModuleInterface(String moduleName,
									Class<T> ifaceClass, String staticMethod,
									Class<?>[] paramsTypes, Object[] params) {
		T ret = null;
		if (mValid && null != moduleName && null != ifaceClass) {
			ret = getModuleInterface(moduleName,
					ifaceClass.getName() + "Impl", staticMethod, paramsTypes,
					params);
		}
		return ret;
	}

	/**
	 * interfaceName is the exact class to load from the module, not an interface it must
	 * implement.
	 */
	public <T> T getModuleInterface(String moduleName,
									String interfaceName,
									String staticMethod,
									Class<?>[] paramsTypes, Object[] params) {
		return (mValid) ? sImpl.getModuleInterface(moduleName,
				interfaceName, staticMethod, paramsTypes, params) : null;
	}

	/**
	 * The result carries a module Context built on baseContextForModuleContext when that is not
	 * null and the module has a current loader. Its class loader field is left unset.
	 */
	public ModuleInfo getModule(String moduleName, Context baseContextForModuleContext) {
		return (mValid) ? sImpl.getModuleInfo(moduleName, false, false, baseContextForModuleContext) : null;
	}

	/**
	 * A limit of zero or less means no limit. Order follows a HashMap and is unspecified, and
	 * removed modules still appear with a null version.
	 */
	public List<ModuleInfo> getAllModules(Context baseContextForModuleContext, int limit) {
		return (mValid) ? sImpl.getAllModules(false, baseContextForModuleContext, limit) : null;
	}

	/**
	 * Uses this instance's context. A null moduleName or version is taken from the archive's
	 * package name or versionCode.
	 */
	public boolean provideModulePackage(String moduleName, String version,
										String modulePackagePath, String preloadInterfaceName,
										boolean deleteSource) {
		return (mValid) ? sImpl.provideModulePackage(mContext,
				moduleName, version, modulePackagePath, preloadInterfaceName,
				deleteSource) : false;
	}

	/**
	 * Deletes only the index and clears the current version; loaders already created stay in
	 * memory.
	 */
	public boolean removeModule(String moduleName) {
		return (mValid) ? sImpl.removeModule(moduleName) : false;
	}

	/**
	 * Like setPackageProcessor, setExpectedSignatures and removeModuleUpdatedListener, this works
	 * even on an invalid instance because it only stores into the shared impl.
	 */
	public void addModuleUpdatedListener(String moduleName,
										 ModuleUpdateListener listener, Handler listenerHandler,
										 boolean notifyNewRegistered) {
		sImpl.addModuleUpdatedListener(moduleName, listener, listenerHandler,
				notifyNewRegistered);
	}

	public void removeModuleUpdatedListener(String moduleName,
											ModuleUpdateListener listener) {
		sImpl.removeModuleUpdatedListener(moduleName, listener);
	}

	/**
	 * The processor runs before the signature check and may substitute another file. It is read
	 * under the impl's lock at each install.
	 */
	public void setPackageProcessor(PackageProcessor processor) {
		sImpl.setPackageVerifier(processor);
	}

	/**
	 * A null or empty array turns signature checking off for later installs.
	 */
	public void setExpectedSignatures(Signature[] signatures) {
		sImpl.setExpectedSignatures(signatures);
	}

	/**
	 * Ignored on an invalid instance. The list applies to the module's current loader and to
	 * loaders created later.
	 */
	public void setExcludedClasses(String moduleName, String[] excludedClasses) {
		if (mValid) {
			sImpl.setExcludedClasses(moduleName, excludedClasses);
		}
	}

	/**
	 * When true, later loaders get no optimized-dex directory instead of a "mopt" folder inside
	 * the version directory.
	 */
	public static void setUseDefaultDexOptDir(boolean perm) {
		sImpl.setUseDefaultDexOptDir(perm);
	}

	/**
	 * Interrupts the background loader thread when init started one. Any exception, including when
	 * no thread exists, is swallowed.
	 */
	public static void terminate() {
		sImpl.terminate();
	}

	public static void dump() {
		sImpl.dump();
	}

	public static final class ModuleInfo {
		public String moduleName;

		public String version;

		/**
		 * Only set when a base context was supplied and the module has a current version and
		 * loader.
		 */
		public Context context;

		/**
		 * Filled only by internal lookups that request it.
		 */
		private ClassLoader classLoader;
	}

	/**
	 * Returns the file to install, either the given one or a replacement. Null, or a file that
	 * does not exist, aborts the install.
	 */
	public interface PackageProcessor {
		File process(String moduleName, String moduleVersion,
					 Context context, File modulePackage);
	}

	/**
	 * newVersion is null when a module was removed, and all three arguments are null in the
	 * completion call after initial loading. Callers here ignore the boolean result.
	 */
	public interface ModuleUpdateListener {
		boolean onModuleUpdated(String moduleName, String newVersion,
				String oldVersion);
	}

	/**
	 * Reflection helper that finds fields up the class hierarchy and can cache the Field objects
	 * per instance.
	 */
	public static class ClassAccessor {

		/**
		 * Fields already made accessible, keyed by getKey.
		 */
		private HashMap<String, Field> mCachedFields = new HashMap<String, Field>();

		private boolean mUseCache;
		/**
		 * When true the bare field name is the cache key, so same-named fields on different
		 * classes share one entry.
		 */
		private boolean mNameAsKey;

		public ClassAccessor(boolean useCache, boolean nameAsKey) {
			mUseCache = useCache;
			mNameAsKey = nameAsKey;
		}

		public ClassAccessor() {
			this(true, false);
		}

		/**
		 * Produces "class/id/" plus each non-null aux type name and '/', e.g. ContextWrapper and
		 * mBase give "android.content.ContextWrapper/mBase/". A null class or id yields an empty
		 * string.
		 */
		private String getKey(Class cls, String id, Class<?>... auxParams) {
			if (!mNameAsKey) {
				StringBuilder sb = new StringBuilder();
				if (null != cls && null != id) {
					sb.append(cls.getName()).append('/').append(id)
							.append('/');
					if (null != auxParams) {
						for (Class p : auxParams) {
							if (null != p) {
								sb.append(p.getName()).append('/');
							}
						}
					}
				}
				id = sb.toString();
			}
			return id;
		}

		/**
		 * petitioner may be a Class or an instance. With base set, the search starts at base and
		 * returns null if the petitioner's class does not descend from it; otherwise it starts at
		 * the petitioner's own class, then tries each superclass until the field is declared.
		 */
		public Field getField(Class<?> base, Object petitioner, String name) {
			Field f = null;
			if (null != petitioner && null != name) {
				ClassAccessor ca = this;
				String key = null;
				Class cls = (petitioner instanceof Class) ? (Class) petitioner
						: petitioner.getClass();
				if (null != base) {
					while (null != cls && !base.equals(cls)) {
						cls = cls.getSuperclass();
					}
				}
				if (null != cls) {
					if (ca.mUseCache) {
						// The key uses the starting class, not the declaring class, so a field
						// reached from different starting classes is cached more than once.
						key = ca.getKey(cls, name);
						f = ca.mCachedFields.get(key);
						if (null != f) {
							return f;
						}
					}
					while (null != cls) {
						try {
							// getDeclaredField throws for fields not declared on this class; the
							// exception is dropped and the search moves up.
							f = cls.getDeclaredField(name);
						} catch (Exception ex) {
						}
						if (null != f) {
							f.setAccessible(true);
							if (ca.mUseCache) {
								ca.mCachedFields.put(key, f);
							}
							return f;
						} else {
							cls = cls.getSuperclass();
						}
					}
				}
			}
			return f;
		}

		/**
		 * With base set, copying starts at base and happens only when both src and dest descend
		 * from it; without base it starts at src's class. Fields are copied from there up to, but
		 * excluding, Object, or from just that class when shallow.
		 */
		public void copyFields(Class<?> base, Object src, Object dest,
							   List<String> includes, List<String> excludes, boolean shallow) {
			if (null != src && null != dest) {
				Class cls = src.getClass();
				if (null != base) {
					while (null != cls && !base.equals(cls)) {
						cls = cls.getSuperclass();
					}
					if (null != cls) {
						cls = dest.getClass();
						while (null != cls
								&& !base.equals(cls)) {
							cls = cls.getSuperclass();
						}
					}
				}
				while (null != cls && !cls.equals(Object.class)) {
					try {
						Field[] fs = cls.getDeclaredFields();
						if (null != fs) {
							for (Field f : fs) {
								if (null != f) {
									boolean copy = false;
									// excludes wins: when it is set, includes is ignored.
									if (null != excludes) {
										copy = !excludes.contains(f.getName());
									} else if (null != includes) {
										copy = includes.contains(f.getName());
									} else {
										copy = true;
									}
									if (copy
											&& !Modifier.isFinal(f.getModifiers())) {
										try {
											f.setAccessible(true);
											f.set(dest, f.get(src));
											f.setAccessible(false);
										} catch (Exception ex) {
										}
									}
								}
							}
						}
					} catch (Exception ex) {
					}
					if (shallow) {
						break;
					}
					cls = cls.getSuperclass();
				}
			}
		}

		/**
		 * Returns null when the field is missing or unreadable. The cast to T is unchecked, so a
		 * wrong T fails at the caller.
		 */
		public <T> T getFieldValue(Class<?> base, Object obj, String name) {
			T ret = null;
			if (null != obj && null != name) {
				Field f = getField(base, obj, name);
				if (null != f) {
					try {
						ret = (T) f.get(obj);
					} catch (Exception ex) {
					}
				}
			}
			return ret;
		}

		public <T> T getFieldValue(Object obj, String name) {
			return getFieldValue(null, obj, name);
		}

		/**
		 * Does nothing when the field is missing or the set fails.
		 */
		public void setFieldValue(Class<?> base, Object obj, String name,
				Object value) {
			if (null != obj && null != name) {
				Field f = getField(base, obj, name);
				if (null != f) {
					try {
						f.set(obj, value);
					} catch (Exception ex) {
					}
				}
			}
		}

	}

	/**
	 * mModuleLoaders doubles as the lock for the base dir, processor, expected signatures,
	 * excluded classes and lib dirs.
	 */
	private static class ModuleManagerImpl {

		/**
		 * Placeholder base directory. ready compares mModuleBaseDir to this exact reference, so it
		 * reports not ready until init assigns a real path.
		 */
		private static final String FAKE_MODULE_BASE_DIR = "/tmp";
		private static final String MODULE_BASE_DEX_NAME = "classes.dex";
		private static final String MODULE_BASE_APK_NAME = "base.apk";
		/**
		 * Full-match regex for extra dex files at the package root, e.g. classes2.dex. Entries in
		 * subfolders do not match.
		 */
		private static final String MODULE_DEX_NAME_PATTERN = "classes.*\\.dex";
		/**
		 * Full-match regex for anything under lib/, so native libraries for every ABI are
		 * extracted.
		 */
		private static final String MODULE_LIB_DIRS_PATTERN = "lib/.*";

		/**
		 * Static and atomic, so it can be set before any ModuleManager exists. It is read each
		 * time a loader is created.
		 */
		private static final AtomicBoolean sUseDefaultDexOptDir = new AtomicBoolean(
				false);

		/**
		 * For each module name, every version loader created in this process plus the current
		 * version.
		 */
		private final HashMap<String, ModuleLoaders> mModuleLoaders = new HashMap<String, ModuleLoaders>();

		private String mModuleBaseDir = FAKE_MODULE_BASE_DIR;

		/**
		 * ABI subfolders, relative to a version directory, used as the native library search path.
		 */
		private final ArrayList<String> mModuleLibDirs = new ArrayList<String>();

		/**
		 * Stored even before the module is loaded, so later loaders pick the list up.
		 */
		private final HashMap<String, String[]> mExcludedClasses = new HashMap<String, String[]>();

		private PackageProcessor mPackageProcessor;

		private Signature[] mExpectedSignatures;

		private final Object mIndexFileLock = new Object();

		/**
		 * Serialises whole installs, so two provideModulePackage calls cannot interleave version
		 * checks and extraction.
		 */
		private final Object mProvidersLock = new Object();

		private final HashMap<String, List<ModuleListener>> mListeners = new HashMap<String, List<ModuleListener>>();

		/**
		 * Set only when init runs in the background.
		 */
		private Thread mLoaderThread;

		private boolean ready() {
			synchronized (mModuleLoaders) {
				return (FAKE_MODULE_BASE_DIR != mModuleBaseDir);
			}
		}

		private void init(Context context, boolean possibleSlow,
						  ModuleUpdateListener initialListener,
						  Handler initialListenerHandler) {
			String existingModuleBaseDir = null;
			LogUtils.i("modules init isUpdate:");
			synchronized (mModuleLoaders) {
				// Init proceeds only while the base directory is still the placeholder, so
				// repeated calls do nothing.
				if (FAKE_MODULE_BASE_DIR == mModuleBaseDir) {
					LogUtils.i("modules init isUpdate mModuleBaseDir:"+mModuleBaseDir);
					if (null != context) {

						File moduleDir = context.getDir("modules", Context.MODE_PRIVATE);
						LogUtils.i("modules init isUpdate moduleDir:"+moduleDir);
						if (null != moduleDir) {
							final String baseDir=moduleDir.getPath();
							if(null!=baseDir){
								LogUtils.i("moduleDir :"+moduleDir.getPath());
								mModuleBaseDir = baseDir;
								// Runs while holding mModuleLoaders, as its name requires, so
								// createModuleLoader sees the full list.
								setModuleLibDirsLocked(context);
								if (possibleSlow) {
									// Load the existing modules in the background
									mLoaderThread = new Thread(new Runnable() {
										@Override
										public void run() {
											// Lowers the thread's process-level priority in
											// addition to the Java priority set below.
											android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
											try {
												SharedPreferences preferences = context
														.getSharedPreferences("nubia_ad_info",
																Context.MODE_PRIVATE);
												// The dex_update_switch flag defaults to true when
												// absent; a stored false skips loading existing
												// modules.
												boolean isUpdate = preferences
														.getBoolean("dex_update_switch",
																true);
												LogUtils.i("modules init isUpdate:"+isUpdate);
												if(!isUpdate){
													LogUtils.i("本地升级开关 关闭,删除本地moudule");
													removeModule(AdInfFactory.MODULE_NAME);
												}else{
													loadExistingModules(mModuleBaseDir);
													// Runs after loading, so the initial listener sees
													// every loaded module before its final all-null
													// call.
													notifyInitialLoadingComplete(
															initialListener, initialListenerHandler);
												}
											} catch (Exception ex) {
											}
										}
									});
									mLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
									mLoaderThread.start();
								} else {
									SharedPreferences preferences = context
											.getSharedPreferences("nubia_ad_info",
													Context.MODE_PRIVATE);
									boolean isUpdate = preferences
											.getBoolean("dex_update_switch",
													true);
									LogUtils.i("modules init isUpdate:"+isUpdate);
									// In the synchronous path a disabled switch only skips
									// loading; nothing is removed.
									if(!isUpdate){
										LogUtils.i("本地升级开关 关闭,删除本地moudule");
									}else{
										// Loading is deferred until the lock is released, so the
										// listener callbacks below run without holding
										// mModuleLoaders.
										existingModuleBaseDir = mModuleBaseDir;
									}


								}
							}
						}
					}
				}
			}
			if (null != existingModuleBaseDir) {
				loadExistingModules(existingModuleBaseDir);
				notifyInitialLoadingComplete(initialListener,
						initialListenerHandler);
			}
		}

		private static void setUseDefaultDexOptDir(boolean yes) {
			sUseDefaultDexOptDir.set(yes);
		}

		private void terminate() {
			synchronized (mModuleLoaders) {
				try {
					mLoaderThread.interrupt();
				} catch (Exception ex) {
				}
			}
		}

		/**
		 * Duplicate registrations of one listener are kept, and each gets its own callbacks.
		 */
		private void addModuleUpdatedListener(String moduleName,
				ModuleUpdateListener listener, Handler listenerHandler,
				boolean notifyNewRegistered) {
			if (null != moduleName && null != listener) {
				ModuleListener ml = new ModuleListener();
				ml.listener = listener;
				ml.handler = listenerHandler;
				synchronized (mListeners) {
					List<ModuleListener> mls = mListeners.get(moduleName);
					if (null == mls) {
						mls = new ArrayList<ModuleListener>();
						mListeners.put(moduleName, mls);
					}
					mls.add(ml);
				}
				// The new listener alone is told the current version, with a null old version, if
				// the module is known.
				if (notifyNewRegistered) {
					ModuleInfo mi = getModuleInfo(moduleName, false, false,
							null);
					if (null != mi) {
						notifyListener(moduleName, mi.version, null, listener,
								listenerHandler);
					}
				}
			}
		}

		/**
		 * Caller must hold mListeners. The loop walks backwards so a removal does not skip the
		 * next entry; listeners match by identity, and an emptied list drops its key.
		 */
		private void removeNonnullListenerLocked(String moduleName,
				ModuleUpdateListener listener) {
			if (null != moduleName && null != listener) {
				List<ModuleListener> mls = mListeners.get(moduleName);
				if (null != mls) {
					for (int i = mls.size() - 1; i >= 0; --i) {
						ModuleListener ml = mls.get(i);
						if (null != ml && ml.listener == listener) {
							mls.remove(i);
						}
					}
					if (mls.isEmpty()) {
						mListeners.remove(moduleName);
					}
				}
			}
		}

		/**
		 * A null name with a null listener clears everything. A null name alone removes the
		 * listener from every module, and a null listener alone removes all listeners of that
		 * module.
		 */
		private void removeModuleUpdatedListener(String moduleName,
				ModuleUpdateListener listener) {
			synchronized (mListeners) {
				if (null != moduleName) {
					if (null == listener) {
						mListeners.remove(moduleName);
					} else {
						removeNonnullListenerLocked(moduleName, listener);
					}
				} else if (null == listener) {
					mListeners.clear();
				} else {
					Set<String> keys = mListeners.keySet();
					// Keys are copied first because removeNonnullListenerLocked can remove map
					// entries during the loop.
					List<String> names = new ArrayList<String>();
					names.addAll(keys);
					for (String name : names) {
						removeNonnullListenerLocked(name, listener);
					}
				}
			}
		}

		/**
		 * Listeners are copied under the lock and called after it, so a callback can add or remove
		 * listeners without deadlock or concurrent-modification errors.
		 */
		private void notifyListeners(String moduleName, String version,
				String oldVersion) {
			if (null != moduleName) {
				List<ModuleListener> dlist = new ArrayList<ModuleListener>();
				synchronized (mListeners) {
					List<ModuleListener> mls = mListeners.get(moduleName);
					if (null != mls) {
						for (ModuleListener ml : mls) {
							if (null != ml && null != ml.listener) {
								ModuleListener dupl = new ModuleListener();
								dupl.listener = ml.listener;
								dupl.handler = ml.handler;
								dlist.add(dupl);
							}
						}
					}
				}
				for (ModuleListener ml : dlist) {
					if (null != ml) {
						notifyListener(moduleName, version, oldVersion,
								ml.listener, ml.handler);
					}
				}
			}
		}

		/**
		 * With a handler the call is posted to the handler's thread; otherwise it runs on the
		 * caller's thread.
		 */
		private void notifyListener(final String moduleName, final String version,
									final String oldVersion, final ModuleUpdateListener listener, final Handler handler) {
			if (null != listener) {
				if (null != handler) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onModuleUpdated(moduleName, version,
									oldVersion);
						}

					});
				} else {
					listener.onModuleUpdated(moduleName, version, oldVersion);
				}
			}
		}

		/**
		 * The initial listener hears each module first, then registered listeners hear the same,
		 * and the initial listener finally gets an all-null call marking completion.
		 */
		private void notifyInitialLoadingComplete(
				ModuleUpdateListener initialListener, Handler initialListenerHandler) {
			List<ModuleInfo> lmi = getAllModules(false, null, -1);
			if (null != lmi) {
				for (ModuleInfo mi : lmi) {
					if (null != mi) {
						notifyListener(mi.moduleName, mi.version, null,
								initialListener, initialListenerHandler);
					}
				}
				for (ModuleInfo mi : lmi) {
					if (null != mi) {
						notifyListeners(mi.moduleName, mi.version, null);
					}
				}
			}
			// Sent even when no modules were loaded.
			notifyListener(null, null, null, initialListener,
					initialListenerHandler);
		}

		private void setPackageVerifier(PackageProcessor processor) {
			synchronized (mModuleLoaders) {
				mPackageProcessor = processor;
			}
		}

		private void setExpectedSignatures(Signature[] signatures) {
			synchronized (mModuleLoaders) {
				mExpectedSignatures = signatures;
			}
		}

		/**
		 * The array is copied, so later changes by the caller have no effect. A null or empty
		 * array is stored as null, which clears exclusions.
		 */
		private void setExcludedClasses(String moduleName,
				String[] excludedClasses) {
			String[] xcls = null;
			if (null != excludedClasses && excludedClasses.length > 0) {
				xcls = new String[excludedClasses.length];
				System.arraycopy(excludedClasses, 0, xcls, 0,
						excludedClasses.length);
			}
			synchronized (mModuleLoaders) {
				mExcludedClasses.put(moduleName, xcls);
			}
			// Only the current version's loader is updated; loaders of older versions keep their
			// previous list.
			ModuleInfo mi = getModuleInfo(moduleName, true, false, null);
			if (null != mi) {
				updateExcludedClasses(mi.classLoader, xcls);
			}
		}

		private String[] getExcludedClasses(String moduleName) {
			synchronized (mModuleLoaders) {
				String[] classes = mExcludedClasses.get(moduleName);
				return classes;
			}
		}

		private void updateExcludedClasses(ClassLoader loader,
				String[] excludedClasses) {
			if (loader instanceof ModuleClassLoader) {
				((ModuleClassLoader) loader).setExcludedClasses(excludedClasses);
			}
		}

		/**
		 * Returns true only when a new version directory was extracted and a loader created. It
		 * returns false on every rejection, on a duplicate version, and when it switches back to a
		 * loader that already exists.
		 */
		private boolean provideModulePackage(Context context,
				String moduleName, String version, String modulePackagePath,
				String preloadInterfaceName, boolean deleteSource) {
			if (!TextUtils.isEmpty(modulePackagePath)) {
				File fPackage = new File(modulePackagePath);
				if (fPackage.exists()) {
					String moduleBaseDir = null;
					PackageProcessor processor = null;
					Signature[] expectedSignatures = null;
					// Config is copied into locals under the lock so the slow work below runs
					// without it.
					synchronized (mModuleLoaders) {
						moduleBaseDir = mModuleBaseDir;
						processor = mPackageProcessor;
						expectedSignatures = mExpectedSignatures;
					}
					if (null != processor) {
						// From here fPackage may be the processor's output, and that file is what
						// gets extracted and, with deleteSource, deleted.
						fPackage = processor.process(moduleName, version,
								context, fPackage);
						if (null == fPackage || !fPackage.exists()) {
							LogUtils.e("The processor rejected the module package !");
							return false;
						}
					}
					PackageInfo pi = null;
					if (null != context) {
						try {
							PackageManager pm = context
									.getPackageManager();
							// Parse failures are swallowed and leave pi null.
							pi = pm.getPackageArchiveInfo(
									fPackage.getPath(),
									PackageManager.GET_META_DATA|PackageManager.GET_SIGNATURES);
						} catch (Exception ex) {
						}
					}
					if (null != pi) {
						// The signature check is skipped when no expected signatures are set.
						// An archive that could not be parsed is rejected when signatures are
						// expected.
						if (null != expectedSignatures
								&& expectedSignatures.length > 0
								&& !checkSignatures(pi.signatures,
										expectedSignatures)) {
							LogUtils
									.e("Module signature doesn't match expected !");
							return false;
						}
						if (null == moduleName) {
							moduleName = pi.packageName;
						}
						if (null == version) {
							version = String.valueOf(pi.versionCode);
						}
						if (null != pi.applicationInfo
								&& null != pi.applicationInfo.metaData
								&& null == preloadInterfaceName) {
							// The preload class name comes from manifest meta-data only when the
							// caller gave none.
							preloadInterfaceName = pi.applicationInfo.metaData
									.getString("dynamic.modules.preload_interface");
						}
					} else if (null != expectedSignatures
							&& expectedSignatures.length > 0) {
						LogUtils.e("Module signature can't be verified !");
						return false;
					}
					// Empty values are reached when the archive could not be parsed and the caller
					// passed null.
					if (TextUtils.isEmpty(moduleName)
							|| TextUtils.isEmpty(version)) {
						LogUtils
								.e("moduleName or version can't be empty !");
						return false;
					}
					boolean ret = true;
					synchronized (mProvidersLock) {
						// Under mProvidersLock the current version is compared with the new one,
						// and the same version is refused as a duplicate.
						ModuleInfo mi = getModuleInfo(moduleName,
								false, false, null);
						if (null == mi || TextUtils.isEmpty(mi.version)) {
							LogUtils.i("Provide a new module");
						} else {
							if (!version.equals(mi.version)) {
								LogUtils.i("Provide a different version, previous "
										+ mi.version);
							} else {
								ret = false;
								LogUtils.e("Unnecessary duplicate module "
										+ moduleName
										+ ", version "
										+ version);
							}
						}
						if (ret) {
							// A loader created earlier in this process for this version is reused
							// without re-extraction, e.g. providing 3, then 4, then 3 again. ret
							// is cleared so the extraction below is skipped.
							ClassLoader cl = getVersionLoader(
									moduleName, version);
							if (null != cl) {
								LogUtils
										.i("Reuse existing version loader");
								updateExcludedClasses(cl,
										getExcludedClasses(moduleName));
								ret = false;
								addModuleLoader(moduleName, version, cl);
								ModuleIndex index = new ModuleIndex();
								index.currentVersion = version;
								index.preloadInterface = preloadInterfaceName;
								// The index is rewritten so the next start reloads this version.
								updateModuleIndex(moduleBaseDir,
										moduleName, index);
								notifyListeners(moduleName, version,
										(null != mi) ? mi.version
												: null);
							}
						}
						if (ret) {
							// E.g. base/name/version. inflatePackage wipes any existing directory
							// there first.
							String modulePath = getModulePath(
									moduleBaseDir, moduleName, version);
							// Only lib/ entries and root classes*.dex entries are extracted. The
							// whole package is then copied in as base.apk, which serves as the
							// resource path and as the fallback code path.
							ret = inflatePackage(
									fPackage,
									new File(modulePath),
									new String[] {
											MODULE_LIB_DIRS_PATTERN,
											MODULE_DEX_NAME_PATTERN },
									null)
									&& copy(fPackage, new File(
											modulePath,
											MODULE_BASE_APK_NAME));
							ClassLoader cl = null;
							if (ret) {
								cl = createModuleLoader(modulePath);
							}
							if (null != cl) {
								updateExcludedClasses(cl,
										getExcludedClasses(moduleName));
								addModuleLoader(moduleName, version, cl);
								ModuleIndex index = new ModuleIndex();
								index.currentVersion = version;
								index.preloadInterface = preloadInterfaceName;
								updateModuleIndex(moduleBaseDir,
										moduleName, index);
								// Loads and instantiates the preload class right away; the
								// instance is not kept.
								if (!TextUtils
										.isEmpty(preloadInterfaceName)) {
									getModuleInterface(moduleName,
											preloadInterfaceName,
											null, null, null);
								}
								notifyListeners(moduleName, version,
										(null != mi) ? mi.version
												: null);
							} else {
								LogUtils.e("Failed to create module loader");
								ret = false;
							}
						}
					}
					// Runs on every path that gets this far, successful or not; the early returns
					// above leave the source file in place.
					if (deleteSource) {
						if (!fPackage.delete()) {
							LogUtils.e("Failed to delete source module package file");
						}
					}
					return ret;
				}
			}
			LogUtils.e("Valid module package expected !");
			return false;
		}

		/**
		 * Only a module with a current version can be removed. The index is deleted and the
		 * version nulled while the loaders are kept, so interface lookups fall back to the app's
		 * loader. The files stay until the next startup scan, where the missing index makes
		 * cleanup delete the whole module directory.
		 */
		private boolean removeModule(String moduleName) {
			boolean ret = false;
			if (null != moduleName) {
				String versionToRemove = null;
				String moduleBaseDir = null;
				synchronized (mModuleLoaders) {
					moduleBaseDir = mModuleBaseDir;
					ModuleLoaders mls = mModuleLoaders.get(moduleName);
					if (null != mls) {
						versionToRemove = mls.version;
					}
				}
				if (!TextUtils.isEmpty(versionToRemove)) {
					synchronized (mIndexFileLock) {
						File f = new File(getModuleIndexPath(moduleBaseDir,
								moduleName));
						if (f.exists()) {
							if (f.delete()) {
								ret = true;
							} else {
								LogUtils.e("Failed to delete index for module "
										+ moduleName);
							}
						}
					}
					// Listeners hear a null new version only when the index was actually deleted.
					if (ret) {
						synchronized (mModuleLoaders) {
							ModuleLoaders mls = mModuleLoaders.get(moduleName);
							if (null != mls) {
								mls.version = null;
							}
						}
						notifyListeners(moduleName, null, versionToRemove);
					}
				}
			}
			return ret;
		}

		/**
		 * Every non-null archive signature must equal some expected one, and count is compared
		 * with the full array length, so a null entry or an empty array fails. E.g. archive {A,B}
		 * against expected {A,B,C} passes, while {A,D} stops at D with count 1 of 2 and fails.
		 */
		private boolean checkSignatures(Signature[] sigs,
										Signature[] expectedSigs) {
			boolean ret = false;
			if (null != sigs && null != expectedSigs) {
				int count = 0;
				for (Signature sig : sigs) {
					if (null != sig) {
						boolean found = false;
						for (Signature expectedSig : expectedSigs) {
							if (null != expectedSig) {
								if (sig.equals(expectedSig)) {
									found = true;
									break;
								}
							}
						}
						if (found) {
							++count;
						} else {
							LogUtils.e("Module signature is not in expected !");
							break;
						}
					}
				}
				if (sigs.length > 0 && count == sigs.length) {
					ret = true;
				}
			}
			return ret;
		}

		/**
		 * An unknown module, or one whose version was removed and so has no current loader, falls
		 * back to ModuleManager's own class loader.
		 */
		private <T> T getModuleInterface(String moduleName,
										 String interfaceName, String staticMethod,
										 Class<?>[] paramsTypes, Object[] params) {
			T ret = null;
			if (null != moduleName && null != interfaceName) {
				ModuleInfo mi = getModuleInfo(moduleName, true, false, null);
				if (null != mi) {
					if (null != mi.classLoader) {
						ret = getInterfaceInstance(mi.classLoader,
								interfaceName, staticMethod, paramsTypes, params);
					} else {
						LogUtils.e("No loader for "
								+ moduleName
								+ ":"
								+ mi.version
								+ ", try preloaded");
						ret = getInterfaceInstance(ModuleManager.class
										.getClassLoader(), interfaceName,
								staticMethod, paramsTypes, params);
					}
				} else {
					LogUtils.e("No such module " + moduleName + ", try preloaded");
					ret = getInterfaceInstance(
							ModuleManager.class.getClassLoader(),
							interfaceName, staticMethod, paramsTypes, params);
				}
			}
			return ret;
		}

		/**
		 * With staticMethod set, that public static method is invoked as a factory. Otherwise the
		 * public constructor matching paramsTypes is tried, then the no-argument constructor.
		 * Errors are logged and give null.
		 */
		private static <T> T getInterfaceInstance(ClassLoader loader,
				String interfaceName, String staticMethod,
				Class<?>[] paramsTypes, Object[] params) {
			T iface = null;
			if (null != loader && null != interfaceName) {
				try {
					Class<?> cls = loader.loadClass(interfaceName);
					if (null != cls) {
						if (!TextUtils.isEmpty(staticMethod)) {
							try {
								// Null paramsTypes selects a method without parameters.
								Method m = cls.getMethod(staticMethod,
										paramsTypes);
								if (null != m
										&& Modifier.isStatic(m.getModifiers())) {
									// The receiver is ignored for static calls; a non-static match
									// gives null.
									iface = (T) m.invoke(cls, params);
								}
							} catch (Exception ex) {
								LogUtils.e("Failed to invoke static method "
										+ ex.getMessage());
							}
						} else {
							try {
								Constructor<?> ctor = cls
										.getConstructor(paramsTypes);
								if (null != ctor) {
									iface = (T) ctor.newInstance(params);
								}
							} catch (Exception ex) {
								LogUtils
										.d("Failed to create instance, try default "
												+ ex.getMessage());
							}
							if (null == iface) {
								iface = (T) cls.newInstance();
							}
						}
					}
				} catch (Exception ex) {
					LogUtils.e("Failed to get interface instance "
							+ ex.getMessage());
				}
			}
			return iface;
		}

		/**
		 * Every entry of the base directory is treated as a module name. Its index is read, the
		 * recorded version is loaded, and other version directories are deleted.
		 */
		private void loadExistingModules(String moduleBaseDir) {
			if (null != moduleBaseDir) {
				LogUtils.d("moduleBaseDir :" + moduleBaseDir);
				File fBase = new File(moduleBaseDir);
				File[] files = null;
				if (fBase.exists() && fBase.isDirectory()) {
					files = fBase.listFiles();
				}
				if (null != files) {
					for (File f : files) {
						if (null != f) {
							String moduleName = f.getName();
							if (null != moduleName) {
								LogUtils.d("Try to load found module: "
										+ moduleName);
								ModuleIndex index = getModuleIndex(
										moduleBaseDir, moduleName);
								// A missing or empty index gives a null version.
								String version = index.currentVersion;
								String preloadInterfaceName = index.preloadInterface;
								LogUtils.d("Try to load found module version: "+version+",preloadInterface:"+preloadInterfaceName+",SDKInfo.VER_CODE :1");
								// Only versions newer than the built-in one (1) are loaded
								if (null != version
										&& isNewerThanBuiltIn(version)) {
									// A version already loaded in this process is not loaded
									// twice.
									if (null == getVersionLoader(moduleName,
											version)) {
										String modulePath = getModulePath(
												moduleBaseDir, moduleName,
												version);
										LogUtils.d("modulePath: " + modulePath);
										ClassLoader cl = createModuleLoader(modulePath);
										if (null != cl) {
											updateExcludedClasses(cl,
													getExcludedClasses(moduleName));
											addModuleLoader(moduleName,
													version, cl);
											if (!TextUtils
													.isEmpty(preloadInterfaceName)) {
												getModuleInterface(moduleName,
														preloadInterfaceName,
														null, null, null);
											}
										} else {
											LogUtils.e("Failed to create module loader");
										}
									} else {
										LogUtils
												.e("Unexpected duplicate module "
														+ moduleName
														+ ", version " + version);
									}
								} else {
									LogUtils.d("No valid version found for module "
											+ moduleName + ",curVercod:1,Exit ver:"+version);
								}
								// Runs for every entry, loaded or not. With version "1" the "1"
								// directory is kept and other version directories are deleted;
								// with no version, the whole module directory, index included, is
								// removed.
								cleanupModuleDirectory(moduleBaseDir,
										moduleName, version);
							}
						}
					}
				}
			}
		}

		/**
		 * The comparison is numeric: "2" is newer, "1" is not, and a non-numeric value such as
		 * "1.2" is never loaded.
		 */
		private static boolean isNewerThanBuiltIn(String version) {
			try {
				return 1 < Integer.parseInt(version);
			} catch (NumberFormatException ex) {
				return false;
			}
		}

		/**
		 * Caller must hold mModuleLoaders. The loader is the current version's, so a removed
		 * module with a null version gets none. Each call with a base context builds a fresh
		 * ModuleContext.
		 */
		private void copyModuleInfo(String name,
									ModuleLoaders mls, ModuleInfo mi,
									boolean includeClassLoader, boolean populatePkgInfo,
									Context baseCxt, String moduleBaseDir) {
			if (null != name && null != mls && null != mi) {
				mi.moduleName = name;
				mi.version = mls.version;
				ClassLoader cl = mls.loaders.get(mls.version);
				if (null != baseCxt && null != moduleBaseDir && null != mls.version
						&& null != cl) {
					mi.context = new ModuleContext(name, baseCxt, cl,
							getModuleBaseApkPath(moduleBaseDir, name,
									mls.version));
				}
				if (includeClassLoader) {
					mi.classLoader = cl;
				}
			}
		}

		private interface ModuleLoadersHandler {
			boolean handle(String name, ModuleLoaders mls);
		}

		/**
		 * The handler runs while holding mModuleLoaders; returning true stops the walk.
		 */
		private void traversalModuleLoaders(ModuleLoadersHandler handler) {
			if (null != handler) {
				synchronized (mModuleLoaders) {
					Set<Map.Entry<String, ModuleLoaders>> entries = mModuleLoaders
							.entrySet();
					for (Map.Entry<String, ModuleLoaders> e : entries) {
						if (null != e && handler.handle(e.getKey(), e.getValue())) {
							break;
						}
					}
				}
			}
		}

		/**
		 * Returns null for modules never loaded. A removed module still yields an entry with a
		 * null version.
		 */
		private ModuleInfo getModuleInfo(String moduleName,
										 boolean includeClassLoader, boolean includePackageInfo,
										 Context baseContext) {
			ModuleInfo mi = null;
			if (null != moduleName) {
				synchronized (mModuleLoaders) {
					ModuleLoaders mls = mModuleLoaders.get(moduleName);
					if (null != mls) {
						mi = new ModuleInfo();
						copyModuleInfo(moduleName, mls, mi,
								includeClassLoader, includePackageInfo,
								baseContext, mModuleBaseDir);
					}
				}
			}
			return mi;
		}

		/**
		 * E.g. a limit of 2 with five modules adds two entries and stops at the third.
		 */
		private List<ModuleInfo> getAllModules(final boolean includePackageInfo,
				final Context baseContext, final int limit) {
			final List<ModuleInfo> list = new ArrayList<ModuleInfo>();
			traversalModuleLoaders(new ModuleLoadersHandler() {

				@Override
				public boolean handle(String name, ModuleLoaders mls) {
					boolean breakLoop = false;
					if (null != name && null != mls) {
						if (limit > 0 && list.size() >= limit) {
							breakLoop = true;
						} else {
							ModuleInfo mi = new ModuleInfo();
							copyModuleInfo(name, mls, mi, false,
									includePackageInfo, baseContext,
									mModuleBaseDir);
							list.add(mi);
						}
					}
					return breakLoop;
				}
			});
			return list;
		}

		private ClassLoader getVersionLoader(String moduleName, String version) {
			ClassLoader ret = null;
			if (null != moduleName && null != version) {
				synchronized (mModuleLoaders) {
					ModuleLoaders loaders = mModuleLoaders.get(moduleName);
					if (null != loaders) {
						ret = loaders.loaders.get(version);
					}
				}
			}
			return ret;
		}

		/**
		 * Older loaders stay in the map, and the new one becomes current.
		 */
		private void addModuleLoader(String moduleName, String version,
				ClassLoader loader) {
			if (null != moduleName && null != version && null != loader) {
				synchronized (mModuleLoaders) {
					ModuleLoaders loaders = mModuleLoaders.get(moduleName);
					if (null == loaders) {
						loaders = new ModuleLoaders();
						mModuleLoaders.put(moduleName, loaders);
					}
					loaders.loaders.put(version, loader);
					loaders.version = version;
				}
			}
		}

		/**
		 * E.g. base B, module ad and version 3 give B/ad/3, or B/ad without a version. An empty
		 * base falls back to the placeholder directory.
		 */
		private String getModulePath(String moduleBaseDir, String moduleName,
				String version) {
			String modulePath = (TextUtils.isEmpty(moduleBaseDir)) ? FAKE_MODULE_BASE_DIR
					: moduleBaseDir;
			if (null != moduleName) {
				if (!TextUtils.isEmpty(version)) {
					modulePath += File.separator + moduleName + File.separator
							+ version;
				} else {
					modulePath += File.separator + moduleName;
				}
			}
			return modulePath;
		}

		private String getModuleApkSuffix() {
			return File.separator + MODULE_BASE_APK_NAME;
		}

		private String getModuleBaseApkPath(String moduleBaseDir,
				String moduleName, String version) {
			return getModulePath(moduleBaseDir, moduleName, version)
					+ getModuleApkSuffix();
		}

		/**
		 * E.g. B/ad/index, beside the version directories rather than inside one.
		 */
		private String getModuleIndexPath(String moduleBaseDir, String moduleName) {
			return getModulePath(moduleBaseDir, moduleName, null)
					+ File.separator + "index";
		}

		/**
		 * Reads the index file: first line the current version, second line the preload interface.
		 */
		private ModuleIndex getModuleIndex(String moduleBaseDir, String moduleName) {
			// Fields stay null when the file is missing or unreadable.
			ModuleIndex index = new ModuleIndex();
			if (null != moduleName) {
				synchronized (mIndexFileLock) {
					File f = new File(getModuleIndexPath(moduleBaseDir,
							moduleName));
					if (f.exists()) {
						BufferedReader br = null;
						try {
							br = new BufferedReader(new FileReader(f));
							index.currentVersion = br.readLine();
							index.preloadInterface = br.readLine();
							if (TextUtils.isEmpty(index.currentVersion)) {
								index.currentVersion = null;
							}
							if (TextUtils.isEmpty(index.preloadInterface)) {
								index.preloadInterface = null;
							}
						} catch (Exception ex) {
							LogUtils.e("Failed to read index file "
									+ ex.getMessage());
						} finally {
							closeSafely(br);
						}
					}
				}
			}
			return index;
		}

		/**
		 * Skipped when no version is given. The module directory is created first, the file is
		 * overwritten, and an absent preload interface is written as an empty line that
		 * getModuleIndex reads back as null.
		 */
		private void updateModuleIndex(String moduleBaseDir, String moduleName,
				ModuleIndex index) {
			if (null != moduleName && null != index
					&& !TextUtils.isEmpty(index.currentVersion)) {
				synchronized (mIndexFileLock) {
					File f = new File(getModuleIndexPath(moduleBaseDir,
							moduleName));
					ensureDir(f, true);
					PrintWriter pw = null;
					try {
						pw = new PrintWriter(f);
						pw.println(index.currentVersion);
						pw.println((null != index.preloadInterface) ? index.preloadInterface
								: "");
					} catch (Exception ex) {
						LogUtils.e("Failed to write to index file "
								+ ex.getMessage());
					} finally {
						closeSafely(pw);
					}
				}
			}
		}

		/**
		 * Deletes every version directory of the module except the given version,
		 * or the whole module directory when no version is given.
		 */
		private void cleanupModuleDirectory(String moduleBaseDir,
				String moduleName, String version) {
			if (null != moduleName) {
                File dir = new File(getModulePath(moduleBaseDir, moduleName, null));
                if (!TextUtils.isEmpty(version)) {
                    File[] files = dir.listFiles();
					if (null != files) {
						for (File f : files) {
							// Only subdirectories are considered, so plain files such as the index
							// are kept.
							if (null != f && f.isDirectory()
									&& !version.equals(f.getName())) {
								LogUtils.d("Delete outdated module " + moduleName + " version/directory " + f.getName());
                                long t1 = System.nanoTime();
                                deleteRecursively(f);
                                long t2 = System.nanoTime();
                                Log.i(TAG, new StringBuffer("Cost ").append((t2 - t1) / 1000).append(" microseconds(us) to delete directory ")
                                        .append(f.getPath()).toString());
							}
						}
					}
				} else {
					LogUtils.d("No valid version, delete outdated module "
							+ moduleName);
                    long t1 = System.nanoTime();
                    deleteRecursively(dir);
                    long t2 = System.nanoTime();
                    LogUtils.d(new StringBuffer("Cost ").append((t2 - t1) / 1000).append(" microseconds(us) to delete directory ")
                            .append(dir.getPath()).toString());
				}
			}
		}

		/**
		 * Depth-first. Failed deletes are ignored, so parts of the tree may remain.
		 */
		private void deleteRecursively(File dir) {
			if (null != dir) {
				File[] files = dir.listFiles();
				if (null != files) {
					for (File f : files) {
						if (null != f) {
							if (f.isDirectory()) {
								deleteRecursively(f);
							}
							if (!f.delete()) {
							}
						}
					}
				}
				if (!dir.delete()) {
				}
			}
		}

		private ClassLoader createModuleLoader(String modulePath) {
			// On any failure this returns null.
			ClassLoader loader = null;
			if (null != modulePath) {
				Exception exception = null;
				try {
					// Creates the version directory if it is missing.
					ensureDir(new File(modulePath), false);
					File fDex = new File(modulePath, MODULE_BASE_DEX_NAME);
					if (!fDex.exists()) {
						fDex = new File(modulePath, MODULE_BASE_APK_NAME);
						if (!fDex.exists()) {
							fDex = null;
							LogUtils.e("Corrupted ! Can't find "
									+ MODULE_BASE_DEX_NAME + " or "
									+ MODULE_BASE_APK_NAME + " !");
						}
					}
					if (null != fDex) {
						String dexPath = fDex.getPath();
						// Extra dex files are appended only when classes.dex was found, e.g.
						// classes.dex and classes2.dex give "M/classes.dex:M/classes2.dex".
						// listFiles order decides the order of the extras.
						if (MODULE_BASE_DEX_NAME.equals(fDex.getName())) {
							File[] dexFiles = new File(modulePath).listFiles();
							if (null != dexFiles) {
								for (File f : dexFiles) {
									String name = f.getName();
									if (!MODULE_BASE_DEX_NAME.equals(name)
											&& name.matches(MODULE_DEX_NAME_PATTERN)) {
										dexPath += File.pathSeparator + f.getPath();
									}
								}
							}
						}
						File dirOpt = null;
						// In default mode dirOpt stays null and the runtime picks the
						// optimized-dex location.
						if (!sUseDefaultDexOptDir.get()) {
							dirOpt = new File(modulePath, "mopt");
							ensureDir(dirOpt, false);
						}
						String librarySearchPath = null;
						synchronized (mModuleLoaders) {
							// E.g. on 32-bit ARM this gives "M/lib/armeabi-v7a:M/lib/armeabi".
							// With no known ABI, the version directory itself is searched.
							for (String dir : mModuleLibDirs) {
								if (!TextUtils.isEmpty(dir)) {
									if (null == librarySearchPath) {
										librarySearchPath = modulePath + File.separator
												+ dir;
									} else {
										librarySearchPath += File.pathSeparator
												+ modulePath + File.separator + dir;
									}
								}
							}
						}
						if (null == librarySearchPath) {
							librarySearchPath = modulePath;
						}
						long t1 = System.nanoTime();
						// The parent is this SDK's own loader, which ModuleClassLoader consults
						// only after the module.
						loader = new ModuleClassLoader(dexPath,
								dirOpt, librarySearchPath, ModuleManager.class.getClassLoader());
						long t2 = System.nanoTime();
						LogUtils.i(new StringBuffer("Cost ").append((t2 - t1) / 1000).append(" microseconds(us) to create module classloader")
								.toString());
					}
				} catch (Exception ex) {
					exception = ex;
				}
				if (null != exception) {
					LogUtils.e("Failed to create module loader ! " + exception);
				}
			}
			return loader;
		}

		/**
		 * Takes the ABI from the text after "/lib/" in the app's native library dir, e.g.
		 * ".../lib/arm64" gives lib/arm64-v8a. arm64, mips64 and x86_64 are tested before arm,
		 * mips and x86 because the shorter names are substrings of the longer ones.
		 */
		private void setModuleLibDirsLocked(Context context) {
			if (null != context) {
				ApplicationInfo ai = context.getApplicationInfo();
				if (null != ai) {
					String path = ai.nativeLibraryDir;
					if (null != path) {
						final String KEYPATH = "/lib/";
						int pos = path.indexOf(KEYPATH);
						if (pos >= 0) {
							String abi = path.substring(pos + KEYPATH.length());
							if (null != abi) {
								if (abi.contains("arm64")) {
									mModuleLibDirs.add("lib/arm64-v8a");
								} else if (abi.contains("arm")) {
									mModuleLibDirs.add("lib/armeabi-v7a");
									mModuleLibDirs.add("lib/armeabi");
								} else if (abi.contains("mips64")) {
									mModuleLibDirs.add("lib/mips64");
								} else if (abi.contains("mips")) {
									mModuleLibDirs.add("lib/mips");
								} else if (abi.contains("x86_64")
										|| abi.contains("x64")) {
									mModuleLibDirs.add("lib/x86_64");
								} else if (abi.contains("x86")) {
									mModuleLibDirs.add("lib/x86");
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Empties outDir, then extracts file entries that match an include pattern, when any are
		 * given, and no exclude pattern. Any error stops extraction and returns false, including
		 * an entry such as "../x.so" whose canonical path leaves outDir.
		 */
		private boolean inflatePackage(File fZip, File outDir,
				String[] includes, String[] excludes) {
			boolean ret = false;
			if (null != fZip && null != outDir) {
				ret = true;
				LogUtils.e("outDir path "+ outDir.getPath()+",fZip path:"+fZip.getPath());
				if (outDir.exists()) {
					long t1 = System.nanoTime();
					deleteRecursively(outDir);
					long t2 = System.nanoTime();
					LogUtils.d(new StringBuffer("Cost ").append((t2 - t1) / 1000)
							.append(" microseconds(us) to delete directory ")
							.append(outDir.getPath()).toString());
				}
				long t1 = System.nanoTime();
				ZipFile zip = null;
				try {
					// The trailing separator stops a sibling such as ".../3x" from passing as
					// inside ".../3".
					String outDirPath = outDir.getCanonicalPath() + File.separator;
					zip = new ZipFile(fZip);
					Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip
							.entries();
					if (null != entries) {
						while (entries.hasMoreElements()) {
							ZipEntry entry = entries.nextElement();
							if (null != entry && !entry.isDirectory()) {
								String name = entry.getName();
								LogUtils.e(" zip name :" + name);
								if (null != name) {
									if (null != includes && includes.length > 0
											&& !inPatterns(name, includes)) {
										LogUtils.e(" not include");
									} else if (!inPatterns(name, excludes)) {
										LogUtils.e("outDir path 1 "+outDir.getPath()+",name:"+name);
										File destination = new File(outDir, name);
										if (!destination.getCanonicalPath().startsWith(outDirPath)) {
											throw new IOException("Entry outside of target directory: " + name);
										}
										ensureDir(destination, true);
										copy(zip.getInputStream(entry),
												destination);
									} else {
										LogUtils.e("excludes true");
									}
								}
							}else{
								LogUtils.e(" zip entry null");
							}
						}
					}
				} catch (Exception ex) {
					LogUtils
							.e("Failed to inflate package file " + ex.getMessage());
					ret = false;
				} finally {
					try {
						if (null != zip) {
							zip.close();
						}
					} catch (IOException ex) {
					}
				}
				long t2 = System.nanoTime();
				LogUtils.d(new StringBuffer("Cost ").append((t2 - t1) / 1000)
						.append(" microseconds(us) to unzip module package ")
						.append(fZip.getName()).toString());
			}
			return ret;
		}

		/**
		 * Patterns must match the whole name, as String.matches requires. A null array gives
		 * false, so null excludes rejects nothing.
		 */
		private boolean inPatterns(String name, String[] patterns) {
			boolean in = false;
			if (null != patterns && null != name) {
				for (String pattern : patterns) {
					if (null != pattern) {
						if (name.matches(pattern)) {
							in = true;
							break;
						}
					}
				}
			}
			return in;
		}

		/**
		 * With toParent the parent directory is created, for a file about to be written.
		 */
		private void ensureDir(File f, boolean toParent) {
			if (toParent && null != f) {
				f = f.getParentFile();
			}
			if (null != f && !f.exists()) {
				if (!f.mkdirs()) {
					LogUtils.e("Failed to create directory");
				}
			}
		}

		/**
		 * Returns false when fIn is missing or cannot be opened.
		 */
		private boolean copy(File fIn, File fOut) {
			boolean ret = false;
			if (null != fIn && fIn.exists() && null != fOut) {
				ret = true;
				long t1 = System.nanoTime();
				FileInputStream in = null;
				try {
					in = new FileInputStream(fIn);
					copy(in, fOut);
				} catch (Exception ex) {
					ret = false;
					LogUtils.e("Failed to do copy " + ex.getMessage());
				} finally {
					closeSafely(in);
				}
				long t2 = System.nanoTime();
				LogUtils.d(new StringBuffer("Cost ").append((t2 - t1) / 1000)
						.append(" microseconds(us) to copy file ")
						.append(fIn.getName()).append(" to ")
						.append(fOut.getName()).toString());
			}
			return ret;
		}

		/**
		 * Closes both streams, so the caller gives up ownership of in.
		 */
		private boolean copy(InputStream in, File fOut) {
			boolean ret = false;
			if (null != in && null != fOut) {
				ret = true;
				FileOutputStream out = null;
				try {
					byte[] buffer = new byte[4096];
					out = new FileOutputStream(fOut);
					while (true) {
						int n = in.read(buffer, 0, buffer.length);
						if (n == -1) {
							break;
						}
						out.write(buffer, 0, n);
					}
					out.flush();
				} catch (Exception ex) {
					ret = false;
					LogUtils.e("Failed to do copy " + ex.getMessage());
				} finally {
					closeSafely(out);
					closeSafely(in);
				}
			}
			return ret;
		}

		private static void closeSafely(Closeable c) {
			if (null != c) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
		}

		/**
		 * Logs each module's current version and index file, then every registered listener with
		 * its handler.
		 */
		private void dump() {
			Log.i(TAG, "Dump Module Manager:");
			synchronized (mModuleLoaders) {
				Set<String> keys = mModuleLoaders.keySet();
				for (String name : keys) {
					if (null != name) {
						ModuleLoaders mls = mModuleLoaders.get(name);
						if (null != mls) {
							LogUtils.d("        " + name + ", "
									+ mls.version);
							ModuleIndex mi = getModuleIndex(mModuleBaseDir,
									name);
							if (null != mi) {
								LogUtils.d("        index: "
										+ mi.currentVersion + ", "
										+ mi.preloadInterface);
							}
							keys = mls.loaders.keySet();
						}
					}
				}
				LogUtils.d("    Excluded classes:");
				keys = mExcludedClasses.keySet();
			}
			LogUtils.d("    Module update listener:");
			synchronized (mListeners) {
				Set<String> keys = mListeners.keySet();
				for (String name : keys) {
					if (null != name) {
						List<ModuleListener> ll = mListeners.get(name);
						if (null != ll) {
							for (ModuleListener l : ll) {
								if (null != l) {
									Log.i(TAG,
											"        " + name + ", "
													+ l.listener + ", "
													+ l.handler);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Answers with the module's package name, class loader, resources, assets, theme and apk
		 * path, and delegates everything else to the base. If the constructor's checks fail, every
		 * override falls back to the base.
		 */
		private static class ModuleContext extends ContextWrapper {

			private String mModuleName;
			private ClassLoader mClassLoader;
			private String mApkPath;

			private PackageInfo mPackageInfo;

			private AssetManager mAssetManager;
			private Resources.Theme mTheme;
			private Resources mResources;

			private LayoutInflater mLayoutInflater;

			private ClassAccessor mClassAccessor = new ClassAccessor();

			public ModuleContext(String moduleName, Context base,
					ClassLoader loader, String modulePackagePath) {
				super(base);
				// The apk must exist on disk; otherwise the context stays a plain wrapper.
				if (null != moduleName && null != base && null != loader
						&& null != modulePackagePath
						&& new File(modulePackagePath).exists()) {
					mModuleName = moduleName;
					mClassLoader = loader;
					mApkPath = modulePackagePath;
					int flags = PackageManager.GET_ACTIVITIES
							| PackageManager.GET_RECEIVERS
							| PackageManager.GET_SERVICES
							| PackageManager.GET_PROVIDERS
							| PackageManager.GET_SIGNATURES
							| PackageManager.GET_META_DATA
							| PackageManager.GET_CONFIGURATIONS;
					PackageManager pm = base.getPackageManager();
					if (null != pm) {
						mPackageInfo = pm.getPackageArchiveInfo(
								modulePackagePath, flags);
					}
					createResources();
					if (null != mResources) {
						mTheme = mResources.newTheme();
						// The module's own application theme is used when set, otherwise the
						// framework default theme.
						if (null != mPackageInfo
								&& null != mPackageInfo.applicationInfo
								&& 0 != mPackageInfo.applicationInfo.theme) {
							mTheme.applyStyle(
									mPackageInfo.applicationInfo.theme,
									true);
						} else {
							mTheme.applyStyle(android.R.style.Theme, true);
						}
					}
				} else {
					LogUtils.e("Invalid module context due to invalid parameters");
				}
			}

			/**
			 * The first layout inflater request clones the base inflater into this context, so
			 * inflated views get module resources and classes, and the clone is reused afterwards.
			 * Each request also clears the inflater's shared constructor cache of non-framework
			 * classes.
			 */
			@Override
			public Object getSystemService(String name) {
				Object service = null;
				if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
					if (null != mLayoutInflater) {
						service = mLayoutInflater;
						cleanupLayoutInflaterCache(mLayoutInflater);
					} else {
						service = super.getSystemService(name);
						if (null != service) {
							service = ((LayoutInflater) service)
									.cloneInContext(this);
							mLayoutInflater = (LayoutInflater) service;
						}
						cleanupLayoutInflaterCache(mLayoutInflater);
					}
				} else {
					service = super.getSystemService(name);
				}
				return service;
			}

			@Override
			public String getPackageName() {
				return (null != mModuleName) ? mModuleName : super
						.getPackageName();
			}

			@Override
			public ApplicationInfo getApplicationInfo() {
				return (null != mPackageInfo) ? mPackageInfo.applicationInfo
						: super.getApplicationInfo();
			}

			/**
			 * Process-wide, with one Application per module name, so the first ModuleContext that
			 * asks decides it.
			 */
			private static HashMap<String, Application> sModuleApplications = new HashMap<String, Application>();

			@Override
			public Context getApplicationContext() {
				Application ma = sModuleApplications.get(mModuleName);
				Context base;
				if (null != ma) {
					base = ma;
				} else {
					base = super.getApplicationContext();
					// Build a per-module Application that wraps this context
					if (base instanceof Application && null != mModuleName) {
						ma = new Application();
						sModuleApplications.put(mModuleName, ma);
						// The real Application's fields are copied in, then its ContextWrapper
						// base is pointed at this context, so calls on the returned Application
						// resolve through the module's resources and loader.
						mClassAccessor.copyFields(Application.class, base, ma,
								null, null, false);
						mClassAccessor.setFieldValue(ContextWrapper.class, ma,
								"mBase", this);
						base = ma;
					}
				}
				return base;
			}

			@Override
			public ClassLoader getClassLoader() {
				return (null != mClassLoader) ? mClassLoader : super
						.getClassLoader();
			}

			@Override
			public Resources getResources() {
				return (null != mResources) ? mResources : super.getResources();
			}

			/**
			 * Derived contexts are wrapped again so they keep the module's resources and loader;
			 * the display and device-storage variants below do the same.
			 */
			@Override
			public Context createConfigurationContext(
					Configuration overrideConfiguration) {
				Context c = super.createConfigurationContext(overrideConfiguration);
				if (null != c) {
					c = new ModuleContext(mModuleName, c, mClassLoader,
							mApkPath);
				}
				return c;
			}

			/**
			 * A name the manager knows as a module returns that module's own context; other names
			 * go to the platform.
			 */
			@Override
			public Context createPackageContext(String packageName, int flags)
					throws PackageManager.NameNotFoundException {
				ModuleInfo mi = sImpl.getModuleInfo(packageName, true, false,
						getBaseContext());
				return (null != mi && null != mi.context) ? mi.context : super
						.createPackageContext(packageName, flags);
			}

			@Override
			public Context createDisplayContext(Display display) {
				Context c = super.createDisplayContext(display);
				if (null != c) {
					c = new ModuleContext(mModuleName, c, mClassLoader,
							mApkPath);
				}
				return c;
			}

			@Override
			public Context createDeviceProtectedStorageContext() {
				Context c = super.createDeviceProtectedStorageContext();
				if (null != c) {
					c = new ModuleContext(mModuleName, c, mClassLoader,
							mApkPath);
				}
				return c;
			}

			@Override
			public AssetManager getAssets() {
				return (null != mAssetManager) ? mAssetManager : super
						.getAssets();
			}

			@Override
			public Resources.Theme getTheme() {
				return (null != mTheme) ? mTheme : super.getTheme();
			}

			@Override
			public File getFilesDir() {
				return super.getFilesDir();
			}

			@Override
			public String getPackageResourcePath() {
				return (null != mApkPath) ? mApkPath : super
						.getPackageResourcePath();
			}

			@Override
			public String getPackageCodePath() {
				return (null != mApkPath) ? mApkPath : super
						.getPackageCodePath();
			}

			/**
			 * Builds an empty AssetManager and adds the apk through the hidden addAssetPath method
			 * by reflection. The cookie written to cookie[0] is non-zero on success, and zero
			 * means the apk was not added.
			 */
			private static AssetManager createAssetManager(String apkPath,
					int[] cookie) {
				AssetManager am = null;
				if (!TextUtils.isEmpty(apkPath)) {
					int cookies = 0;
					try {
						am = AssetManager.class.newInstance();
						Method method = AssetManager.class.getMethod(
								"addAssetPath",
								new Class[] { String.class });
						method.setAccessible(true);
						Integer ic = (Integer) method.invoke(am,
								new Object[] { apkPath });
						if (null != ic) {
							cookies = ic.intValue();
						}
						if (0 != cookies && null != cookie && cookie.length > 0) {
							cookie[0] = cookies;
						}
					} catch (Exception e) {
						LogUtils.e("Failed to create AssetManager for "
								+ apkPath + ",e:"+e.getMessage());
					}
				}
				return am;
			}

			/**
			 * On a zero cookie the manager is closed and dropped, so getAssets falls back to the
			 * base.
			 */
			private void createResources() {
				try {
					int[] cookie = { 0 };
					mAssetManager = createAssetManager(mApkPath, cookie);
					if (0 != cookie[0]) {
						recreateResources();
					} else {
						LogUtils.e("Failed to create resource for " + mApkPath);
						if (null != mAssetManager) {
							mAssetManager.close();
							mAssetManager = null;
						}
					}
				} catch (Exception e) {
					LogUtils.e("Failed to create resource for " + mApkPath + ",e:"+e.getMessage());
				}
			}

			/**
			 * Uses the base context's display metrics and configuration, so module resources
			 * resolve for the same screen and locale.
			 */
			private void recreateResources() {
				Resources res = super.getResources();
				if (null != res) {
					mResources = new Resources(mAssetManager,
							res.getDisplayMetrics(), res.getConfiguration());
				}
			}

			/**
			 * Reads LayoutInflater's static constructor cache by reflection and removes dotted
			 * names outside the four framework prefixes, e.g. com.x.MyView goes while
			 * android.widget.TextView stays. Names without a dot are kept.
			 */
			private void cleanupLayoutInflaterCache(LayoutInflater li) {
				if (null != li) {
					final String[] PREFIXSKEEP = { "android.widget.",
							"android.webkit.", "android.app.", "android.view." };
					Object cache = mClassAccessor.getFieldValue(li,
							"sConstructorMap");
					if (cache instanceof HashMap) {
						// Removal is deferred so the map is not changed while its keys are
						// iterated.
						ArrayList<String> toRemove = new ArrayList<String>();
						HashMap map = (HashMap) cache;
						Set keys = map.keySet();
						for (Object k : keys) {
							if (k instanceof String) {
								String sk = (String) k;
								if (sk.indexOf('.') >= 0) {
									boolean found = false;
									for (String prefix : PREFIXSKEEP) {
										if (sk.startsWith(prefix)) {
											found = true;
											break;
										}
									}
									if (!found) {
										toRemove.add(sk);
									}
								}
							}
						}
						for (String k : toRemove) {
							map.remove(k);
						}
					}
				}
			}

		}

		private static class ModuleClassLoader extends BaseDexClassLoader {

			/**
			 * A concurrent map, so loadClass can read it while setExcludedClasses replaces it.
			 * Keys are fully qualified class names.
			 */
			private Map<String, String> mExcludes = new ConcurrentHashMap<String, String>();

			private ModuleClassLoader(String dexPath, File optimizedDirectory,
									  String librarySearchPath, ClassLoader parent) {
				super(dexPath, optimizedDirectory, librarySearchPath, parent);
			}

			/**
			 * Replaces the whole list; between clear and refill, a lookup may see no exclusions.
			 */
			private void setExcludedClasses(String[] excludes) {
				mExcludes.clear();
				if (null != excludes && excludes.length > 0) {
					for (String exclude : excludes) {
						if (null != exclude) {
							mExcludes.put(exclude, exclude);
						}
					}
				}
			}

			// Looks in the module first, except for excluded classes, then falls back to the parent
			@Override
			public Class<?> loadClass(String name)
					throws ClassNotFoundException {
				// Excluded names always come from the parent. findClass errors are swallowed, and
				// the parent throws ClassNotFoundException when neither loader has the class.
				Class c = findLoadedClass(name);
				if (null == c) {
					if (!mExcludes.containsKey(name)) {
						try {
							c = findClass(name);
						} catch (Exception ex) {
						}
					}
					if (null == c) {
						c = getParent().loadClass(name);
					}
				}
				return c;
			}

		}

		/**
		 * version may be null after removeModule, while loaders still holds every version loaded
		 * in this process.
		 */
		private static class ModuleLoaders {
			String version;
			final HashMap<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();
		}

		private static class ModuleListener {
			ModuleUpdateListener listener;
			Handler handler;
		}

		/**
		 * Mirrors the two lines of the on-disk index file.
		 */
		private static class ModuleIndex {
			String currentVersion;
			String preloadInterface;
		}

	}

}
