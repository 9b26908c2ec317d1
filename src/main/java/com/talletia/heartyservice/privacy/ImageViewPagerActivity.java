/*
 * Shows the privacy space's cached images as a swipeable full-screen pager and lets the user
 * restore or delete the image on the current page. Each page is read on demand from PrivacyModel's
 * cache-only image list. GIFs become GifMovieView pages kept in movieViewMap. Other images come
 * from the model's bitmap pool, or are decoded by ReadBitMapTaskV2 on a pool thread. Restore runs
 * DecryptTask and delete runs synchronously; when an item is removed, handleAfterTask updates the
 * list, pager and title. A receiver registered in onCreate and unregistered in onDestroy closes
 * the screen when the exit broadcast arrives.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.phview.PhotoView;
import com.talletia.phview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ImageViewPagerActivity extends ActivityHTS
        implements PhotoViewAttacher.OnViewTapListener,
                   View.OnClickListener, UpdateProgressBar {
    private static final String TAG = "PrivacyCommTag";
    private PrivacyModel privacyModel;
    private ViewPager mViewPager;

    /**
     * Defaults only; onCreate replaces both with the real display size, which ReadBitMapTaskV2
     * scales by 1.6 to get its decode target.
     */
    private int mScreenWidth = 720;
    private int mScreenHeight = 1280;
    private View actionBarOutter;
    private View actionBarLayout;
    private TextView mTitle;
    private SamplePagerAdapter pagerAdapter;
    /**
     * Set by shareImage to the file handed to the share chooser; onDestroy drops the reference,
     * and the model's shared-file list handles deletion.
     */
    private File currentFileShare = null;
    /**
     * Owned by DecryptTask: its constructor creates the dialog, and onPostExecute dismisses it and
     * nulls it, so progress updates arriving afterwards skip the dialog.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Keyed by the item's op path, so a GIF page that the pager destroys and rebuilds reuses its
     * decrypted view instead of decrypting again; emptied and set to null in onDestroy.
     */
    Map<String, GifMovieView> movieViewMap = new HashMap<String, GifMovieView>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_imageview_pager);
        if(PrivacyFacade.getPrivateKey()==null){
            finish();
        }
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        privacyModel = PrivacyModel.getInstance();

        // The "id" extra picks the item to open first; 0 counts as no id and, like an empty image
        // list, closes the screen.
        int curId = getIntent().getIntExtra("id", 0);
        Log.d(TAG, "curId=" + curId);
        if (curId == 0
                || !StringUtils.hasChildren(privacyModel.getCacheOnlyImages())) {
            finish();
        }
		initActionBar();

		mViewPager = (ViewPager) findViewById(R.id.imageview_pager);
        // ViewPager raises limits below 1 to 1, so the pages next to the current one are still
        // built and may start their own decode tasks.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setPageMargin(2);
        pagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based and the title is 1-based: position 0 of 5 items shows
				// "1/5".
				mTitle.setText((position + 1) + "/"
						+ privacyModel.getCacheOnlyImages().size());
			}

        });
        // Maps the requested id to its index in the cache-only list; until a page change fires,
        // the title keeps the "1/N" set by initActionBar.
        mViewPager.setCurrentItem(privacyModel.getFirstItemPosition(curId));
        IntentFilter filter = new IntentFilter("PRIVACY.EXIT_PRICACYSPACE_BROADCAST");
        // Registered on the application context with a permission requirement, so only senders
        // holding that permission can close this screen; onDestroy must unregister on the same
        // context.
        HeartyServiceApp.getDefault().registerReceiver(broadcastReceiver,
                                               filter,
                                               "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT",
                                               null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the background can require the password
        // again; this activity is not finished and stays underneath the password screen.
        if (PrivacyFacade.isShowPrivacyLoginActivity()) {
            Intent intent = new Intent(this, PasswordSetting.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        currentFileShare = null;
        // Releases GIF movies and deletes temporary share files before the activity goes away; the
        // receiver is removed last.
        clearGifCache();
        PrivacyModel.getInstance().deleteSharedFiles();
        super.onDestroy();
        HeartyServiceApp.getDefault().unregisterReceiver(broadcastReceiver);
    }


    private void clearGifCache() {
        // Clears each view's movie before the map is dropped; the map is null afterwards, so this
        // must only run when no more pages will be built.
        if (!movieViewMap.isEmpty()) {
            for (GifMovieView movieView : movieViewMap.values()) {
                movieView.setMovie(null);
            }
        }
        movieViewMap.clear();
        movieViewMap = null;
    }

    /**
     * Wires back, delete and restore to onClick. actionBarOutter is the view that onViewTap shows
     * and hides. The title starts as "1/N" for an N-item list.
     */
    protected void initActionBar() {
        actionBarLayout = findViewById(R.id.actionbar_layout);
        ImageButton deleteBtn = (ImageButton) actionBarLayout
                .findViewById(R.id.actionbar_delete);
        deleteBtn.setOnClickListener(this);
        View backButton = actionBarLayout.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(this);

        ImageButton restoreButton = (ImageButton) actionBarLayout
                .findViewById(R.id.actionbar_restore);
        restoreButton.setOnClickListener(this);
        mTitle = (TextView) actionBarLayout.findViewById(R.id.custom_text);
        actionBarOutter = findViewById(R.id.actionbar_layout_outter);
        mTitle.setText("1/" + privacyModel.getCacheOnlyImages().size());
    }

    /**
     * Reads the model's list on every call, so counts and items always follow the current list
     * rather than a copy.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return privacyModel.getCacheOnlyImages().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "position = " + position);
            EncryImageVideoItem imageVideoItem = (EncryImageVideoItem) privacyModel
                    .getCacheOnlyImage(position);
            View imagePagerView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.image_pager_view, container, false);
            final Item view = new Item();
            view.imageView = (PhotoView) imagePagerView
                    .findViewById(R.id.image_pager);
            view.wait = (ProgressBar) imagePagerView.findViewById(R.id.wait);
            ProgressDrawable indProgressDrawable = new ProgressDrawable();
            indProgressDrawable.setTint(getResources().getColor(R.color.black_54));
            view.wait.setIndeterminateDrawable(indProgressDrawable);
            imagePagerView.setTag(view);

            if (imageVideoItem == null) {
                view.imageView.setImageResource(R.drawable.ic_pic_bg_big);
            } else {
                // GIFs are detected only by the op path's extension, case-insensitively: "IMG.GIF"
                // takes this branch.
                if (imageVideoItem.op.toLowerCase().endsWith(".gif")) {
                    GifMovieView gifView = movieViewMap.get(imageVideoItem.op);
                    Log.d(TAG, "gif " + imageVideoItem.op + " gifView=" + gifView);
                    // Decrypts only on the first visit to this path; on FileNotFoundException
                    // nothing is cached, so the next visit tries again and this visit shows the
                    // placeholder page.
                    if (gifView == null) {
                        try {
                            gifView = PrivacyHelper.getOriginalGifFromEncrypt(
                                    imageVideoItem, container.getContext());
                            movieViewMap.put(imageVideoItem.op, gifView);

                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "gif ex=" + e.getMessage());
                            view.imageView.setImageResource(R.drawable.ic_pic_bg_big);
                        }
                    }
                    view.wait.setVisibility(View.GONE);
                    if (gifView != null) {
                        // The GIF view replaces the inflated layout as the page, so GIF pages
                        // never get the tap listener and do not toggle the action bar.
                        imagePagerView = gifView;
                    }//if loss the view ,will use the empty imagePageView
                } else {
                    PhotoView photoView = view.imageView;
                    Bitmap bitmap = privacyModel.getOriginalBitmapPoll().getItem(imageVideoItem.nn);

                    // On a pool miss, originalBitmap is cleared so ReadBitMapTaskV2's null check
                    // lets it decode; the placeholder shows until its onPostExecute sets the real
                    // bitmap.
                    if (bitmap == null) {
                        imageVideoItem.originalBitmap = null;
                        Log.d(TAG, "create new view");
                        photoView.setImageResource(R.drawable.ic_pic_bg_big);
                        new ReadBitMapTaskV2(imageVideoItem, photoView, view.wait)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Log.d(TAG, "use cache");
                        view.wait.setVisibility(View.GONE);
                        photoView.setImageBitmap(bitmap);
                        // Tap listener for a cache hit; on a miss it is attached in
                        // ReadBitMapTaskV2.onPostExecute instead.
                        photoView.setOnViewTapListener(ImageViewPagerActivity.this);
                        imageVideoItem.originalBitmap = bitmap;
                    }
                }
			}
			// Now just add the page view to ViewPager and return it
			container.addView(imagePagerView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

            return imagePagerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is whatever instantiateItem returned: the inflated layout or the GIF
			// view.
			container.removeView((View) object);
		}

		@Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, so a view matches only itself.
            return view == object;
        }

        /**
         * Forces all pages to be recreated on notifyDataSetChanged().
         */
        @Override
        public int getItemPosition(Object object) {
            // After a removal every index shifts, so each page is reported as gone;
            // notifyDataSetChanged then rebuilds pages instead of keeping views for the wrong
            // items.
            return POSITION_NONE;
        }
		/**
		 * View holder stored as the tag of the inflated page layout.
		 */
		private final class Item {
			public PhotoView imageView;
			public ProgressBar wait;
		}

	}

	@Override
	public void onViewTap(View view, float x, float y) {
	    // Each tap on an image flips the outer action bar between visible and gone.
	    actionBarOutter.setVisibility(actionBarOutter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			onBackPressed();
			break;
		case R.id.actionbar_delete:
			deleteCurrentPage();
			break;

        case R.id.actionbar_restore:
            restoreCurrentPage();
            break;
        default:
            break;
		}

	}

    private void restoreCurrentPage() {
        // The current pager index selects the item. The confirmation is shown only when the
        // encrypted file exists and can be decrypted, with the name shortened by compressStr to
        // 30.
        final EncryImageVideoItem encryItem = (EncryImageVideoItem) privacyModel.getCacheOnlyImage(mViewPager.getCurrentItem());
        if (encryItem.isEncryFileExist() && encryItem.isCanDecrypt()) {
            String infoDelFormatt = this.getString(R.string.restore_image_tip,
                    StringUtils.compressStr(encryItem.name, 30));
            new AlertDialog.Builder(this)
            .setMessage(infoDelFormatt)
            .setTitle(getString(R.string.restore_bulk))
            .setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int whichButton) {

                    // Version 1 items use decrypt() and versions 2 and 3 use desDecrypt() before
                    // the background task starts; other versions skip this step.
                    if (encryItem.version == 1) {
                        encryItem.decrypt();
                    } else if (encryItem.version == 2
                        || encryItem.version == 3) {
                        encryItem.desDecrypt();
                    }
                    // Built in the dialog's click handler on the UI thread, which its constructor
                    // needs because it creates the progress dialog.
                    final DecryptTask decryptTask = new DecryptTask();
                    decryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, encryItem);
                }
            }).setNegativeButton(R.string.cancel, null).show();
        } else {
            Toast.makeText(this, R.string.restore_image_tip1, 1000).show();
        }
    }

    /**
     * Restores one item in the background. doInBackground returns the op path only when that file
     * already exists, and onPostExecute shows a duplicate-file dialog for it. Every other outcome
     * returns null, which removes the item through handleAfterTask.
     */
    private class DecryptTask extends AsyncTask<Object, Object, Object> implements UpdateProgressBar {
        EncryImageVideoItem item;

        DecryptTask() {
            mProgressDialog = new HSProgressDialog(ImageViewPagerActivity.this);
            mProgressDialog.setProgressStyle(1);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            item = (EncryImageVideoItem)params[0];
            if (isCancelled()) {
                return null;
            } else if (item == null) {
                return null;
            }
            // An existing output file means the item was already restored there, so nothing is
            // decrypted.
            File targetFile = new File(item.op);
            if (targetFile.exists()) {
                return item.op;
            }
            if (item.version == 2
                    || item.version == 3) {
                // This task is passed as the progress listener, so PrivacyHelper's updatePDMsg
                // calls reach onProgressUpdate through publishProgress.
                PrivacyHelper.decryptFile(1, item, this);
            } else if (item.version == 1) {
                if (!PrivacyHelper.decrypt(1, item.id, item.name,
                        item.nn, item.op, item.ot,
                        item.tp, item.hs, item.keyData, this)) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Starts with an empty message; onProgressUpdate fills it in as the decryption reports
            // progress.
            mProgressDialog.setMessage("");
            mProgressDialog.show();
            super.onPreExecute();
        };

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute result="+result);
            if (result != null) {
                showRepeatedRemindDialog((String)result);
            } else {
                handleAfterTask(item);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        private void showRepeatedRemindDialog(String fileName) {
            StringBuffer msg = new StringBuffer();
            msg.append(getString(R.string.exist_repeated_file_msg));
            msg.append("\n").append(fileName).append("\n");
            new AlertDialog.Builder(ImageViewPagerActivity.this).setTitle(
                    R.string.exist_repeated_file).setMessage(msg).show();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The values array is [n, percent, name, message resource], in the order updatePDMsg
            // passes them to publishProgress.
            Integer n = (Integer) values[0];
            String percent = (String) values[1];
            String name = (String) values[2];
            Integer msgRes = (Integer) values[3];
            name = StringUtils.compressStr(name,
                    30);
            // A percent of "-101" shows a failure toast naming the file, and "-1" shows the cancel
            // message; any other value is formatted into msgRes.
            if ("-101".equals(percent)) {
                Toast.makeText(ImageViewPagerActivity.this,
                        getString(R.string.decrying_file_failed,
                                name), 2000).show();
            } else if (mProgressDialog != null) {
                // The bar is set to n - 1 only when that is positive: n = 1 leaves it unchanged
                // and n = 3 sets 2.
                int progress = n - 1;
                if (progress > 0) {
                    mProgressDialog.setProgress(progress);
                }
                if ("-1".equals(percent)) {
                    mProgressDialog.setMessage(getString(
                            R.string.pd_encry_msg_cancel, n,
                            name));
                } else {
                    mProgressDialog.setMessage(getString(msgRes,
                            n, percent, name));
                }
            }
        }

        @Override
        public void updatePDMsg(int n, String percent, String name) {
            // The message resource is always pd_derypt_msg, formatted with n, percent and name in
            // onProgressUpdate.
            publishProgress(n, percent, name, R.string.pd_derypt_msg);
        }
    }

    /**
     * Removes the item from the list and flags the grid and list screens to refresh. If items
     * remain, pages are rebuilt; ViewPager then keeps the current index within range, so removing
     * the last of 3 items leaves index 1 and the title "2/2". An empty list closes the screen.
     */
    private void handleAfterTask(EncryImageVideoItem encryItem) {
        privacyModel.getCacheOnlyImages().remove(encryItem);
        privacyModel.setNeedRefreshGrid(true);
        privacyModel.setNeedRefreshList(true);
        if (StringUtils.hasChildren(privacyModel.getCacheOnlyImages())) {
            pagerAdapter.notifyDataSetChanged();
            mTitle.setText((mViewPager.getCurrentItem() + 1) + "/"
                    + privacyModel.getCacheOnlyImages().size());
        } else {
            finish();
        }
    }

    /**
     * delete current image view
     */
    protected void deleteCurrentPage() {
        // Acts on the item shown at the current pager index; its name is cut by compressStr to 30
        // for the confirmation text.
        final EncryImageVideoItem encryItem = (EncryImageVideoItem) privacyModel
                .getCacheOnlyImage(mViewPager.getCurrentItem());
        String infoDelFormatt = this.getString(R.string.confirm_to_del,
                StringUtils.compressStr(encryItem.name, 30));
        new AlertDialog.Builder(this)
                .setMessage(infoDelFormatt)
                .setTitle(getString(R.string.delete))
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // Same version-specific preparation as restore: version 1 uses decrypt()
                        // and versions 2 and 3 use desDecrypt().
                        if (encryItem.version == 1) {
                            encryItem.decrypt();
                        } else if (encryItem.version == 2
                                || encryItem.version == 3) {
                            encryItem.desDecrypt();
                        }

                        // Deletion runs on the UI thread. On failure the list and pager are left
                        // unchanged and only a toast appears.
                        if (!PrivacyHelper.deletePrivacyData(encryItem)) {
                            Toast.makeText(
                                    ImageViewPagerActivity.this,
                                    R.string.delete_image_failure, 1000).show();
                        } else {
                            handleAfterTask(encryItem);
                        }
                    }
        }).setNegativeButton(R.string.cancel, null).show();

    }

	@Deprecated
	private void shareImage() {
        // Builds an ACTION_SEND chooser for a file created from the current item by
        // createShareFile; a creation exception is logged and leads to the failure toast.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uriShare = null;
        int currentPage = mViewPager.getCurrentItem();
        Log.d(TAG, "currentPage = " + currentPage);
        EncryImageVideoItem imageVideoItem = (EncryImageVideoItem) privacyModel
                .getCacheOnlyImage(currentPage);
        try {
            currentFileShare = PrivacyHelper.createShareFile(imageVideoItem);
        } catch (Exception e) {
            Log.e(TAG, "shareImage = " + e.getMessage());
        }
        if (currentFileShare != null) {
            uriShare = Uri.fromFile(currentFileShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriShare);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.share_image)));
            // Recorded in the model so deleteSharedFiles in onDestroy can remove the file later.
            PrivacyModel.getInstance().addSharedFiles(currentFileShare);
        } else {
            Toast.makeText(this, R.string.share_image_failure, 1000).show();
        }
    }

	/**
	 * Decodes one non-GIF page off the UI thread and hands the bitmap to its PhotoView. The target
	 * size is 1.6 times the screen: 720×1280 gives 1152×2048. Only items with tp 3 are decoded.
	 * Version 1 decrypts into the temp exchange folder and compresses the file found there.
	 * Versions 2 and 3 decode straight from the encrypted data and then rotate it.
	 */
	private class ReadBitMapTaskV2 extends AsyncTask<Void, Void, Void> {
		private EncryImageVideoItem imageVideoItem;
		private PhotoView photoViewCurrentPage;
		private ProgressBar progressBar;

		public ReadBitMapTaskV2(EncryImageVideoItem encryImageVideoItem, PhotoView photoView
				, ProgressBar pb) {
			imageVideoItem = encryImageVideoItem;
            photoViewCurrentPage = photoView;
            progressBar = pb;
		}

		@Override
        protected Void doInBackground(Void... params) {
            if (imageVideoItem != null
                    && imageVideoItem.originalBitmap == null
                    && !isCancelled()) {
                // Versions 2 and 3 need desDecrypt() before their data can be read, as in restore
                // and delete.
                if (imageVideoItem.version == 2
                        || imageVideoItem.version == 3) {
                    imageVideoItem.desDecrypt();
                }
                Log.d(TAG, "ReadBitMapTaskV2 version=" + imageVideoItem.version
                        + " tp=" + imageVideoItem.tp
                        + " name=" + imageVideoItem.name
                        + " op="  +imageVideoItem.op);
                if (imageVideoItem.originalBitmap == null
                        && 3 == imageVideoItem.tp) {
                    try {
                        if (imageVideoItem.version == 1) {
                            // Marks this nn in showTempMap before the version-1 decryption writes
                            // to the temp exchange folder.
                            PrivacyModel.showTempMap.put(imageVideoItem.nn, true);
                            Log.d(TAG, "old encrypr ShowTemp=true");
                            // The activity is passed as the progress listener, and its updatePDMsg
                            // only logs, so no dialog shows for this decryption.
                            if (PrivacyHelper.decrypt(0, imageVideoItem.id, imageVideoItem.name,
                                    imageVideoItem.nn, imageVideoItem.op, imageVideoItem.ot,
                                    imageVideoItem.tp, imageVideoItem.hs, imageVideoItem.keyData, ImageViewPagerActivity.this)) {
                                String pdTempExchangeFolder = SDUtils
                                        .getPDTempExchangeFolder();
                                File file = new File(pdTempExchangeFolder + "/"
                                        + imageVideoItem.name);
                                if (pdTempExchangeFolder != null
                                        && file.exists()) {
                                    imageVideoItem.originalBitmap = PrivacyHelper
                                            .getCompressBitmap((int) (mScreenWidth * 1.6),(int) (mScreenHeight * 1.6),
                                                    file);
                                }
                            }
                        } else if (imageVideoItem.version == 2
                                || imageVideoItem.version == 3) {
                            imageVideoItem.originalBitmap = PrivacyHelper.getOriginalBitMapFromEncrypt(imageVideoItem,
                                    (int) (mScreenWidth * 1.6), (int) (mScreenHeight * 1.6));
                            // A nonzero rotateAngle is applied after decoding, replacing
                            // originalBitmap with the rotated bitmap.
                            if (imageVideoItem.rotateAngle != 0) {
                                imageVideoItem.originalBitmap = PrivacyHelper.adjustPhotoRotation(
                                        imageVideoItem.originalBitmap, imageVideoItem.rotateAngle);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged; originalBitmap stays null and the page keeps
                        // its placeholder.
                        Log.e(TAG, e.toString());
                    }
                }
            }
            return null;
		}

		@Override
        protected void onPostExecute(Void result) {

            // Only a decoded bitmap is shown and added to the pool under nn, so revisiting the
            // page hits the cache in instantiateItem.
            if (imageVideoItem.originalBitmap != null) {
                photoViewCurrentPage.setImageBitmap(imageVideoItem.originalBitmap);
                privacyModel.getOriginalBitmapPoll().addCacheBitmap(imageVideoItem.nn,
                        imageVideoItem.originalBitmap);
            }
            // Attached whether or not decoding worked, so placeholder pages still toggle the
            // action bar.
            photoViewCurrentPage.setOnViewTapListener(ImageViewPagerActivity.this);
            // Drops the references to the item and its view once the result is applied.
            imageVideoItem = null;
            photoViewCurrentPage = null;
            progressBar.setVisibility(View.GONE);
        }
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast closes this screen regardless of which page is showing.
            if (intent.getAction().equals("PRIVACY.EXIT_PRICACYSPACE_BROADCAST")) {
                ImageViewPagerActivity.this.finish();
            }
        }
    };

    @Override
    public void updatePDMsg(int n, String percent, String name) {
        Log.d(TAG, "updatePDMsg n=" + n + " percent=" + percent + " name=" + name);
    }

}
