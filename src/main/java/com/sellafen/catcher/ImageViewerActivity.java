/*
 * Reads the item id from the launching intent, looks up that item's photos in the shared
 * DataHolder and hands them to an ImageViewerAdapter along with the screen size. The activity
 * passes itself as the click listener, so a tap on any page reaches onClick here. The counter
 * label follows the pager through onPageSelected, and count is set once in onCreate before any
 * page is shown.
 */
package com.sellafen.catcher;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sellafen.catcher.adapter.ImageViewerAdapter;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.Photo;
import com.sellafen.catcher.service.KeyField;

/**
 * Full-screen pager over the photos of the item given in extra "itemID"; a tap shows or hides the
 * page counter.
 */
public class ImageViewerActivity extends Activity implements View.OnClickListener {

    private TextView counter;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        counter = (TextView) findViewById(R.id.image_viewer_counter);
        // A missing extra gives id 0, which is looked up like any other id; a null item falls
        // through to the finish below.
        Item item = DataHolder.getInstance().getItemOnId(getIntent().getLongExtra(KeyField.KEY_ITEM_ID, 0));
        Photo[] photos = item != null ? item.getPhotos() : null;
        // With no photos there is nothing to page, so the activity closes before count is set or
        // the pager is built.
        if (photos == null || photos.length == 0) {
            finish();
            return;
        }
        count = photos.length;
        ViewPager pager = (ViewPager) findViewById(R.id.image_viewer_pager);
        pager.setAdapter(new ImageViewerAdapter(this, photos, this, Dispalay.getInstance().getWidth(),
                Dispalay.getInstance().getHeight()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The listener only reports later page changes, so the first page's label is set directly;
        // with 3 photos it reads 1/3.
        showPage(0);
    }

    private void showPage(int position) {
        counter.setText((position + 1) + "/" + count);
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE rather than GONE keeps the counter's space in the layout, so the pages do not
        // shift when it toggles.
        counter.setVisibility(counter.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
}
