// Stand-in for the security-engine SDK's junk record of its second cleaner: a deepclean.RubbishEntity with the kind of its files (0 other, 1 pictures, 2 videos, 3 audio).
package pelmelix.fg.module.cleanV2;

public class RubbishEntity extends pelmelix.fg.module.deepclean.RubbishEntity {
    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_PICTURE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_AUDIO = 3;

    private final int mFileType;

    public RubbishEntity(int rubbishType, boolean suggest, String packageName, String appName,
            String description, int fileType) {
        super(rubbishType, suggest, packageName, appName, description);
        mFileType = fileType;
    }

    public int getmFileType() {
        return mFileType;
    }

    /** The maker's file groups; none here. */
    public Integer[] getmGroupIds() {
        return null;
    }
}
