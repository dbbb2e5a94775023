/*
 * Keeps the values in one private preferences file, keyed by module id. For example, module 1's
 * name lives under USER_NAME_1 and its password under PASSWORD_1.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password stored for each forum module, in SharedPreferences. Setting null
 * removes them.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing has been stored for the module.
	 */
	public String getUserName(ForumModule module) {
		return preferences.getString("USER_NAME_" + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("PASSWORD_" + module.id, null);
	}

	public void setUserName(ForumModule module, String userName) {
		// apply() updates the in-memory value at once and writes to disk later, so an immediate
		// get sees the new value.
		preferences.edit().putString("USER_NAME_" + module.id, userName).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString("PASSWORD_" + module.id, password).apply();
	}
}
