/*
 * Sets up the Shepherd SDK once per process with the engine's installation GUID and API key, then
 * shares one client that forwards pings and VPS version updates to Shepherd. Construction does the
 * initialisation, so getInstance must run before ping or updateVpsVersion.
 */
package com.avast.android.sdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.avast.android.sdk.engine.EngineConfig;
import com.avast.android.shepherd.Shepherd;

public class ShepherdClient {

	private static ShepherdClient instance;

	private ShepherdClient(Context context, EngineConfig engineConfig) {
		Bundle apiConfigBundle = new Bundle();
		apiConfigBundle.putString("intent.extra.common.INSTALLATION_GUID", engineConfig.getGuid());
		apiConfigBundle.putString("intent.extra.common.API_KEY", engineConfig.getApiKey());

		Shepherd.initSdk(Shepherd.Sdk.AV_SDK, context.getApplicationContext(), apiConfigBundle);
	}

	/**
	 * Synchronized so only one thread builds the client; later calls return the first instance and
	 * ignore their arguments.
	 */
	public synchronized static ShepherdClient getInstance(Context context, EngineConfig engineConfig) {
		if (instance == null) {
			instance = new ShepherdClient(context, engineConfig);
		}
		return instance;
	}

	public void ping() {
		Shepherd.ping();
	}

	public void updateVpsVersion(String vpsVersion) {
		Bundle sdkParamsBundle = new Bundle();
		sdkParamsBundle.putString("intent.extra.ams.VPS_VERSION", vpsVersion);
		Shepherd.updateSdkParams(Shepherd.Sdk.AV_SDK, sdkParamsBundle);
	}

}
