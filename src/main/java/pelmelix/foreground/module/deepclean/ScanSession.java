/*
 * Runs one deep-clean scan over the storage roots from FileSizeUtil and records its findings in a
 * SdcardRubbishManager. startScan loads the RubbishScanner's rule sets into DeepCleanUtil and
 * walks the top-level entries of each root. It passes directories to the native scan and
 * classifies plain files in Java. Native callbacks then feed found files, empty folders, software
 * caches and progress back into the private handlers. setScanner, setRubbishManager and
 * setPkgResolver must be called before startScan; the progress callback is optional. cancel sets a
 * flag that the loops and handlers check.
 */
package pelmelix.foreground.module.deepclean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pelmelix.fg.module.deepclean.rubbish.APKModel;
import pelmelix.fg.module.deepclean.rubbish.SoftwareCacheDetailModel;
import pelmelix.fg.module.deepclean.rubbish.SystemRubbishModel;
import pelmelix.fg.tcc.DeepCleanUtil;

import pelmelix.permission.service.CacheRule;
import pelmelix.permission.service.SoftwareEntry;

class ScanSession
{
  private final String TAG = "Deepclean";
  private boolean cancelled = false;
  /**
   * Keyed by a software entry's rootPath, it holds the package and app name resolved for that
   * root, so each root is resolved once per scan; startScan clears it at the end.
   */
  private HashMap<String, CacheEntry> cacheMap = new HashMap();
  private IScannerCallback callback;
  /**
   * Set by resolvePackage and reused by onSoftwareResult when the lowercased root path equals its
   * rootPath, which saves a lookup.
   */
  private SoftwareEntry currentEntry;
  private DeepCleanUtil nativeUtil = new DeepCleanUtil();
  private InstalledAppNameCache pkgResolver;
  private boolean paused = false;
  /**
   * Percent from the walk in scanFiles, kept between 0 and 99, and reported again when native
   * progress arrives.
   */
  private int scanProgress;
  private SdcardRubbishManager rubbishManager;
  private boolean scanFinished = false;
  private RubbishScanner scanner;
  private boolean scanStarted = false;
  
  /**
   * Each native callback only forwards its arguments to the matching private handler below.
   */
  public ScanSession()
  {
    // Callbacks invoked by the native scanner
    this.nativeUtil.setCallback(new DeepCleanUtil.NativeCallback()
    {
      public String gRPDP(String rootPath)
      {
        return ScanSession.this.resolvePackage(rootPath);
      }
      
      public void oFBD(String[] paths)
      {
        ScanSession.this.onEmptyResult(paths);
      }
      
      public void oFOR(String[] paths, String rootPath)
      {
        ScanSession.this.onSoftwareCacheFound(paths, rootPath);
      }
      
      public void oFSR(String[] filePaths, String[] emptyDirPaths)
      {
        ScanSession.this.onFilesFound(filePaths, emptyDirPaths);
      }
      
      public void oFSoR(long size, String path, String rootPath, int fileCount)
      {
        ScanSession.this.onSoftwareResult(size, path, rootPath, fileCount);
      }
      
      public void oSND(String path)
      {
        ScanSession.this.onScanProgress(path);
      }
    });
  }
  
  private void addEmptyFolder(File file)
  {
    if (file != null)
    {
      SystemRubbishModel model = new SystemRubbishModel();
      model.mFile = file;
      model.mType = "空文件夹";
      this.rubbishManager.addSystemRubbish(model);
    }
  }
  
  private void cancelNativeScan()
  {
    this.nativeUtil.nC();
  }
  
  private void finishNativeScan()
  {
    this.nativeUtil.rN();
  }
  
  /**
   * Checks the system rubbish rules first, then the .apk suffix ignoring case, so "Game.APK" is
   * parsed too. Returns true only when the file is recorded as system rubbish, including a broken
   * apk. A valid apk is added to the apk list and returns false. A file that matches nothing, or
   * an apk that cannot be parsed, also returns false.
   */
  private boolean handleFile(File file)
  {
    boolean handled = true;
    SystemRubbishModel model = this.scanner.matchSystemRubbish(file);
    if (model != null)
    {
      this.rubbishManager.addSystemRubbish(model);
    }
    else
    {
      if (file.getAbsolutePath().toLowerCase().endsWith(".apk"))
      {
        APKModel apkModel = this.scanner.parseApk(file);
        if (apkModel != null)
        {
          // Version type 6 marks a broken package
          if (apkModel.getVersionType() == 6)
          {
            SystemRubbishModel brokenModel = new SystemRubbishModel();
            brokenModel.mType = "破损安装包";
            brokenModel.mFile = file;
            this.rubbishManager.addSystemRubbish(brokenModel);
            return handled;
          }
          this.rubbishManager.addApk(apkModel);
          return false;
        }
      }
      handled = false;
    }
    return handled;
  }
  
  private void initNative(String[] rubbishRules, String[] softwareRules, String[] defaultRules, String[] whiteListRules, String[] blackListRules)
  {
    this.nativeUtil.iN(rubbishRules, softwareRules, defaultRules, whiteListRules, blackListRules);
  }
  
  private void onEmptyResult(String[] paths) {}
  
  /**
   * Cancellation is checked before each path, so a cancel stops mid-batch and also skips every
   * empty folder of that batch.
   */
  private void onFilesFound(String[] filePaths, String[] emptyDirPaths)
  {
    if (filePaths != null)
    {
      for (String path : filePaths)
      {
        if (this.cancelled) {
          return;
        }
        handleFile(new File(path));
      }
    }
    if (emptyDirPaths != null)
    {
      for (String path : emptyDirPaths)
      {
        if (this.cancelled) {
          return;
        }
        addEmptyFolder(new File(path));
      }
    }
  }
  
  private void onScanProgress(String path)
  {
    if ((path == null) || (this.callback == null)) {
      return;
    }
    this.callback.onScanProcessChange(this.scanProgress, path);
  }
  
  /**
   * Builds one cache model for the software entry owning rootPath and sums the sizes of all given
   * files. The model is recorded with the count of paths only when that total is non-zero. Nothing
   * happens when no entry matches.
   */
  private void onSoftwareCacheFound(String[] paths, String rootPath)
  {
    if ((paths != null) && (!this.cancelled))
    {
      SoftwareEntry entry = this.scanner.findSoftwareEntry(rootPath);
      if (entry != null)
      {
        SoftwareCacheDetailModel model = this.scanner.createCacheModel(entry);
        for (String path : paths)
        {
          File file = new File(path);
          model.mFiles.add(file);
          model.mTotalSize = file.length() + model.mTotalSize;
        }
        if ((model != null) && (model.mTotalSize != 0L)) {
          this.rubbishManager.addSoftwareCache(model, paths.length);
        }
      }
    }
  }
  
  /**
   * Finds the software entry for rootPath and resolves its package and app name once per root
   * through cacheMap, then records a cache model for path when a cache rule matches.
   */
  private void onSoftwareResult(long size, String path, String rootPath, int fileCount)
  {
    if ((path != null) && (rootPath != null) && (!this.cancelled))
    {
      SoftwareEntry entry;
      if ((this.currentEntry != null) && (rootPath.toLowerCase().equals(this.currentEntry.rootPath)))
      {
        entry = this.currentEntry;
      }
      else
      {
        entry = this.scanner.findSoftwareEntry(rootPath);
        if (entry == null) {
          return;
        }
      }
      CacheEntry cached = this.cacheMap.get(entry.rootPath);
      String pkgName;
      String appName;
      boolean fromFallback;
      if (cached == null)
      {
        pkgName = this.pkgResolver.findFirstInstalled(entry.packageNames);
        // No installed package matched: use the entry's first package and name
        if (pkgName == null)
        {
          // Both lists must be non-empty here, since get(0) is taken from each.
          pkgName = entry.packageNames.get(0);
          appName = entry.appNames.get(0);
          fromFallback = true;
        }
        else
        {
          appName = this.pkgResolver.getAppName(pkgName);
          fromFallback = false;
        }
        CacheEntry newEntry = new CacheEntry();
        newEntry.pkgName = pkgName;
        newEntry.appName = appName;
        newEntry.fromFallback = fromFallback;
        this.cacheMap.put(entry.rootPath, newEntry);
      }
      else
      {
        pkgName = cached.pkgName;
        appName = cached.appName;
        fromFallback = cached.fromFallback;
      }
      String lowerPath = path.toLowerCase();
      Iterator<CacheRule> iterator = entry.cacheRules.iterator();
      CacheRule rule;
      // Stops at the first rule whose pattern matches the lowercased path; running out of rules
      // ends the method without recording anything.
      do
      {
        if (!iterator.hasNext()) {
          return;
        }
        rule = iterator.next();
      } while (!PathMatcher.matches(lowerPath, rule.pathPattern));
      SoftwareCacheDetailModel model = this.scanner.createCacheModelForPath(appName, pkgName, path, rule, fromFallback, size);
      if (model != null) {
        this.rubbishManager.addSoftwareCache(model, fileCount);
      }
    }
  }
  
  private void scanDirectory(String path)
  {
    this.nativeUtil.nS(path);
  }
  
  /**
   * Lists only one level per storage root: directories go to the native scan and files to
   * handleFile. Progress is count*100/size truncated, so three entries report 33, 66, then 100
   * lowered to 99. An empty list skips the loop, so size is never used as a divisor.
   */
  private void scanFiles()
  {
    int count = 0;
    this.scanStarted = true;
    List<String> rootPaths = FileSizeUtil.getStoragePaths();
    List<File> files = new ArrayList<>();
    if (rootPaths != null)
    {
      for (String rootPath : rootPaths)
      {
        File[] children = new File(rootPath).listFiles();
        if (children != null) {
          files.addAll(Arrays.asList(children));
        }
      }
    }
    if (files != null)
    {
      int size = files.size();
      this.scanProgress = 0;
      for (File file : files)
      {
        // A cancel merges the software caches gathered so far and marks the scan finished, but
        // returns without clearCache.
        if (this.cancelled)
        {
          this.rubbishManager.mergeSoftwareCaches();
          this.scanFinished = true;
          return;
        }
        count += 1;
        this.scanProgress = ((int)(count * 100.0F / size));
        // 100 is reported only after the scan has finished
        if (this.scanProgress == 100) {
          this.scanProgress -= 1;
        }
        if (this.callback != null) {
          this.callback.onScanProcessChange(this.scanProgress, file.getAbsolutePath());
        }
        if (file.isDirectory())
        {
          // A directory is scanned unless PathMatcher.shouldSkip says to skip it and no software
          // entry matches its absolute path.
          if ((!PathMatcher.shouldSkip(rootPaths, file)) || (this.scanner.findSoftwareEntry(file.getAbsolutePath()) != null)) {
            scanDirectory(file.getAbsolutePath());
          }
        }
        else {
          handleFile(file);
        }
      }
    }
    this.rubbishManager.mergeSoftwareCaches();
    this.scanFinished = true;
    this.rubbishManager.clearCache();
  }
  
  /**
   * Remembers the matching entry as currentEntry for the onSoftwareResult calls that follow.
   * Returns the rule text built from that entry, or null when no entry matches.
   */
  private String resolvePackage(String rootPath)
  {
    SoftwareEntry entry = this.scanner.findSoftwareEntry(rootPath);
    if (entry != null)
    {
      this.currentEntry = entry;
      return this.scanner.buildRule(entry);
    }
    return null;
  }
  
  /**
   * The flag is set before cancelNativeScan, so the file and cache handlers ignore any results
   * that still arrive.
   */
  public void cancel()
  {
    this.cancelled = true;
    cancelNativeScan();
  }
  
  public void setCallback(IScannerCallback callback)
  {
    this.callback = callback;
  }
  
  public void setPkgResolver(InstalledAppNameCache resolver)
  {
    this.pkgResolver = resolver;
  }
  
  public void setRubbishManager(SdcardRubbishManager manager)
  {
    this.rubbishManager = manager;
  }
  
  public void setScanner(RubbishScanner scanner)
  {
    this.scanner = scanner;
  }
  
  /**
   * The order is native setup, then the walk, then finishNativeScan, then clearing cacheMap so a
   * later scan resolves installed packages again. finishNativeScan also runs after a cancel,
   * because scanFiles returns normally then.
   */
  public void startScan()
  {
    String[] rubbishRules = this.scanner.getRubbishRules();
    String[] whiteListRules = this.scanner.getWhiteListRules();
    String[] blackListRules = this.scanner.getBlackListRules();
    initNative(rubbishRules, this.scanner.getSoftwareRules(), RubbishScanner.DEFAULT_RULES, whiteListRules, blackListRules);
    scanFiles();
    finishNativeScan();
    this.cacheMap.clear();
  }
  
  /**
   * Resolved package and app name for one software root, and whether they are the entry's own
   * first values rather than an installed package.
   */
  private class CacheEntry
  {
    String appName;
    boolean fromFallback;
    String pkgName;
    
    private CacheEntry() {}
  }
  
  /**
   * Receives the current percent, from 0 to 99, and the path being scanned.
   */
  public static abstract interface IScannerCallback
  {
    public abstract void onScanProcessChange(int progress, String path);
  }
}
