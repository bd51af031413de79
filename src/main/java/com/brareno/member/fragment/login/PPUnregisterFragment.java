/*
 * Shows the apps tied to the current member and, after a confirmation, starts unregistering.
 * onCreate builds the list adapter and onViewCreated looks up the views; onActivityCreated needs
 * both. It wires the adapter, its footer loader and the confirm button, then starts the first
 * load. App pages come back through the adapter's callback into onAddItem, which rebuilds the rows
 * and the title count. getTask supplies the anonymous unregister request, and the confirm dialog's
 * positive button calls onTaskLoad.
 */
package com.brareno.member.fragment.login;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.request.api.model.App;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.member.api.PPAppApi;
import com.brareno.member.api.PPLogoutApi;
import com.brareno.member.widget.PPListView;
import com.brareno.member.widget.adapter.PPCommonAdapter;
import com.brareno.member.widget.adapter.PPMoreAdapter;
import com.brareno.member.widget.adapter.model.PPCommonItem;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;

public class PPUnregisterFragment extends PPTaskFragment<Boolean> {

	private TextView			tvListTitle;
	private PPListView			listView;

	private PPCommonAdapter<App> commonAdapter;

	private Button				btnConfirm;

	@Override
	public String getTitle() {
		return getString(R.string.pp_unregister_member);
	}

	@Override
	public int getContentLayout() {
		return R.layout.pp_frag_unregister;
	}

	@Override
	protected AsyncTask<?, ?, ?> getTask() {
		// The request reports to ppCallback, which is inherited rather than declared here, so its
		// result is handled outside this class.
		return PPLogoutApi.requestUnregisterAnonymous(ppCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		commonAdapter = new PPCommonAdapter<App>(context);

		// No item click listener is set on the rows here, so the arrow is turned off and each row
		// shows only an image and a title.
		commonAdapter.setArrowShow(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvListTitle = (TextView) view.findViewById(R.id.pp_tv_list_title);
		listView = (PPListView) view.findViewById(R.id.pp_listview);
		btnConfirm = (Button) view.findViewById(R.id.pp_btn_confirm);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		commonAdapter.setHeightBaseOnChildren(listView);

		PPMoreAdapter.OnMoreListener<App> moreListener = new PPMoreAdapter.OnMoreListener<App>() {
			@Override
			public void onMore(PagingParam param, PPCallback<PagingList<App>> callback) {
				PPAppApi.requestMemberAppList(-1, param, callback);
			}

			@Override
			public void onAddItem(PagingList<App> appList) {
				// Each delivered page replaces the whole list rather than appending to it, so a
				// repeated load does not leave duplicate rows.
				commonAdapter.clear();
				if (appList != null && appList.getList() != null) {
					final int profileSize = context.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle);
					for (App app : appList.getList()) {
						commonAdapter.add(new PPCommonItem(app.getImageUrl(profileSize), app.getAppTitle()));
					}

					// The title carries the server's total, so a total of 3 fills the format
					// argument with 3. When the page or its list is null, the title keeps its
					// previous text.
					tvListTitle.setText(getString(R.string.pp_unregister_list, appList.getTotal()));
				}
			}
		};
		commonAdapter.setMoreFooterView(listView, moreListener);
		listView.setAdapter(commonAdapter);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_unregister_message), R.string.pp_btn_confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts unregistering; the cancel button does
						// nothing here.
						if (DialogInterface.BUTTON_POSITIVE == which) {
							onTaskLoad();
						}
					}
				});
			}
		});

		// The first load is started by calling the listener directly. It is given the adapter's
		// own callback, so the result reaches the adapter the same way a footer-triggered page
		// does.
		moreListener.onMore(new PagingParam(0, 9999), commonAdapter.callback);
	}

	@Override
	public boolean isCloseButtonVisible() {
		return true;
	}
}
