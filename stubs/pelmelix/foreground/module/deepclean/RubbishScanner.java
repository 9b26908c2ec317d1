// Stand-in for the security-engine SDK's deep-clean rules: system junk (log, temporary and thumbnail files) and APK files are found for real; the maker's per-app folder rules and white/black lists aren't here, so no app's folder is known.
package pelmelix.foreground.module.deepclean;

import java.io.File;
import java.util.ArrayList;

import pelmelix.fg.module.deepclean.rubbish.APKModel;
import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;
import pelmelix.fg.module.deepclean.rubbish.SoftwareCacheDetailModel;
import pelmelix.fg.module.deepclean.rubbish.SystemRubbishModel;
import pelmelix.permission.service.CacheRule;
import pelmelix.permission.service.SoftwareEntry;

class RubbishScanner {
    /** Files every scan looks at: APK files. */
    static final String[] DEFAULT_RULES = {".*\\.apk"};
    /** System junk: a regular expression over the lower-case path, and the name of its kind. */
    private static final String[][] SYSTEM_RUBBISH = {
        {".*\\.log", "日志文件"},
        {".*\\.tmp", "临时文件"},
        {".*/\\.thumbnails/.*", "缩略图"},
    };

    String[] getRubbishRules() {
        String[] rules = new String[SYSTEM_RUBBISH.length];
        for (int i = 0; i < rules.length; i++) {
            rules[i] = SYSTEM_RUBBISH[i][0];
        }
        return rules;
    }

    String[] getSoftwareRules() {
        return new String[0];
    }

    String[] getWhiteListRules() {
        return new String[0];
    }

    String[] getBlackListRules() {
        return new String[0];
    }

    /** The file as system junk, or null when it is none. */
    SystemRubbishModel matchSystemRubbish(File file) {
        String lowerPath = file.getAbsolutePath().toLowerCase();
        for (String[] rule : SYSTEM_RUBBISH) {
            if (PathMatcher.matches(lowerPath, rule[0])) {
                SystemRubbishModel model = new SystemRubbishModel();
                model.mFile = file;
                model.mType = rule[1];
                return model;
            }
        }
        return null;
    }

    /** The APK's record; one of an app already installed at that version is chosen for deleting. */
    APKModel parseApk(File file) {
        AppInfo info = ApkUtil.loadAppInfo(file.getAbsolutePath(), false);
        return new APKModel(info, info.getVersionType() == AppInfo.STATE_INSTALLED
                ? SdcardScanResultHolder.MODEL_TYPE_SELECTED : SdcardScanResultHolder.MODEL_TYPE_UNSELECTED);
    }

    /** The app folder at this root: none is known without the maker's rules. */
    SoftwareEntry findSoftwareEntry(String rootPath) {
        return null;
    }

    /** The entry's cache rules as one rule for the native scanner. */
    String buildRule(SoftwareEntry entry) {
        StringBuilder rule = new StringBuilder();
        for (CacheRule cacheRule : entry.cacheRules) {
            rule.append(rule.length() == 0 ? "" : "|").append(cacheRule.pathPattern);
        }
        return rule.toString();
    }

    /** An empty cache record of the entry's first app, for files found under its root. */
    SoftwareCacheDetailModel createCacheModel(SoftwareEntry entry) {
        SoftwareCacheDetailModel model = new SoftwareCacheDetailModel();
        model.mPkg = entry.packageNames.get(0);
        model.mApp = entry.appNames.get(0);
        model.mKey = entry.rootPath;
        model.mFiles = new ArrayList<File>();
        model.mPaths = new ArrayList<String>();
        return model;
    }

    /** The cache folder's record; uninstalled: its app isn't on the phone any more. */
    SoftwareCacheDetailModel createCacheModelForPath(String appName, String pkgName, String path, CacheRule rule,
            boolean uninstalled, long size) {
        SoftwareCacheDetailModel model = new SoftwareCacheDetailModel();
        model.mApp = appName;
        model.mPkg = pkgName;
        model.mName = rule.name;
        model.mKey = pkgName + "/" + rule.name;
        model.mPaths = new ArrayList<String>();
        model.mPaths.add(path);
        model.mFiles = new ArrayList<File>();
        model.mFiles.add(new File(path));
        model.mTotalSize = size;
        model.isAppDeleted = uninstalled;
        model.isCarefulDelete = !rule.suggest;
        model.mStatus = rule.suggest ? SdcardScanResultHolder.MODEL_TYPE_SELECTED
                : SdcardScanResultHolder.MODEL_TYPE_UNSELECTED;
        return model;
    }
}
