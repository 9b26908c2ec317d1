// Stand-in for the security-engine SDK's record of one file found by the storage scan (type 1 audio, 2 video, 3 other big file).
package pelmelix.fg.module.spacemanager;

import java.io.File;

public class FileInfo {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_BIG_FILE = 3;

    public int type;
    public String mPath;
    public long mSize;
    /** The app the file came from, when known. */
    public String mSrcName;

    public String getFileName() {
        return mPath == null ? null : new File(mPath).getName();
    }
}
