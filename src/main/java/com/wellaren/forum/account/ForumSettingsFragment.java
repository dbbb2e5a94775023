/*
 * Edits the settings of one forum module from the forum_settings preference XML, and applies the
 * app theme again on resume and on configuration change. Before it is shown, the signature entry
 * gets a key with the module id appended.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ThemeHelper;
import com.wellaren.util.ErrorLogger;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.yellowbee.craft.R;

public final class ForumSettingsFragment extends PreferenceFragment {
	protected long moduleId;

	private ApplicationContext appContext;

	private EditTextPreference signaturePref;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		ThemeHelper.apply(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		return super.onPreferenceTreeClick(screen, preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getActivity().getApplicationContext();

		try {
			Bundle b = getArguments();
			// With arguments but no module id, the activity is finished. With no arguments at all,
			// moduleId stays 0 and the screen still loads.
			if (b != null) {
				if (b.containsKey("ARG_MODULE_ID")) {
					moduleId = b.getLong("ARG_MODULE_ID");
				} else {
					getActivity().finish();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.forum_settings);

		// The signature is stored per forum module
		signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// For example, module 42 keeps its signature under FORUM_SETTINGS_SIGNATURE_42.
		signaturePref.setKey("FORUM_SETTINGS_SIGNATURE" + "_" + moduleId);
		// The value was read under the plain key, so it is read again under the module's key.
		signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
	}

	@Override
	public void onResume() {
		// The theme is applied before super.onResume, so the screen resumes with the current theme
		// settings.
		ThemeHelper.apply(getActivity());
		
		super.onResume();
	}
}
