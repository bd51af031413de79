package com.fendabex.adiscope.core.offerwall.adv.history;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

/**
 * The event tab: the activity's CPA campaigns and the sponsorship CPA/CPS items wrapped as
 * campaigns, shown like the install tab.
 */
public class EventFragment extends InstallFragment {

    public static EventFragment newInstance() {
        return new EventFragment();
    }

    @Override
    List<OfferwallItem> sourceItems(AdvancedOfferwallActivity activity) {
        return activity.getCpaItems();
    }
}
