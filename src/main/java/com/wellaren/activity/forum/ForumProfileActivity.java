/*
 * Hosts ForumProfilePagerFragment full-screen and hands it the launching intent's extras
 * unchanged, so the caller must supply the module id and the user's name or id. The theme is
 * applied before the fragment is added.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumProfilePagerFragment;
import com.wellaren.helper.ThemeHelper;

/** A user's profile tabs, for ARG_MODULE_ID, ARG_USER_NAME and ARG_USER_ID. */
public class ForumProfileActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		if (savedInstanceState == null) {
			ForumProfilePagerFragment fragment = new ForumProfilePagerFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
