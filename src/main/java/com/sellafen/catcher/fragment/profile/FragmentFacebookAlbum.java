/*
 * Lists the Facebook albums of the logged-in user and opens the photos of a tapped album. On every
 * resume, loadAlbums checks for a cached Facebook profile. Without one, restoreProfile runs a
 * login through an unplaced LoginButton and waits on a ProfileTracker. With one, requestPhotoAlbum
 * checks the access token and logs in again through LoginManager if it is missing or expired.
 * Either path ends in requestPhotos, which asks the Graph "me" node for album fields, parses the
 * reply with AlbumParser and stores the array in data. The adapter shows that array, and
 * onItemClick indexes the same array by list position.
 */
package com.sellafen.catcher.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.FacebookAlbumAdapterListView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.login.AuthentificateFragment;
import com.sellafen.catcher.model.Album;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.parser.AlbumParser;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

import static com.sellafen.catcher.service.KeyField.*;

/**
 * Fragment for show list of available albums.
 */
public class FragmentFacebookAlbum extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Graph request parameter name under which REQUESTED_FIELDS is sent; the braces in that value
     * ask for the user's albums nested in the "me" reply.
     */
    private static final String FIELDS = "fields";

    // Requested fields for getting albums
    private static final String REQUESTED_FIELDS = "albums{id,cover_photo,count,name}";

    private FacebookAlbumAdapterListView albumAdapter;
    /**
     * Last parsed albums; the adapter shows this array and onItemClick maps row positions back
     * into it, so both are set together in requestPhotos.
     */
    private Album[] data;
    private ProgressBar progressBar;


    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume, not once in onCreateView, repeats the Graph request when the
        // user returns from the photos screen or from a login.
        loadAlbums();
    }

    @Override
    public void onDestroy() {
        // Drops view and adapter references; a Graph reply that arrives after this is screened by
        // the isAdded check in requestPhotos.
        rootView=null;
        albumAdapter=null;
        data=null;
        progressBar=null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView field before super.onCreateView is
        // called, and its result is returned.
        rootView = inflater.inflate(R.layout.fr_facebook_album, container, false);
        ListView listView=(ListView)rootView.findViewById(R.id.fr_facebook_album_list_view);
        listView.setOnItemClickListener(this);
        progressBar =(ProgressBar)rootView.findViewById(R.id.fr_facebook_album_ProgressBar);
        albumAdapter=new FacebookAlbumAdapterListView(getActivity());
        listView.setAdapter(albumAdapter);
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    // Load list of available albums
    private void loadAlbums(){
        Profile profile=Profile.getCurrentProfile();

        // A missing cached profile is handled as logged out and goes through the full login flow;
        // a present profile still needs a live token, which requestPhotoAlbum checks.
        if(profile!=null){
            requestPhotoAlbum();
        }else{
            restoreProfile();
        }
    }

    // Create or restart loader for Facebook albums
    private void requestPhotoAlbum(){
        final AccessToken accessToken=AccessToken.getCurrentAccessToken();
        // A null or expired token starts a read-permission login; on success the new current token
        // goes straight to requestPhotos, while cancel and error have empty handlers. When the
        // host is not a MainActivity, nothing is requested.
        if(accessToken==null || accessToken.isExpired()){
            if(getActivity() instanceof MainActivity){
                final LoginManager manager=LoginManager.getInstance();
                // The callback is registered on the MainActivity's CallbackManager, which receives
                // the login result.
                manager.registerCallback(((MainActivity)getActivity()).getCallbackManager(), new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestPhotos(AccessToken.getCurrentAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        //Unsupported
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Unsupported
                    }
                });
                manager.logInWithReadPermissions(getActivity(), Arrays.asList(AuthentificateFragment.PERMISSIONS));
            }
        }else{
            requestPhotos(accessToken);
        }
    }


    // After getting token make request to the server
    private void requestPhotos(final AccessToken accessToken){
        // A new parser per request keeps the albums of separate requests apart.
        final AlbumParser albumParser=new AlbumParser();

        GraphRequest request= GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject json, GraphResponse response) {
                // The reply comes back asynchronously, so a fragment that is no longer added
                // touches no views; progressBar is null-checked because onDestroy clears it.
                if(isAdded()){
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                    }
                    // A null json leaves the list as it was, with only the progress bar hidden.
                    if(json!=null){
                        // The token is handed to the parser before parserJSON, so parsing can use
                        // it.
                        albumParser.setAccessToken(accessToken.getToken());
                        albumParser.parserJSON(json);
                        data = albumParser.getAlbums();

                        if (data!=null && data.length>0){
                            albumAdapter.changeData(data);
                        }
                        else {
                            // Both a null result and an empty array show the same "no albums"
                            // notice, and the list drops the albums of an earlier load.
                            albumAdapter.changeData(data);
                            // The dialog needs a Context, so it is only shown while an activity is
                            // attached.
                            if(getActivity()!=null){
                                DialogNotification dialog=new DialogNotification(getActivity(),getString(R.string.facebook_albooms_absent));
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
        Bundle bundle=new Bundle();
        bundle.putString(FIELDS,REQUESTED_FIELDS);
        request.setParameters(bundle);
        request.executeAsync();
    }

    // Called when user dont be loggin
    private void restoreProfile(){
        if(getActivity() instanceof MainActivity){
            // The LoginButton is never added to a layout; it exists only so performClick below
            // starts its login flow with PERMISSIONS.
            LoginButton loginButtonFacebook=new LoginButton(getActivity());
            loginButtonFacebook.setReadPermissions(AuthentificateFragment.PERMISSIONS);
            loginButtonFacebook.registerCallback(((MainActivity)getActivity()).getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The new token is kept in DataHolder before the profile is known.
                    DataHolder.getInstance().setTokenFaceBook(loginResult.getAccessToken());
                    // Profile data arrives after the login result, so the tracker waits for it,
                    // then requests albums and stops tracking so it acts only once.
                    ProfileTracker tracker=new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            // The new profile is stored before requestPhotoAlbum runs, so a later
                            // loadAlbums takes the profile branch.
                            Profile.setCurrentProfile(currentProfile);
                            requestPhotoAlbum();
                            stopTracking();
                        }
                    };
                    tracker.startTracking();
                }

                @Override
                public void onCancel() {
                    // not supported
                }

                @Override
                public void onError(FacebookException e) {
                    // Login errors are shown to the user with the exception's localized message.
                    DialogNotification dialog= new DialogNotification(getActivity(),e.getLocalizedMessage());
                    dialog.show();
                }
            });
            loginButtonFacebook.performClick();
        }else{
            // Without a MainActivity there is no callback manager to receive the login result, so
            // only the error dialog is shown.
            DialogNotification dialog=new DialogNotification(getActivity(),"Unexpected error. Please, relogin and try again.");
            dialog.show();
        }
    }

    // Initialize action bar
    @Override
    protected void initializeToolBar(ToolBarCustom toolbar) {
        toolbar.clearToolBar();
        toolbar.setTitle(getString(R.string.albums));
        toolbar.setDrawerIndicator(false);
    }

    // ListView onItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped album's id and name go to the photos screen, which pops itself if the id is
        // null or empty.
        FragmentFacebookAlbumPhotos fragment=new FragmentFacebookAlbumPhotos();
        Bundle bundle=new Bundle();
        bundle.putString(KEY_ALBUM_ID,data[position].getId());
        bundle.putString(KEY_ALBUM_NAME,data[position].getName());
        fragment.setArguments(bundle);
        replaceMainFragment(fragment, true);
    }



}
