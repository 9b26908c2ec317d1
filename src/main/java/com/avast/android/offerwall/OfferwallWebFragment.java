/*
 * Hosts an offerwall page in a WebView by posting a request payload to a content server and
 * switching the screen between a progress bar, the page and a tap-to-retry error message. onAttach
 * picks the outer client and creates the web view handler, onCreate marks the state REQUEST and
 * retains the instance, and onCreateView/onViewCreated build or bind the views, attach the handler
 * and act on the saved state. Page events come back through the inner OfferwallClientImpl, which
 * lets the outer client handle each one first and otherwise updates the views and tracking itself.
 */
package com.avast.android.offerwall;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avast.android.offerwall.internal.MarketRedirectResolvingTask;
import com.avast.android.offerwall.internal.OfferwallClientAdapter;
import com.avast.android.offerwall.internal.OfferwallWebViewHandler;
import com.avast.android.offerwall.internal.Util;
import com.avast.android.sdk.offerwall.OfferwallSdk;
import com.avast.android.sdk.offerwall.R;

import java.io.IOException;

/**
 * A {@link android.app.Fragment} subclass that contains the particular offerwall web page.
 */
public class OfferwallWebFragment extends Fragment {

	/**
	 * Name of a system property whose value, when set, replaces the configured content server URL
	 * on the first load.
	 */
	private static final String CONTENT_SERVER_URL_PARAMETER = "ContentServerUrl";

	private static final OfferwallLogger LOGGER = Offerwall.getLogger();

	/** Constants which represents the web view state. */
	private enum PageState {
		/** Fresh started fragment, no operation has been made. */
		REQUEST,
		/** Loading offerwall web page, so far without any feedback. */
		LOADING,
		/** Offerwall web page is visible to the user. */
		SHOWN,
		/** Loading of offerwall web page failed. */
		ERROR
	}

	/** Our offerwall client. */
	private OfferwallClient mOfferwallClient = new OfferwallClientAdapter();

	private WebView mWebView;

	private TextView mErrorMessageTextView;

	private ProgressBar mLoadingProgressView;

	/**
	 * Survives configuration changes because the instance is retained, so onViewCreated can
	 * restore the matching view instead of reloading.
	 */
	private PageState mState;

	/**
	 * Rebuilt on every load from the current request parameters.
	 */
	private byte[] mPayload;

	/**
	 * Resolved on the first load only and reused for later reloads.
	 */
	private String mContentServerUrl;

	/**
	 * Created once in onAttach and kept across re-attachment; its context is set only when it is
	 * created.
	 */
	private OfferwallWebViewHandler mOfferwallWebViewhandler;

	private AsyncTask<Void, Void, Integer> mLoadTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A global client wins, then the activity if it implements OfferwallClient, else an
		// adapter.
		if (Offerwall.getClient() == null) {
			if (activity instanceof OfferwallClient) {
				mOfferwallClient = (OfferwallClient) activity;
			} else {
				mOfferwallClient = new OfferwallClientAdapter();
			}
		} else {
			mOfferwallClient = Offerwall.getClient();
		}

		if (mOfferwallWebViewhandler == null) {
			mOfferwallWebViewhandler = new OfferwallWebViewHandler(new OfferwallClientImpl());
			mOfferwallWebViewhandler.setContext(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mState = PageState.REQUEST;
		// Keeps state, handler and URL across rotation, which the switch in onViewCreated relies
		// on.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// With SDK resources the views are built in code and their fields set there; otherwise the
		// layout is inflated and its views are bound in onViewCreated.
		return OfferwallSdk.getResources() != null
				? buildView(getActivity(), OfferwallSdk.getResources())
				: inflater.inflate(R.layout.fragment_offerwall_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// binding views if there is no special resources
		if (OfferwallSdk.getResources() == null) {

			mWebView = (WebView) view.findViewById(R.id.offerwall_view);
			mLoadingProgressView = (ProgressBar) view.findViewById(R.id.offerwall_loading_progress);
			mErrorMessageTextView = (TextView) view.findViewById(R.id.offerwall_error_text);
			// Tapping the screen retries only while the error message is shown.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mState == PageState.ERROR) {
						reload();
					}
				}
			});
		}

		// initializing webview handler and restoring state if we are having retained fragment on config change
		mOfferwallWebViewhandler.attach(mWebView);

		// REQUEST starts the first load, LOADING just shows progress again while the handler keeps
		// loading, and SHOWN refreshes the handler so the new WebView shows the page again.
		switch (mState) {
			case REQUEST:
				loadContent();
				break;
			case LOADING:
				showLoadingProgress();
				break;
			case SHOWN:
				mOfferwallWebViewhandler.refresh();
				showOfferwall();
				break;
			case ERROR:
				showError();
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the client cleared, every OfferwallClientImpl callback except onPageStarted skips
		// its handling after destroy.
		mOfferwallClient = null;
	}

	/**
	 * Reload of current page will be performed.
	 */
	public void reload() {
		// A pending load is cancelled before a new one starts; both are queued through
		// AsyncTask.execute.
		if (mState == PageState.LOADING) {
			cancel();
		}

		loadContent();
	}

	/**
	 * Cancels the pending page load on a background thread.
	 */
	public void cancel() {
		// The handler's cancel runs on a background thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mOfferwallWebViewhandler.cancel();
				return null;
			}
		}.execute();
	}

	/**
	 * Builds parameters from the activity and config, logs them and serialises them; any failure
	 * propagates to loadContent.
	 */
	private byte[] createPayload() throws IOException {
		RequestParameters params = new RequestParameters(getActivity(), Offerwall.getConfig());
		logRequestParams(params);
		return params.toByteArray();
	}

	private void loadContent() {
		mLoadTask = new AsyncTask<Void, Void, Integer>() {

			// Any result other than 0 makes onPostExecute show the error view.
			private static final int ASYNCTASK_SUCCESS = 0;
			private static final int ASYNCTASK_UNREPAIRABLE_ERROR = -1;

			@Override
			protected Integer doInBackground(Void... voids) {
				// request to server
				if (TextUtils.isEmpty(mContentServerUrl)) {
					// Only when no URL is stored yet does the system property, falling back to the
					// configured URL, get read.
					mContentServerUrl = System.getProperty(CONTENT_SERVER_URL_PARAMETER, Offerwall.getContentServerUrl());
				}

				try {
					// Catches any exception, not just IOException, so every payload failure ends
					// in the error view.
					mPayload = createPayload();
				} catch (Exception e) {
					LOGGER.w("Creating request payload failed miserably.", e);
					return ASYNCTASK_UNREPAIRABLE_ERROR;
				}

				// Success only means the post was handed to the handler; page progress, load and
				// failure arrive later through OfferwallClientImpl.
				mOfferwallWebViewhandler.postUrl(mContentServerUrl, mPayload);
				return ASYNCTASK_SUCCESS;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Only failure is handled here; the loading and shown views are set by the page
				// callbacks.
				if (result != ASYNCTASK_SUCCESS) {
					showError();
				}
			}
		};
		mLoadTask.execute();
	}

	private void showError() {
		if (isAdded()) { // only while attached to an activity
			// The state changes only while attached, so a callback arriving while detached leaves
			// the previous state for onViewCreated.
			mState = PageState.ERROR;
			mLoadingProgressView.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
			mErrorMessageTextView.setVisibility(View.VISIBLE);
		}
	}

	private void showLoadingProgress() {
		if (isAdded()) {
			mState = PageState.LOADING;
			mWebView.setVisibility(View.GONE);
			mErrorMessageTextView.setVisibility(View.GONE);
			mLoadingProgressView.setVisibility(View.VISIBLE);
		}
	}

	private void showOfferwall() {
		if (isAdded()) {
			mState = PageState.SHOWN;
			mLoadingProgressView.setVisibility(View.GONE);
			mErrorMessageTextView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	private void logRequestParams(RequestParameters params) {
		LOGGER.d("\n\n=== Offerwall request params ===\n" + params.toString() + "\n================================\n");
	}

	/**
	 * Builds a centred LinearLayout holding the error text, progress bar and WebView, starting
	 * with only the progress bar visible.
	 */
	private View buildView(Context ctx, OfferwallSdk.Resources resources) {
		LinearLayout layout = new LinearLayout(ctx);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(resources.backgroundColor());
		layout.setLayoutParams(layoutParams);

		mErrorMessageTextView = new TextView(ctx);
		mErrorMessageTextView.setTextColor(resources.errorMessageTextColor());
		// The size from the resources is applied in raw pixels.
		mErrorMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.errorMessageTextSize());
		mErrorMessageTextView.setTypeface(resources.errorMessageTypeface());
		mErrorMessageTextView.setText(resources.errorMessageText());
		mErrorMessageTextView.setGravity(Gravity.CENTER);
		mErrorMessageTextView.setVisibility(View.GONE);

		LinearLayout.LayoutParams errMsgLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		errMsgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		layout.addView(mErrorMessageTextView, errMsgLayoutParams);

		mLoadingProgressView = new ProgressBar(ctx);
		mLoadingProgressView.setIndeterminate(true);
		// SRC_IN tints the spinner's drawable with the given colour.
		mLoadingProgressView.getIndeterminateDrawable().setColorFilter(
				resources.progressBarColor(),
				PorterDuff.Mode.SRC_IN);
		mLoadingProgressView.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mLoadingProgressView, progressBarLayoutParams);

		mWebView = new WebView(ctx);
		mWebView.setVisibility(View.GONE);

		LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(mWebView, webViewLayoutParams);

		// Same retry-on-error behaviour as the inflated layout's listener.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mState == PageState.ERROR) {
					reload();
				}
			}
		});
		return layout;
	}

	/**
	 * Receives handler events; for every event but page start, the outer client may claim it by
	 * returning true, otherwise the default handling runs, and true is always reported back.
	 */
	private class OfferwallClientImpl implements OfferwallClient {

		@Override
		public void onPageStarted(String url) {
			showLoadingProgress();
		}

		@Override
		public boolean onSafeOpen(String url, String packageName) {
			// After onDestroy the client is null and nothing is opened.
			if (mOfferwallClient != null && !mOfferwallClient.onSafeOpen(url, packageName)) {
				// An installed package is launched directly; otherwise the click is tracked and
				// its store page is opened.
				if (Util.isApplicationInstalled(getActivity(), packageName)) {
					// user would like to open some application
					Util.launchApplication(getActivity(), packageName);
				} else {
					// user would like to download some application
					Offerwall.getTracker().trackOfferwallActionClicked(packageName);
					final Uri uri = Uri.parse(url);
					final String scheme = uri.getScheme();

					// Web URLs are resolved in the background to a market link before opening the
					// store; a failed resolution is only logged.
					if ("http".equals(scheme) || "https".equals(scheme)) {
						new MarketRedirectResolvingTask(new MarketRedirectResolvingTask.Callback() {
							@Override
							public void onSuccess(String result) {
								Util.openGooglePlay(getActivity(), result);
							}

							@Override
							public void onFailed(Exception e) {
								LOGGER.i("Can't resolve market redirect", e);
							}
						}).execute(url);
					} else if ("market".equals(scheme)){
					// market URIs go straight to the store.
					Util.openGooglePlay(getActivity(), url);
					} else {
						// Any other scheme, including a URL with no scheme, is only logged.
						LOGGER.w(String.format("Unsupported scheme in safeOpen. \"%s\"", uri.toString()));
					}
				}
			}
			return true;
		}

		@Override
		public boolean onPageLoaded(String url) {
			if (mOfferwallClient != null && !mOfferwallClient.onPageLoaded(url)) {
				// page is loaded, so the result is set and the offerwall is shown
				Activity activity = getActivity();
				if (activity != null) {
					// The hosting activity reports RESULT_OK once the page has loaded.
					activity.setResult(Activity.RESULT_OK);
				}

				showOfferwall();
				Offerwall.getTracker().trackOfferwallActionShown();
			}

			return true;
		}

		@Override
		public boolean onPageFailed(int errorCode) {
			if (mOfferwallClient != null && !mOfferwallClient.onPageFailed(errorCode)) {
				showError();
				Offerwall.getTracker().trackOfferwallActionFailed(errorCode);
			}

			return true;
		}

		@Override
		public boolean onPageCancelled() {
			if (mOfferwallClient != null && !mOfferwallClient.onPageCancelled()) {
				showError();
				// Cancellation is tracked as a failure with error code 0.
				Offerwall.getTracker().trackOfferwallActionFailed(0);
			}

			return true;
		}
	}
}
