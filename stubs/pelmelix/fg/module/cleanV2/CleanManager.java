// Stand-in for the security-engine SDK's junk cleaner. It really walks the storage: app caches and leftovers under Android/, APK, log, temporary and thumbnail files, and (deep scan) the files apps keep there; the maker's junk rules and their updates are not available.
package pelmelix.fg.module.cleanV2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.fg.creator.BaseManagerF;

public class CleanManager extends BaseManagerF {
    /** updateEnd status: there is no newer rule set. */
    public static final int UPDATE_NONE = 0;

    private Context mContext;
    private final List<String> mCustomRoots = new CopyOnWriteArrayList<String>();
    private final Set<String> mUninstalledPkgs = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean mCanceled;

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        mCanceled = true;
    }

    public void appendCustomSdcardRoots(String path) {
        mCustomRoots.add(path);
    }

    public void addUninstallPkg(String pkg) {
        mUninstalledPkgs.add(pkg);
    }

    public void delUninstallPkg(String pkg) {
        mUninstalledPkgs.remove(pkg);
    }

    public void cancelScan(int scanType) {
        mCanceled = true;
    }

    /** The rules come from the maker's server: there is never a newer set. */
    public boolean updateRule(IUpdateCallBack callBack, int flags) {
        callBack.updateEnd(UPDATE_NONE);
        return true;
    }

    /** Quick scan for junk that is safe to clean; the result comes on another thread. */
    public boolean easyScan(final IScanTaskCallBack callBack, final Set<String> whiteDirs) {
        return start(callBack, new Scan() {
            public void run(RubbishHolder holder, int[] count) {
                for (File root : roots()) {
                    walk(root, root, whiteDirs, holder, callBack, count);
                    if (mCanceled) {
                        return;
                    }
                    appDirs(root, null, false, holder);
                }
            }
        });
    }

    /** The leftovers of one uninstalled app. */
    public boolean scan4app(final String pkg, final IScanTaskCallBack callBack) {
        return start(callBack, new Scan() {
            public void run(RubbishHolder holder, int[] count) {
                for (File root : roots()) {
                    appDirs(root, pkg, false, holder);
                }
            }
        });
    }

    /** Deep scan: the files every installed app keeps on the storage, to be cleaned with care. */
    public boolean scanDisk(IScanTaskCallBack callBack, Set<String> whiteDirs) {
        return privateAppScan(callBack, null);
    }

    /** Deep scan of one app (all apps when pkg is null). */
    public boolean privateAppScan(final IScanTaskCallBack callBack, final String pkg) {
        return start(callBack, new Scan() {
            public void run(RubbishHolder holder, int[] count) {
                for (File root : roots()) {
                    appDirs(root, pkg, true, holder);
                }
            }
        });
    }

    private interface Scan {
        void run(RubbishHolder holder, int[] fileCount);
    }

    private boolean start(final IScanTaskCallBack callBack, final Scan scan) {
        mCanceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RubbishHolder holder = new RubbishHolder();
                callBack.onScanStarted();
                try {
                    scan.run(holder, new int[1]);
                } catch (RuntimeException e) {
                    callBack.onScanError(-1, holder);
                    return;
                }
                if (mCanceled) {
                    callBack.onScanCanceled(holder);
                    return;
                }
                report(holder, callBack);
                callBack.onScanFinished(holder);
            }
        }, "CleanManager scan").start();
        return true;
    }

    private static void report(RubbishHolder holder, IScanTaskCallBack callBack) {
        List<RubbishEntity> all = new ArrayList<RubbishEntity>(holder.getmApkRubbishes());
        all.addAll(holder.getmSystemRubbishes().values());
        all.addAll(holder.getmInstallRubbishes().values());
        all.addAll(holder.getmUnInstallRubbishes().values());
        for (RubbishEntity entity : all) {
            callBack.onRubbishFound(entity);
        }
    }

    private List<File> roots() {
        List<File> roots = new ArrayList<File>();
        roots.add(Environment.getExternalStorageDirectory());
        for (String path : mCustomRoots) {
            roots.add(new File(path));
        }
        return roots;
    }

    /** APK, log, temporary and thumbnail files; Android/ is left to appDirs. */
    private void walk(File root, File dir, Set<String> whiteDirs, RubbishHolder holder,
            IScanTaskCallBack callBack, int[] count) {
        String relative = dir.getAbsolutePath().substring(root.getAbsolutePath().length());
        if ((whiteDirs != null && whiteDirs.contains(relative)) || "/Android".equals(relative)) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        callBack.onDirectoryChange(dir.getAbsolutePath(), count[0]);
        boolean thumbnails = ".thumbnails".equalsIgnoreCase(dir.getName());
        for (File file : files) {
            if (mCanceled) {
                return;
            }
            if (file.isDirectory()) {
                walk(root, file, whiteDirs, holder, callBack, count);
                continue;
            }
            count[0]++;
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".apk")) {
                holder.add(file.getAbsolutePath(), apk(file));
            } else if (thumbnails) {
                system(holder, "Thumbnails", file);
            } else if (name.endsWith(".log")) {
                system(holder, "Log files", file);
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                system(holder, "Temporary files", file);
            }
        }
    }

    private static void system(RubbishHolder holder, String description, File file) {
        RubbishEntity entity = holder.getmSystemRubbishes().get(description);
        if (entity == null) {
            entity = new RubbishEntity(RubbishEntity.TYPE_SYSTEM, true, null, description, description,
                    RubbishEntity.FILE_TYPE_OTHER);
            holder.add(description, entity);
        }
        entity.add(file.getAbsolutePath(), file.length());
    }

    private RubbishEntity apk(File file) {
        PackageManager pm = mContext.getPackageManager();
        String path = file.getAbsolutePath();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        String pkg = null;
        String appName = file.getName();
        String description = "Damaged package";
        if (info != null) {
            pkg = info.packageName;
            if (info.applicationInfo != null) {
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
                appName = pm.getApplicationLabel(info.applicationInfo).toString();
            }
            description = installedInfo(pkg) != null ? "Installed" : "Not installed";
        }
        RubbishEntity entity = new RubbishEntity(RubbishEntity.TYPE_APK, true, pkg, appName, description,
                RubbishEntity.FILE_TYPE_OTHER);
        entity.add(path, file.length());
        return entity;
    }

    private ApplicationInfo installedInfo(String pkg) {
        try {
            return mContext.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The folders apps keep under Android/data, Android/obb and Android/media (of one app when
     * onlyPkg is set). Quick scan: the cache of an installed app, everything of an app that is
     * gone. Deep scan: the files of an installed app, by kind, not suggested for cleaning.
     */
    private void appDirs(File root, String onlyPkg, boolean deep, RubbishHolder holder) {
        Set<String> pkgs = new HashSet<String>();
        for (String area : new String[] {"data", "obb", "media"}) {
            String[] names = new File(root, "Android/" + area).list();
            if (names != null) {
                Collections.addAll(pkgs, names);
            }
        }
        for (String pkg : pkgs) {
            if (mCanceled) {
                return;
            }
            if (onlyPkg != null && !onlyPkg.equals(pkg)) {
                continue;
            }
            // a package just removed may still resolve for a moment: the uninstalled list decides
            ApplicationInfo app = installedInfo(pkg);
            String label = app == null ? pkg : mContext.getPackageManager().getApplicationLabel(app).toString();
            if (app == null || mUninstalledPkgs.contains(pkg)) {
                if (!deep) {
                    RubbishEntity entity = new RubbishEntity(RubbishEntity.TYPE_UNINSTALLED, true, pkg, label,
                            "Leftover files", RubbishEntity.FILE_TYPE_OTHER);
                    for (String area : new String[] {"data", "obb", "media"}) {
                        addIfPresent(entity, new File(root, "Android/" + area + "/" + pkg));
                    }
                    if (entity.getSize() > 0) {
                        holder.add(pkg, entity);
                    }
                }
                continue;
            }
            if (!deep) {
                RubbishEntity entity = new RubbishEntity(RubbishEntity.TYPE_APP_CACHE, true, pkg, label,
                        "Cache files", RubbishEntity.FILE_TYPE_OTHER);
                if (addIfPresent(entity, new File(root, "Android/data/" + pkg + "/cache"))) {
                    holder.add(pkg + "/cache", entity);
                }
            } else {
                RubbishEntity[] byKind = new RubbishEntity[4];
                String[] descriptions = {"Other files", "Pictures", "Videos", "Audio"};
                List<File> files = new ArrayList<File>();
                listFiles(new File(root, "Android/data/" + pkg + "/files"), files);
                listFiles(new File(root, "Android/media/" + pkg), files);
                for (File file : files) {
                    int kind = fileType(file.getName());
                    if (byKind[kind] == null) {
                        byKind[kind] = new RubbishEntity(RubbishEntity.TYPE_APP_CACHE, false, pkg, label,
                                descriptions[kind], kind);
                        holder.add(pkg + "/" + descriptions[kind], byKind[kind]);
                    }
                    byKind[kind].add(file.getAbsolutePath(), file.length());
                }
            }
        }
    }

    private static boolean addIfPresent(RubbishEntity entity, File dir) {
        long size = size(dir);
        if (!dir.exists() || size <= 0) {
            return false;
        }
        entity.add(dir.getAbsolutePath(), size);
        return true;
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static int fileType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$")) {
            return RubbishEntity.FILE_TYPE_PICTURE;
        }
        if (lower.matches(".*\\.(mp4|3gp|mkv|avi|mov|webm)$")) {
            return RubbishEntity.FILE_TYPE_VIDEO;
        }
        if (lower.matches(".*\\.(mp3|amr|aac|m4a|wav|ogg|silk)$")) {
            return RubbishEntity.FILE_TYPE_AUDIO;
        }
        return RubbishEntity.FILE_TYPE_OTHER;
    }
}
