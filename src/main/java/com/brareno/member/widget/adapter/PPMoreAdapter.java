/*
 * Subclasses supply the rows; this base counts the items received and owns a "more" footer. The
 * owner calls setMoreFooterView before the first page and feeds pages into callback, which hands
 * each page to onAddItem for appending. A footer click asks onMore for the next PAGE_SIZE items,
 * starting at the count loaded so far, and passes the same callback, so the cycle repeats until
 * the total is reached.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.member.widget.PPListView;
import com.brareno.network.api.model.PagingList;
import com.brareno.network.api.model.PagingParam;

/**
 * Adapter of a paged list: pages arrive through callback and go to the listener's onAddItem; a
 * "more" footer asks the listener for the next page while the list has more than was loaded.
 */
public abstract class PPMoreAdapter<T> extends BaseAdapter {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPMoreAdapter.class);

    public interface OnMoreListener<T> {
        void onMore(PagingParam param, PPCallback<PagingList<T>> callback);

        void onAddItem(PagingList<T> list);
    }

    private static final int PAGE_SIZE = 20;

    protected final Context context;

    private OnMoreListener<T> moreListener;
    private TextView footer;
    /**
     * Number of items received through callback; it is the start of the next PagingParam. Example:
     * after two pages of 20, the next request is start 40, size 20.
     */
    private int loaded;

    public final PPCallback<PagingList<T>> callback = new PPCallback<PagingList<T>>() {
        @Override
        public void onSuccess(PagingList<T> list) {
            // A null page or a null list adds nothing to the count but is still passed to
            // onAddItem.
            if (list != null && list.getList() != null) {
                loaded += list.getList().size();
            }
            if (moreListener != null) {
                moreListener.onAddItem(list);
            }
            if (footer != null) {
                // The footer stays only while the server total exceeds what arrived: total 45 with
                // 40 loaded shows it, 45 loaded hides it. A null page hides it.
                footer.setVisibility(list != null && list.getTotal() > loaded ? View.VISIBLE : View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onFail(PPException e) {
            // Failures are only logged; the footer keeps its state, so the user can tap again.
            logger.w("more fail : %s", e);
        }
    };

    public PPMoreAdapter(Context context) {
        this.context = context;
    }

    public void setMoreFooterView(PPListView listView, OnMoreListener<T> listener) {
        moreListener = listener;
        footer = new TextView(context);
        footer.setText(R.string.pp_btn_more);
        footer.setPadding(24, 24, 24, 24);
        // Hidden until the first page reports more items than were loaded.
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreListener.onMore(new PagingParam(loaded, PAGE_SIZE), callback);
            }
        });
        // Added as not selectable, so it reacts only through its own click listener.
        listView.addFooterView(footer, null, false);
    }
}
