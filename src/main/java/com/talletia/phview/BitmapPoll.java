/*
 * Keeps a bounded cache of Android bitmaps keyed by file name and frees the least recently used
 * one when the cache is full. Each entry is a CacheBitmap holder with a last-use timestamp. The
 * timestamp is set when the holder is created and refreshed by getItem. When an add finds the map
 * already holding mPoolSize entries, it first calls recycleLastUnuseItem, which removes and
 * recycles the entry with the oldest timestamp. Every method that touches the map synchronizes on
 * the per-instance sLock. A bitmap returned by getItem is recycled, and so unusable, once its
 * entry is evicted or recycleAll runs.
 */
package com.talletia.phview;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapPoll {
    private final String TAG = "BitmapPoll";

    /**
     * Upper bound on the number of entries; the constructor argument replaces this default.
     */
    private int mPoolSize = 40;
    /**
     * Counts evictions since the last recycleAll and is only written to the log.
     */
    private int mRelseseCount = 0;
    private Map<String,CacheBitmap> cacheBitmaps=new HashMap<String,CacheBitmap>();

    public BitmapPoll(int poolSize){
        mPoolSize = poolSize;
        mRelseseCount = 0;
    }

    /**
     * Guards cacheBitmaps. Java's synchronized is reentrant, so eviction can take this lock again
     * while an add already holds it.
     */
    private final Object sLock = new Object();

    /**
     * Eviction runs before the put, so with mPoolSize 40 and 40 entries, adding a new name leaves
     * the map at 40 entries again.
     */
    public void addCacheBitmap(CacheBitmap cacheBitmap){
        synchronized (sLock) {
            if(cacheBitmaps.size()>=mPoolSize){
                recycleLastUnuseItem();
            }

            cacheBitmaps.put(cacheBitmap.fileName,cacheBitmap);
            Log.i(TAG,"current pool size:"+cacheBitmaps.size());
        }
    }

    public void addCacheBitmap(String fileName,Bitmap bitmap){
        synchronized (sLock) {
            // The first bitmap stored under a name is kept, and the new bitmap is neither cached
            // nor recycled by the pool.
            if (cacheBitmaps.containsKey(fileName)) {
                Log.d(TAG, "current pool has this item ="+fileName +" " + hashCode());
                return;
            } else {
                if (cacheBitmaps.size() >= mPoolSize) {
                    recycleLastUnuseItem();
                }
                CacheBitmap cacheBitmap = new CacheBitmap(fileName, bitmap);
                // put returns the previous mapping, which is null here because the key was just
                // found absent.
                cacheBitmap = cacheBitmaps.put(fileName, cacheBitmap);
                Log.d(TAG, "current pool size:" + cacheBitmaps.size() + " add item="+fileName +" cacheBitmap="+cacheBitmap);
            }
        }
    }

    /**
    * fun：clear the imgs
    */
    public void recycleAll(){
        synchronized (sLock) {
            if (!cacheBitmaps.isEmpty()) {
                // Recycles every holder's bitmap before the map is cleared, so no recycled holder
                // remains reachable through the pool.
                for (CacheBitmap cacheBitmap : cacheBitmaps.values()) {
                    cacheBitmap.recycle();
                }
            }
            mRelseseCount = 0;
            Log.d(TAG, "recycleAll bitmaps!");
            cacheBitmaps.clear();
        }
    }

    /**
    *Fun：recycle the least recently used img when the pool is full
    */
    private void recycleLastUnuseItem(){
        synchronized (sLock) {
            if (!cacheBitmaps.isEmpty()) {
                // Scans a snapshot of the values for the smallest last-use time. Because the
                // comparison is a strict less-than, the first entry met in HashMap order wins
                // ties; for example, times 100, 50, 50 select the first 50 seen.
                List<CacheBitmap> list = new ArrayList<CacheBitmap>(cacheBitmaps.values());
                CacheBitmap unuseCacheBitmap = list.get(0);
                for (int i = 1; i < list.size(); i++) {
                    CacheBitmap temp = list.get(i);
                    long lastUserTime =  temp.getLastUseTimeInMills();
                    if(lastUserTime<unuseCacheBitmap.getLastUseTimeInMills()){
                        unuseCacheBitmap = temp;
                    }
                }

                if(unuseCacheBitmap!=null){
                    Log.d(TAG,"[recycle item="+ unuseCacheBitmap.getFileName() + " mRelseseCount="+mRelseseCount + " lastUseTime =" + unuseCacheBitmap.getLastUseTimeInMills() +"]");
                    CacheBitmap cacheBitmap = cacheBitmaps.remove(unuseCacheBitmap.fileName);
                    cacheBitmap.recycle();
                    System.gc();
                }
                mRelseseCount++;
            }
        }
    }

    public Bitmap getItem(String fileName){
        synchronized (sLock) {
            if(cacheBitmaps!=null) {
                CacheBitmap cacheBitmap = cacheBitmaps.get(fileName);
                if (cacheBitmap != null) {
                    Log.d(TAG, "[use item=" + fileName + "] " + hashCode());
                    // Refreshing the timestamp on each hit moves this entry to the back of the
                    // eviction order.
                    cacheBitmap.setLastUseTimeInMills(System.currentTimeMillis());
                    return cacheBitmap.bitmap;
                }
            }
            return null;
        }
    }

    public boolean hasItem(String fileName){
        synchronized (sLock){
            return cacheBitmaps != null && cacheBitmaps.containsKey(fileName);
        }
    }

    public class CacheBitmap{
        private String fileName;
        private Bitmap bitmap;
        /**
         * Starts at creation time, so an entry that is never fetched is ranked by when it was
         * added.
         */
        private long lastUseTimeInMills = System.currentTimeMillis();
        public CacheBitmap(String fileName,Bitmap bitmap){
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        public String getFileName(){
            return fileName;
        }
        public void setFileName(String fileName){
            this.fileName = fileName;
        }
        public Bitmap getBitmap(){
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Returns true only when this call recycled the bitmap; nulling the field makes a repeat
         * call return false.
         */
        public boolean recycle(){
            boolean recycled = false;
            if(bitmap!=null){
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                    bitmap = null;
                    recycled = true;
                }
            }
            return recycled;
        }

        public long getLastUseTimeInMills() {
            return lastUseTimeInMills;
        }

        public void setLastUseTimeInMills(long lastUseTimeInMills) {
            this.lastUseTimeInMills = lastUseTimeInMills;
        }
    }
}
