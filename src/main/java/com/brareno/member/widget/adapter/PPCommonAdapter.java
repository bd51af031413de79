/*
 * Keeps its own list of PPCommonItem rows and builds each row view in code: an image, a vertical
 * block with title and sub text, then an arrow glyph. Recycled rows are bound by child index, so
 * getView relies on the fixed order 0 image, 1 text block, 2 arrow. When a PPListView is
 * registered through setHeightBaseOnChildren, every notifyDataSetChanged asks that list to lay out
 * again. This includes calls from add and clear, and from the paging callback of PPMoreAdapter.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.base.util.PPImageUtil;
import com.brareno.member.widget.PPListView;
import com.brareno.member.widget.adapter.model.PPCommonItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an image, a title, an optional sub text and an optional arrow.
 */
public class PPCommonAdapter<T> extends PPMoreAdapter<T> {

    /**
     * Rows shown by this adapter; they are kept apart from the type parameter T of the paging
     * base.
     */
    private final List<PPCommonItem> items = new ArrayList<PPCommonItem>();
    private boolean arrowShow = true;
    /**
     * Optional list to lay out again on data changes; null means no relayout is requested.
     */
    private PPListView heightListView;

    public PPCommonAdapter(Context context) {
        super(context);
    }

    public void setArrowShow(boolean arrowShow) {
        this.arrowShow = arrowShow;
    }

    /**
     * The list is laid out again on every change, so it keeps the height of all its rows.
     */
    public void setHeightBaseOnChildren(PPListView listView) {
        heightListView = listView;
    }

    public void add(PPCommonItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // requestLayout makes a PPListView measure again with all rows, so its height follows the
        // row count.
        super.notifyDataSetChanged();
        if (heightListView != null) {
            heightListView.requestLayout();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PPCommonItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift after add or clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to a row; this adapter only ever returns rows built below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 12, 16, 12);
            // The image is a square whose side is the pp_img_profile_middle dimension in pixels.
            int size = context.getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(16, 0, 16, 0);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView arrow = new TextView(context);
            arrow.setText("\u203A");
            row.addView(arrow);
        }
        PPCommonItem item = items.get(position);
        ImageView image = (ImageView) row.getChildAt(0);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        TextView title = (TextView) texts.getChildAt(0);
        TextView sub = (TextView) texts.getChildAt(1);

        // Rows without an image URL hide the image. Visibility is set on every bind because the
        // row may be recycled from one that had an image.
        image.setVisibility(TextUtils.isEmpty(item.getImgUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            PPImageUtil.displayImageAppRectangle(context, item.getImgUrl(), image);
        }
        title.setText(item.getTitle());
        sub.setText(item.getSub());
        // Empty or null sub text collapses the second line; a recycled row shows it again when the
        // next item has one.
        sub.setVisibility(TextUtils.isEmpty(item.getSub()) ? View.GONE : View.VISIBLE);
        // One flag covers all rows; a change takes effect on the next bind.
        row.getChildAt(2).setVisibility(arrowShow ? View.VISIBLE : View.GONE);
        return row;
    }
}
