/*
 * Hosts ForumSettingsFragment full-screen with the launching intent's extras. Unlike the other
 * screens, it applies no action bar colour.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumSettingsFragment;

/** The forum settings of ARG_MODULE_ID; without it the fragment finishes the screen. */
public class ForumSettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			ForumSettingsFragment fragment = new ForumSettingsFragment();
			// An intent without extras still gets an empty Bundle, so the fragment always has
			// arguments to read.
			fragment.setArguments(extras == null ? new Bundle() : extras);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
