// Stand-in for the security-engine SDK's native deep-clean scanner: walks a folder and reports the files its rules match, empty folders, and the cache folders of a known app's root.
package pelmelix.fg.tcc;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DeepCleanUtil {
    /** The scanner's calls back (names as the engine has them). */
    public interface NativeCallback {
        /** The cache-folder rule (a regular expression) of a known app's root, or null. */
        String gRPDP(String rootPath);

        /** Files matching the rules, and empty folders, of one folder. */
        void oFSR(String[] filePaths, String[] emptyDirPaths);

        /** A cache folder under an app's root: its size and file count. */
        void oFSoR(long size, String path, String rootPath, int fileCount);

        /** The folder now walked. */
        void oSND(String path);
    }

    private NativeCallback callback;
    private List<Pattern> fileRules = new ArrayList<Pattern>();
    private List<Pattern> softwareRoots = new ArrayList<Pattern>();
    private List<Pattern> whiteList = new ArrayList<Pattern>();
    private volatile boolean cancelled;

    public void setCallback(NativeCallback callback) {
        this.callback = callback;
    }

    /** Rules are regular expressions over lower-case paths; the white list's paths are never reported. */
    public void iN(String[] rubbishRules, String[] softwareRules, String[] defaultRules, String[] whiteListRules,
            String[] blackListRules) {
        cancelled = false;
        fileRules = compile(rubbishRules, defaultRules, blackListRules);
        softwareRoots = compile(softwareRules);
        whiteList = compile(whiteListRules);
    }

    /** Scans one folder and all below it. */
    public void nS(String path) {
        if (matches(softwareRoots, path.toLowerCase())) {
            String rule = callback.gRPDP(path);
            if (rule != null) {
                scanSoftwareRoot(new File(path), path, compile(new String[] {rule}));
                return;
            }
        }
        scanFolder(new File(path));
    }

    /** Stops the running scan. */
    public void nC() {
        cancelled = true;
    }

    /** Frees the rules. */
    public void rN() {
        fileRules.clear();
        softwareRoots.clear();
        whiteList.clear();
    }

    private void scanFolder(File dir) {
        File[] children = dir.listFiles();
        if (cancelled || children == null) {
            return;
        }
        callback.oSND(dir.getAbsolutePath());
        List<String> files = new ArrayList<String>();
        List<String> emptyDirs = new ArrayList<String>();
        List<File> subDirs = new ArrayList<File>();
        for (File child : children) {
            String lower = child.getAbsolutePath().toLowerCase();
            if (Files.isSymbolicLink(child.toPath()) || matches(whiteList, lower)) {
                continue;
            }
            if (child.isDirectory()) {
                String[] inside = child.list();
                if (inside != null && inside.length == 0) {
                    emptyDirs.add(child.getAbsolutePath());
                } else {
                    subDirs.add(child);
                }
            } else if (matches(fileRules, lower)) {
                files.add(child.getAbsolutePath());
            }
        }
        if (!files.isEmpty() || !emptyDirs.isEmpty()) {
            callback.oFSR(files.toArray(new String[0]), emptyDirs.toArray(new String[0]));
        }
        for (File subDir : subDirs) {
            scanFolder(subDir);
        }
    }

    /** Reports each folder under the root that the app's cache rule matches, without going into it. */
    private void scanSoftwareRoot(File dir, String rootPath, List<Pattern> cacheRule) {
        File[] children = dir.listFiles();
        if (cancelled || children == null) {
            return;
        }
        callback.oSND(dir.getAbsolutePath());
        for (File child : children) {
            if (!child.isDirectory() || Files.isSymbolicLink(child.toPath())) {
                continue;
            }
            if (matches(cacheRule, child.getAbsolutePath().toLowerCase())) {
                long[] sizeAndCount = new long[2];
                measure(child, sizeAndCount);
                callback.oFSoR(sizeAndCount[0], child.getAbsolutePath(), rootPath, (int) sizeAndCount[1]);
            } else {
                scanSoftwareRoot(child, rootPath, cacheRule);
            }
        }
    }

    private static void measure(File dir, long[] sizeAndCount) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                measure(child, sizeAndCount);
            } else {
                sizeAndCount[0] += child.length();
                sizeAndCount[1]++;
            }
        }
    }

    private static boolean matches(List<Pattern> rules, String lowerPath) {
        for (Pattern rule : rules) {
            if (rule.matcher(lowerPath).matches()) {
                return true;
            }
        }
        return false;
    }

    private static List<Pattern> compile(String[]... ruleSets) {
        List<Pattern> patterns = new ArrayList<Pattern>();
        for (String[] rules : ruleSets) {
            if (rules == null) {
                continue;
            }
            for (String rule : rules) {
                try {
                    patterns.add(Pattern.compile(rule));
                } catch (PatternSyntaxException e) {
                    // a broken rule matches nothing
                }
            }
        }
        return patterns;
    }
}
