/*
 * Backs a selectable category list in which row 0 is an extra "all" entry placed before the
 * supplied categories. changeData builds that array and marks rows from a comma-separated id
 * filter. updateChecked changes the selection on each tap, and getSelectedCategories turns it back
 * into a comma-separated id string. Selection is kept as flags on the Category objects, and one
 * rule holds throughout: when every real category or none is selected, the state collapses to only
 * row 0 selected. getView reuses a loaded image while a recycled row still shows the same name and
 * only re-tints it.
 */
package com.sellafen.catcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.Category;

@SuppressLint("DefaultLocale")
public class CategoryAdapter extends BaseAdapter {

    public static final String EMPTY = "";
    public static final String SPLITTER = ",";
    /**
     * Row 0 is always the "all" entry; real categories start at index 1.
     */
    private Category[] records;
    /**
     * Holder of the row currently being bound; initImages and setViewSelected read this field, so
     * they are only valid right after getView assigns it.
     */
    private Holder holder;
    private LayoutInflater layoutInflater;
    private Context context;

    public CategoryAdapter(Context context, LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
        this.context = context;
    }


    /**
     * The new array is one longer than the input so the "all" entry fits at index 0, and a null
     * input yields an array holding only that entry. categoryFilter must not be null because it is
     * split before any check.
     */
    public void changeData(Category[] records, String categoryFilter) {
        Category[] dataUpdated;
        if (records == null) {
            dataUpdated = new Category[1];
        } else {
            dataUpdated = new Category[records.length + 1];
        }
        dataUpdated[0] = new Category(0L, 0, context.getString(R.string.fr_settings_category_all), EMPTY);
        if (records != null && records.length > 0) {
            for (int i = 0; i < records.length; i++) {
                dataUpdated[i + 1] = records[i];
            }
        }
        this.records = dataUpdated;
        setSelectedCategories(categoryFilter);
        notifyDataSetChanged();
    }

    /**
     * Tokens are applied in order. An unparsable token counts as id 0, and that resets the state
     * to "all".
     */
    private void setSelectedCategories(String categoryFilter) {
        String[] selected = categoryFilter.split(SPLITTER);
        for (String temp : selected) {
            int id = 0;
            try {
                id = Integer.parseInt(temp);
            } catch (NumberFormatException e) {

            }
            // A zero or unparsable token drops the ids chosen by earlier tokens; for example,
            // "3,0" ends with only "all" selected.
            if (id == 0) {
                setAllSelected();
            } else {
                for (Category tempCat : records) {
                    if (tempCat.getCategoryId() == id) {
                        tempCat.setSelected(true);
                    }
                }
                // Collapse as soon as a token completes the full set; with two categories whose
                // ids are 5 and 7, the filter "5,7" ends with only "all" selected.
                if (isAllSelectedRequired()) {
                    setAllSelected();
                }
            }
        }
    }


    @Override
    public int getCount() {
        // Returns zero until changeData has been called for the first time.
        return records == null ? 0 : records.length;
    }

    @Override
    public Category getItem(int position) {
        return records[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_settings_category, parent, false);
            holder = new Holder((TextView) convertView.findViewById(R.id.item_settings_tv_name),
                    (ImageView) convertView.findViewById(R.id.item_settings_image_view_img)
            );
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Text and image are filled while empty or when the row showed another category.
        String name = getItem(position).getName().toUpperCase();
        if (!name.contentEquals(holder.name.getText())) {
            holder.name.setText(name);
            holder.image.setImageDrawable(null);
        }
        // A null drawable means nothing has been loaded for the name now shown, so the image is
        // loaded; otherwise only the selection tint is refreshed.
        if (holder.image.getDrawable() == null) {
            initImages(position);
        } else {
            setViewSelected(getItem(position).isSelected(), holder.image);
        }
        return convertView;
    }

    /**
     * Row 0 uses a bundled bitmap. Other rows load only when the URL has more than one character,
     * and the selected colour is passed in when the row is selected. A row without a usable URL
     * keeps a null drawable, so the load is tried again on the next bind.
     */
    private void initImages(int position) {
        if (position == 0) {
            holder.image.setImageBitmap(BaseFragment.CATEGORY_ALL);
            setViewSelected(getItem(position).isSelected(), holder.image);
        } else if (getItem(position).getImageUrl() != null && getItem(position).getImageUrl().length() > 1) {
            if (getItem(position).isSelected()) {
                LoaderCacheImage.loadImage(holder.image, getItem(position).getImageUrl(), getItem(position).getName(), R.color.settings_text_selected_color);
                holder.name.setSelected(true);
            } else {
                LoaderCacheImage.loadImage(holder.image, getItem(position).getImageUrl(), getItem(position).getName());
                holder.name.setSelected(false);
            }
        }
    }

    /**
     * The tint uses SRC_ATOP so only the drawn pixels take the colour, and the name's selected
     * state is set to match. Nothing changes when there is no drawable yet.
     */
    private void setViewSelected(boolean isSelected, ImageView image) {
        if (image.getDrawable() != null) {
            if (isSelected) {
                image.getDrawable().setColorFilter(App.getInstance().getResources().getColor(R.color.settings_text_selected_color), PorterDuff.Mode.SRC_ATOP);
                holder.name.setSelected(true);
            } else {
                holder.name.setSelected(false);
                image.getDrawable().setColorFilter(App.getInstance().getResources().getColor(R.color.settings_text_not_selected_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }


    /**
     * Tapping "all" selects it but never clears it. Tapping another row clears "all", toggles that
     * row, and then applies the collapse rule. For example, with three categories where the first
     * two are selected, tapping the third makes all three selected, and the state becomes "all".
     */
    public void updateChecked(int position) {
        switch (position) {
            case 0:
                if (!getItem(position).isSelected()) {
                    setAllSelected();
                }
                break;
            default:
                getItem(0).setSelected(false);
                if (getItem(position).isSelected()) {
                    getItem(position).setSelected(false);
                } else {
                    getItem(position).setSelected(true);
                }
                if (isAllSelectedRequired()) {
                    setAllSelected();
                }
                break;
        }
        notifyDataSetChanged();
    }

    private void setAllSelected() {
        getItem(0).setSelected(true);
        for (int i = 1; i < records.length; i++) {
            getItem(i).setSelected(false);
        }
    }

    /**
     * Counts selected rows from index 1 and returns true for zero or for every one. With no real
     * categories, zero equals length - 1, so the result is true.
     */
    private boolean isAllSelectedRequired() {
        int totalSelected = 0;
        for (int i = 1; i < records.length; i++) {
            if (records[i].isSelected()) {
                totalSelected++;
            }
        }
        if (totalSelected == records.length - 1 || totalSelected == 0) {
            return true;
        }
        return false;
    }

    private class Holder {
        public TextView name;
        public ImageView image;

        protected Holder(TextView name, ImageView image) {
            this.name = name;
            this.image = image;
        }
    }

    /**
     * When "all" is selected, every real category id is listed and id 0 never is; otherwise only
     * the selected ids are listed. The trailing comma is removed, so ids 4 and 9 give "4,9". This
     * needs changeData to have run first, because it reads records[0] directly.
     */
    public String getSelectedCategories() {
        String result = EMPTY;
        if (records[0].isSelected()) {
            for (int i = 1; i < records.length; i++) {
                result = result + records[i].getCategoryId() + SPLITTER;
            }
        } else {
            for (int i = 1; i < records.length; i++) {
                if (records[i].isSelected()) {
                    result = result + records[i].getCategoryId() + SPLITTER;
                }
            }
        }
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

}
