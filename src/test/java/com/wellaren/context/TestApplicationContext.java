/*
 * Puts Fresco's SoLoader in test mode before the regular ApplicationContext start-up runs.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric, which has no native library folder for Fresco's SoLoader. */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
