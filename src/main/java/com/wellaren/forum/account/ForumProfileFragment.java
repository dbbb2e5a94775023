/*
 * Shows a forum member's profile as one card of label and value rows, which it fetches on a
 * background task. The arguments give the module id and, optionally, a user name or id. When
 * neither is given, loadProfile signs in with the stored credentials if no session exists and then
 * loads the current user's profile. ProfileLoadTask runs loadProfile off the UI thread. Its
 * onPostExecute turns the profile fields that are present, and the custom fields that are not
 * empty, into ProfileItem rows, and ProfileStatsCard renders them under a header with one
 * ProfileStatRow each. The refresh item and an activity result both rerun the load, and a
 * submitted search opens forum search for the same module.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.api.ApiCalls.ApiResponse;
import com.wellaren.model.ProfileItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumProfile;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yellowbee.craft.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is its own search-box listener, so the SearchView wired up in onCreateOptionsMenu
 * calls back into onQueryTextSubmit and onClose here.
 */
public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Read from the ARG_MODULE_ID argument; every forum manager call and the search intent use it.
	 */
	protected long moduleId;

	/**
	 * Looked up once in onActivityCreated, before the first task starts, because loadProfile reads
	 * its forumConfig, its user and its sign-in state.
	 */
	private ForumModule moduleInfo;
	/**
	 * Replaced on the main thread by each successful response; ProfileStatsCard reads it for the
	 * header title and avatar.
	 */
	private ForumProfile profile;
	private TextView emptyView;
	private CardViewNative statsCard;
	/**
	 * Both stay null unless passed as arguments, and when both are null loadProfile falls back to
	 * the signed-in user.
	 */
	private String userName;
	private String userId;

	protected ApplicationContext appContext;
	/**
	 * The most recent load; the refresh item checks its status so that it does not start a second
	 * load while one is still running.
	 */
	private ProfileLoadTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called, so neither the refresh item nor the
		// search item would appear.
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The configured primary background must be exactly "DARK" to pick the dark layout; any
		// other value gets the light one.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_profile_dark, null);
		else
			return inflater.inflate(R.layout.forum_profile_light, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle b = getArguments();
		// Bundle.getLong returns 0 when the key is missing, so a missing module id reads as module
		// 0.
		moduleId = b.getLong("ARG_MODULE_ID");
		if (b.containsKey("ARG_USER_NAME"))
			userName = b.getString("ARG_USER_NAME");
		if (b.containsKey("ARG_USER_ID"))
			userId = b.getString("ARG_USER_ID");

		moduleInfo = appContext.forumManager.getModule(moduleId);

		// Both views are looked up in the activity rather than in this fragment's view. They start
		// hidden, so nothing shows until the first load finishes.
		statsCard = getActivity().findViewById(R.id.card_profile_stats);
		statsCard.setVisibility(View.GONE);
		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// The first load starts as soon as the views exist, and its onPreExecute shows the
		// progress bar.
		loadTask = new ProfileLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_profile_option_menu, menu);
		try {
			final MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);

			// The refresh icon is whichever of white or black contrasts with the configured action
			// bar colour, so it stays visible on any bar background.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
				menuItemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			else
				menuItemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);

			// search
			SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			// A failure here, such as a colour string that cannot be parsed, is logged. If it
			// happens before the search listeners are set, they stay unset.
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new task starts only when there is none yet or the last one reports FINISHED; a
			// tap during a running load is ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new ProfileLoadTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result for request code 111 reloads the profile, whatever its result code or data.
		if (requestCode == 111) {
			loadTask = new ProfileLoadTask();
			loadTask.execute();
		}
	}

	private final class ProfileLoadTask extends BackgroundTask {
		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground() {
			// The ApiResponse, or null when loading failed, is passed unchanged to onPostExecute.
			return loadProfile();
		}

		@Override
		protected void onPostExecute(Object o) {
			final ApiResponse response = (ApiResponse) o;
			// The task can finish after the fragment has been detached. In that case nothing is
			// touched, since getString and the views need an attached fragment.
			if (ForumProfileFragment.this.isAdded()) {
				// Only a successful response that carries data is shown. A null response, a
				// failure flag or missing data all lead to the empty view below.
				if (response != null && response.success && response.data != null) {
					profile = (ForumProfile) response.data;

					final List<ProfileItem> rows = new ArrayList<ProfileItem>();

					// Each standard field becomes a row only when the response contains it, so
					// absent fields leave no blank rows. The order is online, last activity,
					// registration, posts, following, followers, then custom fields.
					if (profile.isOnline != null) {
						final ProfileItem row = new ProfileItem();
						row.name = getString(R.string.online);
						// isOnline is a boxed Boolean that was checked for null above, so unboxing
						// it here cannot throw.
						row.value = profile.isOnline ? getString(R.string.yes) : getString(R.string.no);
						rows.add(row);
					}
					if (profile.lastActivity != null) {
						final ProfileItem row = new ProfileItem();
						row.name = getString(R.string.last_activity);
						// Dates are formatted in the device's default time zone; the registration
						// date below uses the same zone.
						row.value = DateFormatter.format(appContext, profile.lastActivity, TimeZone.getDefault());
						rows.add(row);
					}
					if (profile.registerDate != null) {
						final ProfileItem row = new ProfileItem();
						row.name = getString(R.string.register_on);
						row.value = DateFormatter.format(appContext, profile.registerDate, TimeZone.getDefault());
						rows.add(row);
					}
					if (profile.postCount != null) {
						final ProfileItem row = new ProfileItem();
						row.name = getString(R.string.post_count);
						row.value = profile.postCount.toString();
						rows.add(row);
					}
					if (profile.followingCount != null) {
						final ProfileItem row = new ProfileItem();
						row.name = getString(R.string.following_count);
						row.value = profile.followingCount.toString();
						rows.add(row);
					}
					if (profile.followerCount != null) {
						final ProfileItem row = new ProfileItem();
						row.name = getString(R.string.follower_count);
						row.value = profile.followerCount.toString();
						rows.add(row);
					}
					if (profile.customFields != null) {
						// Custom fields are copied into new rows, and any with an empty name or
						// value is skipped; for example, a field named "Location" whose value is
						// "" is dropped.
						for (ProfileItem item : profile.customFields) {
							if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.value)) {
								ProfileItem row = new ProfileItem();
								row.name = item.name;
								row.value = item.value;
								rows.add(row);
							}
						}
					}

					// With zero rows the card is hidden and the empty view is shown, exactly as
					// for a failed load.
					if (rows.size() > 0) {
						ProfileStatsCard card = new ProfileStatsCard(appContext);
						card.rows = rows;
						card.w();

						// The first result sets the card on the view. Later refreshes, which find
						// a card already set, pass the new one through a instead of setCard.
						if (statsCard.getCard() == null) {
							statsCard.setCard(card);
						} else {
							statsCard.a(card);
						}

						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					// The server's message is toasted only when it is non-empty; a null response
					// shows the empty view without a toast.
					if (response != null && response.message != null && response.message.length() > 0) {
						Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();
					}
				}

				try {
					// getView returns null once the view is destroyed, and in that case the fade
					// is skipped.
					if (getView() != null) {
						// Animate hiding progress
						ProgressBar progressBar = getView().findViewById(R.id.progress);
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						// The bar is set to GONE by the listener, so it disappears only after the
						// fade has played.
						fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
						progressBar.startAnimation(fadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// If getView is null at this point, the exception is caught and logged here.
				getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Runs on the background thread. Any exception is logged and ends in a null return, which
	 * onPostExecute treats as a failure.
	 */
	private ApiResponse<ForumProfile> loadProfile() {
		ApiResponse<ForumProfile> response = null;

		try {
			// The forum config is loaded on demand, before any profile request is made.
			if (moduleInfo.forumConfig == null)
				appContext.forumManager.loadForumConfig(moduleId);

			// A given user name or id takes priority; either one is enough, and both are passed
			// through as they are.
			if (userName != null || userId != null) {
				response = appContext.forumManager.getUserProfile(moduleId, userName, userId);
			} else {
				// No user given: show the profile of the logged-in user
				if (moduleInfo.user == null) {
					// Signs in with this module's stored credentials only when no session exists,
					// then loads the user so that moduleInfo.user can be filled.
					if (!appContext.forumManager.isSignedIn()) {
						String username = appContext.credentialStore.getUserName(moduleInfo);
						String password = appContext.credentialStore.getPassword(moduleInfo);
						appContext.forumManager.signIn(username, password);
					}
					appContext.forumManager.loadUser(moduleId);
				}

				// If sign-in or loading the user did not leave the module signed in, response
				// stays null and the empty view is shown.
				if (moduleInfo.isSignedIn()) {
					response = appContext.forumManager.getUserProfile(moduleId, moduleInfo.user.userName, moduleInfo.user.userId);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return response;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView handle closing by itself.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing; only a submitted query acts.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Each submitted query opens ForumSearchActivity for the same module, and returning true
		// marks the submit as handled.
		final Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		return true;
	}

	/**
	 * rows must be assigned before the card is built, because c iterates over it and would throw
	 * on a null list.
	 */
	public final class ProfileStatsCard extends a_2 {
		List<ProfileItem> rows;

		public ProfileStatsCard(Context context) {
			super(context);
		}

		@Override
		protected i a() {
			// The header title is the profile's user name, or the generic info string when there
			// is no profile or the name is empty.
			ProfileHeaderCard card = new ProfileHeaderCard(v);
			if (profile != null && !TextUtils.isEmpty(profile.userName)) {
				card.A = profile.userName;
			} else {
				card.A = getString(R.string.info);
			}

			// An empty avatar URL is stored as null, so the header falls back to the theme's
			// default avatar.
			if (profile != null && !TextUtils.isEmpty(profile.avatarUrl)) {
				card.avatarUrl = profile.avatarUrl;
			} else {
				card.avatarUrl = null;
			}
			return card;
		}

		@Override
		protected void b() {
			a(false);
		}

		private List<c_2> cards;

		@Override
		protected List<c_2> c() {
			// The list is rebuilt on every call, with one row per ProfileItem and the same list
			// icon on each.
			cards = new ArrayList<c_2>();
			for (ProfileItem item : rows) {
				ProfileStatRow row = new ProfileStatRow(this);
				row.label = item.name;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;

				cards.add(row);
			}
			return cards;
		}

		public final class ProfileHeaderCard extends i {
			public String avatarUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			/**
			 * Binds the header view. It shows the remote avatar through Fresco when a URL is set,
			 * or otherwise the dark or light default picture, and then sets the title text and the
			 * theme's title colour. An image failure is logged and does not stop the title from
			 * being set.
			 */
			@Override
			public void a(View view) {
				if (view != null) {

					SimpleDraweeView avatar = view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						try {
							if (!TextUtils.isEmpty(avatarUrl)) {
								// setOldController lets Fresco reuse the drawee's previous
								// controller on each bind instead of creating a fresh one.
								avatar.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(avatarUrl)).setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
							} else {
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
									avatar.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
								else
									avatar.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView mTitle = view.findViewById(R.id.card_header_title);
					if (mTitle != null) {
						// A holds the title chosen when the header was built in
						// ProfileStatsCard.a.
						mTitle.setText(A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
							mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else
							mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}

		}

		public final class ProfileStatRow extends a_3 {
			public String label;
			public String value;
			public int iconRes;

			public ProfileStatRow(b_2 cardParent) {
				super(cardParent);

				// Tapping a row toasts its full value, which the list may have shortened.
				this.a(new d_2() {
					@Override
					public void a(c_2 card) {
						ProfileStatRow row = (ProfileStatRow) card;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public int d() {
			// Uses the same rule as the fragment's layout: only "DARK" picks the dark row layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_profile_cardwithlist_item_dark;
			else
				return R.layout.forum_profile_cardwithlist_item_light;
		}

		@Override
		public View a(c_2 card, View view) {
			TextView label = view.findViewById(R.id.row_label);
			TextView value = view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);

			ProfileStatRow row = (ProfileStatRow) card;
			label.setText(row.label);
			// A value longer than 20 characters is cut to its first 19 plus "...". For example, a
			// 25-character value shows as 19 characters and "...", while a value of exactly 20
			// characters is shown whole.
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}
			icon.setImageResource(row.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239)); // Blue icon
			return view;
		}
	}

	// Custom animation listener to hide progress
	final class ProgressHideListener implements Animation.AnimationListener {
		/**
		 * The bar this listener hides when the fade ends; its other two callbacks are empty.
		 */
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
}
