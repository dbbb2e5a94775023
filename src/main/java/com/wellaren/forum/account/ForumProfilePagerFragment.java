/*
 * Shows a forum member's profile in three swipeable tabs: profile details, threads the member
 * started, and the member's replies. The module id, user name and user id come from the arguments
 * and are handed unchanged to each tab's fragment. The two post tabs share ProfilePostsFragment
 * and differ only by display mode. The tab strip takes its colours from the configured action bar
 * colour.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumEnums;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.yellowbee.craft.R;

public final class ForumProfilePagerFragment extends BaseFragment {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ProfilePagerAdapter adapter;
	protected ApplicationContext appContext;
	private ForumModule moduleInfo;
	private long moduleId;
	private String userName;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			Bundle b = getArguments();
			// If reading the arguments fails, the error is logged and the fields keep their
			// defaults, so the tabs are still built with module 0 and a null user.
			moduleId = b.getLong("ARG_MODULE_ID");
			userName = b.getString("ARG_USER_NAME");
			userId = b.getString("ARG_USER_ID");
			moduleInfo = appContext.forumManager.getModule(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		tabStrip = view.findViewById(R.id.tabs);
		tabStrip.setBackgroundColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xFF96AA39);
		tabStrip.setIndicatorHeight(8);
		// The tab text uses whichever colour contrasts with the action bar background, and the
		// zero colours and sizes below turn off the underline and the divider.
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
		tabStrip.setUnderlineColor(0);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(0);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);

		viewPager = view.findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(0);
		adapter = new ProfilePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);

		// The 4 dp margin is converted to pixels for the current screen density; at density 2.0,
		// for example, it becomes 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		// The strip is bound after the adapter is set, because it reads the page count and titles
		// from the pager's adapter.
		tabStrip.setViewPager(viewPager);
		// All three callbacks are empty, so page changes trigger nothing here.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public final class ProfilePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The titles are resolved when the adapter is created, so the fragment must be attached by
		 * then. Their order fixes the tab positions that getItem maps.
		 */
		private final String[] titles = { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * FragmentPagerAdapter calls this only when the child manager does not already hold the
		 * page's fragment. Position 1 is started-by, 2 is replies, and any other position is the
		 * profile.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment f;
			Bundle args;
			if (position == 1) {
				ProfilePostsFragment posts = new ProfilePostsFragment();
				f = posts;
				args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", ForumEnums.DisplayMode.StartedBy);
				posts.setArguments(args);
				// Each tab fragment is marked as retained, so it is kept across activity
				// re-creation along with its loaded state.
				posts.setRetainInstance(true);
			} else if (position == 2) {
				ProfilePostsFragment posts = new ProfilePostsFragment();
				f = posts;
				args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", ForumEnums.DisplayMode.RepliedBy);
				posts.setArguments(args);
				posts.setRetainInstance(true);
			} else {
				// The profile tab gets no display mode, since ForumProfileFragment reads only the
				// module, name and id.
				ForumProfileFragment profile = new ForumProfileFragment();
				f = profile;
				args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				profile.setArguments(args);
				profile.setRetainInstance(true);
			}
			return f;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
