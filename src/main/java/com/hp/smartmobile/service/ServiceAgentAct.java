/*
 * Acts as a go-between, so the service that wants a result stays outside the activity lifecycle
 * and gets onExternalActivityResult from this activity instead.
 */
package com.hp.smartmobile.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hp.smartmobile.SmartMobile;

/**
 * Lets a service start an activity for result: starts EXTERNAL_ACTIVITY_NAME with
 * EXTERNAL_ACTIVITY_EXTRAS and EXTERNAL_REQUESTCODE, hands the result to the service named
 * EXTERNAL_REQUEST_SERVICE, then finishes.
 */
public class ServiceAgentAct extends Activity {

	private String mServiceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Read on every start, so it is set again after a recreation, before onActivityResult
		// needs it.
		mServiceName = intent.getStringExtra("EXTERNAL_REQUEST_SERVICE");
		// Starts the external activity only on a fresh start. After a recreation it is already
		// running, and starting it again would deliver two results.
		if (savedInstanceState == null) {
			Class<?> cls = (Class<?>) intent.getSerializableExtra("EXTERNAL_ACTIVITY_NAME");
			Intent external = new Intent(this, cls);
			Bundle extras = intent.getBundleExtra("EXTERNAL_ACTIVITY_EXTRAS");
			if (extras != null) {
				external.putExtras(extras);
			}
			// The request code defaults to 0 and comes back in onActivityResult, so the service
			// can tell its requests apart.
			startActivityForResult(external, intent.getIntExtra("EXTERNAL_REQUESTCODE", 0));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SmartMobileService service = SmartMobile.singleton().getServiceLocator()
				.lookupService(mServiceName);
		// When no service is registered under the name, the activity just finishes without passing
		// the result on.
		if (service != null) {
			service.onExternalActivityResult(requestCode, resultCode, data);
		}
		finish();
	}
}
