/*
 * Every action button sends one server request through SessionManager.executeWhenReady and handles
 * the answer in a callback. A join opens the landing page, records the item in
 * AdvancedOfferwallActivity's static state, asks for a refresh and finishes. A completion check
 * shows a result dialog, and an inquiry either fetches the history or submits the form. The intent
 * extras are read once in onCreate, and unitId and status then steer every later step. A transport
 * failure shows the generic error dialog, while an unsuccessful or empty answer shows a dialog
 * built from the server's error code or the HTTP status.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.CompleteOffer;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.adv.widget.AdapterItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallHelper;
import com.fendabex.adiscope.core.offerwall.adv.widget.ViewClickListener;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The offerwall's second screen, picked by the int extra BUNDLE_TYPE (see CommonActivityLauncher):
 * 103 a campaign's detail, 104 a sponsorship item's detail, 102 the 1:1 inquiry (a campaign list
 * to pick from, or one campaign's form). BUNDLE_PROCESSING_STATUS tells the detail what the user
 * can do: 0 join (from the offer lists), 1 check completion (ongoing), 2 nothing (done), 3 inquire
 * (expired).
 */
public class CommonActivity extends Activity {

    /**
     * Used to scope the encoded full user id of every join and completion request, and passed
     * along when a sponsorship URL is opened. It is null if the extra is absent.
     */
    private String unitId;
    /**
     * Read once here and never changed, so the label and button chosen in bindDetail and the click
     * branches always agree. A missing extra reads 0, which means the join action.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");
        status = getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);
        // An unknown or missing type closes the screen at once, before any layout is set.
        switch (getIntent().getIntExtra("BUNDLE_TYPE", 0)) {
            case 103:
                // The extra may be a CampaignDone, since that class extends OfferwallItem. inquire
                // relies on this to send history entries straight to the form.
                showItemDetail((OfferwallItem) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_ITEM"));
                break;
            case 104:
                showSponsorshipDetail((SponsorshipItem) getIntent().getSerializableExtra("BUNDLE_SPONSORSHIP_ITEM"));
                break;
            case 102:
                showInquiry();
                break;
            default:
                finish();
        }
    }

    /**
     * Views are looked up by resource name through ResId rather than by generated ids, so each
     * name must exist in the layout currently set.
     */
    private View find(String id) {
        return findViewById(ResId.getId(this, id));
    }

    private String string(String name) {
        return getString(ResId.getStringId(this, name));
    }

    /**
     * Must run after setContentView, since it looks up views in the new layout. The back arrow
     * simply finishes the activity.
     */
    private void setHeader(String title) {
        find("layout_header").setBackgroundColor(ButtonStyles.getPrimaryColor(this));
        ((TextView) find("tv_header")).setText(title);
        find("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the detail layout and returns its action button, set up for the processing status.
     */
    private Button bindDetail(String title, String subTitle, String description, String reward, String imageUrl, String type) {
        // Replaces the whole content view, so every find call below depends on this line running
        // first.
        setContentView(ResId.getLayoutId(this, "nps_activity_common_detail"));
        setHeader(string("nps_offerwall_detail"));
        ImageView icon = (ImageView) find("iv_icon");
        // The placeholder is set first so the icon is not left blank until loadImage replaces it.
        icon.setImageResource(ResId.getDrawableId(this, "nps_ic_face_rectangle"));
        OfferwallHelper.loadImage(icon, imageUrl, null);
        find("view_campaign_type").setBackgroundResource(OfferwallHelper.getItemTypeDarkIconId(this, type));
        ((TextView) find("tv_title")).setText(title);
        ((TextView) find("tv_sub_title")).setText(subTitle);
        ((TextView) find("tv_description")).setText(description);
        TextView tvReward = (TextView) find("tv_reward");
        tvReward.setText(reward);
        tvReward.setBackgroundResource(ButtonStyles.getThemeDrawableId(this, "_bg_round"));
        tvReward.setTextColor(ButtonStyles.getThemeColor(this, "_btn_text_color"));

        // State labels are indexed by status, and any status outside 0 to 3 falls back to index 0,
        // the new state. Example: status 3 shows nps_offerwall_expired.
        String[] states = {"nps_offerwall_state_new", "nps_offerwall_state_ongoing", "nps_offerwall_state_done", "nps_offerwall_expired"};
        ((TextView) find("tv_state")).setText(string(states[status >= 0 && status < 4 ? status : 0]));
        // Index 2 is empty because a done item gets no button. The check below hides the button
        // before that entry could be read.
        String[] actions = {"nps_offerwall_join", "nps_offerwall_check_complete", "", "nps_offerwall_inquiry"};
        Button action = (Button) find("btn_action");
        action.setBackgroundColor(ButtonStyles.getPrimaryColor(this));
        action.setTextColor(ButtonStyles.getThemeColor(this, "_btn_text_color"));
        // The button is hidden for done and for any out-of-range status, so actions[status] is
        // only ever read for 0, 1 and 3.
        if (status == 2 || status < 0 || status > 3) {
            action.setVisibility(View.GONE);
        } else {
            action.setText(string(actions[status]));
        }
        return action;
    }

    private void showItemDetail(final OfferwallItem item) {
        // The description slot is left empty for a campaign. Only a sponsorship has a payment
        // condition to show there.
        Button action = bindDetail(item.getTitle(), item.getActionDescription(), "", OfferwallHelper.getRewardText(item), item.getIconUrl(), item.getAdType());
        action.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                // The only statuses that reach here with a visible button are 0, 1 and 3, so the
                // else branch is the expired case, which leads to an inquiry.
                if (status == 0) {
                    joinCampaign(item);
                } else if (status == 1) {
                    checkCompletion(item);
                } else {
                    inquire(item);
                }
            }
        });
    }

    /**
     * Same layout as a campaign detail, but every action goes through sponsorship-specific
     * requests, because a sponsorship has no campaign key, group or network.
     */
    private void showSponsorshipDetail(final SponsorshipItem item) {
        Button action = bindDetail(item.getAdvertiserName(), item.getEventDetail(), item.getPaymentCondition(), OfferwallHelper.getRewardText(item), item.getMainImgUrl(), item.getAdType());
        action.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                if (status == 0) {
                    joinSponsorship(item);
                } else if (status == 1) {
                    // An ongoing sponsorship is checked through the user's history, not through
                    // completeOffer.
                    fetchHistory(item);
                } else {
                    // A SponsorshipItem is never a CampaignDone, so an expired sponsorship's
                    // inquiry always starts from the campaign list.
                    inquire(null);
                }
            }
        });
    }

    /**
     * Opens the inquiry form for a campaign from the history, or the user's campaign list otherwise.
     */
    private void inquire(OfferwallItem item) {
        // Only a CampaignDone carries the attend time the form sends. A plain OfferwallItem from
        // the offer lists falls back to the list fetched from history.
        if (item instanceof CampaignDone) {
            CommonActivityLauncher.startInquiryDetail(this, (CampaignDone) item);
        } else {
            fetchHistory(null);
        }
    }

    /**
     * Fetches the user's history. With a sponsorship, its completion check: a sponsorship has no
     * campaign key or group, so it is done once the done list holds its item and creatives ids.
     * Without, the inquiry list of the user's ongoing and done campaigns.
     */
    private void fetchHistory(final SponsorshipItem sponsorship) {
        // Uses the plain encoded user id, not the unit-scoped full id that the join and completion
        // calls use.
        Executor<UserHistory> history = SessionManager.getApi().fetchUserHistory(CoreManager.getInstance().getEncodedUserId());
        SessionManager.getInstance().executeWhenReady(history, new Callback<UserHistory>() {
            @Override
            public void onResponse(Executor<UserHistory> call, Response<UserHistory> response) {
                UserHistory result = response.body();
                // No server error code is read on this path, so the dialog shows only the HTTP
                // status.
                if (!response.isSuccessful() || result == null) {
                    showError(null, response.code());
                } else if (sponsorship == null) {
                    // Both lists are copied, so a null list reaches the inquiry screen as an empty
                    // one.
                    CommonActivityLauncher.startInquiryList(CommonActivity.this, copy(result.getAttendOfferwallList()), copy(result.getDoneOfferwallList()));
                } else {
                    boolean done = false;
                    // The loop does not stop at a match, and |= keeps done true once any entry
                    // matches. Example: looking for item 7 with creatives 3, an entry with item 7
                    // and creatives 4 does not count.
                    for (CampaignDone campaign : copy(result.getDoneOfferwallList())) {
                        SponsorshipItem item = campaign.getSponsorshipItem();
                        done |= item != null && item.getItemId() == sponsorship.getItemId() && item.getCreativesId() == sponsorship.getCreativesId();
                    }
                    showCompletion(done);
                }
            }

            @Override
            public void onFailure(Executor<UserHistory> call, Throwable t) {
                CommonActivityLauncher.showErrorDialog(CommonActivity.this);
            }
        });
    }

    /**
     * Always returns a new list the caller owns, and a null input becomes an empty list.
     */
    private static ArrayList<CampaignDone> copy(List<CampaignDone> list) {
        return list == null ? new ArrayList<CampaignDone>() : new ArrayList<>(list);
    }

    /**
     * Asks the server to join the campaign and opens its landing page. The offer screen then drops
     * the campaign and moves to the ongoing history.
     */
    private void joinCampaign(final OfferwallItem item) {
        // The campaign key, group id and network identify the campaign, and the user id is scoped
        // to this unit.
        Executor<OfferwallLandingInfo> join = SessionManager.getApi().requestJoinOfferwall(item.getCampaignKey(), item.getGroupId(),
                CoreManager.getInstance().getEncodedFullUserId(unitId), item.getNetwork());
        SessionManager.getInstance().executeWhenReady(join, new Callback<OfferwallLandingInfo>() {
            @Override
            public void onResponse(Executor<OfferwallLandingInfo> call, Response<OfferwallLandingInfo> response) {
                OfferwallLandingInfo info = response.body();
                // An empty landing URL counts as a failure even with a successful status, so no
                // blank page is ever opened.
                if (!response.isSuccessful() || info == null || TextUtils.isEmpty(info.getLandingUrl())) {
                    // Uses the server's error code when there is a body; otherwise showError falls
                    // back to the HTTP status.
                    showError(info == null ? null : info.getErrorCode(), response.code());
                    return;
                }
                // Order: the page is opened first, then the item is recorded in
                // AdvancedOfferwallActivity's static state, the pending-update count is raised and
                // a refresh is requested. Only then does this screen finish, leaving the offer
                // screen to drop the item.
                Utils.openUrl(CommonActivity.this, info.getLandingUrl());
                AdvancedOfferwallActivity.setOfferwallItem(item);
                AdvancedOfferwallActivity.incrementPendingUpdates();
                AdvancedOfferwallActivity.requestRefresh();
                finish();
            }

            @Override
            public void onFailure(Executor<OfferwallLandingInfo> call, Throwable t) {
                CommonActivityLauncher.showErrorDialog(CommonActivity.this);
            }
        });
    }

    private void joinSponsorship(final SponsorshipItem item) {
        // A sponsorship is validated rather than joined, by its item and creatives ids. Only an
        // answer whose isValid is true carries a URL path to open.
        Executor<SponsorshipValidateItem> validate = SessionManager.getApi().validateSponsorship(item.getItemId(), item.getCreativesId(),
                CoreManager.getInstance().getEncodedFullUserId(unitId));
        SessionManager.getInstance().executeWhenReady(validate, new Callback<SponsorshipValidateItem>() {
            @Override
            public void onResponse(Executor<SponsorshipValidateItem> call, Response<SponsorshipValidateItem> response) {
                SponsorshipValidateItem result = response.body();
                // A successful status with an invalid result is still an error, and its error code
                // is shown when present.
                if (!response.isSuccessful() || result == null || !result.isValid()) {
                    showError(result == null ? null : result.getErrorCode(), response.code());
                    return;
                }
                OfferwallHelper.openOfferwallUrl(CommonActivity.this, result.getUrlPath(), unitId, item.getItemId(), item.getCreativesId());
                // Marks the item as kept, then follows the same pending-update and refresh
                // sequence as a campaign join.
                AdvancedOfferwallActivity.setSponsorshipItemKept(item, true);
                AdvancedOfferwallActivity.incrementPendingUpdates();
                AdvancedOfferwallActivity.requestRefresh();
                finish();
            }

            @Override
            public void onFailure(Executor<SponsorshipValidateItem> call, Throwable t) {
                CommonActivityLauncher.showErrorDialog(CommonActivity.this);
            }
        });
    }

    /**
     * Asks whether an ongoing campaign's action is done. Done: the reward dialog, and the history
     * is fetched again on return. Not done: the not-confirmed dialog.
     */
    private void checkCompletion(OfferwallItem item) {
        // The argument order differs from requestJoinOfferwall: here the user id and network come
        // before the campaign key and group.
        Executor<CompleteOffer> complete = SessionManager.getApi().completeOffer(CoreManager.getInstance().getEncodedFullUserId(unitId),
                item.getNetwork(), item.getCampaignKey(), item.getGroupId());
        SessionManager.getInstance().executeWhenReady(complete, new Callback<CompleteOffer>() {
            @Override
            public void onResponse(Executor<CompleteOffer> call, Response<CompleteOffer> response) {
                CompleteOffer result = response.body();
                // As in fetchHistory, only the HTTP status reaches the dialog, because no error
                // code is read from CompleteOffer.
                if (!response.isSuccessful() || result == null) {
                    showError(null, response.code());
                } else {
                    showCompletion(result.isComplete());
                }
            }

            @Override
            public void onFailure(Executor<CompleteOffer> call, Throwable t) {
                CommonActivityLauncher.showErrorDialog(CommonActivity.this);
            }
        });
    }

    /**
     * Shared by the campaign check and the sponsorship history check. A confirmed completion
     * raises the pending-update count before the dialog appears, so the offer screen reloads when
     * the user returns.
     */
    private void showCompletion(boolean complete) {
        if (complete) {
            AdvancedOfferwallActivity.incrementPendingUpdates();
        }
        CommonActivityLauncher.createDialog(this, complete ? 21 : 13).show(getFragmentManager(), "");
    }

    private void showError(String errorCode, int statusCode) {
        // A callback can arrive after the activity has started finishing, and in that case no
        // dialog is shown.
        if (isFinishing()) {
            return;
        }
        // With no error code the message is just the HTTP status, e.g. "500". Otherwise
        // OfferwallHelper maps the code and also receives the status.
        String message = TextUtils.isEmpty(errorCode) ? String.valueOf(statusCode) : OfferwallHelper.getErrorMessage(this, errorCode, statusCode);
        CommonActivityLauncher.createDialog(this, 16, message).show(getFragmentManager(), "");
    }

    private void showInquiry() {
        setContentView(ResId.getLayoutId(this, "nps_activity_common_inquiry"));
        setHeader(string("nps_offerwall_inquiry"));
        // A single campaign in the intent skips the list and opens the form directly in the same
        // layout.
        CampaignDone single = (CampaignDone) getIntent().getSerializableExtra("BUNDLE_INQUIRY_DONE_ITEM");
        if (single != null) {
            showInquiryForm(single);
            return;
        }
        final List<CampaignDone> campaigns = new ArrayList<>();
        // Ongoing campaigns come first, then done ones, and titles is built in the same order, so
        // a list position indexes campaigns directly.
        addAll(campaigns, getIntent().getSerializableExtra("BUNDLE_INQUIRY_ONGOING_LIST"));
        addAll(campaigns, getIntent().getSerializableExtra("BUNDLE_INQUIRY_COMPLETE_LIST"));
        List<String> titles = new ArrayList<>();
        for (CampaignDone c : campaigns) {
            titles.add(c.getTitle());
        }
        ListView list = (ListView) find("list_campaigns");
        // The built-in single-line row layout shows only the titles. A null title shows as the
        // text "null".
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                showInquiryForm(campaigns.get(position));
            }
        });
        // The form stays hidden until a campaign is picked.
        find("layout_inquiry_form").setVisibility(View.GONE);
    }

    /**
     * Anything that is not a List, including a missing extra, adds nothing. Each element must be a
     * CampaignDone, or the cast throws ClassCastException.
     */
    private static void addAll(List<CampaignDone> into, Object list) {
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                into.add((CampaignDone) o);
            }
        }
    }

    /**
     * Hides the list and shows the form in place. Since the listener is replaced on each call,
     * only the most recently picked campaign is sent.
     */
    private void showInquiryForm(final CampaignDone campaign) {
        find("list_campaigns").setVisibility(View.GONE);
        find("layout_inquiry_form").setVisibility(View.VISIBLE);
        ((TextView) find("tv_inquiry_campaign")).setText(campaign.getTitle());
        Button send = (Button) find("btn_send");
        send.setBackgroundColor(ButtonStyles.getPrimaryColor(this));
        send.setTextColor(ButtonStyles.getThemeColor(this, "_btn_text_color"));
        send.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                sendInquiry(campaign);
            }
        });
    }

    /**
     * Sends the form. The name, e-mail and content are required; the campaign's keys and attend
     * date go with them.
     */
    private void sendInquiry(CampaignDone campaign) {
        String name = ((EditText) find("et_name")).getText().toString().trim();
        String email = ((EditText) find("et_email")).getText().toString().trim();
        String content = ((EditText) find("et_content")).getText().toString().trim();
        // The phone field is optional and is not checked.
        if (name.isEmpty() || email.isEmpty() || content.isEmpty()) {
            Toast.makeText(this, string("nps_offerwall_inquiry_required"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Null for a regular campaign, which then sends empty creatives and item ids. The attend
        // time, in epoch seconds, is multiplied by 1000 and formatted in the device's default time
        // zone.
        SponsorshipItem sponsorship = campaign.getSponsorshipItem();
        // Free text is URL-encoded here; the user id comes encoded already
        Executor<Void> submit = SessionManager.getApi().submitInquiry(encode(campaign.getCampaignKey()), encode(campaign.getTitle()),
                encode(campaign.getNetwork()), Uri.encode(name), Uri.encode(content), Uri.encode(email), CoreManager.getInstance().getEncodedUserId(),
                sponsorship == null ? "" : String.valueOf(sponsorship.getCreativesId()),
                Uri.encode(((EditText) find("et_phone")).getText().toString().trim()),
                Uri.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(campaign.getAttendTime() * 1000L))),
                String.valueOf(campaign.getGroupId()), sponsorship == null ? "" : String.valueOf(sponsorship.getItemId()));
        SessionManager.getInstance().executeWhenReady(submit, new Callback<Void>() {
            @Override
            public void onResponse(Executor<Void> call, Response<Void> response) {
                // Only success closes the screen. A failed answer leaves the typed form in place
                // so it can be sent again.
                if (response.isSuccessful()) {
                    Toast.makeText(CommonActivity.this, string("nps_offerwall_inquiry_sent"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    CommonActivityLauncher.showInquiryDialog(CommonActivity.this, string("nps_offerwall_inquiry_failed"));
                }
            }

            @Override
            public void onFailure(Executor<Void> call, Throwable t) {
                CommonActivityLauncher.showErrorDialog(CommonActivity.this);
            }
        });
    }

    /** A value the item lacks (a sponsorship has no campaign key or network) goes empty. */
    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
