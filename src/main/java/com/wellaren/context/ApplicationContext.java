/*
 * Builds the shared objects once per process. The config comes first because ForumManager is
 * handed its Config, and the Fresco image library is initialized last.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.api.ForumManager;

/**
 * The app's Application: the config, the forum manager and the stored credentials that every
 * screen reaches through getApplicationContext().
 */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		configManager = new ConfigManager(this);
		forumManager = new ForumManager(configManager.config);
		credentialStore = new CredentialStore(this);
		Fresco.initialize(this);
	}
}
