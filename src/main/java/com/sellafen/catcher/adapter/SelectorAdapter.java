/*
 * Shows an array of strings as single-choice rows, each with a title and a radio button that is
 * checked when its string equals currentText. getView builds a row and ViewHolder on first use,
 * keeps the holder under tag_view_holder and reuses it for recycled rows, and onBindViewHolder
 * stores each row's position as a tag on its root view.
 */
package com.sellafen.catcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellafen.catcher.R;

public class SelectorAdapter extends BaseAdapter {

    String[] records;
    /**
     * The currently chosen text; it is compared with equals, so it must be non-null whenever a
     * non-null record is bound.
     */
    String currentText;
    /**
     * Record being bound, kept in a field but only read inside onBindViewHolder.
     */
    String tempRecord;
    private LayoutInflater layoutInflater;

    public SelectorAdapter(LayoutInflater layoutInflater,String[] records, String currentText){
        this.layoutInflater = layoutInflater;
        this.records = records;
        this.currentText = currentText;
    }

    @Override
    public int getCount() {
        return (records != null) ? records.length : 0;
    }

    @Override
    public String getItem(int position) {
        // Null for a null array or a position past the end.
        return (records != null && records.length > position) ? records[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;

        if(convertView == null){
            tempHolder = onCreateViewHolder(parent);
            convertView = tempHolder.rootView;
        } else {
            // The holder was stored under this same tag when the row was created.
            tempHolder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }

        onBindViewHolder(tempHolder, position);

        return convertView;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        View v = layoutInflater.inflate(R.layout.item_dialog_selection, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(R.id.tag_view_holder, holder);
        return holder;
    }

    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // A null entry skips the block, leaving the recycled row's title, check state and position
        // tag as they were.
        tempRecord = records[position];

        if(tempRecord != null){

            // The position tag lets the row be mapped back to its index in records.
            viewHolder.rootView.setTag(R.id.tag_position, position);
            viewHolder.tvTitle.setText(tempRecord);

            // Exact, case-sensitive match; if several entries equal currentText, each of them is
            // shown checked.
            if(currentText.equals(tempRecord)){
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
