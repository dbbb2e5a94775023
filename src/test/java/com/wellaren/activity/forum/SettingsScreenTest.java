/*
 * Opens the forum settings screen for a module id and works its first preference, an
 * EditTextPreference. It checks that the signature is stored under a key that includes the module
 * id and is read back only for that module, and that without a module id the screen finishes at
 * once.
 */
package com.wellaren.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.wellaren.ForumTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsScreenTest extends ForumTestCase {

	private AppCompatActivity open(Intent intent) {
		return Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup().get();
	}

	/**
	 * Each call builds a new activity, so calling signature(5) again shows what was persisted, not
	 * what is still held in memory.
	 */
	private EditTextPreference signature(long moduleId) {
		AppCompatActivity activity = open(new Intent(appContext, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
		PreferenceFragment fragment = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		return (EditTextPreference) fragment.getPreferenceScreen().getPreference(0);
	}

	@Test
	public void theSignatureIsKeptPerModule() {
		EditTextPreference typed = signature(5);
		typed.getEditText().setText("Cheers, alice");
		// onClick records the positive button and onDismiss then closes the dialog with a positive
		// result, which is when DialogPreference saves the text; the click alone stores nothing.
		typed.onClick(null, DialogInterface.BUTTON_POSITIVE);
		typed.onDismiss(null);
		assertEquals("Cheers, alice", PreferenceManager.getDefaultSharedPreferences(appContext).getString("FORUM_SETTINGS_SIGNATURE_5", null));

		assertEquals("Cheers, alice", signature(5).getText());
		assertNull(signature(6).getText());
	}

	@Test
	public void withoutAModuleTheScreenFinishes() {
		assertTrue(open(new Intent(appContext, ForumSettingsActivity.class)).isFinishing());
	}
}
