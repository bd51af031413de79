/*
 * Opens the shared CommonActivity in one of several modes and builds the confirm dialogs used
 * across the offerwall. Each start method packs a numeric BUNDLE_TYPE and that mode's payload
 * extras into an Intent, then starts it from the given Activity. createDialog maps a numeric
 * dialog type to the texts, icon name and button layout it passes to ConfirmDialog.newInstance.
 * The two show methods build type 1 or type 2 and show it through the activity's fragment manager,
 * swallowing any error.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.CommonActivity;
import com.fendabex.adiscope.core.offerwall.adv.history.dialog.ConfirmDialog;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;

public class CommonActivityLauncher {

    /**
     * Type 103 is paired with the BUNDLE_OFFERWALL_ITEM extra, while the sponsorship launcher
     * below uses 104 with BUNDLE_SPONSORSHIP_ITEM. Both put the unit id and processing status
     * under the same two keys, so a screen reading those keys works for either mode.
     */
    public static void startItemActivity(Activity context, int processingStatus, OfferwallItem offerwallItem, String unitId) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 103);
        intent.putExtra("BUNDLE_OFFERWALL_ITEM", offerwallItem);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        intent.putExtra("BUNDLE_PROCESSING_STATUS", processingStatus);
        context.startActivity(intent);
    }

    public static void startSponsorshipActivity(Activity context, int processingStatus, SponsorshipItem item, String unitId) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 104);
        intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", item);
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        intent.putExtra("BUNDLE_PROCESSING_STATUS", processingStatus);
        context.startActivity(intent);
    }

    /**
     * Both inquiry launchers send type 102, so their Intents differ only in extras. This one
     * carries the ongoing and completed lists, while startInquiryDetail carries a single
     * BUNDLE_INQUIRY_DONE_ITEM and no lists.
     */
    public static void startInquiryList(Activity context, ArrayList<CampaignDone> onGoingList, ArrayList<CampaignDone> completedList) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 102);
        intent.putExtra("BUNDLE_INQUIRY_ONGOING_LIST", onGoingList);
        intent.putExtra("BUNDLE_INQUIRY_COMPLETE_LIST", completedList);
        context.startActivity(intent);
    }

    public static void startInquiryDetail(Activity context, CampaignDone campaignDone) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 102);
        intent.putExtra("BUNDLE_INQUIRY_DONE_ITEM", campaignDone);
        context.startActivity(intent);
    }

    /**
     * Every branch sets all six values before the single newInstance call. An unmatched type falls
     * to default and yields a dialog with empty texts and an empty icon name. Types 1, 2 and 11 to
     * 16 use the attention icon, and 20 and 21 use the face icon. Type 22 uses the attention icon
     * and is the only two-button layout. errMessage is read only by type 16.
     */
    public static ConfirmDialog createDialog(Context context, int dialogType, String errMessage) {
        String title;
        String posMsg;
        String negMsg;
        String explain;
        boolean isDouble;
        String alertImgId;
        switch (dialogType) {
            case 1:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_server_error_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_server_error_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 2:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_unknown_error_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_unknown_error_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 11:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error2_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error2_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 12:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error3_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error3_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 13:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error4_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error4_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 14:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error5_text1"));
                // Type 14 has a title resource but no second text, so explain is left empty rather
                // than looked up.
                explain = "";
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 15:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error6_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error6_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 16:
                // String.format substitutes errMessage into the type 16 title resource. If that
                // resource holds no format specifier, the extra argument is simply ignored and the
                // title shows unchanged.
                title = String.format(
                        context.getString(ResId.getStringId(context, "nps_offerwall_dialog_error7_text1")),
                        errMessage
                );
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_error7_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_attention";
                break;
            case 20:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_ok1_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_ok1_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_face";
                break;
            case 21:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_ok2_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_ok2_text2"));
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "nps_ic_face";
                break;
            case 22:
                title = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_ok3_text1"));
                explain = context.getString(
                        ResId.getStringId(context, "nps_offerwall_dialog_ok3_text2"));
                // Only here are both button labels filled, from the inquiry and back strings.
                // Every other type passes empty labels with isDouble false.
                isDouble = true;
                posMsg = context.getString(ResId.getStringId(context, "nps_offerwall_inquiry"));
                negMsg = context.getString(ResId.getStringId(context, "nps_offerwall_back"));
                alertImgId = "nps_ic_attention";
                break;
            // An unknown type still returns a dialog rather than null, so callers can show it
            // without a null check, but it has no content.
            default:
                title = "";
                explain = "";
                isDouble = false;
                posMsg = "";
                negMsg = "";
                alertImgId = "";
        }
        return ConfirmDialog.newInstance(alertImgId, title, explain, isDouble, posMsg, negMsg);
    }

    /**
     * Delegates with a single apostrophe as errMessage. That value reaches the dialog text only
     * when dialogType is 16.
     */
    public static ConfirmDialog createDialog(Context context, int dialogType) {
        return createDialog(context, dialogType, "'");
    }

    /**
     * Builds and shows the type 1 dialog under an empty tag. Any Throwable from the resource
     * lookups, newInstance or show is caught and dropped, so the caller never learns whether the
     * dialog appeared.
     */
    public static void showErrorDialog(Activity context) {
        try {
            ConfirmDialog dialog = createDialog(context, 1);
            dialog.show(context.getFragmentManager(), "");
        } catch (Throwable ignored) {
            // ignore
        }
    }

    /**
     * Builds the type 2 dialog, then hands the caller's message to setMessage after createDialog
     * has already filled its own texts. Failures are swallowed exactly as in showErrorDialog.
     */
    public static void showInquiryDialog(Activity context, String message) {
        try {
            ConfirmDialog dialog = createDialog(context, 2);
            dialog.setMessage(message);
            dialog.show(context.getFragmentManager(), "");
        } catch (Throwable ignored) {
            // ignore
        }
    }
}
