/*
 * Shows one participated campaign, passed as a serializable argument so it is rebuilt along with
 * the fragment. The view binds the title, action text, formatted attend time and reward. One
 * button opens the inquiry for this campaign and the other just closes the dialog.
 */
package com.fendabex.adiscope.core.offerwall.adv.history.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallHelper;
import com.fendabex.adiscope.util.ResId;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The participation details of one campaign (title, action, attend time, reward), with a button
 * that opens the 1:1 inquiry for it.
 */
public class DetailDialog extends DialogFragment {

    public static DetailDialog newInstance(CampaignDone campaign) {
        DetailDialog dialog = new DetailDialog();
        Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The campaign is final so the inquiry click handler can capture it.
        final CampaignDone campaign = (CampaignDone) getArguments().getSerializable("campaign");
        // Below, the attend time is treated as seconds and multiplied by 1000L, so the product is
        // a long of milliseconds; for example, 1,700,000,000 s becomes 1,700,000,000,000 ms. It is
        // shown as yyyy.MM.dd HH:mm in the device's default time zone.
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_dialog_detail"), container, false);
        ((TextView) view.findViewById(ResId.getId(getActivity(), "tv_title"))).setText(campaign.getTitle());
        ((TextView) view.findViewById(ResId.getId(getActivity(), "tv_sub_title"))).setText(campaign.getActionDescription());
        ((TextView) view.findViewById(ResId.getId(getActivity(), "tv_date"))).setText(
                new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(campaign.getAttendTime() * 1000L)));
        ((TextView) view.findViewById(ResId.getId(getActivity(), "tv_reward"))).setText(OfferwallHelper.getRewardText(campaign));
        view.findViewById(ResId.getId(getActivity(), "btn_inquiry")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inquiry is launched before the dialog closes, so the fragment is still
                // attached when getActivity() is read.
                CommonActivityLauncher.startInquiryDetail(getActivity(), campaign);
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(ResId.getId(getActivity(), "btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
