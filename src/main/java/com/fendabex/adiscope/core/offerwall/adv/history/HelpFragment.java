/*
 * Shows the help layout and wires its inquiry button: on click, the host activity's attended and
 * done campaigns are copied into new lists and passed to the inquiry list screen. The host must be
 * an AdvancedOfferwallActivity, because the click handler casts getActivity() to it.
 */
package com.fendabex.adiscope.core.offerwall.adv.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.ViewClickListener;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.core.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * The help tab: how rewards are paid, and a button that opens the 1:1 inquiry with the user's
 * ongoing and completed campaigns to pick from.
 */
public class HelpFragment extends Fragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_help"), container, false);
        view.findViewById(ResId.getId(getActivity(), "btn_inquiry")).setOnClickListener(new ViewClickListener() {
            @Override
            public void onClicked(View v) {
                // The campaigns are read when the user taps, not when the view is created, so the
                // lists match what the activity holds at that moment.
                AdvancedOfferwallActivity activity = (AdvancedOfferwallActivity) getActivity();
                CommonActivityLauncher.startInquiryList(activity,
                        new ArrayList<>(activity.getAttendedCampaigns()), new ArrayList<>(activity.getDoneCampaigns()));
            }
        });
        return view;
    }
}
