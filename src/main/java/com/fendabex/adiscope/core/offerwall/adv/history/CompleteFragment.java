/*
 * The list mirrors the activity's done campaigns. refresh clears the fragment's own list and
 * refills it from AdvancedOfferwallActivity.getDoneCampaigns, and both the adapter and the click
 * listener read that list by position, so a clicked row always matches what is shown. refresh does
 * nothing until onCreateView has built the list view, and onActivityCreated performs the first
 * fill. The fragment must be hosted by AdvancedOfferwallActivity, since it casts getActivity() to
 * it.
 */
package com.fendabex.adiscope.core.offerwall.adv.history;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.history.dialog.DetailDialog;
import com.fendabex.adiscope.core.offerwall.adv.holder.ItemViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.AdapterItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallHelper;
import com.fendabex.adiscope.core.offerwall.adv.widget.ViewClickListener;
import com.fendabex.adiscope.util.ResId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The complete history tab: the campaigns the user has finished, newest first (the activity sorts
 * them by done time), with the reward and the done time. A row opens the campaign detail in the
 * done state (2); its inquiry label opens the participation details.
 */
public class CompleteFragment extends OfferwallFragmentBase {

    /**
     * Owned by the fragment and changed only in refresh. The adapter and the row click listener
     * both index into it.
     */
    private final List<CampaignDone> campaigns = new ArrayList<>();
    private ListView listView;
    private BaseAdapter adapter;

    public static CompleteFragment newInstance() {
        return new CompleteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the ongoing tab's layout, and only its list_content view is looked up here.
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_history_ongoing"), container, false);
        listView = view.findViewById(ResId.getId(getActivity(), "list_content"));
        adapter = new DoneAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                CampaignDone campaign = campaigns.get(position);
                // An entry that wraps a sponsorship opens the sponsorship detail. Otherwise the
                // CampaignDone itself is passed, so an inquiry started from that detail goes
                // straight to the form.
                if (campaign.getSponsorshipItem() != null) {
                    CommonActivityLauncher.startSponsorshipActivity(getActivity(), 2, campaign.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
                } else {
                    CommonActivityLauncher.startItemActivity(getActivity(), 2, campaign, AdvancedOfferwallActivity.getUnitId());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        // Guards calls that arrive before onCreateView. In that case onActivityCreated fills the
        // list later.
        if (listView == null) {
            return;
        }
        campaigns.clear();
        campaigns.addAll(((AdvancedOfferwallActivity) getActivity()).getDoneCampaigns());
        // INVISIBLE rather than GONE, so the list keeps its place in the layout while it is empty.
        listView.setVisibility(campaigns.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItem(OfferwallItem item) {
        // a joined campaign is not done yet
    }

    private class DoneAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        DoneAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return campaigns.size();
        }

        @Override
        public Object getItem(int position) {
            return campaigns.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and holder lookups are done once per new row. The reward styling
            // is set here too, because it is the same for every campaign.
            if (convertView == null) {
                convertView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_history"), parent, false);
                ItemViewHolder holder = new ItemViewHolder();
                holder.ivIcon = convertView.findViewById(ResId.getId(getActivity(), "iv_icon"));
                holder.tvTitle = convertView.findViewById(ResId.getId(getActivity(), "tv_title"));
                holder.viewCampaignType = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                holder.tvSubTitle = convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.tvReward = convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.tvDate = convertView.findViewById(ResId.getId(getActivity(), "tv_date"));
                holder.tvInquiry = convertView.findViewById(ResId.getId(getActivity(), "tv_inquiry"));
                holder.tvReward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_transparent_round"));
                holder.tvReward.setTextColor(ButtonStyles.getDefaultTextColor(getActivity()));
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            final CampaignDone campaign = campaigns.get(position);
            // Records which row the holder now shows, and the holder is handed to loadImage below.
            holder.position = position;
            // The placeholder is reset on every bind, so a recycled row never keeps the previous
            // campaign's icon until loadImage replaces it.
            holder.ivIcon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
            holder.tvTitle.setText(campaign.getTitle());
            holder.viewCampaignType.setBackgroundResource(OfferwallHelper.getItemTypeDarkIconId(getActivity(), campaign.getAdType()));
            holder.tvSubTitle.setText(campaign.getActionDescription());
            // doneTime is in epoch seconds, multiplied by 1000 for Date and formatted in the
            // device's time zone. Example: 86400 shows 1970.01.02 00:00 on a device set to UTC.
            holder.tvDate.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(campaign.getDoneTime() * 1000L)));
            holder.tvReward.setText(OfferwallHelper.getRewardText(campaign));
            // A new listener is attached on every bind and captures this row's campaign, so a
            // recycled view never opens the previous row's details.
            holder.tvInquiry.setOnClickListener(new ViewClickListener() {
                @Override
                public void onClicked(View v) {
                    DialogFragment dialog = DetailDialog.newInstance(campaign);
                    dialog.show(getActivity().getFragmentManager(), "");
                }
            });
            OfferwallHelper.loadImage(holder.ivIcon, campaign.getIconUrl(), holder);
            return convertView;
        }
    }
}
