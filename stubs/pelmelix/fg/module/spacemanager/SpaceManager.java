// Stand-in for the security-engine SDK's storage scans, done for real: big, audio and video files on the storage, the photos of the media store, and groups of similar photos (taken close together and alike in a small picture hash).
package pelmelix.fg.module.spacemanager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import pelmelix.fg.creator.BaseManagerF;

public class SpaceManager extends BaseManagerF {
    /** Other files from this size up are big files. */
    public static final long BIG_FILE_SIZE = 10L * 1024 * 1024;
    /** Photos taken this close together may be similar. */
    private static final long SIMILAR_TIME_MS = 60 * 1000L;
    /** Most bits two similar photos' 64-bit hashes may differ in. */
    private static final int SIMILAR_HASH_DISTANCE = 10;

    private Context mContext;
    private final List<String> mCustomRoots = new CopyOnWriteArrayList<String>();
    private final Set<String> mWhitePaths = new CopyOnWriteArraySet<String>();
    private volatile boolean mPhotoCanceled;

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    public void appendCustomSdcardRoots(String path) {
        mCustomRoots.add(path);
    }

    /** A folder (relative to a storage root) the scans leave out. */
    public void appendWhitePath(String relativePath) {
        mWhitePaths.add(relativePath);
    }

    /** Stops a running photo scan or comparison. */
    public void shutDownPhotoISpaceScanListener() {
        mPhotoCanceled = true;
    }

    public boolean bigFileScan(ISpaceScanListener listener) {
        listener.onStart();
        FileScanResult result = new FileScanResult();
        List<File> roots = new ArrayList<File>();
        roots.add(Environment.getExternalStorageDirectory());
        for (String path : mCustomRoots) {
            roots.add(new File(path));
        }
        for (int i = 0; i < roots.size(); i++) {
            walk(roots.get(i), roots.get(i), result, listener);
            listener.onProgressChanged((i + 1) * 100 / roots.size());
        }
        listener.onFinish(0, result);
        return true;
    }

    private void walk(File root, File dir, FileScanResult result, ISpaceScanListener listener) {
        if (mWhitePaths.contains(dir.getAbsolutePath().substring(root.getAbsolutePath().length()))) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(root, file, result, listener);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            FileInfo info;
            if (name.matches(".*\\.(mp3|amr|aac|m4a|wav|ogg|flac|wma)$")) {
                info = media(file, FileInfo.TYPE_AUDIO);
                result.mRadioFiles.add(info);
            } else if (name.matches(".*\\.(mp4|3gp|mkv|avi|mov|webm|flv|wmv)$")) {
                info = media(file, FileInfo.TYPE_VIDEO);
                result.mVideoFiles.add(info);
            } else if (file.length() >= BIG_FILE_SIZE) {
                info = new FileInfo();
                info.type = FileInfo.TYPE_BIG_FILE;
                info.mPath = file.getAbsolutePath();
                info.mSize = file.length();
                result.mBigFiles.add(info);
            } else {
                continue;
            }
            listener.onFound(info);
        }
    }

    private static FileMedia media(File file, int type) {
        FileMedia media = new FileMedia();
        media.type = type;
        media.mPath = file.getAbsolutePath();
        media.mSize = file.length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(media.mPath);
            media.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            media.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            // not a readable media file: it is listed by its file name
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        return media;
    }

    /** The photos of the media store, oldest first. */
    public int photoScan(ISpaceScanListener listener) {
        mPhotoCanceled = false;
        listener.onStart();
        PhotoScanResult result = new PhotoScanResult();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_MODIFIED},
                null, null, MediaStore.Images.Media.DATE_TAKEN);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                while (cursor.moveToNext()) {
                    if (mPhotoCanceled) {
                        listener.onCancelFinished();
                        return -1;
                    }
                    PhotoScanResult.PhotoItem item = new PhotoScanResult.PhotoItem();
                    item.mDbId = cursor.getLong(0);
                    item.mPath = cursor.getString(1);
                    item.mSize = cursor.getLong(2);
                    item.mTime = cursor.isNull(3) ? cursor.getLong(4) * 1000L : cursor.getLong(3);
                    if (item.mPath != null && new File(item.mPath).isFile()) {
                        result.mResultList.add(item);
                    }
                    listener.onProgressChanged((cursor.getPosition() + 1) * 100 / count);
                }
            } finally {
                cursor.close();
            }
        }
        listener.onFinish(0, result);
        return 0;
    }

    /**
     * Groups photos taken within a minute of the previous one whose small average hashes are
     * alike; in each group all but the biggest photo are selected. The result is a
     * List of PhotoSimilarResult.
     */
    public int photoSimilarCategorise(ISpaceScanListener listener, List<PhotoScanResult.PhotoItem> photos) {
        mPhotoCanceled = false;
        listener.onStart();
        List<PhotoScanResult.PhotoItem> sorted = new ArrayList<PhotoScanResult.PhotoItem>(photos);
        Collections.sort(sorted, new Comparator<PhotoScanResult.PhotoItem>() {
            @Override
            public int compare(PhotoScanResult.PhotoItem a, PhotoScanResult.PhotoItem b) {
                return Long.compare(a.mTime, b.mTime);
            }
        });
        List<PhotoSimilarResult> results = new ArrayList<PhotoSimilarResult>();
        List<PhotoScanResult.PhotoItem> group = new ArrayList<PhotoScanResult.PhotoItem>();
        List<Long> hashes = new ArrayList<Long>();
        for (int i = 0; i < sorted.size(); i++) {
            if (mPhotoCanceled) {
                listener.onCancelFinished();
                return -1;
            }
            PhotoScanResult.PhotoItem item = sorted.get(i);
            Long hash = averageHash(item.mPath);
            boolean joins = !group.isEmpty() && hash != null
                    && item.mTime - group.get(group.size() - 1).mTime <= SIMILAR_TIME_MS
                    && Long.bitCount(hash ^ hashes.get(0)) <= SIMILAR_HASH_DISTANCE;
            if (!joins) {
                addGroup(group, results);
                group.clear();
                hashes.clear();
            }
            if (hash != null) {
                group.add(item);
                hashes.add(hash);
            }
            listener.onProgressChanged((i + 1) * 100 / sorted.size());
        }
        addGroup(group, results);
        listener.onFinish(0, results);
        return 0;
    }

    private static void addGroup(List<PhotoScanResult.PhotoItem> group, List<PhotoSimilarResult> results) {
        if (group.size() < 2) {
            return;
        }
        PhotoScanResult.PhotoItem best = group.get(0);
        for (PhotoScanResult.PhotoItem item : group) {
            if (item.mSize > best.mSize) {
                best = item;
            }
        }
        PhotoSimilarResult result = new PhotoSimilarResult();
        result.mTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(group.get(0).mTime));
        for (PhotoScanResult.PhotoItem item : group) {
            PhotoSimilarResult.PhotoSimilarBucketItem bucketItem = new PhotoSimilarResult.PhotoSimilarBucketItem();
            bucketItem.mId = item.mDbId;
            bucketItem.mPath = item.mPath;
            bucketItem.mFileSize = item.mSize;
            bucketItem.mSelected = item != best;
            result.mItemList.add(bucketItem);
        }
        results.add(result);
    }

    /** 64 bits: each pixel of an 8x8 grey copy brighter than their mean; null if unreadable. */
    private static Long averageHash(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.min(bounds.outWidth, bounds.outHeight) / 64);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
        int[] grey = new int[64];
        long sum = 0;
        for (int i = 0; i < 64; i++) {
            int pixel = small.getPixel(i % 8, i / 8);
            grey[i] = ((pixel >> 16 & 0xff) * 30 + (pixel >> 8 & 0xff) * 59 + (pixel & 0xff) * 11) / 100;
            sum += grey[i];
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (grey[i] * 64L > sum) {
                hash |= 1L << i;
            }
        }
        return hash;
    }
}
