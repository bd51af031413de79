/*
 * Runs a two-level tabbed offerwall screen. A top row switches between an offerwall group and a
 * history group, and each group has a sub-menu of three tabs, each backed by a fragment that
 * FragmentSwitcher builds once and afterwards shows or hides by tag. On creation three server
 * requests go out, for sponsorships, offerwall campaigns and user history; once all three have
 * answered, buildLists merges them into the lists that fragments read through the public getters,
 * and the configured start tab opens. Static setters queue an item to drop, a history refresh or a
 * pending-update count, and onResume applies them. TabClickTracker counts tab selections in stored
 * preferences and reports them as one event when it is built and when the activity is destroyed.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.common.DeviceId;
import com.fendabex.adiscope.core.log.Logger;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.adv.Sponsorship;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.adv.history.CompleteFragment;
import com.fendabex.adiscope.core.offerwall.adv.history.EventFragment;
import com.fendabex.adiscope.core.offerwall.adv.history.HelpFragment;
import com.fendabex.adiscope.core.offerwall.adv.history.HistoryFragment;
import com.fendabex.adiscope.core.offerwall.adv.history.InstallFragment;
import com.fendabex.adiscope.core.offerwall.adv.history.OfferwallFragmentBase;
import com.fendabex.adiscope.core.offerwall.adv.history.OfferwallListFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.core.offerwall.adv.widget.CheckableMenuItem;
import com.fendabex.adiscope.core.offerwall.adv.widget.WidgetHolder;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.support.v4.app.FragmentActivity;
import com.fendabex.adiscope.core.support.v4.app.FragmentManager;
import com.fendabex.adiscope.core.support.v4.app.FragmentTransaction;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedOfferwallActivity extends FragmentActivity implements View.OnClickListener {

    public static WidgetHolder widgetHolder = new WidgetHolder();

    /**
     * Raised by incrementPendingUpdates. While it is above zero, showing a history tab (on resume
     * or by tapping the history tab) refetches user history, and flushPendingRefresh then resets
     * it to 0. It is static, so it outlives any one activity instance.
     */
    private static int pendingUpdates = 0;
    /**
     * Holds the item queued by setOfferwallItem or setOfferwallItemKept. applyPendingChanges
     * removes it by group id from offerwallItems and cpaItems and clears it afterwards. When a
     * sponsorship is queued too, applyPendingChanges overwrites this field with a wrapper of that
     * sponsorship before notifying fragments.
     */
    public static OfferwallItem pendingOfferwallItem;
    public static SponsorshipItem pendingSponsorshipItem;
    /**
     * Set only when the caller asks to keep the item. In that case applyPendingChanges also drops
     * the matching campaign from offerwallInfo's own list, so the source data buildLists reads no
     * longer has it.
     */
    public static OfferwallItem keptOfferwallItem;
    /**
     * Same rule as keptOfferwallItem, applied to sponsorship's item list, matched by item id.
     */
    public static SponsorshipItem keptSponsorshipItem;

    /**
     * Read from the launching intent, and onCreate finishes when it is empty. It is static so the
     * static TabClickTracker can read it through getUnitId.
     */
    private static String unitId;
    // number of initial requests that have not finished yet
    private int pendingLoadCount;

    /**
     * Set by requestRefresh. onResume consumes it once and jumps to the ongoing history tab.
     */
    private static boolean refreshNeeded;

    private View loadingLayout;

    SubMenuController subMenuController;

    FragmentSwitcher fragmentSwitcher;

    /**
     * True from onCreate until onDestroy. Every network callback checks it first, so a reply that
     * lands after destroy touches no views or lists and does not call onLoadStepDone.
     */
    private boolean attached;

    private Sponsorship sponsorship;
    private OfferwallInfo offerwallInfo;
    private UserHistory userHistory;

    /**
     * Filled by buildLists and read by fragments through the getters below. The getters hand out
     * the live lists, so removals done here (applyPendingChanges) are what fragments see on their
     * next read.
     */
    private List<SponsorshipItem> sponsorshipList = new ArrayList<>();
    private List<OfferwallItem> offerwallItems = new ArrayList<>();
    private List<OfferwallItem> cpaItems = new ArrayList<>();
    private List<CampaignDone> attendedCampaigns = new ArrayList<>();
    private List<CampaignDone> doneCampaigns = new ArrayList<>();



    private OfferwallUnitInfo unitInfo;

    public List<SponsorshipItem> getSponsorshipItems() {
        return sponsorshipList;
    }

    public List<OfferwallItem> getOfferwallItems() {
        return offerwallItems;
    }

    public List<OfferwallItem> getCpaItems() {
        return cpaItems;
    }

    public List<CampaignDone> getAttendedCampaigns() {
        return attendedCampaigns;
    }

    public List<CampaignDone> getDoneCampaigns() {
        return doneCampaigns;
    }



    /**
     * Keeps one fragment per tab tag inside layout_content and remembers which tag is showing, so
     * each tab is built once and afterwards only shown or hidden.
     */
    private static class FragmentSwitcher {

        private FragmentActivity activity;
        private String currentTag = "";

        public FragmentSwitcher(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns the tag it switched to, or an empty string when newTag is empty or already
         * current; the activity's selectTab relies on that empty result to count no click. If a
         * fragment with this tag exists, it is shown and the current one hidden; otherwise
         * createFragment builds one and it is added under the tag. commitAllowingStateLoss lets
         * the switch go through even after state was saved, as can happen when it runs from a
         * network callback.
         */
        public String showOrCreateFragment(String newTag) {
            if (TextUtils.isEmpty(newTag)) {
                return "";
            }

            if (newTag.equals(currentTag)) {
                return "";
            }

            try {
                FragmentManager manager = activity.getSupportFragmentManager();
                Fragment currentFragment = null;
                if (!TextUtils.isEmpty(currentTag)) {
                    currentFragment = manager.findFragmentByTag(currentTag);
                }

                Fragment newFragment = manager.findFragmentByTag(newTag);
                if (newFragment != null) {
                    FragmentTransaction trans = manager.beginTransaction();
                    if (currentFragment != null) {
                        trans = trans.hide(currentFragment);
                    }
                    trans.show(newFragment).commitAllowingStateLoss();
                } else {
                    newFragment = createFragment(newTag);
                    FragmentTransaction trans = manager.beginTransaction();
                    if (currentFragment != null) {
                        trans = trans.hide(currentFragment);
                    }
                    trans.add(ResId.getId(activity, "layout_content"), newFragment, newTag).commitAllowingStateLoss();
                }

            } catch (Throwable t) {
                Logger.error("error occurred in showOrCreate : " + t.toString());
            }

            // Moves to newTag even when the transaction threw. From then on the switcher treats
            // newTag as current, and a repeat call with it returns empty.
            currentTag = newTag;

            return newTag;
        }

        public String getCurrentTag() {
            return currentTag;
        }

        /**
         * Maps each of the six view tags to a new fragment instance. For any other tag, fragment
         * stays null.
         */
        private Fragment createFragment(String tag) {
            Fragment fragment = null;

            switch (tag) {
                case "VIEW_RECOMMEND":
                    fragment = OfferwallListFragment.newInstance();
                    break;

                case "VIEW_INSTALL":
                    fragment = InstallFragment.newInstance();
                    break;

                case "VIEW_EVENT":
                    fragment = EventFragment.newInstance();
                    break;

                case "VIEW_ONGOING":
                    fragment = HistoryFragment.newInstance();
                    break;

                case "VIEW_COMPLETE":
                    fragment = CompleteFragment.newInstance();
                    break;

                case "VIEW_HELP":
                    fragment = HelpFragment.newInstance();
                    break;

            }

            return fragment;
        }
    }

    /**
     * Owns the two sub-menu rows of CheckableMenuItem views, offerwall and history, each item
     * tagged with its view name. Only one row is visible at a time, and currentMenu records which.
     * Each row keeps its own checked item, so returning to a row reopens the tab last checked
     * there.
     */
    private static class SubMenuController {

        private AdvancedOfferwallActivity activity;

        private ViewGroup offerwallMenu;
        private ViewGroup historyMenu;
        private ViewGroup currentMenu;

        public SubMenuController(AdvancedOfferwallActivity activity) {
            this.activity = activity;
        }

        /**
         * Must run after setContentView because it looks up the row containers. It also needs
         * unitInfo, since the install tab's title comes from getCpeTabName. The first item of each
         * row starts checked, and the history row starts hidden with the offerwall row as current.
         */
        public void setupMenus() {
            offerwallMenu = activity.findViewById(ResId.getId(activity, "layout_offerwall_sub_menu"));
            addMenuItem(offerwallMenu, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_recommend")), "VIEW_RECOMMEND", true);
            addMenuItem(offerwallMenu, activity.getUnitInfo().getCpeTabName(), "VIEW_INSTALL", false);
            addMenuItem(offerwallMenu, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_event")), "VIEW_EVENT", false);

            historyMenu = activity.findViewById(ResId.getId(activity, "layout_history_sub_menu"));
            historyMenu.setVisibility(View.GONE);
            addMenuItem(historyMenu, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_ongoing")), "VIEW_ONGOING", true);
            addMenuItem(historyMenu, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_complete")), "VIEW_COMPLETE", false);
            addMenuItem(historyMenu, activity.getString(ResId.getStringId(activity, "nps_offerwall_sub_memu_help")), "VIEW_HELP", false);

            currentMenu = offerwallMenu;
        }

        /**
         * Every item gets weight 1 with MATCH_PARENT, so the three items share the row equally.
         * The tag set here is the value onClick switches on.
         */
        private void addMenuItem(ViewGroup parent, String title, String tag, boolean checked) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;

            CheckableMenuItem menuItem = new CheckableMenuItem(activity);
            menuItem.setTitle(title);
            menuItem.setTag(tag);
            menuItem.setLayoutParams(lp);
            menuItem.setCheck(checked);
            menuItem.setOnClickListener(activity);

            parent.addView(menuItem);
        }

        /**
         * Checks only the tapped item within its own row and unchecks its siblings; the other
         * row's checked item is left alone. Each child is cast, which relies on rows holding only
         * the CheckableMenuItem views addMenuItem adds.
         */
        private void checkMenuItem(View view) {
            if (view instanceof CheckableMenuItem) {
                ViewGroup parent = (ViewGroup) view.getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    CheckableMenuItem item = (CheckableMenuItem) parent.getChildAt(i);
                    item.setCheck(item == view);
                }
            }
        }

        /**
         * Works on the offerwall row only, so a history tag would leave every offerwall item
         * unchecked.
         */
        private void checkItemsByTag(String tag) {
            for (int i = 0; i < offerwallMenu.getChildCount(); i++) {
                CheckableMenuItem item = (CheckableMenuItem) offerwallMenu.getChildAt(i);
                item.setCheck(tag.equals(item.getTag()));
            }
        }

        /**
         * Does nothing when the offerwall row is already current, so tapping the active top tab
         * re-opens nothing. Otherwise it shows the row and reopens the item checked there through
         * the activity's selectTab, which also counts a click.
         */
        public void showOfferwallMenu() {
            if (currentMenu != offerwallMenu) {
                offerwallMenu.setVisibility(View.VISIBLE);
                historyMenu.setVisibility(View.GONE);

                for (int i = 0; i < offerwallMenu.getChildCount(); i++) {
                    CheckableMenuItem item = (CheckableMenuItem) offerwallMenu.getChildAt(i);
                    if (item.getCheck()) {
                        activity.selectTab((String) item.getTag());
                    }
                }

                currentMenu = offerwallMenu;
            }
        }

        /**
         * Mirror of showOfferwallMenu for the history row.
         */
        public void showHistoryMenu() {
            if (currentMenu != historyMenu) {
                offerwallMenu.setVisibility(View.GONE);
                historyMenu.setVisibility(View.VISIBLE);

                for (int i = 0; i < historyMenu.getChildCount(); i++) {
                    CheckableMenuItem item = (CheckableMenuItem) historyMenu.getChildAt(i);
                    if (item.getCheck()) {
                        activity.selectTab((String) item.getTag());
                    }
                }

                currentMenu = historyMenu;
            }
        }

        /**
         * Used when code rather than a tap picks a tab. It makes the matching row visible, checks
         * only the matching item, and opens its fragment through the activity. A tag outside the
         * six known ones changes nothing.
         */
        public void selectTab(String tag) {
            switch (tag) {
                case "VIEW_RECOMMEND":
                case "VIEW_INSTALL":
                case "VIEW_EVENT":
                    if (currentMenu != offerwallMenu) {
                        offerwallMenu.setVisibility(View.VISIBLE);
                        historyMenu.setVisibility(View.GONE);
                        currentMenu = offerwallMenu;
                    }
                    for (int i = 0; i < offerwallMenu.getChildCount(); i++) {
                        CheckableMenuItem item = (CheckableMenuItem) offerwallMenu.getChildAt(i);
                        if (tag.equals(item.getTag())) {
                            item.setCheck(true);
                            activity.selectTab(tag);
                        } else {
                            item.setCheck(false);
                        }
                    }
                    break;

                case "VIEW_ONGOING":
                case "VIEW_COMPLETE":
                case "VIEW_HELP":
                    if (currentMenu != historyMenu) {
                        offerwallMenu.setVisibility(View.GONE);
                        historyMenu.setVisibility(View.VISIBLE);
                        currentMenu = historyMenu;
                    }
                    for (int i = 0; i < historyMenu.getChildCount(); i++) {
                        CheckableMenuItem item = (CheckableMenuItem) historyMenu.getChildAt(i);
                        if (tag.equals(item.getTag())) {
                            item.setCheck(true);
                            activity.selectTab(tag);
                        } else {
                            item.setCheck(false);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when CoreManager.hasActivity() is false, before any view, tracker or
        // request is set up.
        if (!CoreManager.getInstance().hasActivity()) {
            finish();
            return;
        }

        // Set before loadAll sends its requests, because their callbacks drop replies while this
        // is false.
        attached = true;

        fragmentSwitcher = new FragmentSwitcher(this);
        subMenuController = new SubMenuController(this);

        // Built before any tab is selected. Its constructor first reports any counts still stored
        // from an earlier session.
        tabClickTracker = new TabClickTracker(this);

        // unitInfo is read later by setupMenus, onLoadStepDone and buildLists.
        if (getIntent() != null && getIntent().getExtras() != null) {
            unitInfo = (OfferwallUnitInfo) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_UNIT_INFO");
            unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");
        }

        // unitId is static, so when this intent carries none the check sees any value kept from an
        // earlier launch.
        if (TextUtils.isEmpty(unitId)) {
            finish();
            return;
        }

        // Order matters. initViews sets the layout and menus, loadAll needs loadingLayout from it
        // to show the overlay, and the status bar color is applied last.
        initViews();
        loadAll();
        applyStatusBarColor(this);
    }

    /**
     * Left empty without calling super, so nothing is saved through this hook.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Likewise empty without super, so nothing is restored here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so requests still in flight drop their replies.
        attached = false;
        // Reports the counts gathered while this screen was open. The null check covers an
        // onCreate that finished before the tracker was built.
        if (tabClickTracker != null) {
            tabClickTracker.sendClickStats();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies items queued through the static setters since the last resume.
        applyPendingChanges();

        // A queued refresh is consumed once. The top bar is restyled, the history row is shown,
        // and then the ongoing item is checked and its fragment opened.
        if (refreshNeeded) {
            refreshNeeded = false;
            showHistoryTab();
            subMenuController.showHistoryMenu();
            subMenuController.selectTab("VIEW_ONGOING");
        }

        // History is refetched here only when updates are pending and a history tab is already
        // current; otherwise they wait until the history tab is tapped. Example: pendingUpdates is
        // 2 and VIEW_COMPLETE is showing, so flushPendingRefresh fetches once and sets the count
        // to 0.
        if (fragmentSwitcher != null && pendingUpdates > 0) {
            switch (fragmentSwitcher.getCurrentTag()) {
                case "VIEW_ONGOING":
                case "VIEW_COMPLETE":
                case "VIEW_HELP":
                    flushPendingRefresh();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view here carries a string tag. It is one of the two top tabs, the two
        // close buttons, or one of the six sub-menu items.
        String tag = (String) v.getTag();
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        switch (tag) {
            case "TAG_TAB_OFFERWALL":
            case "TAG_TAB_HISTORY":
                switchTab(tag);
                // Only the history tab flushes pending updates, so each batch of increments causes
                // at most one refetch.
                if ("TAG_TAB_HISTORY".equals(tag)) {
                    flushPendingRefresh();
                }
                break;

            case "TAG_CLOSE":
                finish();
                break;

            // For a sub-menu item, the tapped item is checked within its row first, and then its
            // fragment is shown and counted.
            case "VIEW_RECOMMEND":
                subMenuController.checkMenuItem(v);
                selectTab(tag);
                break;

            case "VIEW_INSTALL":
                subMenuController.checkMenuItem(v);
                selectTab(tag);
                break;

            case "VIEW_EVENT":
                subMenuController.checkMenuItem(v);
                selectTab(tag);
                break;

            case "VIEW_ONGOING":
                subMenuController.checkMenuItem(v);
                selectTab(tag);
                break;

            case "VIEW_COMPLETE":
                subMenuController.checkMenuItem(v);
                selectTab(tag);
                break;

            case "VIEW_HELP":
                subMenuController.checkMenuItem(v);
                selectTab(tag);
                break;
        }
    }

    /**
     * Tints the status bar with the primary color on API 21 and up.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect, and
     * older versions are left untouched.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ButtonStyles.getPrimaryColor(this));
        }
    }

    /**
     * Restyles the top bar and then swaps the sub-menu row. Swapping the row also opens whichever
     * fragment is checked in that row.
     */
    private void switchTab(String tag) {
        if (tag.equals("TAG_TAB_OFFERWALL")) {
            showOfferwallTab();
            subMenuController.showOfferwallMenu();
        } else if (tag.equals("TAG_TAB_HISTORY")) {
            showHistoryTab();
            subMenuController.showHistoryMenu();
        }
    }

    /**
     * Gives the offerwall tab its normal icon and title color and the history tab the reversed
     * icon and disabled color. showHistoryTab below does the reverse.
     */
    private void showOfferwallTab() {
        findViewById(ResId.getId(this, "view_offerwall")).setBackgroundResource(ButtonStyles.getDrawableId(this, "_ic_offerwall"));
        findViewById(ResId.getId(this, "view_history")).setBackgroundResource(ButtonStyles.getDrawableId(this, "_ic_history_reverse"));
        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(ButtonStyles.getColor(this, "_title_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(ButtonStyles.getColor(this, "_title_disable_color"));
    }

    private void showHistoryTab() {
        findViewById(ResId.getId(this, "view_offerwall")).setBackgroundResource(ButtonStyles.getDrawableId(this, "_ic_offerwall_reverse"));
        findViewById(ResId.getId(this, "view_history")).setBackgroundResource(ButtonStyles.getDrawableId(this, "_ic_history"));
        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(ButtonStyles.getColor(this, "_title_disable_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(ButtonStyles.getColor(this, "_title_color"));
    }

    /**
     * Top-tab containers, tagged in initViews so onClick can tell them apart.
     */
    private View offerwallTabLayout;
    private View historyTabLayout;

    private void initViews() {
        // The layout is looked up by name through ResId, using the application context.
        setContentView(ResId.getLayoutId(getApplication(), "nps_activity_advanced_offerwall"));

        loadingLayout = findViewById(ResId.getId(this, "layout_loading"));

        // Both titles start in the active color. The first switchTab after loading sets one of
        // them to the disabled color.
        findViewById(ResId.getId(this, "layout_main_menu")).setBackgroundColor(ButtonStyles.getPrimaryColor(this));
        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(ButtonStyles.getColor(this, "_title_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(ButtonStyles.getColor(this, "_title_color"));

        offerwallTabLayout = findViewById(ResId.getId(this, "layout_offerwall"));
        offerwallTabLayout.setTag("TAG_TAB_OFFERWALL");
        offerwallTabLayout.setOnClickListener(this);

        historyTabLayout = findViewById(ResId.getId(this, "layout_history"));
        historyTabLayout.setTag("TAG_TAB_HISTORY");
        historyTabLayout.setOnClickListener(this);

        View btnClose = findViewById(ResId.getId(this, "iv_close"));
        btnClose.setTag("TAG_CLOSE");
        btnClose.setOnClickListener(this);

        // The loading overlay has its own close button with the same tag, so the screen can be
        // left while requests are pending.
        btnClose = findViewById(ResId.getId(this, "iv_loading_close"));
        btnClose.setTag("TAG_CLOSE");
        btnClose.setOnClickListener(this);

        // Built last because setupMenus looks up rows inside the content view set above.
        subMenuController.setupMenus();
    }

    private void setLoading(boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Only counts. Nothing is refetched until a history tab is shown (see onResume and onClick).
     */
    public static void incrementPendingUpdates() {
        pendingUpdates++;
    }

    /**
     * Queues an item for removal without keeping it, so offerwallInfo's source list is left
     * intact.
     */
    public static void setOfferwallItem(OfferwallItem item) {
        setOfferwallItemKept(item, false);
    }

    public static void setOfferwallItemKept(OfferwallItem item, boolean keep) {
        pendingOfferwallItem = item;
        if (keep) {
            keptOfferwallItem = item;
        }
    }

    /**
     * Queues a sponsorship without keeping it, so sponsorship's own item list is not touched.
     */
    public static void setSponsorshipItem(SponsorshipItem item) {
        pendingSponsorshipItem = item;
    }

    public static void setSponsorshipItemKept(SponsorshipItem item, boolean keep) {
        pendingSponsorshipItem = item;
        if (keep) {
            keptSponsorshipItem = item;
        }
    }

    /**
     * Only sets the flag. The jump to the ongoing tab happens on the next onResume.
     */
    public static void requestRefresh() {
        refreshNeeded = true;
    }

    // Removes the items set through the static setters from the lists and notifies the offerwall fragments.
    public void applyPendingChanges() {
        // With nothing queued, the method returns here, and any kept fields stay as they are.
        if (pendingOfferwallItem == null && pendingSponsorshipItem == null) {
            return;
        }

        // Each loop removes the first entry whose group id matches and breaks at once. Continuing
        // a for-each after removing from the list being iterated would throw
        // ConcurrentModificationException.
        if (pendingOfferwallItem != null) {
            for (OfferwallItem item : offerwallItems) {
                if (item.getGroupId() == pendingOfferwallItem.getGroupId()) {
                    offerwallItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : cpaItems) {
                if (item.getGroupId() == pendingOfferwallItem.getGroupId()) {
                    cpaItems.remove(item);
                    break;
                }
            }

            // With a kept item, the campaign is also removed from offerwallInfo's list, which is
            // what buildLists reads.
            if (keptOfferwallItem != null && offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                for (OfferwallItem item : offerwallInfo.getCampaignList()) {
                    if (item.getGroupId() == keptOfferwallItem.getGroupId()) {
                        offerwallInfo.getCampaignList().remove(item);
                        break;
                    }
                }
            }
        }

        // Sponsorships are matched by item id against the wrapper entries in both lists. Only
        // entries whose ad type is a sponsorship are tested, so getSponsorshipItem is read only on
        // those.
        if (pendingSponsorshipItem != null) {
            for (OfferwallItem item : offerwallItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == pendingSponsorshipItem.getItemId()) {
                    offerwallItems.remove(item);
                    break;
                }
            }
            for (OfferwallItem item : cpaItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == pendingSponsorshipItem.getItemId()) {
                    cpaItems.remove(item);
                    break;
                }
            }

            // A kept sponsorship also leaves sponsorship's item list, the source buildLists reads.
            if (keptSponsorshipItem != null && sponsorship != null && sponsorship.getItems() != null) {
                for (SponsorshipItem item : sponsorship.getItems()) {
                    if (item.getItemId() == keptSponsorshipItem.getItemId()) {
                        sponsorship.getItems().remove(item);
                        break;
                    }
                }
            }
        }

        // From here on pendingOfferwallItem is a wrapper of the sponsorship, replacing any
        // offerwall item queued alongside it, because updateItem takes an OfferwallItem.
        if (pendingSponsorshipItem != null) {
            pendingOfferwallItem = new OfferwallItem(pendingSponsorshipItem);
        }

        // Only the recommend, install and event fragments are told; history fragments are left to
        // the history refetch. Every fragment FragmentSwitcher adds carries its tag, which these
        // checks read.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (f.getTag().equals("VIEW_RECOMMEND") || f.getTag().equals("VIEW_INSTALL") || f.getTag().equals("VIEW_EVENT")) {
                    // For the recommend fragment, an item whose getSponsorshipItem is non-null is
                    // passed on only when both pendingSponsorshipItem and keptSponsorshipItem are
                    // set. Any other item is passed on directly, and the install and event
                    // fragments always receive it.
                    if (f.getTag().equals("VIEW_RECOMMEND")) {
                        if (pendingOfferwallItem != null && pendingOfferwallItem.getSponsorshipItem() != null) {
                            if (pendingSponsorshipItem != null && keptSponsorshipItem != null) {
                                ((OfferwallFragmentBase) f).updateItem(pendingOfferwallItem);
                            }
                        } else {
                            ((OfferwallFragmentBase) f).updateItem(pendingOfferwallItem);
                        }
                    } else {
                        ((OfferwallFragmentBase) f).updateItem(pendingOfferwallItem);
                    }
                }
            }
        }

        // All four queue fields are cleared so the same item is not applied again on the next
        // resume.
        pendingOfferwallItem = null;
        pendingSponsorshipItem = null;
        keptOfferwallItem = null;
        keptSponsorshipItem = null;
    }

    /**
     * Called once for each initial request, whether it succeeded or failed. Only the call that
     * brings the counter to 0 goes on to build the screen. Example: loadAll sets 3, the
     * sponsorship and history replies take it to 2 and 1, and the offerwall reply reaches 0 and
     * runs the rest.
     */
    private void onLoadStepDone() {
        pendingLoadCount--;

        if (pendingLoadCount != 0) {
            return;
        }

        if (!attached) {
            return;
        }

        // setupMenus already made the offerwall row current, so here switchTab only restyles the
        // top bar.
        switchTab("TAG_TAB_OFFERWALL");

        buildLists();

        // Opens the recommend fragment and counts one recommend click. If the switch below picks
        // recommend again, the switcher returns empty and no second click is counted.
        selectTab("VIEW_RECOMMEND");

        // The start tab comes from unitInfo, and a null or unknown value falls back to recommend.
        // Example: cpaTab checks the event item and opens the event fragment.
        String selectedTab = "";
        if (getUnitInfo().getSelectedTab() != null) {
            selectedTab = getUnitInfo().getSelectedTab();
        }

        switch (selectedTab) {
            case "recommendTab":
                subMenuController.checkItemsByTag("VIEW_RECOMMEND");
                selectTab("VIEW_RECOMMEND");
                break;
            case "cpeTab":
                subMenuController.checkItemsByTag("VIEW_INSTALL");
                selectTab("VIEW_INSTALL");
                break;
            case "cpaTab":
                subMenuController.checkItemsByTag("VIEW_EVENT");
                selectTab("VIEW_EVENT");
                break;
            default:
                subMenuController.checkItemsByTag("VIEW_RECOMMEND");
                selectTab("VIEW_RECOMMEND");
                break;
        }

        // Every fragment created so far is refreshed so it reads the lists just built.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Object f = fragments.get(i);
                if (f instanceof OfferwallFragmentBase) {
                    ((OfferwallFragmentBase) f).refresh();
                }
            }
        }

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the fragment for tag and counts one click for it. An empty result from the switcher
     * matches no case, so nothing is counted when the tab did not change.
     */
    private void selectTab(String tag) {
        String newTag = fragmentSwitcher.showOrCreateFragment(tag);
        switch (newTag) {
            case "VIEW_RECOMMEND":
                tabClickTracker.countRecommendClick();
                break;
            case "VIEW_INSTALL":
                tabClickTracker.countInstallClick();
                break;
            case "VIEW_EVENT":
                tabClickTracker.countEventClick();
                break;
            case "VIEW_ONGOING":
                tabClickTracker.countOngoingClick();
                break;
            case "VIEW_COMPLETE":
                tabClickTracker.countCompleteClick();
                break;
            case "VIEW_HELP":
                tabClickTracker.countHelpClick();
                break;
        }
    }

    private void buildLists() {
        // The history lists replace the current ones by reference, so from here on the getters
        // return userHistory's own lists.
        if (userHistory != null) {
            if (userHistory.getAttendOfferwallList() != null) {
                attendedCampaigns = userHistory.getAttendOfferwallList();
            }
            if (userHistory.getDoneOfferwallList() != null) {
                doneCampaigns = userHistory.getDoneOfferwallList();
            }
        }

        // Two maps with different jobs. offeredSponsorshipMap holds the sponsorship items that go
        // into sponsorshipList and loses only items that are done and not reattendable.
        // unjoinedSponsorshipMap loses attended items as well, and what is left becomes CPA/CPS
        // entries. Example: items 1, 2 and 3, item 1 attended, item 2 done without reattend. Then
        // sponsorshipList is {1, 3} and only item 3 is left for cpaItems.
        Map<Integer, SponsorshipItem> offeredSponsorshipMap = new HashMap<>();
        Map<Integer, SponsorshipItem> unjoinedSponsorshipMap = new HashMap<>();
        // Offerwall campaigns keyed by group id. A later campaign with the same group id replaces
        // an earlier one.
        Map<Integer, OfferwallItem> offerwallItemMap = new HashMap<>();

        if (sponsorship != null && sponsorship.getItems() != null) {
            for (SponsorshipItem i : sponsorship.getItems()) {
                offeredSponsorshipMap.put(i.getItemId(), i);
                unjoinedSponsorshipMap.put(i.getItemId(), i);
            }
        }

        if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
            for (OfferwallItem i : offerwallInfo.getCampaignList()) {
                offerwallItemMap.put(i.getGroupId(), i);
            }
        }

        // A sponsorship entry is marked valid when its item is still offered, and it is dropped
        // from the unjoined map. An offerwall entry is marked valid only when its campaign is
        // still offered, and that campaign is then removed so it is not listed as new.
        for (CampaignDone i : attendedCampaigns) {
            if (i.getSponsorshipItem() != null) {
                if (offeredSponsorshipMap.containsKey(i.getSponsorshipItem().getItemId())) {
                    i.setValid(true);
                }
                unjoinedSponsorshipMap.remove(i.getSponsorshipItem().getItemId());
            } else {
                if (offerwallItemMap.remove(i.getGroupId()) != null) {
                    i.setValid(true);
                }
            }
        }

        // Collects the ids of sponsorship items that have at least one done entry allowing
        // re-attend. Those ids survive the loop below even if another done entry for the same id
        // does not allow it.
        Map<Integer, SponsorshipItem> reattendMap = new HashMap<>();
        for (CampaignDone i : doneCampaigns) {
            if (AdType.isSponsorship(i.getAdType()) && i.getSponsorshipItem().isReAttendAvailable()) {
                reattendMap.put(i.getSponsorshipItem().getItemId(), i.getSponsorshipItem());
            }
        }

        for (CampaignDone i : doneCampaigns) {
            if (AdType.isSponsorship(i.getAdType())) {
                if (!reattendMap.containsKey(i.getSponsorshipItem().getItemId())) {
                    offeredSponsorshipMap.remove(i.getSponsorshipItem().getItemId());
                    unjoinedSponsorshipMap.remove(i.getSponsorshipItem().getItemId());
                }
            } else {
                // A done offerwall campaign stays listed only when it is rejoinable.
                if (offerwallItemMap.containsKey(i.getGroupId()) && !offerwallItemMap.get(i.getGroupId()).isRejoinable()) {
                    offerwallItemMap.remove(i.getGroupId());
                }
            }
        }

        // Walking sponsorship.getItems() rather than the map keeps the server's order in
        // sponsorshipList.
        if (sponsorship != null && sponsorship.getItems() != null) {
            for (SponsorshipItem i : sponsorship.getItems()) {
                if (offeredSponsorshipMap.containsKey(i.getItemId())) {
                    sponsorshipList.add(i);
                }
            }
        }

        List<SponsorshipItem> unjoinedSponsorships = new ArrayList<>();
        unjoinedSponsorships.addAll(unjoinedSponsorshipMap.values());

        // Offerwall campaigns are listed only for monetized units. The sponsorship wrappers below
        // are added either way.
        if (unitInfo.isMonetized()) {
            for (OfferwallItem i : offerwallItemMap.values()) {
                // CPI/CPE campaigns go to offerwallItems, except CPI ones whose package is already
                // installed. CPA campaigns go to cpaItems, and other types are left out.
                if (AdType.isOfferwallCPI_E(i.getAdType())) {
                    if (AdType.isOfferwallCPI(i.getAdType()) && DeviceId.isPackageInstalled(this, i.getPackageName())) {
                        Logger.log("skip installed app : " + i.getPackageName());
                        continue;
                    }
                    offerwallItems.add(i);
                } else if (AdType.isOfferwallCPA(i.getAdType())) {
                    cpaItems.add(i);
                }
            }
        }

        // Unjoined sponsorships of CPA or CPS type are wrapped as OfferwallItem entries. Other
        // sponsorship types appear only in sponsorshipList.
        for (SponsorshipItem i : unjoinedSponsorships) {
            if (AdType.isSponsorshipCPA(i.getAdType()) || AdType.isSponsorshipCPS(i.getAdType())) {
                cpaItems.add(new OfferwallItem(i));
            }
        }

        // Every sort is descending: by reward amount for the two offer lists, and by attend or
        // done time for history. Collections.sort is stable, so entries with equal values keep
        // their prior relative order.
        Collections.sort(offerwallItems, offerwallComparator);
        Collections.sort(cpaItems, offerwallComparator);
        Collections.sort(attendedCampaigns, attendTimeComparator);
        Collections.sort(doneCampaigns, doneTimeComparator);

    }

    Comparator<SponsorshipItem> sponsorshipComparator = new Comparator<SponsorshipItem>() {
        @Override
        public int compare(SponsorshipItem o1, SponsorshipItem o2) {
            long a1 = o1.getRewardAmount();
            long a2 = o2.getRewardAmount();
            if (a1 > a2) {
                return -1;
            } else if (a1 == a2) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders by reward amount, highest first, and equal amounts compare as 0. Comparing with > and
     * == sidesteps the overflow that subtracting two longs can cause.
     */
    Comparator<OfferwallItem> offerwallComparator = new Comparator<OfferwallItem>() {
        @Override
        public int compare(OfferwallItem o1, OfferwallItem o2) {
            long a1 = o1.getRewardAmount();
            long a2 = o2.getRewardAmount();
            if (a1 > a2) {
                return -1;
            } else if (a1 == a2) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders attended entries newest first by attend time.
     */
    Comparator<CampaignDone> attendTimeComparator = new Comparator<CampaignDone>() {
        public int compare(CampaignDone o1, CampaignDone o2) {
            long a1 = o1.getAttendTime();
            long a2 = o2.getAttendTime();
            if (a1 > a2) {
                return -1;
            } else if (a1 == a2) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Orders done entries newest first by done time.
     */
    Comparator<CampaignDone> doneTimeComparator = new Comparator<CampaignDone>() {
        public int compare(CampaignDone o1, CampaignDone o2) {
            long a1 = o1.getDoneTime();
            long a2 = o2.getDoneTime();
            if (a1 > a2) {
                return -1;
            } else if (a1 == a2) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Refetches history only when updates are pending, and resets the count either way so the next
     * visit to the history tab does not fetch again.
     */
    private void flushPendingRefresh() {
        if (pendingUpdates > 0) {
            refreshHistoryFragments();
        }
        pendingUpdates = 0;
    }

    /**
     * Refetches user history only, then re-marks attended entries as valid against the sponsorship
     * and offerwall data loaded at start. The offer lists themselves are not rebuilt. The loading
     * overlay stays up until a reply arrives.
     */
    private void refreshHistoryFragments() {
        setLoading(true);

        Executor<UserHistory> e = SessionManager.getApi().fetchUserHistory(
                CoreManager.getInstance().getEncodedUserId());

        SessionManager.getInstance().executeWhenReady(e, new Callback<UserHistory>() {
            @Override
            public void onResponse(Executor<UserHistory> executor, Response<UserHistory> response) {
                if (!attached) {
                    return;
                }
                if (response.isSuccessful()) {
                    // This path does not filter entries by ad type or copy ad types onto
                    // sponsorship items the way loadUserHistory does.
                    userHistory = response.body();

                    if (userHistory != null) {
                        if (userHistory.getAttendOfferwallList() != null) {
                            attendedCampaigns = userHistory.getAttendOfferwallList();
                        }
                        if (userHistory.getDoneOfferwallList() != null) {
                            doneCampaigns = userHistory.getDoneOfferwallList();
                        }
                    }

                    // Fresh maps built from the start-up data. As in buildLists, offerwallItemMap
                    // loses each matched campaign, but here only validity flags come out of it.
                    Map<Integer, SponsorshipItem> offeredSponsorshipMap = new HashMap<>();
                    Map<Integer, OfferwallItem> offerwallItemMap = new HashMap<>();

                    if (sponsorship != null && sponsorship.getItems() != null) {
                        for (SponsorshipItem i : sponsorship.getItems()) {
                            offeredSponsorshipMap.put(i.getItemId(), i);
                        }
                    }

                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        for (OfferwallItem i : offerwallInfo.getCampaignList()) {
                            offerwallItemMap.put(i.getGroupId(), i);
                        }
                    }

                    for (CampaignDone i : attendedCampaigns) {
                        if (i.getSponsorshipItem() != null) {
                            if (offeredSponsorshipMap.containsKey(i.getSponsorshipItem().getItemId())) {
                                i.setValid(true);
                            }
                        } else {
                            if (offerwallItemMap.remove(i.getGroupId()) != null) {
                                i.setValid(true);
                            }
                        }
                    }

                    Collections.sort(attendedCampaigns, attendTimeComparator);
                    Collections.sort(doneCampaigns, doneTimeComparator);

                    // Only the ongoing and complete fragments show history, so only they are
                    // refreshed.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            Fragment f = fragments.get(i);
                            if (f.getTag().equals("VIEW_ONGOING") || f.getTag().equals("VIEW_COMPLETE")) {
                                ((OfferwallFragmentBase) f).refresh();
                            }
                        }
                    }
                }

                // Reached after a successful or an unsuccessful response alike, so the overlay is
                // hidden in both cases.
                setLoading(false);
            }

            @Override
            public void onFailure(Executor<UserHistory> executor, Throwable t) {
                if (!attached) {
                    return;
                }
                setLoading(false);
            }
        });
    }

    /**
     * Jumps to the ongoing or complete history tab and ignores every other tag. It restyles the
     * top bar, and then SubMenuController.selectTab swaps the rows and opens the fragment.
     */
    public void showTab(String tag) {
        switch (tag) {
            case "VIEW_ONGOING":
                showHistoryTab();
                subMenuController.selectTab("VIEW_ONGOING");
                break;
            case "VIEW_COMPLETE":
                showHistoryTab();
                subMenuController.selectTab("VIEW_COMPLETE");
                break;
        }
    }

    /**
     * Sums rewards across offerwallItems and cpaItems, but not sponsorshipList. Example: offer
     * rewards of 100 and 50 plus one CPA of 30 give 180.
     */
    public long getTotalRewardAmount() {
        long summary = 0L;
        for (OfferwallItem i : offerwallItems) {
            summary += i.getRewardAmount();
        }

        for (OfferwallItem i : cpaItems) {
            summary += i.getRewardAmount();
        }

        return summary;
    }

    /**
     * Static so that the static TabClickTracker can read it.
     */
    public static String getUnitId() {
        return unitId;
    }

    public OfferwallUnitInfo getUnitInfo() {
        return unitInfo;
    }

    private void loadAll() {
        // Set to the number of requests started below, before any of them is sent, so
        // onLoadStepDone waits for all three.
        pendingLoadCount = 3;

        // Cleared so buildLists starts from empty lists.
        sponsorshipList.clear();
        offerwallItems.clear();
        cpaItems.clear();
        attendedCampaigns.clear();
        doneCampaigns.clear();

        loadSponsorship();
        loadOfferwallInfo();
        loadUserHistory();

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps only items with a non-null sponsorship ad type and replaces sponsorship's list with
     * them. A failed or unsuccessful reply still counts as a finished step, and sponsorship keeps
     * its earlier value (null at start).
     */
    private void loadSponsorship() {
        Executor<Sponsorship> e = SessionManager.getApi().fetchSponsorshipInfo(
                CoreManager.getInstance().getEncodedUserId());

        SessionManager.getInstance().executeWhenReady(e, new Callback<Sponsorship>() {
            @Override
            public void onResponse(Executor<Sponsorship> executor, Response<Sponsorship> response) {

                if (!attached) {
                    return;
                }

                if (response.isSuccessful()) {
                    sponsorship = response.body();
                    if (sponsorship != null && sponsorship.getItems() != null) {
                        List<SponsorshipItem> sponsorshipItems = new ArrayList<>();

                        for (SponsorshipItem i : sponsorship.getItems()) {
                            if (i.getAdType() != null && AdType.isSponsorship(i.getAdType())) {
                                sponsorshipItems.add(i);
                            }
                        }
                        sponsorship.setItems(sponsorshipItems);
                    }
                }

                onLoadStepDone();
            }

            @Override
            public void onFailure(Executor<Sponsorship> executor, Throwable t) {
                if (!attached) {
                    return;
                }

                onLoadStepDone();
            }
        });
    }

    /**
     * Keeps only campaigns with a non-null offerwall ad type and replaces offerwallInfo's list
     * with them. A failed or unsuccessful reply still counts as a finished step.
     */
    private void loadOfferwallInfo() {
        Executor<OfferwallInfo> e = SessionManager.getApi().fetchOfferwalls(
                CoreManager.getInstance().getEncodedUserId());

        SessionManager.getInstance().executeWhenReady(e, new Callback<OfferwallInfo>() {
            @Override
            public void onResponse(Executor<OfferwallInfo> executor, Response<OfferwallInfo> response) {

                if (!attached) {
                    return;
                }

                if (response.isSuccessful()) {
                    offerwallInfo = response.body();
                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        List<OfferwallItem> offerwallItems = new ArrayList<>();
                        for (OfferwallItem i : offerwallInfo.getCampaignList()) {
                            if (i.getAdType() != null && AdType.isOfferwall(i.getAdType())) {
                                offerwallItems.add(i);
                            }
                        }
                        offerwallInfo.setCampaignList(offerwallItems);
                    }
                }

                onLoadStepDone();
            }

            @Override
            public void onFailure(Executor<OfferwallInfo> executor, Throwable t) {

                if (!attached) {
                    return;
                }

                onLoadStepDone();
            }
        });
    }

    /**
     * Filters both history lists to offerwall and sponsorship entries before buildLists uses them.
     * Any reply still counts as one finished step.
     */
    private void loadUserHistory() {
        Executor<UserHistory> e = SessionManager.getApi().fetchUserHistory(
                CoreManager.getInstance().getEncodedUserId());

        SessionManager.getInstance().executeWhenReady(e, new Callback<UserHistory>() {
            @Override
            public void onResponse(Executor<UserHistory> executor, Response<UserHistory> response) {

                if (!attached) {
                    return;
                }

                if (response.isSuccessful()) {
                    userHistory = response.body();

                    if (userHistory != null) {
                        if (userHistory.getAttendOfferwallList() != null) {
                            List<CampaignDone> campaigns = new ArrayList<>();
                            for (CampaignDone cd : userHistory.getAttendOfferwallList()) {
                                // && binds tighter than ||, so an entry is skipped when its ad
                                // type is null, or when it is neither an offerwall nor a
                                // sponsorship type.
                                if (cd.getAdType() == null || !AdType.isOfferwall(cd.getAdType()) && !AdType.isSponsorship(cd.getAdType())) {
                                    continue;
                                }
                                // Copies the entry's ad type onto its sponsorship item, so the
                                // item carries the same type as its entry.
                                if (cd.getSponsorshipItem() != null && cd.getAdType() != null) {
                                    cd.getSponsorshipItem().setAdType(cd.getAdType());
                                }
                                campaigns.add(cd);
                            }
                            userHistory.setAttendOfferwallList(campaigns);
                        }
                        if (userHistory.getDoneOfferwallList() != null) {
                            List<CampaignDone> campaigns = new ArrayList<>();
                            for (CampaignDone cd : userHistory.getDoneOfferwallList()) {
                                if (cd.getAdType() == null || !AdType.isOfferwall(cd.getAdType()) && !AdType.isSponsorship(cd.getAdType())) {
                                    continue;
                                }
                                if (cd.getSponsorshipItem() != null && cd.getAdType() != null) {
                                    cd.getSponsorshipItem().setAdType(cd.getAdType());
                                }
                                campaigns.add(cd);
                            }
                            userHistory.setDoneOfferwallList(campaigns);
                        }
                    }
                }

                onLoadStepDone();
            }

            @Override
            public void onFailure(Executor<UserHistory> executor, Throwable t) {
                if (!attached) {
                    return;
                }

                onLoadStepDone();
            }
        });
    }

    /**
     * Created in onCreate and flushed in onDestroy.
     */
    private TabClickTracker tabClickTracker;

    /**
     * Keeps six click counters in stored preferences through Utils, one key per tab, so counts
     * survive between sessions until they are sent.
     */
    private static class TabClickTracker {

        private Activity activity;

        public TabClickTracker(Activity activity) {
            this.activity = activity;
            // Sends any counts left from an earlier session as soon as a tracker is created.
            sendClickStats();
        }

        /**
         * Reads the count, adds one and writes it back. Each count method does the same for its
         * own key.
         */
        public void countRecommendClick() {
            long count = Utils.loadLong(activity, "SHARED_CLICK_RECOMMEND");
            count++;
            Utils.saveLong(activity, "SHARED_CLICK_RECOMMEND", count);
        }

        public void countInstallClick() {
            long count = Utils.loadLong(activity, "SHARED_CLICK_INSTALL");
            count++;
            Utils.saveLong(activity, "SHARED_CLICK_INSTALL", count);
        }

        public void countEventClick() {
            long count = Utils.loadLong(activity, "SHARED_CLICK_EVENT");
            count++;
            Utils.saveLong(activity, "SHARED_CLICK_EVENT", count);
        }

        public void countOngoingClick() {
            long count = Utils.loadLong(activity, "SHARED_CLICK_ONGOING");
            count++;
            Utils.saveLong(activity, "SHARED_CLICK_ONGOING", count);
        }

        public void countCompleteClick() {
            long count = Utils.loadLong(activity, "SHARED_CLICK_COMPLETE");
            count++;
            Utils.saveLong(activity, "SHARED_CLICK_COMPLETE", count);
        }

        public void countHelpClick() {
            long count = Utils.loadLong(activity, "SHARED_CLICK_HELP");
            count++;
            Utils.saveLong(activity, "SHARED_CLICK_HELP", count);
        }

        // Reports the stored tab click counts, if any, and resets them.
        public void sendClickStats() {
            try {
                long recommendClicks = Utils.loadLong(activity, "SHARED_CLICK_RECOMMEND");
                long installClicks = Utils.loadLong(activity, "SHARED_CLICK_INSTALL");
                long eventClicks = Utils.loadLong(activity, "SHARED_CLICK_EVENT");
                long ongoingClicks = Utils.loadLong(activity, "SHARED_CLICK_ONGOING");
                long completeClicks = Utils.loadLong(activity, "SHARED_CLICK_COMPLETE");
                long helpClicks = Utils.loadLong(activity, "SHARED_CLICK_HELP");

                // Nothing is sent when all six counts are 0. Example: 2 recommend clicks and 1
                // help click give a total of 3, so one event goes out with those two values and 0
                // for the rest.
                long count = recommendClicks + installClicks + eventClicks;
                count += ongoingClicks + completeClicks + helpClicks;
                if (count == 0) {
                    return;
                }

                Bundle params = new Bundle();
                params.putString("userId", CoreManager.getInstance().getEncodedUserId());
                params.putString("unitId", getUnitId());
                params.putLong("freeChargingStation1", recommendClicks);
                params.putLong("freeChargingStation2", installClicks);
                params.putLong("freeChargingStation3", eventClicks);
                params.putLong("participationList1", ongoingClicks);
                params.putLong("participationList2", completeClicks);
                params.putLong("participationList3", helpClicks);
                EventTracker.getInstance().logEvent("offerwallTabClick", params);

                // The counters are reset only after logEvent returns. If anything throws before
                // that, the catch swallows the error and the stored counts remain for the next
                // attempt.
                Utils.saveLong(activity, "SHARED_CLICK_RECOMMEND", 0);
                Utils.saveLong(activity, "SHARED_CLICK_INSTALL", 0);
                Utils.saveLong(activity, "SHARED_CLICK_EVENT", 0);
                Utils.saveLong(activity, "SHARED_CLICK_ONGOING", 0);
                Utils.saveLong(activity, "SHARED_CLICK_COMPLETE", 0);
                Utils.saveLong(activity, "SHARED_CLICK_HELP", 0);
            } catch (Throwable t) {
            }
        }
    }

}
