/*
 * Reads the module, user and mode from its arguments once the activity is created, then starts a
 * serial background load. The load works out which user to ask about, signing in with the stored
 * credentials and loading the user when needed. It then asks ForumManager for the titles, and the
 * main-thread callback fills a simple list that is empty on any failure.
 */
package com.wellaren.forum.account;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.wellaren.api.ApiCalls.ApiResponse;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumEnums;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the topics one user started, or of the posts the user replied with, as
 * ARG_DISPLAY_MODE says. With no user name or id, the signed-in user's are listed.
 */
public final class ProfilePostsFragment extends ListFragment {
	protected ApplicationContext appContext;
	private long moduleId;
	private String userName;
	private String userId;
	private ForumEnums.DisplayMode displayMode;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		Bundle b = getArguments();
		moduleId = b.getLong("ARG_MODULE_ID");
		userName = b.getString("ARG_USER_NAME");
		userId = b.getString("ARG_USER_ID");
		displayMode = (ForumEnums.DisplayMode) b.getSerializable("ARG_DISPLAY_MODE");
		new PostsLoadTask().execute();
	}

	private final class PostsLoadTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
		}

		/** Returns null on any exception or when no user is given and sign-in fails. */
		@Override
		protected Object doInBackground() {
			try {
				// Called first so that the manager's remembered module is this one before signIn,
				// which takes no module id.
				ForumModule moduleInfo = appContext.forumManager.getModule(moduleId);
				String name = userName;
				String id = userId;
				if (name == null && id == null) {
					if (moduleInfo.user == null) {
						// An existing session is reused. Otherwise the stored credentials,
						// possibly null, are sent and the server decides.
						if (!appContext.forumManager.isSignedIn()) {
							appContext.forumManager.signIn(appContext.credentialStore.getUserName(moduleInfo), appContext.credentialStore.getPassword(moduleInfo));
						}
						appContext.forumManager.loadUser(moduleId);
					}
					// If sign-in or loading the user failed, user is null and no request for posts
					// is made.
					if (!moduleInfo.isSignedIn()) {
						return null;
					}
					name = moduleInfo.user.userName;
					id = moduleInfo.user.userId;
				}
				return appContext.forumManager.getUserPosts(moduleId, name, id, displayMode);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The fragment may have been removed while the task ran, and without an activity the
			// adapter could not be built.
			if (!isAdded()) {
				return;
			}
			ApiResponse<List<String>> response = (ApiResponse<List<String>>) result;
			List<String> titles = new ArrayList<String>();
			// A null result, a failed answer or missing data all show an empty list rather than an
			// error.
			if (response != null && response.success && response.data != null) {
				titles = response.data;
			}
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
		}

		@Override
		protected void onCancelled() {
		}
	}
}
