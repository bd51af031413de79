/*
 * Builds a scrolling list of offers for the hosting AdvancedOfferwallActivity, made of four
 * sections: sponsorship banners, top-placed offers, CPE offers and CPA offers. loadItems copies
 * and filters the activity's data into the four lists, and OfferwallAdapter reads those same lists
 * directly to map a row position to an item. Section order comes from the unit's list-top flags,
 * which onActivityCreated reads before the first load. updateItem and refresh change the lists
 * after creation and tell the adapter to redraw. Row clicks log a tracking event for banners and
 * then open a detail screen for the tapped item.
 */
package com.fendabex.adiscope.core.offerwall.adv.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.common.DeviceId;
import com.fendabex.adiscope.core.event.EventTracker;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.OfferwallViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.RecommendTitleViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.SponsorshipViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.AdapterItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallHelper;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfferwallListFragment extends OfferwallFragmentBase {
    /**
     * Banners shown at full size; loadItems fills it with only the sponsorship items whose big
     * banner is not hidden.
     */
    private final List<SponsorshipItem> sponsorshipItems;
    /**
     * Top-placed offers from both the offerwall and CPA sources, sorted by ascending top-place
     * priority.
     */
    private final List<OfferwallItem> topPlaceItems;
    private final List<OfferwallItem> cpeItems;
    private final List<OfferwallItem> cpaItems;
    /**
     * When true, offer sections come before the sponsorship banners; read from unit info in
     * onActivityCreated.
     */
    boolean offerwallListTop;
    /**
     * When true, the CPA section comes before the CPE section within the offer block.
     */
    boolean cpaListTop;
    private ListView listView;
    /**
     * Header showing the total reward, toggled by the scroll listener.
     */
    private View totalRewardLayout;
    /**
     * Created on the first loadItems that finds at least one item, then reused so the footer is
     * added only once.
     */
    private OfferwallAdapter adapter;

    public OfferwallListFragment() {
        sponsorshipItems = new ArrayList<>();
        topPlaceItems = new ArrayList<>();
        cpeItems = new ArrayList<>();
        cpaItems = new ArrayList<>();
        offerwallListTop = false;
        cpaListTop = false;
    }

    public static OfferwallListFragment newInstance() {
        return new OfferwallListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_base_fragment"), container, false);
        totalRewardLayout = view.findViewById(ResId.getId(getActivity(), "layout_total_reward"));
        listView = view.findViewById(ResId.getId(getActivity(), "list_content"));

        setupListeners();

        View iconLightning = view.findViewById(ResId.getId(getActivity(), "iv_lightning"));
        iconLightning.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_ic_lightning"));
        TextView textViewTotalReward = view.findViewById(ResId.getId(getActivity(), "tv_total_reward"));
        textViewTotalReward.setTextColor(ButtonStyles.getPrimaryColor(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flags must be set before loadItems because the adapter's section order depends on
        // them, and the cast requires the host to be an AdvancedOfferwallActivity.
        offerwallListTop = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().isOfferwallListTop();
        cpaListTop = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().isCpaListTop();
        loadItems();
    }

    @Override
    public void refresh() {
        loadItems();
    }

    @Override
    public void updateItem(OfferwallItem item) {
        // Removes a finished or consumed item from whichever section holds it; a null item is
        // ignored.
        if (item == null)
            return;
        // Sponsorship entries are matched by item ID; plain offers are matched by group ID
        // instead.
        if (item.getSponsorshipItem() != null) {
            if (sponsorshipItems != null && sponsorshipItems.size() > 0) {
                for (SponsorshipItem sponsorshipItem : sponsorshipItems) {
                    // The loop breaks right after the removal because continuing a for-each over a
                    // list just modified would throw ConcurrentModificationException.
                    if (sponsorshipItem.getItemId() == item.getSponsorshipItem().getItemId()) {
                        sponsorshipItems.remove(sponsorshipItem);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else {
            int groupId = item.getGroupId();
            // Sections are tried in the order top-placed, CPE, CPA, and the search stops at the
            // first section that held a match, so at most one row is removed per call.
            boolean isRemoveTop = removeGroupItem(topPlaceItems, groupId);
            if (!isRemoveTop) {
                boolean isRemoveCpe = removeGroupItem(cpeItems, groupId);
                if (!isRemoveCpe) {
                    removeGroupItem(cpaItems, groupId);
                }
            }
        }
    }

    /**
     * Removes the first item in the list with the given group ID, redraws, and reports whether
     * anything was removed; null or empty lists return false. The early return also keeps the
     * for-each from running on after the list changed.
     */
    private boolean removeGroupItem(List<OfferwallItem> list, int groupId) {
        if (list != null && list.size() > 0) {
            for (OfferwallItem item : list) {
                if (item.getGroupId() == groupId) {
                    list.remove(item);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }

        return false;
    }

    private void setupListeners() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is shown only when the list sits exactly at its top (first row at
                // offset 0). It is hidden once that row moves up, and is left as it is while the
                // first row is off screen.
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0) {
                        totalRewardLayout.setVisibility(View.VISIBLE);
                    } else {
                        totalRewardLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds the view holder set in getView, so its type tells which item class
                // sits at this position.
                Object obj = view.getTag();
                if (obj instanceof SponsorshipViewHolder) {
                    SponsorshipItem item = (SponsorshipItem) adapter.getItem(position);
                    Bundle bundle = new Bundle();
                    // Tracking bundle for a banner tap: encoded user ID, unit ID, item ID and
                    // creative ID.
                    bundle.putString("userId", CoreManager.getInstance().getEncodedUserId());
                    bundle.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                    bundle.putInt("itemId", item.getItemId());
                    bundle.putInt("creativesId", item.getCreativesId());
                    EventTracker.getInstance().trackEvent("sponsorshipClickBig", bundle);

                    CommonActivityLauncher.startSponsorshipActivity(getActivity(), 0, (SponsorshipItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId());
                } else if (obj instanceof RecommendTitleViewHolder || obj instanceof OfferwallViewHolder) {
                    CommonActivityLauncher.startItemActivity(getActivity(), 0, (OfferwallItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId());
                }
            }
        });
    }

    /**
     * Rebuilds every section from the activity's current data, then shows or hides the list and
     * refreshes the total reward. Each list is cleared first, so repeated calls (refresh) do not
     * duplicate rows.
     */
    private void loadItems() {
        sponsorshipItems.clear();
        for (SponsorshipItem item : ((AdvancedOfferwallActivity) getActivity()).getSponsorshipItems()) {
            if (!item.isHideBigBanner())
                sponsorshipItems.add(item);
        }
        topPlaceItems.clear();
        for (OfferwallItem item : ((AdvancedOfferwallActivity) getActivity()).getOfferwallItems()) {
            if (item.isTopPlace())
                topPlaceItems.add(item);
        }
        // CPA items marked as top-placed join the same top section as offerwall items, so that
        // section mixes both sources.
        for (OfferwallItem item : ((AdvancedOfferwallActivity) getActivity()).getCpaItems()) {
            if (item.isTopPlace())
                topPlaceItems.add(item);
        }

        // Ascending order, so the smallest top-place priority comes first; Collections.sort is
        // stable, so items with equal priority keep their source order (offerwall before CPA).
        Collections.sort(topPlaceItems, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem o1, OfferwallItem o2) {
                long p1 = o1.getTopPlacePriority();
                long p2 = o2.getTopPlacePriority();
                if (p1 < p2)
                    return -1;
                else if (p1 == p2)
                    return 0;
                else
                    return 1;
            }
        });

        // Unit info caps how many CPE and CPA rows are shown.
        int cpeCount = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().getCpeCount();
        int cpaCount = ((AdvancedOfferwallActivity) getActivity()).getUnitInfo().getCpaCount();
        fillItems(cpeItems, ((AdvancedOfferwallActivity) getActivity()).getOfferwallItems(), cpeCount);
        fillItems(cpaItems, ((AdvancedOfferwallActivity) getActivity()).getCpaItems(), cpaCount);

        // With all four sections empty the list is made invisible and the adapter is left
        // untouched.
        if ((sponsorshipItems.size() <= 0) && (topPlaceItems.size() <= 0) && (cpeItems.size() <= 0) && (cpaItems.size() <= 0)) {
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new OfferwallAdapter(getActivity());
                listView.setAdapter(adapter);

                // The footer is added only when the adapter is first created; later loads only
                // call notifyDataSetChanged.
                View listFooter = getActivity().getLayoutInflater().inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_offerwall"), null, false);
                listView.addFooterView(listFooter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // Runs on every load, even when the list is hidden, so the header text follows the
        // activity's current total.
        updateTotalReward();
    }

    private void updateTotalReward() {
        // The unit label comes from the first top-placed item, else the first CPE item, else the
        // first CPA item; with no items an empty unit is passed.
        String rewardUnit = topPlaceItems.size() > 0 ? topPlaceItems.get(0).getRewardUnit() : (cpeItems.size() > 0 ? cpeItems.get(0).getRewardUnit() : (cpaItems.size() > 0 ? cpaItems.get(0).getRewardUnit() : ""));
        String text = OfferwallHelper.formatReward(((AdvancedOfferwallActivity) getActivity()).getTotalRewardAmount(), rewardUnit, true);
        // Reads the view created in onCreateView, so this must run only after the view exists.
        TextView textView = getView().findViewById(ResId.getId(getActivity(), "tv_total_reward"));
        textView.setText(text);
    }

    /**
     * Refills targetList with at most max items from list, taken in ascending priority order.
     * Top-placed items are skipped because they already appear in the top section, and items
     * linked to a sponsorship are skipped too. Example: max 2 and sorted priorities 1
     * (top-placed), 2, 3, 4 give the items with priorities 2 and 3. A max of zero or less leaves
     * the list empty.
     */
    private void fillItems(List<OfferwallItem> targetList, List<OfferwallItem> list, int max) {
        targetList.clear();

        // Sorting a copy keeps the activity's own list in its original order.
        List<OfferwallItem> work = new ArrayList<>(list);
        Collections.sort(work, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem o1, OfferwallItem o2) {
                long p1 = o1.getPriority();
                long p2 = o2.getPriority();
                if (p1 < p2)
                    return -1;
                else if (p1 == p2)
                    return 0;
                else
                    return 1;
            }
        });
        for (int i = 0; i < work.size(); i++) {
            // The cap is checked before each add, so skipped items do not count toward max.
            if (targetList.size() >= max)
                break;
            if (!work.get(i).isTopPlace() && work.get(i).getSponsorshipItem() == null)
                targetList.add(work.get(i));
        }
    }

    /**
     * Reads the fragment's four lists directly, so any change to them must be followed by
     * notifyDataSetChanged.
     */
    public class OfferwallAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public OfferwallAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Total rows is the sum of the four sections; the footer is added by the ListView and
            // is not counted here.
            return sponsorshipItems.size() + topPlaceItems.size() + cpeItems.size() + cpaItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Section order depends on the unit's list-top settings
            List<List<?>> itemList = new ArrayList<>();
            if (offerwallListTop) {
                itemList.add(topPlaceItems);
                if (cpaListTop) {
                    itemList.add(cpaItems);
                    itemList.add(cpeItems);
                } else {
                    itemList.add(cpeItems);
                    itemList.add(cpaItems);
                }
                itemList.add(sponsorshipItems);
            } else {
                itemList.add(sponsorshipItems);
                itemList.add(topPlaceItems);
                if (cpaListTop) {
                    itemList.add(cpaItems);
                    itemList.add(cpeItems);
                } else {
                    itemList.add(cpeItems);
                    itemList.add(cpaItems);
                }
            }
            if (position < itemList.get(0).size()) {
                return itemList.get(0).get(position);
            }
            position -= itemList.get(0).size();
            if (position < itemList.get(1).size()) {
                return itemList.get(1).get(position);
            }

            position -= itemList.get(1).size();
            if (position < itemList.get(2).size()) {
                return itemList.get(2).get(position);
            }

            position -= itemList.get(2).size();
            // Whatever remains must fall inside the last section, given that position is below
            // getCount().
            return itemList.get(3).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are just positions, so they are not stable across data changes.
            return position;
        }

        /**
         * Finds the first offer row, which gets the title layout. With offers on top it is row 0;
         * otherwise it is the row right after the banners, since their count equals the first
         * offer index. Example: 2 banners and offers below make row 2 the first offer.
         */
        private boolean isFirstRecommendPosition(int position) {
            if (offerwallListTop)
                return position == 0;
            return position == sponsorshipItems.size();
        }

        private View createSponsorshipView(ViewGroup parent) {
            View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_sponsorship"), parent, false);

            FrameLayout itemFrame = view.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame"));
            // The foreground drawable gives the whole frame a pressed-state overlay.
            itemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));
            // The banner frame height is set from the device-dependent banner height instead of
            // the layout's own value.
            view.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame")).getLayoutParams().height = DeviceId.getBannerHeight(getActivity());

            SponsorshipViewHolder holder = new SponsorshipViewHolder();
            holder.mainImage = view.findViewById(ResId.getId(getActivity(), "iv_main_image"));
            holder.campaignTypeView = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.title = view.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.description = view.findViewById(ResId.getId(getActivity(), "tv_description"));
            holder.subTitle = view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.reward = view.findViewById(ResId.getId(getActivity(), "tv_reward"));

            // The reward badge takes its background and text color from the current theme.
            holder.reward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_round"));
            holder.reward.setTextColor(ButtonStyles.getThemeColor(getActivity(), "_btn_text_color"));

            view.setTag(holder);
            return view;
        }

        /**
         * The first flag picks the top variant of the title layout, used only when the first offer
         * row is also row 0 of the list.
         */
        private View createRecommendTitleView(ViewGroup parent, boolean first) {
            String layoutName = first ? "nps_list_item_recommend_title_item_top" : "nps_list_item_recommend_title_item";
            View view = inflater.inflate(ResId.getLayoutId(getActivity(), layoutName), parent, false);
            FrameLayout itemFrame = view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
            itemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            RecommendTitleViewHolder holder = new RecommendTitleViewHolder();
            holder.icon = view.findViewById(ResId.getId(getActivity(), "iv_icon"));
            holder.title = view.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.campaignTypeView = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.subTitle = view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.reward = view.findViewById(ResId.getId(getActivity(), "tv_reward"));

            holder.reward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_round"));
            holder.reward.setTextColor(ButtonStyles.getThemeColor(getActivity(), "_btn_text_color"));

            view.setTag(holder);
            return view;
        }

        private View createOfferwallView(ViewGroup parent) {
            View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);
            FrameLayout itemFrame = view.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
            itemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            OfferwallViewHolder holder = new OfferwallViewHolder();
            holder.icon = view.findViewById(ResId.getId(getActivity(), "iv_icon"));
            holder.title = view.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.campaignTypeView = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.subTitle = view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.reward = view.findViewById(ResId.getId(getActivity(), "tv_reward"));

            holder.reward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_round"));
            holder.reward.setTextColor(ButtonStyles.getThemeColor(getActivity(), "_btn_text_color"));

            view.setTag(holder);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row kind follows from the item's class and its position: sponsorship banner, first
            // offer row with title, or ordinary offer row.
            boolean isSponsorship = getItem(position) instanceof SponsorshipItem;
            if (convertView == null) {
                if (isSponsorship)
                    convertView = createSponsorshipView(parent);
                else if (isFirstRecommendPosition(position))
                    convertView = createRecommendTitleView(parent, position == 0);
                else
                    convertView = createOfferwallView(parent);
            }

            if (isSponsorship) {
                // A recycled view may come from another row kind, so its holder type is checked
                // and a fresh view is inflated on a mismatch before the tag is cast.
                if (!(convertView.getTag() instanceof SponsorshipViewHolder))
                    convertView = createSponsorshipView(parent);
                SponsorshipViewHolder holder = (SponsorshipViewHolder) convertView.getTag();

                SponsorshipItem item = (SponsorshipItem) getItem(position);

                // The holder records its position, which is handed to loadImage together with the
                // holder.
                holder.position = position;
                // The old image is cleared first so a recycled row does not show the previous
                // banner while the new one loads.
                holder.mainImage.setImageDrawable(null);
                holder.title.setText(item.getAdvertiserName());
                holder.description.setText(item.getEventDetail());
                holder.campaignTypeView.setBackgroundResource(OfferwallHelper.getItemTypeIconId(getActivity(), item.getAdType()));
                holder.subTitle.setText(item.getPaymentCondition());
                holder.reward.setText(OfferwallHelper.getRewardText(item));
                OfferwallHelper.loadImage(holder.mainImage, item.getMainImgUrl(), holder);
            } else if (isFirstRecommendPosition(position)) {
                if (!(convertView.getTag() instanceof RecommendTitleViewHolder))
                    convertView = createRecommendTitleView(parent, position == 0);
                RecommendTitleViewHolder holder = (RecommendTitleViewHolder) convertView.getTag();

                OfferwallItem item = (OfferwallItem) getItem(position);

                holder.position = position;
                // The icon is reset to a placeholder drawable before the item's icon is loaded, so
                // recycled rows do not keep a stale icon.
                holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
                holder.title.setText(item.getTitle());
                // Offer rows use the dark variant of the campaign-type icon, unlike banners.
                holder.campaignTypeView.setBackgroundResource(OfferwallHelper.getItemTypeDarkIconId(getActivity(), item.getAdType()));
                holder.subTitle.setText(item.getActionDescription());
                holder.reward.setText(OfferwallHelper.getRewardText(item));
                OfferwallHelper.loadImage(holder.icon, item.getIconUrl(), holder);
            } else {
                if (!(convertView.getTag() instanceof OfferwallViewHolder))
                    convertView = createOfferwallView(parent);
                OfferwallViewHolder holder = (OfferwallViewHolder) convertView.getTag();

                OfferwallItem item = (OfferwallItem) getItem(position);

                holder.position = position;
                holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
                holder.title.setText(item.getTitle());
                holder.campaignTypeView.setBackgroundResource(OfferwallHelper.getItemTypeDarkIconId(getActivity(), item.getAdType()));
                holder.subTitle.setText(item.getActionDescription());
                holder.reward.setText(OfferwallHelper.getRewardText(item));
                OfferwallHelper.loadImage(holder.icon, item.getIconUrl(), holder);
            }

            return convertView;
        }
    }
}
