// Stand-in for the security-engine SDK's record of one piece of junk (its files, size, kind, owning app and whether cleaning it is suggested).
package pelmelix.fg.module.deepclean;

import java.util.ArrayList;
import java.util.List;

public class RubbishEntity {
    /** Kinds of junk: an installed app's cache, system junk, APK files, uninstalled apps' leftovers. */
    public static final int TYPE_APP_CACHE = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_UNINSTALLED = 4;

    public List<String> path = new ArrayList<String>();
    private final int mRubbishType;
    private final boolean mSuggest;
    private final String mPackageName;
    private final String mAppName;
    private final String mDescription;
    private long mSize;
    private int mStatus;

    public RubbishEntity(int rubbishType, boolean suggest, String packageName, String appName, String description) {
        mRubbishType = rubbishType;
        mSuggest = suggest;
        mPackageName = packageName;
        mAppName = appName;
        mDescription = description;
    }

    /** Adds a file or folder and its size. */
    public void add(String filePath, long size) {
        path.add(filePath);
        mSize += size;
    }

    public List<String> getRubbishKey() {
        return path;
    }

    public long getSize() {
        return mSize;
    }

    public int getRubbishType() {
        return mRubbishType;
    }

    public boolean isSuggest() {
        return mSuggest;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDescription() {
        return mDescription;
    }

    /** 1: chosen for cleaning. */
    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
