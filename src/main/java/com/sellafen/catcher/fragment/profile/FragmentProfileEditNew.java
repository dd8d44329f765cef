/*
 * Lets the current user edit their name, description and avatar, then posts all three to a
 * background service. onCreateView reads the user from DataHolder and fills the fields. For the
 * avatar it uses either a path and photo id from the fragment arguments or the user's avatar URL,
 * and starts the loading animation; setImageLoader stops the animation and shows the result.
 * Tapping the edit icon opens PhotoDialogue with a new file URI kept in the static bitmapData, and
 * onActivityResult then runs a rotation loader that displays the chosen picture. The Done action
 * sends RC_API_POST_AVATAR, and when that result arrives the stack is cleared and
 * FragmentProfileDetails is shown with KEY_IS_UPDATED set.
 */
package com.sellafen.catcher.fragment.profile;

import android.app.LoaderManager.LoaderCallbacks;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.BaseActivity;
import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.api.DownloadingFiles;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem.BitmapData;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem.RotateBitmap;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.BitmapDataType;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.utils.AdditionalActionPhotoDialogue;
import com.sellafen.catcher.utils.PhotoDialogue;

import java.io.File;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentProfileEditNew extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so the pending photo choice is shared by every instance and outlives this fragment
	 * object; the instance-state bundle carries it across recreation, and the rotation loader
	 * reads it when created.
	 */
	private static volatile BitmapData bitmapData;
	
	private static final String SAVED_BUNDLE = "savedBitmapProfile";
	
	private ImageView imageMain;

	private EditText name;

	private EditText description;

	private String newPath;

	private User user;
	
	private AnimationDrawable animation;
	
	/**
	 * Loader id for the rotation; restartLoader with this id discards any earlier rotation still
	 * running.
	 */
	private static final int ROTATE_BITMAP = 200101;
	
	private String photoId;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (outState != null && bitmapData != null) {
			outState.putParcelable(SAVED_BUNDLE, bitmapData);
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			// getParcelable returns null when nothing was saved, so a restore without a saved
			// photo also clears the static field.
			bitmapData = savedInstanceState.getParcelable(SAVED_BUNDLE);

			if (isAdded())
			setBitmap(imageMain, bitmapData);
		}
	}
	
	/**
	 * Null data, or data without a bitmap, clears the image instead of leaving an old picture in
	 * place.
	 */
	private void setBitmap(ImageView imageView, BitmapData bitmapData) {
		if (imageView != null) {
			if (bitmapData != null && bitmapData.bitmap != null) {
				imageView.setImageBitmap(bitmapData.bitmap);
			} else
				imageView.setImageDrawable(null);
		}
	}
	
	@Override
	public void onDestroy() {
		rootView = null;
		name = null;
		description = null;
		user = null;
		newPath = null;
		photoId =null ;
		// imageMain is null when the fragment is destroyed without its view ever being created,
		// e.g. restored on the back stack after a rotation.
		if (imageMain != null) imageMain.setImageDrawable(null);
		imageMain = null;
		animation = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenName = "Edit Profile";

		rootView = inflater.inflate(R.layout.fr_profile_edit, container, false);

		rootView.setOnClickListener(this);
		
		imageMain = (ImageView) rootView
				.findViewById(R.id.fr_profile_edit_img_view_main);

		// The animated loading drawable sits behind the image, and it only runs once a load is
		// started.
		imageMain.setBackgroundResource(R.drawable.loading_big_anim);

	    animation = (AnimationDrawable) imageMain.getBackground();
				
		name = (EditText) rootView.findViewById(R.id.fr_profile_edit_tv_name);

		description = (EditText) rootView
				.findViewById(R.id.fr_profile_edit_tv_description);

		ImageView edit = (ImageView) rootView
				.findViewById(R.id.fr_profile_edit_img_view_edit);
		edit.setOnClickListener(this);

		user = DataHolder.getInstance().getCurrentUser();
		// With no current user the back stack is popped, but the method still goes on to lock the
		// drawer and return the view.
		if (user == null)
			getFragmentManager().popBackStack();
		else
		{
			// A Facebook-linked account keeps the name read-only; any other account can edit it.
			if (user.getFacebookId() != null
						&& user.getFacebookId().length() > 0) {
					name.setFocusable(false);
					name.setFocusableInTouchMode(false);
					name.setClickable(false);
			}
			else
			{
				name.setFocusable(true);
				name.setFocusableInTouchMode(true);
			}
			
			// The description is left empty when it is null, blank, or equal to the NULL constant
			// ignoring case.
			if (user.getDescription() != null 
					&& !user.getDescription().equalsIgnoreCase(NULL) &&
					user.getDescription().trim().length() > 0)
				description.setText(user.getDescription());
			name.setText(user.getUserName());
	    	if (getArguments() != null) {
				newPath = getArguments().getString(KEY_PATH_AVATAR);
				photoId = getArguments().getString(KEY_PHOTO_ID);
				// Arguments with a non-empty path load that photo; arguments without one clear the
				// stack and show FragmentTestNormalItem instead.
				if (newPath != null && newPath.length() >= 1) {
					// The chosen album photo replaces a photo picked earlier in this editor.
					bitmapData = new BitmapData(BitmapDataType.main);
	    		animation.start();
	    		startBitmapLoader(newPath, photoId);
	    	} else {
	    		clearAllStack();
	    		replaceMainFragment(new FragmentTestNormalItem(), false);
	    	}
			} else {
				if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 1) {
	    			animation.start();
					// For the user's own avatar the URL serves both as the source and as the
					// second argument that the arguments branch fills with the photo id.
					startBitmapLoader(user.getAvatarUrl(), user.getAvatarUrl());
				} else {
						// No avatar URL longer than one character: the placeholder is shown and
						// the animation is never started.
						imageMain.setImageBitmap(PERSON_UNKNOWN);
				}
				// This fresh bitmapData has no path, so Done falls back to newPath and photoId,
				// which are null in this branch.
				bitmapData = new BitmapData(BitmapDataType.main);
			}
		}
		lockDrawerLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom){
		toolBarCustom.clearToolBar();
		toolBarCustom.setTitle(getString(R.string.profile));
		toolBarCustom.setDrawerIndicator(false);
		toolBarCustom.showCustomAction(getString(R.string.done), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A path picked from the gallery in onActivityResult wins; otherwise the album
				// path and photo id from the arguments are sent. For example, after an album pick
				// and no gallery pick, bitmapData.path is null, so newPath and photoId go out.
				if(isInternetConnection()){
					Intent intent = App.getInstance().getNormalIntentForService();
					if (bitmapData !=  null && bitmapData.path != null
							&& bitmapData.path.length() > 0)
						intent.putExtra(KEY_PATH_AVATAR, bitmapData.path);
					else {
						intent.putExtra(KEY_PATH_AVATAR, newPath);
						intent.putExtra(KEY_PHOTO_ID, photoId);
					}
					intent.putExtra(KEY_DESCRIPTION, description.getText()
							.toString());
					intent.putExtra(KEY_USER_NAME, name.getText()
							.toString());
					sendService(RC_API_POST_AVATAR,	intent);
				}else{
					showNoInternetMessage();
				}
			}
		});
	}
	
	protected LoaderCallbacks<BitmapData> rotateBitmap = new LoaderCallbacks<BitmapData>() {

		@Override
		public void onLoaderReset(Loader<BitmapData> loader) {
		}

		@Override
		public Loader<BitmapData> onCreateLoader(int id, Bundle args) {
			// The loader is built from the static bitmapData, so its uri or path must be set
			// before startRotateBitmap runs.
			return new RotateBitmap(getActivity(), bitmapData);
		}

		@Override
		public void onLoadFinished(Loader<BitmapData> loader, BitmapData data) {
			// A null result leaves the current image in place and only shows a toast.
			if (data != null && data.bitmap != null) {
				imageMain.setImageBitmap(data.bitmap);
			} else {
				sendMessageToast("Bitmap returned null");
			}
		}
	};
	

	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_profile_edit_img_view_edit:
			if (getActivity() != null && getActivity() instanceof MainActivity) {
				if (bitmapData == null)
					bitmapData = new BitmapData(BitmapDataType.main);
				// Each tap points the uri at a newly created file, which the dialogue receives as
				// the photo target.
				bitmapData.uri = Uri.fromFile(DownloadingFiles.createNewFile());

				PhotoDialogue.showDialogueUser(
								((MainActivity) getActivity()),
								user.getFacebookId() != null && user.getFacebookId().length() > 0 ? PhotoDialogue.PhotoDialogueUserTypes.USER_FACEBOOK
										: PhotoDialogue.PhotoDialogueUserTypes.USER_NO_FACEBOOK,
								bitmapData.uri, facebookCallBack);
			}
			break;
		}

		// Runs for every click, including taps on the root view, so tapping outside the fields
		// closes the keyboard.
		if (getActivity() instanceof BaseActivity)
			((BaseActivity) getActivity()).hideKeyBoard();
	}

	@Override
	protected void setImageLoader(Bitmap data) {
		// The animation is stopped even when no bitmap arrived; a null bitmap shows the LOADING
		// image.
		animation.stop();
		if (data != null) 
			imageMain.setImageBitmap(data);
		else 
			imageMain.setImageBitmap(LOADING);
	}

	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);
		switch (command) {
		case RC_API_POST_AVATAR:
			// The drawer is refreshed before the stack is cleared, so it shows the new name and
			// avatar.
			updateUserProfileDrawerFragment();
			clearAllStack();
			FragmentProfileDetails fragment = new FragmentProfileDetails();
			Bundle args = new Bundle();
			args.putBoolean(KEY_IS_UPDATED, true);
			fragment.setArguments(args);
			replaceMainFragment(fragment, false);
			break;
		}
	}
	
		@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99: photo taken with the camera, 100: picture picked from the gallery
		if (requestCode == MainActivity.REQUEST_CODE_PHOTO) {
			// This branch needs the file at the uri passed to the dialogue to exist; otherwise it
			// only shows a toast.
			if (bitmapData != null && bitmapData.uri != null) {
				if (new File(bitmapData.uri.getPath()).exists()) {
					startRotateBitmap();
				} else
					sendMessageToast("File is not created");
			} else
				sendMessageToast("uri == null");
		} else if (requestCode == MainActivity.REQUEST_CODE_TAKE_PHOTO && data != null) {
			Uri uri = data.getData();
			if (uri==null) {
				sendMessageToast("uri == null");
				return;
			}
			// The returned content URI is resolved to a file path, which is stored as both path
			// and uri so that Done sends it and the loader reads it; a null path still overwrites
			// an earlier one.
			String path = DownloadingFiles.getPath(uri);
			bitmapData.path = path;
			if (path != null && path.length() > 0) {
				bitmapData.uri = Uri.parse(path);
				if (new File(bitmapData.path).exists()) {
					startRotateBitmap();
				}
			}
		}
	}

	
	/**
	 * delete does nothing; the extra action opens the Facebook album picker on the back stack.
	 */
	AdditionalActionPhotoDialogue facebookCallBack  = new AdditionalActionPhotoDialogue() {

		@Override
		public void delete() {
			
		}

		@Override
		public void callSpecificAction() {
			replaceMainFragment(new FragmentFacebookAlbum(), true);
		}

	};

	protected void startRotateBitmap() {
		// forceLoad starts the new loader at once rather than waiting for a content change.
		getLoaderManager().restartLoader(ROTATE_BITMAP, null, rotateBitmap)
		.forceLoad();
	}
	
}
