/*
 * Lists albums with a cover thumbnail, a name and a photo count. Rows are built through
 * onCreateViewHolder and onBindViewHolder, and getView calls both. The holder is stored on the row
 * view under the tag_view_holder key, so getView can find it again when the row is recycled.
 * changeData replaces the album array as a whole.
 */
package com.sellafen.catcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.Album;

public class FacebookAlbumAdapterListView extends BaseAdapter {

    private Context context;
    private Album[] records;

    public FacebookAlbumAdapterListView(Context context) {
        this.context = context;
    }

    public void changeData(Album[] data) {
        this.records = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing, but onBindViewHolder
        // indexes records directly.
        return records != null && records.length > position ? records[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private ImageView imageMain;
        private TextView tvName;
        private TextView tvPhotoCount;
        private View rootView;


        public ViewHolder(View tempView) {
            rootView = tempView;
            imageMain = (ImageView) tempView.findViewById(R.id.item_facebool_album_image_main);
            tvName = (TextView) tempView.findViewById(R.id.item_facebool_album_tv_name);
            tvPhotoCount = (TextView) tempView.findViewById(R.id.item_facebool_album_tv_photo_count);
        }
    }

    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Album tempRecord = records[position];
        if (viewHolder != null) {
            if (viewHolder.imageMain != null) {
                // The loading placeholder replaces the previous cover of a recycled row before the
                // asynchronous load; the album id is the cache key.
                viewHolder.imageMain.setImageBitmap(BaseFragment.LOADING_SMALL);
                LoaderCacheImage.loadImageFaceBook(viewHolder.imageMain, tempRecord.getCoverThumbUrl(), tempRecord.getId());
            }
            viewHolder.tvName.setText(tempRecord.getName());
            // Only counts above one use the plural string, so 0 and 1 both use count_photo and 5
            // uses count_photos.
            if (tempRecord.getCount()>1) {
                viewHolder.tvPhotoCount.setText(String.format(context.getString(R.string.count_photos), tempRecord.getCount()));
            }else{
                viewHolder.tvPhotoCount.setText(String.format(context.getString(R.string.count_photo), tempRecord.getCount()));
            }
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_facebook_album, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // A keyed tag is used so getView can get the holder back with the same key when the row is
        // recycled.
        v.setTag(R.id.tag_view_holder, holder);
        return holder;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;
        if(convertView==null) {
            tempHolder = onCreateViewHolder(parent);
            // A newly created row is the holder's root view, so the holder and the row always
            // belong together.
            convertView = tempHolder.rootView;
        }else{
            tempHolder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }
        onBindViewHolder(tempHolder, position);
        return convertView;
    }
}
