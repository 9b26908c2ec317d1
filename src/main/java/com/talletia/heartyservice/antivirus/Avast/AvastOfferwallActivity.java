/*
 * Shows the offerwall web page in a single fragment under an action bar whose up arrow acts as
 * back. onCreate sets the title and lays out an empty container. It initializes the offerwall
 * library, when it is not yet initialized, with this device's profile id as the installation GUID.
 * It then adds the fragment only on a fresh start. The OfferwallClient callbacks return false or
 * do nothing, so this activity takes no action on page events.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.avast.android.common.hardware.ProfileIdProvider;
import com.avast.android.offerwall.Offerwall;
import com.avast.android.offerwall.OfferwallClient;
import com.avast.android.offerwall.OfferwallConfig;
import com.avast.android.offerwall.OfferwallWebFragment;
import com.talletia.heartyservice.R;

import java.util.Collections;

public class AvastOfferwallActivity extends Activity implements OfferwallClient {

	/**
	 * Set only on a fresh start. After a restore it stays null, because the fragment manager
	 * brings back the earlier fragment itself.
	 */
	private OfferwallWebFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar(getString(R.string.main_avast_app), null);

		setContentView(R.layout.activity_offerwall_empty);

		// The offerwall library is set up once, before its fragment is first made.
		if (!Offerwall.isInitialized()) {
			Offerwall.init(Collections.<String, Object>singletonMap(OfferwallConfig.KEY_INSTALLATION_GUID,
					ProfileIdProvider.getProfileId(this)));
		}

		// On recreation the framework restores the saved fragment under the tag singleFragment, so
		// adding another here would stack a second copy.
		if (savedInstanceState == null) {
			mFragment = onCreatePane();

			FragmentTransaction ft = getFragmentManager().beginTransaction();

			ft.add(R.id.root_container, mFragment, "singleFragment");

			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

		}

	}

	/**
	 * A subclass can override this to supply a different offerwall fragment.
	 */
	protected OfferwallWebFragment onCreatePane() {
		return new OfferwallWebFragment();
	}

	@Override
	public boolean onPageLoaded(String name) {
		return false;
	}

	@Override
	public boolean onPageFailed(int errorCode) {
		return false;
	}

	@Override
	public boolean onPageCancelled() {

		return false;
	}

	@Override
	public void onPageStarted(String name) {
	}

	@Override
	public boolean onSafeOpen(String host, String page) {

		return false;
	}

	protected void initActionBar(String title, Drawable icon) {
		final ActionBar bar = getActionBar();
		bar.setTitle(title);
		bar.setIcon(icon);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// The one-argument call replaces all display options with title only. The two-argument
		// call then turns home-as-up back on and leaves the rest alone, so the result is title
		// plus up arrow, with the icon hidden.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		// The up arrow behaves as back. Any other item goes to the default handling, and its
		// result is returned.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		return returnVal;
	}
}
