/*
 * Launches the app with the account fragment of the one configured forum module, passing that
 * module's id as ARG_MODULE_ID. The sign-in and sign-up screens report back through
 * onActivityResult, which rebuilds the fragment so the account is loaded again with the newly
 * stored credentials.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.helper.ThemeHelper;

/** The launcher: the account screen of the configured forum module. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		// On recreation the fragment manager restores the existing fragment. A new one is made
		// only on first creation, because replacing it every time would throw away the restored
		// one and load the account again.
		if (savedInstanceState == null) {
			refreshNavigation();
		}
	}

	/** Rebuilds the account screen, which loads the account anew. */
	public void refreshNavigation() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.forumModule.id);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign in (3) and sign up (7) store new credentials, which the reloaded screen signs in with.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			refreshNavigation();
		}
	}
}
