// Stand-in for a preference fragment library, under its short name. It hands on to the framework's
// PreferenceFragment: a(xml) adds preferences, a(key) finds one, a(screen, preference) handles a
// tree click.
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public abstract class a_2 extends PreferenceFragment {
	public void a(int preferencesResId) {
		addPreferencesFromResource(preferencesResId);
	}

	public Preference a(CharSequence key) {
		return findPreference(key);
	}

	public boolean a(PreferenceScreen screen, Preference preference) {
		return super.onPreferenceTreeClick(screen, preference);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		return a(screen, preference);
	}
}
