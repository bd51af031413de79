package com.fendabex.adiscope.core.offerwall.adv.history;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.support.v4.app.Fragment;

/**
 * A tab of AdvancedOfferwallActivity. The activity calls refresh() once its data has (re)loaded,
 * and updateItem() with a campaign the user has just joined, which the offer tabs drop from their
 * rows.
 */
public abstract class OfferwallFragmentBase extends Fragment {

    public abstract void refresh();

    public abstract void updateItem(OfferwallItem item);
}
