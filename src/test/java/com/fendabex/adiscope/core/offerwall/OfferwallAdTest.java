/*
 * Drives the offerwall flow end to end under Robolectric, against a local ad server seeded with
 * four campaigns for unit "OW"; the user has joined two of them and completed one. setUp
 * initializes the SDK and registers a listener that writes each opened, closed or failed callback
 * into events, and each test asserts on that list. Robolectric only records the activities the SDK
 * starts, so the tests build AdvancedOfferwallActivity and CommonActivity themselves from the
 * recorded intents. Waits poll through AdTestSupport.await or idle the main looper. The helpers
 * find views by resource name, read list titles and click sub-menu tabs.
 */
package com.fendabex.adiscope.core.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.AdTestSupport;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.offerwall.OfferwallAd;
import com.fendabex.adiscope.offerwall.OfferwallAdListener;
import com.fendabex.adiscope.stub.AdRoutes;
import com.fendabex.adiscope.stub.AdServer;
import com.fendabex.adiscope.stub.OfferwallRoutes;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OfferwallAdTest {

    /**
     * The seeded joins and completions are stored under this id, so they match the requests made
     * for the user set in setUp.
     */
    private static final String USER = "dXNlcjE"; // Base64 of "user1", as the SDK sends it

    private AdServer server;
    private OfferwallRoutes.Offerwall offerwall;
    private Activity host;
    private OfferwallAd ad;
    /**
     * Callbacks in arrival order, as "opened OW", "closed OW" or "failed <unit> <error name>".
     * Tests compare it with exact lists, so any extra callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // These credentials must equal those later passed to Adiscope.initialize, or the SDK is
        // set up for a media the server does not know.
        AdRoutes.addMedia(server, "77", "s3cret");
        offerwall = OfferwallRoutes.of(server, "77");
        // "OW" is the only registered unit; the last test relies on "NOPE" being unknown.
        offerwall.unit("OW");
        // campaign(id, type, title, reward, currency). The rewards of the two campaigns left
        // unjoined, 500 for Alpha and 200 for Delta, give the recommended total of 700.
        offerwall.campaign(1, "CPI", "Install Alpha", 500, "coin");
        offerwall.campaign(2, "CPE", "Play Beta", 300, "coin");
        offerwall.campaign(3, "CPA", "Sign up Gamma", 1000, "coin");
        offerwall.campaign(4, "CPA", "Survey Delta", 200, "coin");
        // The user has joined Beta and Gamma and finished only Gamma. So Beta is ongoing, Gamma is
        // complete, and Alpha and Delta are still open to join.
        offerwall.join(USER, 2, 1700000000);
        offerwall.join(USER, 3, 1700000100);
        offerwall.complete(USER, 3);

        // Resets the SDK toward this server before initializing, so state from an earlier test
        // does not carry over.
        AdTestSupport.freshSdk(server);
        // null passes no manifest metadata; the credentials come from the explicit initialize call
        // instead.
        host = AdTestSupport.hostActivity(null);
        Adiscope.initialize(host, "77", "s3cret");
        Adiscope.setUserId("user1");
        ad = Adiscope.getOfferwallAdInstance(host);
        ad.setOfferwallAdListener(new OfferwallAdListener() {
            @Override
            public void onOfferwallAdOpened(String unitId) {
                events.add("opened " + unitId);
            }

            @Override
            public void onOfferwallAdClosed(String unitId) {
                events.add("closed " + unitId);
            }

            @Override
            public void onOfferwallAdFailedToShow(String unitId, AdiscopeError error) {
                events.add("failed " + unitId + " " + error.name());
            }
        });
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so every one must be stopped.
        server.stop();
    }

    /**
     * Looks up a view by its resource name through ResId instead of a compiled R constant.
     */
    private static View view(Activity a, View root, String id) {
        return root.findViewById(ResId.getId(a, id));
    }

    /**
     * Maps each adapter row to its display name: the title for an offerwall item, the advertiser
     * name for a sponsorship. Rows of any other type, such as a list footer, are skipped, so the
     * result can be shorter than getCount().
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OfferwallItem) {
                titles.add(((OfferwallItem) item).getTitle());
            } else if (item instanceof SponsorshipItem) {
                titles.add(((SponsorshipItem) item).getAdvertiserName());
            }
        }
        return titles;
    }

    /**
     * Fails unless the tab's fragment exists and is visible, so a tab switch that did not happen
     * is caught here. listOf is the variant without this check, for reading a tab that is hidden.
     */
    private static ListView list(AdvancedOfferwallActivity a, String tab) {
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag(tab);
        assertTrue(tab + " shown", f != null && f.isVisible());
        return listOf(a, tab);
    }

    private static ListView listOf(AdvancedOfferwallActivity a, String tab) {
        return (ListView) view(a, a.getFragmentManager().findFragmentByTag(tab).getView(), "list_content");
    }

    /**
     * Clicks every child of the menu whose tag equals the tab name. It then idles the main looper
     * so the fragment switch is applied before list() checks visibility.
     */
    private static void clickSubMenu(AdvancedOfferwallActivity a, String menu, String tab) {
        ViewGroup group = (ViewGroup) a.findViewById(ResId.getId(a, menu));
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tab.equals(group.getChildAt(i).getTag())) {
                group.getChildAt(i).performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showOpensTheUsersOffersTabsCampaignHistoryAndReportsClose() throws Exception {
        // show returns true for an accepted request; while that show is still running, a second
        // call returns false.
        assertTrue(ad.show(host, "OW"));
        // A second show while the first is running is refused
        assertFalse(ad.show(host, "OW"));

        // First use: the guide comes first; confirming it opens the offerwall
        AdTestSupport.await("guide", () -> host.getFragmentManager().findFragmentByTag("") != null);
        // The guide dialog is the fragment held under the empty tag; dialog() below finds it the
        // same way.
        DialogFragment guide = (DialogFragment) host.getFragmentManager().findFragmentByTag("");
        view(host, guide.getView(), "btn_confirm").performClick();
        AdTestSupport.await("opened", () -> events.contains("opened OW"));
        // The intent that show started; building the wall from it carries its extras into the
        // activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<AdvancedOfferwallActivity> controller =
                Robolectric.buildActivity(AdvancedOfferwallActivity.class, intent).setup();
        final AdvancedOfferwallActivity wall = controller.get();
        // The loading layout turns GONE once the offers have arrived, and only then are the lists
        // filled.
        AdTestSupport.await("offers loaded", () -> view(wall, wall.getWindow().getDecorView(), "layout_loading").getVisibility() == View.GONE);

        // Recommended: what the user has not joined or finished yet, with the total reward
        assertEquals(List.of("Install Alpha", "Survey Delta"), titles(list(wall, "VIEW_RECOMMEND")));
        // 500 + 200 = 700, with the currency appended with no space between.
        assertEquals("700coin", ((TextView) view(wall, wall.getWindow().getDecorView(), "tv_total_reward")).getText().toString());

        // The event tab lists the CPA campaigns
        clickSubMenu(wall, "layout_offerwall_sub_menu", "VIEW_EVENT");
        // Gamma is also CPA but already completed, so Delta is the only one left on this tab.
        assertEquals(List.of("Survey Delta"), titles(list(wall, "VIEW_EVENT")));
        assertFalse(wall.getFragmentManager().findFragmentByTag("VIEW_RECOMMEND").isVisible());

        // A campaign opens from the recommended list; joining it sends the user to the ongoing history
        clickSubMenu(wall, "layout_offerwall_sub_menu", "VIEW_RECOMMEND");
        ListView recommend = list(wall, "VIEW_RECOMMEND");
        // The row view is built by hand, because performItemClick needs one and Robolectric lays
        // out no rows here. Position 0 is Install Alpha.
        View row = recommend.getAdapter().getView(0, null, recommend);
        recommend.performItemClick(row, 0, 0);
        Intent detailIntent = shadowOf(wall).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), detailIntent.getComponent().getClassName());
        final CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, detailIntent).setup().get();
        assertEquals("Install Alpha", ((TextView) detail.findViewById(ResId.getId(detail, "tv_title"))).getText().toString());
        detail.findViewById(ResId.getId(detail, "btn_action")).performClick();
        // A successful join finishes the detail screen, which then opens the landing page on the
        // server.
        AdTestSupport.await("joined", detail::isFinishing);
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith(server.url() + "/offerwall/landing"));

        // Pausing and resuming the wall makes it reload the history, now including the join just
        // made.
        controller.pause().resume();
        AdTestSupport.await("history refreshed", () -> titles(list(wall, "VIEW_ONGOING")).size() == 2);
        ListView ongoing = list(wall, "VIEW_ONGOING");
        // Alpha, joined just now, comes before Beta, which was joined in setUp.
        assertEquals(List.of("Install Alpha", "Play Beta"), titles(ongoing));
        // The joined campaign is still offered, so it is valid (not expired): an install to check
        View ongoingRow = ongoing.getAdapter().getView(0, null, ongoing);
        // An ongoing CPI campaign that is still offered shows "Check install" in place of its
        // reward.
        assertEquals("Check install", ((TextView) view(wall, ongoingRow, "tv_reward")).getText().toString());
        // Once joined, Alpha leaves the recommended list; listOf is used because the history tab
        // now covers it.
        assertEquals(List.of("Survey Delta"), titles(listOf(wall, "VIEW_RECOMMEND")));

        // Completed history lists the finished campaign
        clickSubMenu(wall, "layout_history_sub_menu", "VIEW_COMPLETE");
        assertEquals(List.of("Sign up Gamma"), titles(list(wall, "VIEW_COMPLETE")));

        // Closing reports the closed callback once
        wall.findViewById(ResId.getId(wall, "iv_close")).performClick();
        assertTrue(wall.isFinishing());
        // The closed callback is expected only after the full lifecycle, down to destroy, has run.
        controller.pause().stop().destroy();
        AdTestSupport.await("closed", () -> events.contains("closed OW"));
        // Exactly one open and one close, in that order, with nothing failed in between.
        assertEquals(List.of("opened OW", "closed OW"), events);
    }

    @Test
    public void wallKeepsJoinsBeforeItsDataListsTopPlaceOnlyOffersSurvivesRecreationAndEmptiesHistory() throws Exception {
        // Marks every seeded campaign as top-place before the wall loads them.
        for (Map<String, Object> c : offerwall.campaigns) {
            c.put("topPlace", true);
        }
        // Items kept by joins (as CommonActivity keeps them) reach a wall that resumes before its data loads
        AdvancedOfferwallActivity.setOfferwallItemKept(new OfferwallItem(), true);
        AdvancedOfferwallActivity.setSponsorshipItemKept(new SponsorshipItem(), true);
        assertTrue(ad.show(host, "OW"));
        view(host, dialog(host).getView(), "btn_confirm").performClick();
        AdTestSupport.await("opened", () -> events.contains("opened OW"));
        ActivityController<AdvancedOfferwallActivity> controller =
                Robolectric.buildActivity(AdvancedOfferwallActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // A configuration change re-creates the wall: it stays open, so no close and no second show
        controller.recreate();
        final AdvancedOfferwallActivity wall = controller.get();
        AdTestSupport.await("offers loaded", () -> view(wall, wall.getWindow().getDecorView(), "layout_loading").getVisibility() == View.GONE);
        assertEquals(List.of("opened OW"), events);
        // The show started above is still counted as running, so a new one is refused.
        assertFalse(ad.show(host, "OW"));

        // Offers that are all top-place are listed
        assertEquals(List.of("Install Alpha", "Survey Delta"), titles(list(wall, "VIEW_RECOMMEND")));

        // The one ongoing campaign completes; the refreshed ongoing history lists nothing
        wall.findViewById(ResId.getId(wall, "layout_history")).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView ongoing = list(wall, "VIEW_ONGOING");
        // Only Beta, joined in setUp, is ongoing; this test has joined nothing.
        assertEquals(List.of("Play Beta"), titles(ongoing));
        // The server now reports Beta as done, but the wall only sees this on its next refresh.
        offerwall.complete(USER, 2);
        AdvancedOfferwallActivity.incrementPendingUpdates(); // as a confirmed completion check does
        controller.pause().resume();
        AdTestSupport.await("history refreshed", () -> view(wall, wall.getWindow().getDecorView(), "layout_loading").getVisibility() == View.GONE);
        // getCount includes the footer row that titles() would skip, so 1 means no campaign rows
        // are left. The same ListView object is reused across the refresh.
        assertEquals(1, ongoing.getCount()); // the footer alone

        // Destroying the wall without pressing close still reports closed.
        controller.pause().stop().destroy();
        AdTestSupport.await("closed", () -> events.contains("closed OW"));
    }

    /**
     * Waits until a fragment exists under the empty tag, then returns it. The guide, the history
     * tip and the check results are all found this way.
     */
    private static DialogFragment dialog(Activity a) throws Exception {
        AdTestSupport.await("dialog", () -> a.getFragmentManager().findFragmentByTag("") != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("");
    }

    /**
     * Finds the first row whose name equals title and clicks it; the name is the advertiser name,
     * the campaign title, or the row itself for plain strings. It returns that row. If nothing
     * matches, it throws an AssertionError that names the missing title.
     */
    private static Object click(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (title.equals(item instanceof SponsorshipItem ? ((SponsorshipItem) item).getAdvertiserName()
                    : item instanceof OfferwallItem ? ((OfferwallItem) item).getTitle() : item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return item;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void sponsorshipJoinsAndChecksCompletionTipIsKeptAndInquiryReachesTheServerWhole() throws Exception {
        // A sponsorship with id 7, added next to the four campaigns seeded in setUp.
        offerwall.sponsorship(7, "SP_CPA", "Sponsor Eps", 50, "coin");
        assertTrue(ad.show(host, "OW"));
        view(host, dialog(host).getView(), "btn_confirm").performClick();
        AdTestSupport.await("opened", () -> events.contains("opened OW"));
        ActivityController<AdvancedOfferwallActivity> controller =
                Robolectric.buildActivity(AdvancedOfferwallActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        final AdvancedOfferwallActivity wall = controller.get();
        AdTestSupport.await("offers loaded", () -> view(wall, wall.getWindow().getDecorView(), "layout_loading").getVisibility() == View.GONE);

        // Joining a sponsorship drops it from the recommended list
        ListView recommend = list(wall, "VIEW_RECOMMEND");
        click(recommend, "Sponsor Eps");
        // Clicking the row starts the join screen; it is built from that recorded intent.
        CommonActivity join = Robolectric.buildActivity(CommonActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        join.findViewById(ResId.getId(join, "btn_action")).performClick();
        AdTestSupport.await("joined", join::isFinishing);
        // The landing URL carries the sponsorship's id and creative id. The same creative id, 70,
        // comes back later as the inquiry's eventId.
        assertTrue(shadowOf(join).getNextStartedActivity().getDataString().contains("itemId=7&creativesId=70"));
        controller.pause().resume();
        AdTestSupport.await("history refreshed", () -> titles(list(wall, "VIEW_ONGOING")).contains("Sponsor Eps"));
        // Joining removes the sponsorship from the recommended list.
        assertFalse(titles(listOf(wall, "VIEW_RECOMMEND")).contains("Sponsor Eps"));

        // The history tip: ticking "don't show for 3 days" and closing it saves the day
        DialogFragment tip = dialog(wall);
        ((CheckBox) view(wall, tip.getView(), "cb_check")).setChecked(true);
        // With the checkbox ticked, pressing positive stores a value under SHARED_OFFERWALL_OP1,
        // which the next line expects to be above zero.
        view(wall, tip.getView(), "btn_positive").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Utils.loadLong(wall, "SHARED_OFFERWALL_OP1") > 0);

        // No longer offered, the joined sponsorship shows expired; its inquiry lists the user's
        // history, and the sponsorship's inquiry reaches the server by its ids, with no "null"
        click(list(wall, "VIEW_ONGOING"), "Sponsor Eps");
        // The sponsorship is no longer offered, so its detail screen offers an inquiry instead of
        // a check.
        CommonActivity expired = Robolectric.buildActivity(CommonActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        Button inquire = (Button) expired.findViewById(ResId.getId(expired, "btn_action"));
        assertEquals("Inquiry", inquire.getText().toString());
        inquire.performClick();
        // The inquiry list is started only after a server reply. peek waits without taking the
        // intent, so the next line can still take it.
        AdTestSupport.await("inquiry list", () -> shadowOf(expired).peekNextStartedActivity() != null);
        CommonActivity sponsorForm = Robolectric.buildActivity(CommonActivity.class, shadowOf(expired).getNextStartedActivity()).setup().get();
        // Compared as a set, since the order is not fixed. Alpha is absent because this test never
        // joined it. Beta and Gamma come from setUp, and Sponsor Eps from the join above.
        assertEquals(Set.of("Play Beta", "Sponsor Eps", "Sign up Gamma"), new HashSet<>(pickList(sponsorForm)));
        send(sponsorForm, "Sponsor Eps");
        assertEquals("Sponsor Eps", offerwall.inquiries.get(0).get("adName"));
        assertEquals("7", offerwall.inquiries.get(0).get("itemId"));
        assertEquals("70", offerwall.inquiries.get(0).get("eventId"));
        // No request parameter was sent with the literal value null.
        assertFalse(server.log.stream().anyMatch(l -> l.contains("=null")));

        // A 1:1 inquiry from the help tab reaches the server with every field whole
        clickSubMenu(wall, "layout_history_sub_menu", "VIEW_HELP");
        wall.findViewById(ResId.getId(wall, "btn_inquiry")).performClick();
        send(Robolectric.buildActivity(CommonActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get(), "Sign up Gamma");
        // The second inquiry sent in this test, after the sponsorship one at index 0.
        Map<String, String> inquiry = offerwall.inquiries.get(1);
        assertEquals("Sign up Gamma", inquiry.get("adName"));
        // The "+" and "&" must arrive unchanged, which shows the form values were encoded on the
        // way.
        assertEquals("kim+1@example.com", inquiry.get("email"));
        assertEquals("No reward & no mail?", inquiry.get("content"));
        // attendDate must be a full "yyyy-MM-dd HH:mm:ss" timestamp.
        assertTrue(inquiry.get("attendDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Reopened, the sponsorship is in progress; its check reads the user's done history: not
        // done, then done once the advertiser confirms it, and the history moves it to done
        wall.findViewById(ResId.getId(wall, "iv_close")).performClick();
        controller.pause().stop().destroy();
        AdTestSupport.await("closed", () -> events.contains("closed OW"));
        // The previous show ended with close, so a new one is accepted.
        assertTrue(ad.show(host, "OW"));
        // Three callbacks means the second "opened" has arrived after the first opened and closed
        // pair.
        AdTestSupport.await("reopened", () -> events.size() == 3);
        ActivityController<AdvancedOfferwallActivity> reopened =
                Robolectric.buildActivity(AdvancedOfferwallActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        final AdvancedOfferwallActivity wall2 = reopened.get();
        AdTestSupport.await("offers loaded", () -> view(wall2, wall2.getWindow().getDecorView(), "layout_loading").getVisibility() == View.GONE);
        clickSubMenu(wall2, "layout_history_sub_menu", "VIEW_ONGOING");
        click(list(wall2, "VIEW_ONGOING"), "Sponsor Eps");
        CommonActivity check = Robolectric.buildActivity(CommonActivity.class, shadowOf(wall2).getNextStartedActivity()).setup().get();
        Button action = (Button) check.findViewById(ResId.getId(check, "btn_action"));
        // An ongoing sponsorship that is not yet done offers a completion check.
        assertEquals("Check completion", action.getText().toString());
        action.performClick();
        // The server does not yet list sponsorship 7 as done for the user, so the check reports it
        // is not completed.
        assertEquals("Not completed yet", ((TextView) view(check, dialog(check).getView(), "tv_title")).getText().toString());
        dialog(check).dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the double-click guard
        // From here the server lists the sponsorship among the user's completed ones.
        offerwall.completeSponsorship(USER, 7);
        action.performClick();
        // The result dialog appears after a server reply, so the wait polls until its title reads
        // confirmed.
        AdTestSupport.await("confirmed", () -> check.getFragmentManager().findFragmentByTag("") != null
                && "Reward confirmed".equals(((TextView) view(check, dialog(check).getView(), "tv_title")).getText().toString()));
        reopened.pause().resume();
        // After the refresh the sponsorship leaves the ongoing tab and, as checked next, shows up
        // under completed.
        AdTestSupport.await("history refreshed", () -> !titles(list(wall2, "VIEW_ONGOING")).contains("Sponsor Eps"));
        clickSubMenu(wall2, "layout_history_sub_menu", "VIEW_COMPLETE");
        assertTrue(titles(list(wall2, "VIEW_COMPLETE")).contains("Sponsor Eps"));
        assertFalse(server.log.stream().anyMatch(l -> l.contains("=null")));
    }

    /**
     * The picker's rows are plain campaign names, read in adapter order.
     */
    private static List<String> pickList(CommonActivity form) {
        ListView campaigns = (ListView) form.findViewById(ResId.getId(form, "list_campaigns"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < campaigns.getAdapter().getCount(); i++) {
            titles.add((String) campaigns.getAdapter().getItem(i));
        }
        return titles;
    }

    /** Picks the campaign from the inquiry list, fills in the form and sends it. */
    private static void send(CommonActivity form, String campaign) throws Exception {
        // Selects the campaign by name; picker rows are strings, so click() compares them
        // directly.
        click((ListView) form.findViewById(ResId.getId(form, "list_campaigns")), campaign);
        ((EditText) form.findViewById(ResId.getId(form, "et_name"))).setText("Kim Min");
        ((EditText) form.findViewById(ResId.getId(form, "et_email"))).setText("kim+1@example.com");
        ((EditText) form.findViewById(ResId.getId(form, "et_content"))).setText("No reward & no mail?");
        form.findViewById(ResId.getId(form, "btn_send")).performClick();
        // Waits for the form to finish, which the callers take as the send having gone through.
        AdTestSupport.await("sent", form::isFinishing);
    }

    @Test
    public void unknownOrEmptyUnitFailsToShowAndPermissionScreenAnswersWhenNothingIsMissing() throws Exception {
        // An unknown unit is still accepted by show; it fails later through the callback with
        // INTERNAL_ERROR.
        assertTrue(ad.show(host, "NOPE"));
        AdTestSupport.await("failed", () -> !events.isEmpty());
        assertEquals(List.of("failed NOPE INTERNAL_ERROR"), events);

        // The failure ends the show, so the next one runs; an empty unit is refused at once
        assertFalse(ad.show(host, ""));
        AdTestSupport.await("failed", () -> events.size() == 2);
        // The unit is empty, hence the two spaces between "failed" and the error name.
        assertEquals("failed  INVALID_REQUEST", events.get(1));

        // With every permission already granted the permission screen answers and closes at once
        Intent intent = new Intent(host, PermissionMgmtActivity.class)
                .putStringArrayListExtra("Permission", new ArrayList<String>())
                .putExtra("BUNDLE_UNIT_ID", "OW");
        // An empty permission list means nothing needs asking for.
        PermissionMgmtActivity pma = Robolectric.buildActivity(PermissionMgmtActivity.class, intent).setup().get();
        // With nothing to ask for, the screen finishes during setup.
        assertTrue(pma.isFinishing());
        List<Intent> sent = shadowOf(pma.getApplication()).getBroadcastIntents();
        // Its answer is a broadcast whose action is the OfferwallAdImpl class name and which
        // carries the unit id back. The last broadcast sent is the one checked.
        assertEquals(OfferwallAdImpl.class.getName(), sent.get(sent.size() - 1).getAction());
        assertEquals("OW", sent.get(sent.size() - 1).getStringExtra("BUNDLE_UNIT_ID"));
    }
}
