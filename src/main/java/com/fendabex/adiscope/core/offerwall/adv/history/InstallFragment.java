/*
 * Lists offer campaigns in a ListView backed by the items field. refresh() refills that field from
 * sourceItems(), and updateItem() removes from it. The activity drives both calls, and
 * onActivityCreated() runs the first refresh once the view exists. Subclasses such as
 * EventFragment change only sourceItems(), so layout, click handling and row binding are shared.
 * Row clicks pass through AdapterItemClickListener, which drops rapid repeats, and open either the
 * sponsorship screen or the campaign detail.
 */
package com.fendabex.adiscope.core.offerwall.adv.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.OfferwallViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.AdapterItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallHelper;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.List;

/**
 * The install tab: the activity's CPI/CPE campaigns, in the activity's order (highest reward
 * first). A row opens the campaign detail; a row wrapping a sponsorship item opens that item.
 */
public class InstallFragment extends OfferwallFragmentBase {

    /**
     * This is the adapter's backing list, and ListView positions index straight into it. Each
     * change to it is followed by notifyDataSetChanged().
     */
    private final List<OfferwallItem> items = new ArrayList<>();
    private ListView listView;
    private BaseAdapter adapter;

    public static InstallFragment newInstance() {
        return new InstallFragment();
    }

    /**
     * The campaigns this tab lists.
     */
    List<OfferwallItem> sourceItems(AdvancedOfferwallActivity activity) {
        // This is the default source. Overriding it is the only hook a subclass needs to list
        // other campaigns.
        return activity.getOfferwallItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_history_ongoing"), container, false);
        listView = view.findViewById(ResId.getId(getActivity(), "list_content"));
        adapter = new ItemAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                OfferwallItem item = items.get(position);
                // A row wrapping a sponsorship item opens as that item, and only plain campaigns
                // go to the item detail. Both launches pass request code 0 and the activity's unit
                // id.
                if (item.getSponsorshipItem() != null) {
                    CommonActivityLauncher.startSponsorshipActivity(getActivity(), 0, item.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
                } else {
                    CommonActivityLauncher.startItemActivity(getActivity(), 0, item, AdvancedOfferwallActivity.getUnitId());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fill happens here because refresh() does nothing until onCreateView() has set
        // listView.
        refresh();
    }

    @Override
    public void refresh() {
        // The activity may call refresh() before this tab's view exists. In that case the later
        // onActivityCreated() call fills the list.
        if (listView == null) {
            return;
        }
        items.clear();
        // The source is copied into items, so removals made by updateItem() leave the activity's
        // list untouched.
        items.addAll(sourceItems((AdvancedOfferwallActivity) getActivity()));
        // An empty list is hidden but keeps its space in the layout.
        listView.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the row of the joined campaign: a sponsorship item by item id, a campaign by group id.
     */
    @Override
    public void updateItem(OfferwallItem joined) {
        if (joined == null) {
            return;
        }
        for (OfferwallItem item : items) {
            // A sponsorship row matches only another sponsorship row with the same item id. A
            // plain campaign matches only a plain campaign with the same group id. For example, a
            // joined campaign with group id 42 and no sponsorship item removes the first plain row
            // with group id 42, and never a sponsorship row.
            boolean same = joined.getSponsorshipItem() != null
                    ? item.getSponsorshipItem() != null && item.getSponsorshipItem().getItemId() == joined.getSponsorshipItem().getItemId()
                    : item.getSponsorshipItem() == null && item.getGroupId() == joined.getGroupId();
            if (same) {
                items.remove(item);
                adapter.notifyDataSetChanged();
                // Returning right after the removal stops the for-each loop before its iterator
                // sees the changed list. It also means only the first match is dropped.
                return;
            }
        }
    }

    private class ItemAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, which matches how the click listener indexes items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflation and the theme styling of the reward badge happen only for a new row.
                // Recycled rows keep them and are only rebound below.
                convertView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);
                OfferwallViewHolder holder = new OfferwallViewHolder();
                holder.icon = convertView.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.title = convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.campaignTypeView = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                holder.subTitle = convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.reward = convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.reward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_round"));
                holder.reward.setTextColor(ButtonStyles.getThemeColor(getActivity(), "_btn_text_color"));
                convertView.setTag(holder);
            }
            OfferwallViewHolder holder = (OfferwallViewHolder) convertView.getTag();
            OfferwallItem item = items.get(position);
            holder.position = position;
            // The icon is reset to the placeholder first, so a recycled row doesn't show the
            // previous campaign's icon while the new one loads.
            holder.icon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
            holder.title.setText(item.getTitle());
            holder.campaignTypeView.setBackgroundResource(OfferwallHelper.getItemTypeDarkIconId(getActivity(), item.getAdType()));
            holder.subTitle.setText(item.getActionDescription());
            holder.reward.setText(OfferwallHelper.getRewardText(item));
            OfferwallHelper.loadImage(holder.icon, item.getIconUrl(), holder);
            return convertView;
        }
    }
}
