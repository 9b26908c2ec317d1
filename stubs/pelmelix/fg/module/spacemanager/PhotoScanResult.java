// Stand-in for the security-engine SDK's result of a photo scan: the photos of the media store.
package pelmelix.fg.module.spacemanager;

import java.util.ArrayList;
import java.util.List;

public class PhotoScanResult {
    public static class PhotoItem {
        /** The photo's media-store id. */
        public long mDbId;
        public String mPath;
        public long mSize;
        /** When it was taken (ms). */
        public long mTime;
    }

    public List<PhotoItem> mResultList = new ArrayList<PhotoItem>();
}
