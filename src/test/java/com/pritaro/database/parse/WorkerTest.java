package com.pritaro.database.parse;

import android.content.Context;

import com.pritaro.BackendTest;

import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/** Shared steps of the worker tests: a device position of this test's own. */
abstract class WorkerTest extends BackendTest {

	/** A spot in open country, far from other tests' data, so that 100 km searches see only ours. */
	final double lat = -60 + new Random().nextDouble() * 120;
	/**
	 * Latitude stays within ±60° and longitude within ±170°, away from the poles and the date
	 * line.
	 */
	final double lng = -170 + new Random().nextDouble() * 340;

	Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
