/*
 * Shows an array of Category as single-choice rows, each titled with the category name and checked
 * from the category's own isChecked flag, so the selection is held in the Category objects rather
 * than in the adapter. Rows are built once with a ViewHolder kept under tag_view_holder_2 and
 * reused on recycle; binding stores the position on each row.
 */
package com.sellafen.catcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.model.Category;

public class UICategoriesSelectorAdapter extends BaseAdapter {

    Category[] records;
    /**
     * Category being bound, kept in a field but only read inside onBindViewHolder.
     */
    Category tempRecord;
    private LayoutInflater layoutInflater;

    public UICategoriesSelectorAdapter(LayoutInflater layoutInflater, Category[] data){
        this.layoutInflater = layoutInflater;
        this.records = data;
    }
    @Override
    public int getCount() {
        return (records != null) ? records.length : 0;
    }

    @Override
    public Category getItem(int position) {
        // Null for a null array or a position past the end.
        return (records != null && records.length > position) ? records[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category's id rather than its position, read straight from the array.
        return records[position].getCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;

        if(convertView == null){
            tempHolder = onCreateViewHolder(parent);
            convertView = tempHolder.rootView;
        } else {
            // The key must match the tag_view_holder_2 key set in onCreateViewHolder, or the
            // holder would come back null.
            tempHolder = (ViewHolder) convertView.getTag(R.id.tag_view_holder_2);
        }

        onBindViewHolder(tempHolder, position);

        return convertView;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.item_dialog_selection, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(R.id.tag_view_holder_2, holder);
        return holder;
    }

    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A null entry skips the block, leaving a recycled row's title, check state and position
        // tag as they were.
        tempRecord = records[position];

        if(tempRecord != null){
            // The position tag lets the row be mapped back to its index in records.
            viewHolder.rootView.setTag(R.id.tag_position, position);
            viewHolder.tvTitle.setText(tempRecord.getName());

            // Checked state follows each category's own flag, so more than one row can show
            // checked if several categories have it set.
            if(tempRecord.isChecked()){
                viewHolder.radioBtn.setChecked(true);
            } else {
                viewHolder.radioBtn.setChecked(false);
            }
        }
    }

    private class ViewHolder{

        private View rootView;
        private TextView tvTitle;
        private RadioButton radioBtn;

        public ViewHolder(View tempView) {
            this.rootView = tempView;
            this.tvTitle = (TextView) tempView.findViewById(R.id.item_selection_title);
            this.radioBtn = (RadioButton) tempView.findViewById(R.id.item_selection_radio);
        }
    }

}
