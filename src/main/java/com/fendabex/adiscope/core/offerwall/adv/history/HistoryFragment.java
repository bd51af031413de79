/*
 * Lists the campaigns the user has attended, taken from the hosting AdvancedOfferwallActivity, and
 * opens a detail screen when a row is tapped. Both onActivityCreated and refresh call
 * loadCampaigns, which replaces the shared campaigns field. On the first non-empty load it creates
 * the HistoryAdapter and the footer; on later loads it only notifies the adapter. The inner
 * adapter reads that same field, so each reload reaches it without data being passed. The first
 * non-empty load may also show a tip dialog, which is held back for a few calendar days after the
 * user ticks its box.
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
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.ItemViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.history.dialog.ConfirmDialog;
import com.fendabex.adiscope.core.offerwall.adv.history.dialog.DetailDialog;
import com.fendabex.adiscope.core.offerwall.adv.widget.AdapterItemClickListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.ButtonStyles;
import com.fendabex.adiscope.core.offerwall.adv.widget.CommonActivityLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.NoOpDialogListener;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallHelper;
import com.fendabex.adiscope.core.offerwall.adv.widget.ViewClickListener;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends OfferwallFragmentBase {

    /**
     * Stays null until the first non-empty load. Because it is checked for null, the footer and
     * the tip check are set up once per fragment instance rather than on every refresh.
     */
    private HistoryAdapter adapter;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    private ListView listView;
    /**
     * Starts as an empty list so the click listener and getCount have something to read before the
     * first load. Each load replaces the reference with whatever list the activity returns; it is
     * not copied.
     */
    List<CampaignDone> campaigns = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_history_ongoing"), container, false);
        listView = view.findViewById(ResId.getId(getActivity(), "list_content"));

        listView.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The footer row comes after the data rows, so its position equals
                // campaigns.size(). For example, with 3 campaigns a tap on the footer arrives as
                // position 3 and is ignored instead of indexing past the list.
                if(position < campaigns.size()) {
                    openCampaignDetail(position, campaigns.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until the activity exists, because loadCampaigns casts getActivity() and
        // inflates views through it.
        loadCampaigns();
    }

    @Override
    public void refresh() {
        loadCampaigns();
    }

    private void loadCampaigns() {
        // The cast requires the host to be an AdvancedOfferwallActivity; any other host throws
        // ClassCastException here.
        campaigns = ((AdvancedOfferwallActivity)getActivity()).getAttendedCampaigns();
        if(campaigns != null && campaigns.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if(adapter == null) {
                adapter = new HistoryAdapter(getActivity());
                listView.setAdapter(adapter);
                final View viewNoticeHistory =
                        getActivity().getLayoutInflater().inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_history"), null, false);
                listView.addFooterView(viewNoticeHistory);
                showHistoryTipIfNeeded();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty list hides the list but keeps its layout space; the adapter is kept for the
            // next non-empty load and told that its rows are gone.
            listView.setVisibility(View.INVISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showHistoryTipIfNeeded() {
        // A stored value of 0 means no suppression is recorded; any other value is the time in
        // milliseconds at which the user ticked the tip's box.
        long lastShown = Utils.loadLong(getActivity(), "SHARED_OFFERWALL_OP1");
        boolean needShow = true;
        if(lastShown != 0) {
            // Takes the day-of-year of the stored time, then of 24 and 48 hours later, and hides
            // the tip if today matches any of them. For example, a box ticked on day 100 hides the
            // tip on days 100, 101 and 102, and the tip appears again on day 103.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastShown);
            int delayDay1 = calendar.get(Calendar.DAY_OF_YEAR); // 이날은 보이지 않는다.
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            int delayDay2 = calendar.get(Calendar.DAY_OF_YEAR); // 그 다음날도 보이지 않는다.
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            int delayDay3 = calendar.get(Calendar.DAY_OF_YEAR); // 3일째부터 다시 보이기 시작한다.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if(delayDay1 == today || delayDay2 == today || delayDay3 == today) {
                needShow = false;
            } else { // 아무 날에도 해당되지 않으면 정상 시작한다.
                // Once today is past the window, the stamp is cleared to 0. Later checks then skip
                // the date math, and the tip keeps showing until the box is ticked again.
                Utils.saveLong(getActivity(), "SHARED_OFFERWALL_OP1", 0);
            }
        }

        if(needShow) {
            ConfirmDialog dialog = CommonActivityLauncher.createDialog(getActivity(), 20);
            dialog.prepare();
            // Only the dismiss callback is overridden; the other dialog events use the no-op
            // defaults.
            dialog.setListener(new NoOpDialogListener() {
                @Override
                public void onDialogDismissed(DialogFragment dialog) {
                    ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
                    if (confirmDialog.isChecked() == true) {
                        // The box is read when the dialog closes, after the user could tick it.
                        Utils.saveLong(getActivity(), "SHARED_OFFERWALL_OP1", System.currentTimeMillis());
                    }
                }
            });
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    // 캠페인 상세 정보를 연다. 유효하지 않은 캠페인은 다른 state로 넘긴다.
    private void openCampaignDetail(int position, CampaignDone campaign) {
        // Valid campaigns open with state 1 and invalid ones with state 3, the same numbers the
        // adapter uses for its normal and expired rows.
        int state = 1;
        if(campaign.isValid() == false) {
            state = 3;
        }

        // A sponsorship item takes precedence over the ad type. A campaign with no sponsorship
        // item that is neither CPA nor CPI_E does nothing when tapped.
        if(campaign.getSponsorshipItem() != null) {
            CommonActivityLauncher.startSponsorshipActivity(getActivity(), state, campaign.getSponsorshipItem(), AdvancedOfferwallActivity.getUnitId());
        } else if(AdType.isOfferwallCPA(campaign.getAdType())) {
            CommonActivityLauncher.startItemActivity(getActivity(), state, campaign, AdvancedOfferwallActivity.getUnitId());
        } else if(AdType.isOfferwallCPI_E(campaign.getAdType())) {
            CommonActivityLauncher.startItemActivity(getActivity(), state, campaign, AdvancedOfferwallActivity.getUnitId());
        }
    }

    /**
     * History rows are not updated per item; they change only when refresh reloads the whole list.
     */
    @Override
    public void updateItem(OfferwallItem item) {
        // do nothing
    }

    /**
     * A non-static inner class, so it reads the fragment's current campaigns field and uses its
     * activity and resources. It keeps no list of its own.
     */
    public class HistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Row states, compared only inside applyState: a valid install-type campaign, any other
         * valid campaign, and an invalid one.
         */
        private final int typeNormal;
        private final int typeInstall;
        private final int typeExpired;

        public HistoryAdapter(Context context) {
            typeNormal = 1;
            typeInstall = 2;
            typeExpired = 3;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts only the campaigns. The footer added through ListView.addFooterView is
            // counted by the list's own wrapping adapter.
            return campaigns.size();
        }

        @Override
        public Object getItem(int position) {
            return getCampaign(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it changes whenever the list is reloaded in a
            // different order.
            return position;
        }

        public CampaignDone getCampaign(int position) {
            return campaigns.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout, the pressed foreground and the holder are built only for a new view. A
            // recycled view keeps its holder in its tag and its foreground.
            if(convertView == null) {
                convertView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_history"), parent, false);
                FrameLayout layoutOfferwallItemFrame = convertView.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
                layoutOfferwallItemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

                ItemViewHolder holder = new ItemViewHolder();
                holder.ivIcon = convertView.findViewById(ResId.getId(getActivity(),"iv_icon"));
                holder.tvTitle = convertView.findViewById(ResId.getId(getActivity(),"tv_title"));
                holder.viewCampaignType = convertView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
                holder.tvSubTitle = convertView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
                holder.tvReward = convertView.findViewById(ResId.getId(getActivity(), "tv_reward"));
                holder.tvDate = convertView.findViewById(ResId.getId(getActivity(), "tv_date"));
                holder.tvInquiry = convertView.findViewById(ResId.getId(getActivity(), "tv_inquiry"));

                convertView.setTag(holder);
            }

            final CampaignDone campaign = getCampaign(position);
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();

            // Every bound field is set again on each call, because a recycled view still shows the
            // previous row. The icon is reset to the placeholder before the remote icon is
            // requested.
            holder.position = position;
            holder.ivIcon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
            holder.tvTitle.setText(campaign.getTitle());
            holder.viewCampaignType.setBackgroundResource(OfferwallHelper.getItemTypeDarkIconId(getActivity(), campaign.getAdType()));
            holder.tvSubTitle.setText(campaign.getActionDescription());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // attendTime is multiplied by 1000L, as a long, to turn seconds into the milliseconds
            // Date expects. For example, 1700000000 seconds becomes 1700000000000 ms without int
            // overflow. The text uses the device's default time zone.
            holder.tvDate.setText(sdf.format(new Date(campaign.getAttendTime() * 1000L)));

            // Validity is checked first, so an invalid campaign shows as expired whatever its ad
            // type. Among valid ones, only CPI campaigns get the install-check style.
            if(campaign.isValid()) {
                if(AdType.isOfferwallCPI(campaign.getAdType())) {
                    applyState(typeInstall, holder, campaign);
                } else {
                    applyState(typeNormal, holder, campaign);
                }
            } else {
                applyState(typeExpired, holder, campaign);
            }

            // A new listener is set on each bind so that the inquiry tap opens the detail for this
            // row's campaign, not the one the recycled view last showed.
            holder.tvInquiry.setOnClickListener(new ViewClickListener() {
                @Override
                public void onClicked(View v) { // 1:1 문의 상세 내용을 보여준다.
                    DialogFragment dialog = DetailDialog.newInstance(campaign);
                    dialog.show(getActivity().getFragmentManager(), "");
                }
            });

            OfferwallHelper.loadImage(holder.ivIcon, campaign.getIconUrl(), holder);

            return convertView;
        }


        /**
         * Each branch sets the background, the text color and the text together, so no styling
         * carries over from a recycled row. A state matching none of the three leaves the reward
         * view unchanged.
         */
        private void applyState(int state, ItemViewHolder holder, CampaignDone campaign) {
            if (state == typeNormal) {
                holder.tvReward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_transparent_round"));
                holder.tvReward.setTextColor(ButtonStyles.getDefaultTextColor(getActivity()));
                holder.tvReward.setText(OfferwallHelper.getRewardText(campaign));
            } else if (state == typeInstall) {
                holder.tvReward.setBackgroundResource(ButtonStyles.getThemeDrawableId(getActivity(), "_bg_round"));
                holder.tvReward.setTextColor(ButtonStyles.getThemeColor(getActivity(), "_btn_text_color"));
                holder.tvReward.setText(getString(ResId.getStringId(getActivity(), "nps_offerwall_check_install")));
            } else if (state == typeExpired) {
                holder.tvReward.setBackgroundResource(ResId.getDrawableId(getActivity(), "nps_bg_gray_roundrect"));
                holder.tvReward.setTextColor(getResources().getColor(ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
                holder.tvReward.setText(getString(ResId.getStringId(getActivity(), "nps_offerwall_expired")));
            }
        }
    }

}
