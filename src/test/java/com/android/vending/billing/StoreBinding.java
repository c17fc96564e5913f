package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the billing stand-in where anjlab's BillingProcessor binds: Robolectric's bindService answers
 * the library's exact bind intent (action and package) with the stand-in's binder.
 */
public final class StoreBinding {

	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String STORE_PACKAGE = "com.android.vending";

	private StoreBinding() {
	}

	/** Starts a fresh stand-in for this test and binds it in place of the store. */
	public static StoreBillingService bind() {
		// Action and package must match the library's bind intent exactly, or bindService finds
		// nothing to connect to.
		Intent bindIntent = new Intent(ACTION_BIND).setPackage(STORE_PACKAGE);
		// setupService runs onCreate, so the service is ready before its binder is handed out.
		StoreBillingService service = Robolectric.setupService(StoreBillingService.class);
		// Only a bind with this intent receives this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName(STORE_PACKAGE, StoreBillingService.class.getName()), service.onBind(bindIntent));
		return service;
	}
}
