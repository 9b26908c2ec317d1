// Stand-in for the security-engine SDK's group of similar photos: all but the one to keep are selected.
package pelmelix.fg.module.spacemanager;

import java.util.ArrayList;
import java.util.List;

public class PhotoSimilarResult {
    public static class PhotoSimilarBucketItem {
        public long mId;
        public String mPath;
        public long mFileSize;
        public boolean mSelected;
    }

    /** When the group's photos were taken. */
    public String mTimeString;
    public List<PhotoSimilarBucketItem> mItemList = new ArrayList<PhotoSimilarBucketItem>();
}
