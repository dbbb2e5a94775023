/*
 * Shows a forum module's statistics as a themed card list inside a fragment. Once the activity is
 * created, the fragment reads the module id from its arguments, hides the card and the empty view,
 * and starts a StatisticsLoadTask; the refresh menu item and a result with request code 111 each
 * start another. The task fetches statistics off the main thread, loading the forum config first
 * if the module has none, and turns each non-null count into a ProfileItem. Those items feed a
 * StatisticsListCard whose row cards show label and value, and the progress bar fades out after
 * every load that finds the fragment still attached.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.api.ApiCalls;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ProfileItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yellowbee.craft.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Set in onCreate and read by every later callback and inner card for config, forum manager
     * and resources; onCreateView relies on it already being set.
     */
    protected ApplicationContext applicationContext;
    /**
     * Read from the ARG_MODULE_ID argument; Bundle.getLong yields 0 when that key is missing.
     */
    protected long moduleId;
    private ForumModule forumModule;
    /**
     * Replaced by each new load; the refresh handler reads its status.
     */
    private StatisticsLoadTask statisticsTask;

    /**
     * Found through the activity rather than the fragment view; stays hidden until a load yields
     * at least one statistic.
     */
    private CardViewNative statisticsCard;

    /**
     * Shown instead of the card when a load fails or returns no non-null count.
     */
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any PrimaryBgColor other than exactly "DARK" selects the light layout.
        if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        else
            return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = applicationContext.forumManager.getModule(moduleId);

        // Both views are hidden so that neither shows stale or empty state while the first load
        // runs.
        statisticsCard = getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        statisticsTask = new StatisticsLoadTask();
        statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Color.parseColor throws on a malformed ActionBarBgColor; the catch logs it and keeps the
        // icon from the menu resource.
        try {
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
            // Picks a white refresh icon when the contrast colour for the action bar background is
            // white, and a black one otherwise.
            if (ColorUtils.getContrastColor(Color.parseColor(applicationContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only start a new load when no earlier one is still running
                if (statisticsTask == null || statisticsTask.status == BackgroundTask.Status.FINISHED) {
                    statisticsTask = new StatisticsLoadTask();
                    statisticsTask.execute();
                }
                break;
        }
        // Returns the superclass result even after handling refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 111 without the running-task check used by the refresh item.
        if (requestCode == 111) {
            statisticsTask = new StatisticsLoadTask();
            statisticsTask.execute();
        }
    }

    /**
     * Runs one statistics load: shows the progress bar, fetches in the background, then fills the
     * card or shows the empty view and fades the progress bar out.
     */
    private final class StatisticsLoadTask extends BackgroundTask {

        private StatisticsLoadTask() {
        }

        @Override
        protected final void onPreExecute() {
            // getView() can be null if the view is not yet created or already gone; the resulting
            // exception is only logged.
            try {
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Null when fetchStatistics caught an exception.
            ApiCalls.ApiResponse<ForumStatistics> response = (ApiCalls.ApiResponse<ForumStatistics>) result;

            // getString and the view updates below need an attached fragment, so a result arriving
            // after detach is dropped and the progress bar is left as it is.
            if (!ForumStatisticsFragment.this.isAdded()) {
                return;
            }

            if (response != null && response.success && response.data != null) {
                // A default-locale DecimalFormat adds digit grouping, so in a US locale 1234567
                // becomes "1,234,567".
                DecimalFormat df = new DecimalFormat();

                // Each non-null count becomes one row, in the fixed order threads, posts, total
                // members, active members, online, guests; a null count is skipped rather than
                // shown as zero.
                List<ProfileItem> profileInfo = new ArrayList<ProfileItem>();
                if (response.data.totalThreads != null) {
                    ProfileItem item = new ProfileItem();
                    item.name = getString(R.string.total_threads);
                    item.value = df.format(response.data.totalThreads);
                    profileInfo.add(item);
                }
                if (response.data.totalPosts != null) {
                    ProfileItem item = new ProfileItem();
                    item.name = getString(R.string.total_posts);
                    item.value = df.format(response.data.totalPosts);
                    profileInfo.add(item);
                }
                if (response.data.totalMembers != null) {
                    ProfileItem item = new ProfileItem();
                    item.name = getString(R.string.total_members);
                    item.value = df.format(response.data.totalMembers);
                    profileInfo.add(item);
                }
                if (response.data.activeMembers != null) {
                    ProfileItem item = new ProfileItem();
                    item.name = getString(R.string.active_members);
                    item.value = df.format(response.data.activeMembers);
                    profileInfo.add(item);
                }
                if (response.data.totalOnline != null) {
                    ProfileItem item = new ProfileItem();
                    item.name = getString(R.string.total_online);
                    item.value = df.format(response.data.totalOnline);
                    profileInfo.add(item);
                }
                if (response.data.guestOnline != null) {
                    ProfileItem item = new ProfileItem();
                    item.name = getString(R.string.guest_online);
                    item.value = df.format(response.data.guestOnline);
                    profileInfo.add(item);
                }

                // If the call succeeded but all six counts were null, the list is empty and the
                // empty view is shown instead of an empty card.
                if (profileInfo.size() > 0) {
                    StatisticsListCard card = new StatisticsListCard(applicationContext);
                    card.statisticItems = profileInfo;
                    card.w();

                    // The first successful load installs the card with setCard; once the view
                    // holds a card, later loads take the other branch.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.a(card);
                    }

                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {

                // Covers a null response, success set to false, or missing data; a toast appears
                // only when the response carries a non-empty message.
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                if (response != null && response.message != null && response.message.length() > 0) {
                    Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();
                }
            }

            // Runs on both branches so the progress bar fades out; FadeOutListener hides it once
            // the animation ends.
            try {
                if (getView() != null) {
                    ProgressBar pb = getView().findViewById(R.id.progress);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOutAnimation.setAnimationListener(new FadeOutListener(pb));
                    pb.startAnimation(fadeOutAnimation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Exceptions from loading the config or the statistics are logged and yield null, which
         * onPostExecute handles like a failed response.
         */
        private ApiCalls.ApiResponse<ForumStatistics> fetchStatistics() {
            ApiCalls.ApiResponse<ForumStatistics> response = null;
            try {
                // The forum config is loaded here, in the background, before the statistics call
                // whenever the module has none; if getModule returned null, this dereference
                // throws and the load returns null.
                if (forumModule.forumConfig == null) {
                    applicationContext.forumManager.loadForumConfig(moduleId);
                }

                response = applicationContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return response;
        }
    }

    /**
     * Card with a header and one row per ProfileItem; statisticItems must be non-null when c()
     * runs, since it is iterated without a check.
     */
    public final class StatisticsListCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        List<ProfileItem> statisticItems;

        private List<c_2> cards;

        public StatisticsListCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header title is the statistics string; imageUrl is not set here, so the header's
            // a(View) hides its icon.
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // A fresh list on every call, so the rows mirror the current statisticItems; every row
            // gets the same grey list icon.
            cards = new ArrayList<c_2>();
            for (ProfileItem subItem : statisticItems) {
                StatisticsRowCard subCard = new StatisticsRowCard(this);
                subCard.label = subItem.name;
                subCard.value = subItem.value;
                subCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cards.add(subCard);
            }
            return cards;
        }

        @Override
        public final int d() {
            // Same DARK-versus-light rule as onCreateView, applied to each row's layout.
            if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        public final View a(c_2 cardParam, View view) {
            TextView label = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            StatisticsRowCard card = (StatisticsRowCard) cardParam;
            label.setText(card.label);
            // Values over 20 characters keep their first 19 and gain "...", so a 25-character
            // value shows as 22 characters, while a value of exactly 20 is shown whole.
            if (card.value.length() > 20) {
                value.setText(card.value.substring(0, 19) + "...");
            } else {
                value.setText(card.value);
            }

            icon.setImageResource(card.iconRes);
            // Tints the icon with one fixed colour whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;

        }

        /**
         * Row holding the label, formatted value and icon resource that the list card's a(c_2,
         * View) binds into a row view.
         */
        public final class StatisticsRowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                // Tapping a row toasts its full value, including any part the row cut off after 19
                // characters.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        StatisticsRowCard subCard = (StatisticsRowCard) card;
                        Toast.makeText(applicationContext, subCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

        /**
         * Header inflated from the header_info layout; a(View) fills its optional icon and title.
         */
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {

            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void a(View view) {
                // Nothing to bind without a view.
                if (view == null) {
                    return;
                }

                SimpleDraweeView cardHeaderIco = view.findViewById(R.id.card_header_ico);
                if (cardHeaderIco != null) {
                    // A null or empty imageUrl hides the icon; otherwise Fresco loads it without
                    // auto-playing animations and reuses the old controller, and a failing URL is
                    // only logged.
                    if (TextUtils.isEmpty(imageUrl)) {
                        cardHeaderIco.setVisibility(View.GONE);
                    } else {
                        try {
                            cardHeaderIco.setController(
                                    Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(cardHeaderIco.getController()).build());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }

                TextView cardHeaderTitle = view.findViewById(R.id.card_header_title);
                if (cardHeaderTitle != null) {
                    // Shows the text assigned when StatisticsListCard created this header,
                    // coloured by the same DARK-versus-light rule as the layouts.
                    cardHeaderTitle.setText(A);
                    if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        cardHeaderTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        cardHeaderTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    }
                }

            }
        }
    }

    /**
     * Holds the bar passed from onPostExecute and sets it GONE when the fade-out ends; the start
     * and repeat callbacks do nothing.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

    }
}
