/*
 * Fills a grid from a list of ScanItem: getView inflates a history_item row only when no recycled
 * view comes in, then fills the row from the item at that position. setItems swaps the list and
 * redraws at once. setEditMode only stores the flag, so a caller follows it with refresh for the
 * marks to show or hide.
 */
package com.example.yx.graphicscanking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.model.ScanItem;

import java.util.List;

/**
 * The history grid: thumbnail, name and time of each record, and in edit mode a mark that shows
 * whether it is selected.
 */
public class HistoryAdapter extends BaseAdapter {
    private List<ScanItem> items;
    private final Context context;
    private boolean editMode;

    public HistoryAdapter(List<ScanItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<ScanItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Stores the flag without redrawing; rows already on screen keep their old mark until the next
     * getView.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Redraws the grid after the selection changed; the caller has already updated the count.
     */
    public void refresh(TextView countView) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids change when setItems replaces or reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous item's values, so every field below is set on
        // each call, not only after inflating.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        }
        ScanItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.item_thumbnail)).setImageBitmap(item.getBitmap());
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.item_time)).setText(item.getTag());
        TextView mark = convertView.findViewById(R.id.item_mark);
        // Outside edit mode the mark is GONE and takes no space. Its text and background follow
        // isSelected either way: 已选 on R.color.selected, 未选 on R.color.unselected.
        mark.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mark.setText(item.isSelected() ? "已选" : "未选");
        mark.setBackgroundResource(item.isSelected() ? R.color.selected : R.color.unselected);
        return convertView;
    }
}
