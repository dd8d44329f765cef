/*
 * Shows the photos of one Facebook album in a grid and passes a chosen photo to the profile
 * editor. The album id and name arrive as arguments from the album list. Without arguments, or
 * with an empty id, the screen pops itself off the back stack; otherwise loadPhotos sends a Graph
 * request for "<albumId>/photos". The parsed photos fill the grid adapter. A tap reads the photo
 * path and id from the tapped cell's tags and opens FragmentProfileEditNew with them.
 */
package com.sellafen.catcher.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.FacebookPhotoAdapterGridView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.model.PhotoFacebook;
import com.sellafen.catcher.parser.PhotoFacebookParser;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import static com.sellafen.catcher.service.KeyField.*;

/**
 * Fragment for show photos of the selected Facebook album.
 */
public class FragmentFacebookAlbumPhotos extends BaseFragment implements AdapterView.OnItemClickListener    {


    private FacebookPhotoAdapterGridView photoAdapter;
    /**
     * Album name from the arguments; initializeToolBar shows it as the title.
     */
    private String title;
    /**
     * Album id from the arguments, used as the start of the Graph path.
     */
    private String albumId;
    private ProgressBar progressBar;


    @Override
    public void onDestroy() {
        rootView=null;
        photoAdapter=null;
        title=null;
        albumId=null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fr_facebook_photos, container, false);

        GridView gridView=(GridView)rootView.findViewById(R.id.fr_facebook_photos_grid_view);
        gridView.setOnItemClickListener(this);
        photoAdapter=new FacebookPhotoAdapterGridView(getActivity());
        gridView.setAdapter(photoAdapter);

        progressBar=(ProgressBar)rootView.findViewById(R.id.fr_facebook_photos_ProgressBar);

        if(getArguments()!=null){

            title=getArguments().getString(KEY_ALBUM_NAME);
            albumId=getArguments().getString(KEY_ALBUM_ID);

            // An empty id would turn the path into "/photos", so null and empty ids both leave the
            // screen with a toast.
            if(albumId==null || albumId.length()==0){
                sendMessageToast("No valid data for the Album");
                getFragmentManager().popBackStack();
            }else{

                // The request starts only after albumId is set, since loadPhotos builds its path
                // from that field.
                loadPhotos();

            }
        }else{
            getFragmentManager().popBackStack();
        }

        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);

    }


    private void loadPhotos(){

            final PhotoFacebookParser photoFacebookParser=new PhotoFacebookParser();
            // Uses whatever access token is current at this moment; the album screen checked it
            // before opening this one.
            GraphRequest request=GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), albumId+"/photos", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // The progress bar is hidden first, whatever the reply holds; photoAdapter is
                    // checked because onDestroy clears it before a late reply.
                    progressBar.setVisibility(View.GONE);
                    photoFacebookParser.parserJSON(response.getJSONObject());
                    PhotoFacebook[] data = photoFacebookParser.getPhotoFacebook();
                    if(photoAdapter !=null){
                        if (data!=null && data.length>0){
                            photoAdapter.changeData(data);
                        }
                        else {
                            // A null or empty photo array shows a notice and leaves the grid as it
                            // was.
                            DialogNotification dialog=new  DialogNotification(getActivity(),getString(R.string.facebook_photos_absent));
                            dialog.show();
                        }
                    }
                }
            });
            Bundle bundle=new Bundle();
            // Only id and source are requested for each photo.
            bundle.putString("fields","id,source");
            request.setParameters(bundle);
            request.executeAsync();

    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolbar) {
        toolbar.clearToolBar();
        // A null or empty title shows the toolbar image instead of a text title.
        if(title==null || title.length()<1){
            toolbar.showImage();
        }else{
            toolbar.setTitle(title);
        }
        toolbar.setDrawerIndicator(false);
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentProfileEditNew fragment=new FragmentProfileEditNew();
        Bundle bundle=new Bundle();
        // The path and id come from view tags under R.id.tag_path and R.id.tag_id, so each grid
        // cell must carry both tags.
        bundle.putString(KEY_PATH_AVATAR, (String) view.getTag(R.id.tag_path));
        bundle.putString(KEY_PHOTO_ID, (String) view.getTag(R.id.tag_id));
        fragment.setArguments(bundle);
        replaceMainFragment(fragment, true);
    }
}
