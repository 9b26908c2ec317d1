/*
 * Provides a base for list activities that load row icons on a background thread. loadIcon queues
 * row holders in a deque guarded by mLock, and a single LoadIconTask drains it. For each holder it
 * calls the subclass's getDrawable on the ImageView's tag and publishes the result.
 * onProgressUpdate applies the icon only if the view still carries the same tag, then stores it in
 * ImageCache under getPath. mHasAddFlag marks work added while a task runs, so the task keeps
 * looping or is restarted.
 */
package com.talletia.heartyservice.apksmanager;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.common.cache.ImageCache;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayDeque;

public abstract class ImageCacheForApkActivity extends AbstractHeartyActivity {
	private static final String TAG = "ImageCacheForApkActivity";
	private LoadIconTask mLoadIconTask = null;
	/**
	 * Set by loadIcon when a task already exists, and cleared by the worker at the start of each
	 * pass.
	 */
	private boolean mHasAddFlag = false;
	private ImageCache mImageCache = null;
	private ArrayDeque<FrozenItemHolder> mImageViewDeque = null;
	private final Object mLock = new Object();
	/**
	 * A soft bound: with the default 30, eviction is considered only once the deque already holds
	 * 31 or more, and the head is dropped only if its view is untagged or not shown, so the deque
	 * can grow past it.
	 */
	protected int mMaxViewCount = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageCache = ImageCache.getInstance();
		mImageViewDeque = new ArrayDeque<FrozenItemHolder>(mMaxViewCount);
	}

	/**
	 * Clearing the queue makes a running task find it empty and finish, unless new work has raised
	 * mHasAddFlag.
	 */
	@Override
	public void onPause() {
		mImageCache.clear();
		synchronized (mLock) {
			mImageViewDeque.clear();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mHasAddFlag = false;
		if(mLoadIconTask != null) {
			mLoadIconTask.cancel(true);
		}
		synchronized (mLock) {
			mImageViewDeque.clear();
		}
		super.onDestroy();
	}

	/**
	 * Only holders whose ImageView carries a tag are queued. Re-queuing a holder already present
	 * removes it and adds it again at the tail, so it is served after the others.
	 */
	public void loadIcon(FrozenItemHolder frozenItemHolder) {
		HeartyServiceApp.checkThreadValid();
		ImageView imgaView = frozenItemHolder.iconImg;
		if (imgaView != null && imgaView.getTag() != null) {
			Log.d(TAG, "loadIcon info:" + imgaView + ":" + imgaView.getTag());
			synchronized (mLock) {
				if (!mImageViewDeque.remove(frozenItemHolder)) {
					if (mImageViewDeque.size() > mMaxViewCount) {
						FrozenItemHolder tmp = mImageViewDeque.peek();
						ImageView tmpView = tmp.iconImg;
						if (tmpView == null || tmpView.getTag() == null || !tmpView.isShown()) {
							mImageViewDeque.poll();
						}
					}
				}
				mImageViewDeque.add(frozenItemHolder);
			}
			if(mLoadIconTask == null) {
				mLoadIconTask = new LoadIconTask();
				mLoadIconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				mHasAddFlag = true;
			}
		}
	}

	private class LoadIconTask extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
		    try {
		        while (true) {
	                // Cleared before polling, so a loadIcon that arrives during this pass sets it
	                // again and keeps the loop alive.
	                mHasAddFlag = false;
	                FrozenItemHolder holder = null;
                    Object info = null;
		            synchronized (mLock) {
		                // Skips holders whose tag was removed after queuing. The tag is read under
		                // the lock and travels with the holder, so the UI side can compare it.
		                while(true) {
                            holder = mImageViewDeque.poll();
		                    if (holder != null) {
		                        info = holder.iconImg.getTag();
		                        if (info == null) {
		                            continue;
		                        }
		                    }
		                    break;
		                }
	                }
	
	                if (holder != null) {
	                    Drawable drawable = null;
	                    try {
	                        // A failed load leaves the drawable null, which onProgressUpdate
	                        // ignores.
	                        drawable = getDrawable(info);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    publishProgress(holder, info, drawable);
	                } else {
	                    if(!mHasAddFlag) {
	    	                Log.d(TAG, "loadIconTask close 2");
	    	                break;	                        
	                    }
	                    if (isCancelled()) {
	                        break;
	                    }
	                }
	            }
		    } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		    try {
		        FrozenItemHolder holder = (FrozenItemHolder) values[0];
	            ImageView imageView = holder.iconImg;
	            // Tags are cast to ApkListItem, so another tag type throws and is swallowed by the
	            // catch below.
	            ApkListItem apkInfo = (ApkListItem) values[1];
	            Drawable drawable = (Drawable) values[2];
	            // The identity check drops results for views recycled to a different item while
	            // the load ran.
	            if (imageView != null && drawable != null && apkInfo != null && imageView.getTag() == apkInfo) {
	                holder.appName.setText(apkInfo.getAppName());
	                imageView.setImageDrawable(drawable);	                
	                mImageCache.addBitmapToCache(getPath(apkInfo), drawable);
	            }
	            Log.d(TAG, "APP NAME = " + apkInfo.getAppName());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}

		/**
		 * If loadIcon set the flag after the worker's last check, a fresh task is started so those
		 * items are still served.
		 */
		@Override
		protected void onPostExecute(Void result) {
			mLoadIconTask = null;
			if(mHasAddFlag && !isCancelled()) {
				mLoadIconTask = new LoadIconTask();
				mLoadIconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	protected abstract Drawable getDrawable(Object apkInfo);
	protected abstract String getPath(Object apkInfo);

	/**
	 * Views of one list row; the ImageView's tag identifies the item whose icon belongs in it.
	 */
	final class FrozenItemHolder {
	    TextView emptyItem;
	    Button buttonOperator;
	    TextView storageSpace;
	    TextView appName;
	    TextView verName;
	    ImageView iconImg;
	    View divider;
	    CheckBox imageChoosed;
	}
}
