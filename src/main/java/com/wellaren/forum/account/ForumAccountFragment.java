/*
 * Shows a forum module's account screen with two list cards, one of account actions and one of
 * forum items, and an options menu with refresh and search. onActivityCreated looks up the module
 * by the ARG_MODULE_ID argument, hides both cards and starts LoadAccountTask. That task loads the
 * forum config and, if no user is loaded, signs in with stored credentials off the UI thread. Its
 * onPostExecute then rebuilds both cards from the module's current state. The shared account
 * object is read by the cards and the menu at build time. Row clicks dispatch on an action string
 * to start other activities or to confirm sign-out, which clears the user and credentials and runs
 * SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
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

/**
 * The fragment is its own SearchView listener. Submitting a query opens the search screen, while
 * text changes and close return false so the SearchView keeps its default handling.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Assigned in onCreate. Every later callback dereferences it, so none of them may run before
	 * onCreate.
	 */
	protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated. It is passed to forumManager
     * calls and as the ARG_MODULE_ID extra of every activity this fragment starts.
     */
    protected long moduleId;
    /**
     * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it after launching a
     * search.
     */
    protected MenuItem searchItem = null;
    
	/**
	 * Holds the most recently started load. The refresh item checks its status to avoid
	 * overlapping loads, but onActivityCreated and onActivityResult replace it without checking.
	 */
	private LoadAccountTask loadTask;
	/**
	 * The module looked up by moduleId. LoadAccountTask fills its config and user, the cards and
	 * menu read its sign-in state whenever they are built, and the sign-out confirmation sets its
	 * user to null.
	 */
	private ForumModule account;
	
	/**
	 * Looked up in the activity's view hierarchy and kept hidden until the first load's
	 * onPostExecute fills and shows it.
	 */
	private CardViewNative accountCard;
	private CardViewNative statisticsCard;
	
	private SearchView searchView;
	
	public ForumAccountFragment() {
	}
    	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Without this flag onCreateOptionsMenu would never be called for this fragment.
	    setHasOptionsMenu(true);
	    // The cast requires the application object to be an ApplicationContext, otherwise it
	    // throws ClassCastException.
	    appContext = (ApplicationContext) getActivity().getApplicationContext();	    
	}      
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v;
    	// Only the exact string "DARK" selects the dark layout; any other value, including "dark",
    	// gives the light one. A null PrimaryBgColor would throw here.
    	if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
    		v = inflater.inflate(R.layout.forum_account_dark, null);
    	} else {
    		v = inflater.inflate(R.layout.forum_account_light, null);
    	}
        return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getLong returns 0 when the key is absent, so a missing argument silently selects module
		// id 0. Null arguments would throw.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		// The result is not null-checked here; the menu, the cards and the loader all dereference
		// account later.
		account = appContext.forumManager.getModule(moduleId);
		
		// findViewById runs on the activity, so these card ids must be found in the activity's
		// hierarchy, which by this callback includes the fragment's view.
		accountCard = getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);		
		statisticsCard = getActivity().findViewById(R.id.card_forum);
		statisticsCard.setVisibility(View.GONE);	
		
		// Each activity creation starts a fresh load, including after a configuration change.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any exception during menu setup, including a null account or a bad color string, is
		// logged and the menu stays as inflated.
		try {
			// refresh
			MenuItem item = menu.findItem(R.id.menu_refresh);

			// search
			searchItem = menu.findItem(R.id.menu_search);
			
			// Search is offered only when guest search is enabled or the user is signed in, and
			// only inside MainActivity. In every other case the item is hidden and the refresh
			// icon is left as inflated.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);
				
				// The menu resource must declare a support SearchView as this item's action view,
				// or the cast fails into the outer catch.
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(this.getString(R.string.search_hint));
					// The searchable configuration comes from the hosting activity's component. If
					// the service is unavailable this step is skipped and the listeners are still
					// attached.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				
				// Icon color follows the contrast color of the action bar background: white icons
				// when it reports white, black otherwise. Color.parseColor throws
				// IllegalArgumentException on an unparseable string, which the outer catch logs.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					// refresh
					item.setIcon(R.drawable.ic_refresh_white_24dp);

					// search
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					// refresh
					item.setIcon(R.drawable.ic_refresh_black_24dp);

					// search
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);			
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}



	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// While the current task exists and has not reached FINISHED, refresh does
				// nothing. This prevents two loads from racing on the same account object.
				if (loadTask != null && loadTask.status != BackgroundTask.Status.FINISHED){
					break;
				}
				// Start lengthy operation in a background thread
				loadTask = new LoadAccountTask();
				loadTask.execute();
				break;

		}
		// Refresh also falls through to super, so the returned value always comes from the base
		// class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode) {
	    // Only request code 111 triggers a reload, regardless of resultCode. Every other request
	    // code is ignored here.
	    case 111: {
	          loadTask = new LoadAccountTask();
		      loadTask.execute();
	        break;
	      }
	    }
	}
	
	
	
    /**
     * Async Task to load the profile
     */   
    private final class LoadAccountTask extends BackgroundTask {
		public LoadAccountTask() {
        }
    	
		/**
		 * Steps run in order. The forum config is loaded first when missing. Then, if no user is
		 * loaded, the code signs in when forumManager reports no session and loads the user. With
		 * config and user already present it makes no calls and returns true. Any exception is
		 * logged and false is returned.
		 */
		private Boolean loadAccount() {
			try {
				// Get Forum Info
				if (account.forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId); 
				}
				
				// Sign In
	    		if (account.user == null) {
	    			// This checks forumManager's sign-in state, not the account's. When the
	    			// manager already has a session, signIn is skipped but loadUser still runs.
	    			if (!appContext.forumManager.isSignedIn()) {
	    				// After a sign-out these are set to null, and they are passed on to signIn
	    				// unchanged.
	    				String userName = appContext.credentialStore.getUserName(account);
	    				String password = appContext.credentialStore.getPassword(account);
	    				appContext.forumManager.signIn(userName, password);
	    			}
	    			// Get User Info
	    			appContext.forumManager.loadUser(moduleId); 
	    		}

				return true;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return false;
		}
		@Override
		protected void onPostExecute(Object result) {
			// If the fragment was detached during the load, all UI work is skipped, because
			// getString and getActivity need an attached fragment. The Boolean result is never
			// inspected, so a failed load still rebuilds the cards from whatever state exists.
			if (!isAdded()) {
				return;
			}			
			// A new card is built on every load so its rows reflect the latest sign-in state and
			// config.
			AccountListCard card = new AccountListCard(appContext);
			card.w(); 
			// The first load sets the card on the view; later loads go through the existing view's
			// a method instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(card);
			} else {
				accountCard.a(card);
			}
			accountCard.setVisibility(View.VISIBLE);
			
			StatisticsCardList cardList = new StatisticsCardList(appContext);
			cardList.w(); 
			if (statisticsCard.getCard() == null) {
				statisticsCard.setCard(cardList);
			} else {
				statisticsCard.a(cardList);
			}
			statisticsCard.setVisibility(View.VISIBLE);
			// Search shows by the loaded config and sign-in state, so the menu is built again.
			getActivity().supportInvalidateOptionsMenu();
			
			try {
				// The cards above are built without this check. Only the progress fade-out is
				// skipped when the view is already gone.
				if (getView() == null) {
					return;
				}
				// Hide progress
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				// A view animation alone does not change visibility, so the bar would reappear
				// after the fade without this listener setting it to GONE.
				animation.setAnimationListener(new FadeOutListener(progressBar));
				progressBar.startAnimation(animation);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		@Override
		protected Object doInBackground() {
			// Runs off the UI thread. The Boolean becomes the result passed to onPostExecute.
			return loadAccount();
		}

		@Override
		protected void onPreExecute() {
			// If getView() is null or lacks a progress view, the NullPointerException is logged
			// and loading continues without the indicator.
			try {
				// Show progress
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected void onCancelled() {
		}
    }    
    

    /**
     * Calls forumManager.signOut for this module in the background, then drops the manager's
     * session and cookies. It does no UI work beyond an attachment check.
     */
    private final class SignOutTask extends BackgroundTask {
		private boolean cleared;

		public SignOutTask() {
        }
    	
		@Override
		protected void onPostExecute(Object result) {
			try {
				if (!isAdded()) return;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}		
		}

		@Override
		protected Object doInBackground() {
			cleared = appContext.forumManager.signOut(moduleId);
			// These are cleared only after signOut returns. An exception thrown by signOut skips
			// both assignments.
			appContext.forumManager.session = null; 
			appContext.forumManager.sessionCookies = null; 
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}
    }    

    public final class AccountListCard extends a_2 {
		private List<c_2> cards;
		
		public AccountListCard(Context context) {
			super(context);
		}
		
		/**
		 * The title is the signed-in user's name with their avatar URL. It falls back to the
		 * generic account string when not signed in or when the name is empty, in which case
		 * avatarUrl stays null and the header shows a default avatar.
		 */
		@Override
		protected i a() {
			AccountCardHeader header = new AccountCardHeader(v);
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
	        return header;
		}

		@Override
		protected void b() {
			a(false);
		}
		
		@Override
		protected List<c_2> c() {
			// Rows depend on the sign-in state at build time. For example, signed out with
			// signUpEnabled "1" gives Sign in, Sign up. Signed in with messages and conversations
			// enabled gives Messages, Conversations, Profile, Sign out. Signed in with neither
			// gives Profile, Sign out.
			cards = new ArrayList<c_2>();	
			
			if (!account.isSignedIn()) {
				AccountListItem item = new AccountListItem(this);
				item.label = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}
			
			if (!account.isSignedIn()) {
				// Sign up appears only after the config is loaded and its flag is exactly "1"; a
				// null config or null flag hides it.
				if (account.forumConfig != null && account.forumConfig.signUpEnabled != null
						&& account.forumConfig.signUpEnabled.equals("1")) {
					AccountListItem item = new AccountListItem(this);
					item.label = getString(R.string.sign_up);
					item.action = "SIGNUP";
					item.iconRes = R.drawable.ic_person_grey600_18dp;
					cards.add(item);					
				}
			}

			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountListItem item = new AccountListItem(this);
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}
			
			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountListItem item2 = new AccountListItem(this);
				item2.label = getString(R.string.conversations);
				item2.action = "CONVERSATION";
				item2.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item2);
			}
			
			if (account.isSignedIn()) {
				AccountListItem item3 = new AccountListItem(this);
				item3.label = getString(R.string.profile);
				item3.action = "PROFILE";
				item3.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(item3);
			}
			
			if (account.isSignedIn()) {
				AccountListItem item4 = new AccountListItem(this);
				item4.label = getString(R.string.sign_out);
				item4.action = "SIGNOUT";
				item4.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item4);
			}
		
			return cards;
		}
		
		@Override
		public int d() {
			// Row layout follows the same "DARK" check as the fragment layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
	    @Override
	    public View a(c_2 row, View convertView) {
	        TextView labelView = convertView.findViewById(R.id.row_label);
	        TextView valueView = convertView.findViewById(R.id.row_value);
	        ImageView iconView = convertView.findViewById(R.id.icon);
	        // This cast holds because c() adds only AccountListItem rows.
	        AccountListItem item = (AccountListItem) row;
	        labelView.setText(item.label);
	        valueView.setText(item.value);
	        iconView.setImageResource(item.iconRes);
	        iconView.setColorFilter(Color.argb(200, 60, 178, 239));
	        return convertView;
	    }

		/**
		 * Header with an avatar and a themed title. It uses the same header layout as
		 * StatisticsCardHeader.
		 */
		public class AccountCardHeader extends i {
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					//avatar
			        SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
		        	if (avatarView != null) {
		        		
		    			try {
				    		// An empty or null URL loads the themed default avatar resource;
				    		// otherwise the URL is loaded through Fresco. Passing the old
				    		// controller lets Fresco reuse it. Any failure is logged and the title
				    		// is still set.
				    		if (TextUtils.isEmpty(avatarUrl)) {
				    			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				    		        avatarView.setController(Fresco.newDraweeControllerBuilder()
				    		                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
				    		                .setAutoPlayAnimations(false)
				    		                .setOldController(avatarView.getController())
				    		                .build());
				    			} else {
				    		        avatarView.setController(Fresco.newDraweeControllerBuilder()
				    		                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
				    		                .setAutoPlayAnimations(false)
				    		                .setOldController(avatarView.getController())
				    		                .build());
				    			}
				    		} else {					        
						        Uri uri = Uri.parse(avatarUrl);
						        avatarView.setController(Fresco.newDraweeControllerBuilder()
						                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
						                .setAutoPlayAnimations(false)
						                .setOldController(avatarView.getController())
						                .build());
				    		}
		    			} catch (Exception ex) {
		    				ErrorLogger.log(ex);
		    			}    				
		        	}
		        	
		        	//title
					TextView textTitle = view.findViewById(R.id.card_header_title);
		    		if (textTitle != null) {
		    			textTitle.setText(A);
		    			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
		    				textTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		    			} else {
		    				textTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		    			}      					
		    		}

				}
			}
		}

	    /**
	     * A row whose action string decides what a click does. iconRes, label and value feed the
	     * binder in AccountListCard.
	     */
	    public class AccountListItem extends a_3 {
			public int iconRes;
			public String label;
			public String value;
			public String action;
			
			public AccountListItem(b_2 parentCard) {
				super(parentCard);
	            
	            // Each row gets its own click listener that dispatches on the action string. An
	            // action with no matching branch does nothing, and a null action would throw on
	            // equals.
	            a(new d_2() {
	            	@Override
	                public void a(c_2 row) {
	                	AccountListItem item = (AccountListItem) row; 
	               		if (item.action.equals("MESSAGE")) {
	            			Intent i = new Intent(appContext, ForumMessageActivity.class);
	    		            i.putExtra("ARG_MODULE_ID", moduleId);
	        		    	getActivity().startActivity(i);              	
	               		} else if (item.action.equals("CONVERSATION")) {
	            			Intent i = new Intent(appContext, ForumConversationActivity.class);
	    		            i.putExtra("ARG_MODULE_ID", moduleId);
	        		    	getActivity().startActivity(i);              	
	               		} else if (item.action.equals("SETTINGS")) {
	            			Intent i = new Intent(appContext, ForumSettingsActivity.class);
	    		            i.putExtra("ARG_MODULE_ID", moduleId);
	        		    	getActivity().startActivity(i);              	
	               		} else if (item.action.equals("PEOPLE")) {
	            			Intent i = new Intent(appContext, ForumPeopleActivity.class);
	    		            i.putExtra("ARG_MODULE_ID", moduleId);
	        		    	getActivity().startActivity(i);              	
	               		} else if (item.action.equals("PROFILE")) {
	               			// Profile re-checks sign-in at click time, since the card may be older
	               			// than the current state. It passes the user's name and id as extras.
	               			if (account.isSignedIn()) {
		            			Intent i = new Intent(appContext, ForumProfileActivity.class);
		    		            i.putExtra("ARG_MODULE_ID", moduleId);
		    		            i.putExtra("ARG_USER_NAME", account.user.userName);
		    		            i.putExtra("ARG_USER_ID", account.user.userId);
		        		    	getActivity().startActivity(i);              	  		               			
	               			}
	               		} else if (item.action.equals("SIGNIN")) {
            	  			Intent i = new Intent(appContext, ForumSignInActivity.class);
    		  	            i.putExtra("ARG_MODULE_ID", moduleId);
    		  	            // Sign-in starts through the activity with request code 3, and sign-up
    		  	            // uses 7.
    		  	            getActivity().startActivityForResult(i, 3);		               			               			
	               		} else if (item.action.equals("SIGNUP")) {
            	  			Intent i = new Intent(appContext, ForumSignUpActivity.class);
    		  	            i.putExtra("ARG_MODULE_ID", moduleId);
    		  	            getActivity().startActivityForResult(i, 7);               			               			
	               		} else if (item.action.equals("SIGNOUT")) {
	               			// Sign-out asks for confirmation first; choosing no simply dismisses
	               			// the dialog.
	               			new AlertDialog.Builder(getActivity())
	    		            .setIcon(android.R.drawable.ic_dialog_alert)
	    		            .setMessage(getString(R.string.sign_out_prompt))
	    		            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	              	        @Override
	              	        public void onClick(DialogInterface dialog, int which) {
	              	        	// Clear info
	              	        	account.user = null; 
	    	              		
	    	              		// Clear username/password
	    	              		appContext.credentialStore.setUserName(account, null);
	    	              		// With both credentials cleared, the next load has no stored user
	    	              		// name or password to sign in with.
	    	              		appContext.credentialStore.setPassword(account, null);
	    	              		
	    	              		// API
	    	    				new SignOutTask().execute();
	    	              		
	              	           // Navigation is refreshed only when hosted by MainActivity; other
	              	           // hosts get no refresh.
	              	           if (getActivity() instanceof MainActivity) {
	              	        	   ((MainActivity)getActivity()).refreshNavigation();
	              	           }
	              	        }
	              		})
	              		.setNegativeButton(getString(R.string.no), null)
	              		.show();    	   
	               		}
	                }
	            });
			}
		}
	}    

    /**
     * Forum-level card. Its header title is the forum string and its rows are people and
     * statistics.
     */
    public final class StatisticsCardList extends a_2 {
		private List<c_2> cards;
		
		public StatisticsCardList(Context context) {
			super(context);
		}
		
		@Override
		protected i a() {
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.forum);
	        return header;
		}

		@Override
		protected void b() {
			a(false);
		}
		
		@Override
		protected List<c_2> c() {
			cards = new ArrayList<c_2>();	
			// People appears only when the config is loaded, the account is not restricted, and
			// either the guest people flag is exactly "1" or the user is signed in. For example, a
			// signed-out guest with the flag "0" sees only Statistics, which is added
			// unconditionally.
			if (account.forumConfig != null && !account.isRestricted()
					&& ((account.forumConfig.guestPeopleEnabled != null && account.forumConfig.guestPeopleEnabled.equals("1"))
							|| account.isSignedIn())) {
				StatisticsListItem item = new StatisticsListItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(item);
			}
			
			StatisticsListItem item2 = new StatisticsListItem(this);
			item2.label = getString(R.string.statistics);
			item2.action = "STATISTICS";
			item2.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(item2);
			
			return cards;
		}
		
		@Override
		public int d() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
	    @Override
	    public View a(c_2 row, View convertView) {
	        TextView labelView = convertView.findViewById(R.id.row_label);
	        TextView valueView = convertView.findViewById(R.id.row_value);
	        ImageView iconView = convertView.findViewById(R.id.icon);
	        // This cast holds because c() adds only StatisticsListItem rows.
	        StatisticsListItem item = (StatisticsListItem) row;
	        labelView.setText(item.label);
	        valueView.setText(item.value);
	        iconView.setImageResource(item.iconRes);
	        iconView.setColorFilter(Color.argb(200, 60, 178, 239));
	        return convertView;
	    }

		/**
		 * Unlike the account header, an empty avatarUrl hides the icon view instead of showing a
		 * default image.
		 */
		public class StatisticsCardHeader extends i {
			public String avatarUrl;

			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					//avatar
			        SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
		        	if (avatarView != null) {
		        		if (TextUtils.isEmpty(avatarUrl)) {
					    	avatarView.setVisibility(View.GONE);
		        		} else {
		        			try {
						        Uri uri = Uri.parse(avatarUrl);
						        avatarView.setController(Fresco.newDraweeControllerBuilder()
						                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
						                .setAutoPlayAnimations(false)
						                .setOldController(avatarView.getController())
						                .build());
		        			} catch (Exception ex) {
		        				ErrorLogger.log(ex);
		        			}
		        		}
		        	}
		        	
		        	//title
					TextView textTitle = view.findViewById(R.id.card_header_title);
		    		if (textTitle != null) {
		    			textTitle.setText(A);
		    			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
		    				textTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		    			} else {
		    				textTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		    			}      					
		    		}

				}
			}
		}

	    /**
	     * Row type for the forum card. Only the STATISTICS and PEOPLE actions are handled on
	     * click.
	     */
	    public class StatisticsListItem extends a_3 {
			public int iconRes;
			public String label;
			public String value;
			public String action;
			
			public StatisticsListItem(b_2 parentCard) {
				super(parentCard);
	            
	            a(new d_2() {
	            	@Override
	                public void a(c_2 row) {
	                	StatisticsListItem item = (StatisticsListItem) row; 
	               		if (item.action.equals("STATISTICS")) {
	            			Intent i = new Intent(appContext, ForumStatisticsActivity.class);
	    		            i.putExtra("ARG_MODULE_ID", moduleId);
	        		    	getActivity().startActivity(i);              	
	               		} else if (item.action.equals("PEOPLE")) {
	            			Intent i = new Intent(appContext, ForumPeopleActivity.class);
	    		            i.putExtra("ARG_MODULE_ID", moduleId);
	        		    	getActivity().startActivity(i);              	
	               		}
	                }
	            });
			}
		}
	}    

    /**
     * Hides the given progress bar when the fade-out ends. The start and repeat callbacks do
     * nothing.
     */
    final class FadeOutListener implements Animation.AnimationListener {
    	private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar){
    		this.progressBar = progressBar;
    	}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
    };
    
	/**
	 * Returning false leaves text changes to the SearchView's default behavior.
	 */
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Opens the search screen with the module id and the submitted query, then collapses the
	 * search item.
	 */
	public boolean onQueryTextSubmit(String query) {
		// Go to Search View
		Intent i = new Intent(appContext, ForumSearchActivity.class);
    	i.putExtra("ARG_MODULE_ID", moduleId);
    	i.putExtra("ARG_SEARCH_QUERY", query);
    	getActivity().startActivity(i);
		
		// Collapse
    	searchItem.collapseActionView();

		// Returning true marks the submit as handled, so the SearchView does not fire its own
		// search intent.
		return true;
	}
	
	/**
	 * Returning false lets the SearchView clear and collapse itself as usual.
	 */
	public boolean onClose() {
		return false;
	}

}
