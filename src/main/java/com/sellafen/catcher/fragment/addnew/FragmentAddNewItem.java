/*
 * Drives the screen for listing a new item: four photo slots, a name, a category, a used/new state
 * and a price, published through a service request. A photo comes from the camera or the gallery
 * through onActivityResult into a background RotateBitmap loader. The loader's result is stored in
 * its slot and then handed to FragmentAddFilter. The slot holders and the slot being filled are
 * static, so they outlive the fragment instance, and they are also parcelled into the saved state.
 * The inputs stay routed to a limit handler until a profile refresh shows the user may still add
 * items; publishing then validates every field, sends the request and clears the form.
 */
package com.sellafen.catcher.fragment.addnew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.sellafen.catcher.App;
import com.sellafen.catcher.Constant;
import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.api.BitmapRotate;
import com.sellafen.catcher.api.DownloadingFiles;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.api.ToolBitmap;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.dialogues.DialogNotificationCustomBtn;
import com.sellafen.catcher.fragment.dialogues.DialogSelection;
import com.sellafen.catcher.fragment.dialogues.DialogUICategoriesSelection;
import com.sellafen.catcher.fragment.dialogues.DialogueInvite;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.gui.FailCropCallBack;
import com.sellafen.catcher.model.BitmapDataType;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.utils.AdditionalActionPhotoDialogue;
import com.sellafen.catcher.utils.PhotoDialogue;
import com.sellafen.catcher.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Only removeBlock registers this fragment as the click handler for the form's controls; until
 * then setBlock points them at allowedLiminIsReached. onClick dispatches by view id.
 */
public class FragmentAddNewItem extends BaseFragment implements OnClickListener {

	/**
	 * Passed as the flags argument when a slot's uri is written to a parcel.
	 */
	private static final int FLAG_URI = 10;

	/**
	 * Wraps the over-limit count text so that Html.fromHtml renders it in red.
	 */
	private static final String HTML_TAG = "<font color=\"#FF0000\">%s</font>";

	/**
	 * Id of the loader that rotates and decodes a new photo; onDestroyLoader uses the same id to
	 * destroy it.
	 */
	private static final int ROTATE_BITMAP = 100000;

	private ImageView imageMain;

	private ImageView imageSmall1;

	private ImageView imageSmall2;

	private ImageView imageSmall3;

	private FrameLayout frameLayoutMain;

	private FrameLayout frameLayoutSmall1;

	private FrameLayout frameLayoutSmall2;

	private FrameLayout frameLayoutSmall3;

	private EditText itemName;

	private TextView itemCategory;

	private TextView itemState;

	private TextView tvNameLettersCounter;

	private EditText itemPrice;

	private Button btnPublish;

	private DialogUICategoriesSelection categoriesDialog;

	/**
	 * These strings are read once, when the class loads, so App.getInstance() must already return
	 * the running application by then.
	 */
	private static final String ERROR = App.getInstance()
			.getResources().getString(R.string.error);

	private static final String LETTERS_COUNTER = App
			.getInstance().getResources()
			.getString(R.string.item_add_name_letters_counter);
	private static final String TOO_LONG_TEXT = App
			.getInstance().getResources()
			.getString(R.string.name_too_long);

	private static final String LETTERS_COUNTER_NUMBERS = App
			.getInstance()
			.getResources()
			.getString(R.string.item_add_name_letters_counter_numbers);
	private static final String LETTERS_COUNTER_TEXT = App
			.getInstance()
			.getResources()
			.getString(R.string.item_add_name_letters_counter_text);
	/**
	 * Limit on the trimmed title length, checked on publish and shown by the letters counter.
	 */
	private int MAX_TITLE_LENGTH = App.getInstance().getResources()
			.getInteger(R.integer.max_title_length);

	private User user;

	/**
	 * The name watcher sets this flag and clears the price flag, and the price watcher clears it.
	 * So at most one of the two flags is true, and only the field edited last gets validated.
	 */
	private boolean isNameModified = false;

	/**
	 * Reacts when the root view's bottom edge moves down compared with the previous layout. The
	 * field edited last is validated and unfocused, and its flag is reset so the check runs once
	 * per edit.
	 */
	private OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight,
				int oldBottom) {
			// An oldBottom of zero marks the first layout, which is ignored.
			if (oldBottom != 0 && bottom > oldBottom) {
				if (isPriceModified) {
					validateMinPrice();
					clearFocus(itemPrice);
					isPriceModified = false;
				} else if (isNameModified) {
					validateName();
					clearFocus(itemName);
					isNameModified = false;
				}
			}
		}
	};

	/**
	 * Installed on every input while the form is blocked. When online it shows the limit or invite
	 * dialog again; when offline it shows the no-connection message.
	 */
	private OnClickListener allowedLiminIsReached = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isInternetConnection()) {
				showNoAllowed();
			} else {
				showNoInternetMessage();
			}
		}
	};

	private boolean isPriceModified = false;

	/**
	 * Target uri for the photo being taken. It is static, like the slots below, so it survives a
	 * new fragment instance.
	 */
	private static volatile Uri tempUri;

	/**
	 * The slot being filled. callCamera sets it, and the result handling, the loader and addFilter
	 * read it.
	 */
	private static volatile BitmapData tempBitmapData;

	/**
	 * The four photo slots. onCreateView creates them when they are null, and clearData replaces
	 * them with empty holders.
	 */
	private static volatile BitmapData main;

	private static volatile BitmapData first;

	private static volatile BitmapData second;

	private static volatile BitmapData third;

	/**
	 * Receives the uri chosen for the next photo and records it both as tempUri and on the slot of
	 * the same type. The later crop, copy and rotate steps all read that target.
	 */
	private CallCameraResult callCameraResult = new CallCameraResult() {

		public void setDetails(Uri uriSave) {
			tempUri = uriSave;
			// When no slot is selected, only tempUri is updated.
			if (tempBitmapData != null) {
				tempBitmapData.uri = tempUri;
				switch (tempBitmapData.type) {
				case main:
					main.uri = uriSave;
					break;
				case first:
					first.uri = uriSave;
					break;
				case second:
					second.uri = uriSave;
					break;
				case third:
					third.uri = uriSave;
					break;
				}
			}
		}
	};

	/**
	 * Actions the photo dialogue may offer for a slot that already has a picture; both act only
	 * when that slot's bitmap is set.
	 */
	private AdditionalActionPhotoDialogue deletePhotoCallback = new AdditionalActionPhotoDialogue() {

		@Override
		public void callSpecificAction() {
			// Reopens the filter screen for the existing photo.
			if (tempBitmapData.bitmap != null) {
				addFilter();
			}
		}

		@Override
		public void delete() {
			// All four image views are emptied first, then updateBitmap redraws every slot that
			// still holds a bitmap, leaving only this one blank. The slot's path and uri are kept.
			if (tempBitmapData.bitmap != null) {
				clearAllImage();
				tempBitmapData.bitmap = null;
				updateBitmap();
			}
		}
	};

	/**
	 * Bundle keys for the four slots and for the type of the slot being filled.
	 */
	private static final String SAVED_BUNDLE_MAIN = "savedMain";

	private static final String SAVED_BUNDLE_FIRST = "savedFirst";

	private static final String SAVED_BUNDLE_SECOND = "savedSecond";

	private static final String SAVED_BUNDLE_THIRD = "savedThird";

	private static final String SAVED_BUNDLE_TAG = "savedAddItemBundle";

	/**
	 * Writes each non-null slot as a Parcelable. The bitmaps themselves are not stored, as
	 * BitmapData.writeToParcel shows.
	 */
	private void saveState(Bundle out) {
		if (out != null) {
			if (main != null) {
				out.putParcelable(SAVED_BUNDLE_MAIN, main);
			}
			if (first != null) {
				out.putParcelable(SAVED_BUNDLE_FIRST, first);
			}
			if (second != null) {
				out.putParcelable(SAVED_BUNDLE_SECOND, second);
			}
			if (third != null) {
				out.putParcelable(SAVED_BUNDLE_THIRD, third);
			}
			// The slot that the camera or gallery is filling, found again after a process death.
			if (tempBitmapData != null) {
				out.putSerializable(SAVED_BUNDLE_TAG, tempBitmapData.type);
			}
		}
	}

	/**
	 * Empties the image views, resets the text fields, and recycles and replaces all four slot
	 * holders.
	 */
	public void clearDataForDrawable() {
		clearAllImage();
		clearData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	/**
	 * Reads the slots back from the bundle and sets their types again, because writeToParcel does
	 * not store them. A slot missing from the bundle becomes null here; setPreviousData then draws
	 * each slot that decoded a bitmap.
	 */
	private void restoreView(Bundle savedBundle) {
		if (savedBundle != null) {
			main = savedBundle.getParcelable(SAVED_BUNDLE_MAIN);
			if (main != null) {
				main.setType(BitmapDataType.main);
			}
			first = savedBundle.getParcelable(SAVED_BUNDLE_FIRST);
			if (first != null) {
				first.setType(BitmapDataType.first);
			}
			second = savedBundle.getParcelable(SAVED_BUNDLE_SECOND);
			if (second != null) {
				second.setType(BitmapDataType.second);
			}
			third = savedBundle.getParcelable(SAVED_BUNDLE_THIRD);
			if (third != null) {
				third.setType(BitmapDataType.third);
			}
			// A new process has lost the static holder of the slot whose photo is still to come.
			BitmapDataType current = (BitmapDataType) savedBundle.getSerializable(SAVED_BUNDLE_TAG);
			// An existing static value takes precedence, since within the same process it still
			// points at the live slot. Example: a saved type of second selects the restored second
			// holder, and that holder's uri becomes tempUri.
			if (tempBitmapData == null && current != null) {
				tempBitmapData = current == BitmapDataType.main ? main : current == BitmapDataType.first ? first
						: current == BitmapDataType.second ? second : third;
				tempUri = tempBitmapData.uri;
			}
			setPreviousData();
		}
	}

	/**
	 * Holds one photo slot: the file path and uri of its picture, the decoded bitmap, and which of
	 * the four positions it fills.
	 */
	public static class BitmapData implements Parcelable {
		/**
		 * Set for a camera shot that goes to cropping. RotateBitmap then rejects a result whose
		 * width and height differ.
		 */
		public boolean isFromCamera = false;

		public String path;

		public Uri uri;

		public Bitmap bitmap;

		/**
		 * Not written to the parcel; restoreView sets it again from the bundle key it was stored
		 * under.
		 */
		public transient BitmapDataType type;

		/**
		 * Rebuilds a slot from path and then uri. Its type stays null until setType is called.
		 */
		protected BitmapData(Parcel in) {
			path = in.readString();
			uri = in.readParcelable(Uri.class.getClassLoader());
			// The photo is decoded again from its file; see writeToParcel.
			bitmap = DownloadingFiles.getBitmapSdCard(path);
		}

		/**
		 * Creates an empty slot for the given position.
		 */
		public BitmapData(BitmapDataType types) {
			type = types;
		}

		public void setType(BitmapDataType type) {
			this.type = type;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			// Read back in the same field order: path, uri. The bitmap is left out, since a
			// decoded photo would make the saved state larger than a transaction can carry; it is
			// decoded again from path.
			dest.writeParcelable(uri, FLAG_URI);
		}

		/**
		 * Parcelable factory used by Bundle.getParcelable in restoreView.
		 */
		public static final Creator<BitmapData> CREATOR = new Creator<BitmapData>() {
			@Override
			public BitmapData createFromParcel(Parcel in) {
				return new BitmapData(in);
			}

			@Override
			public BitmapData[] newArray(int size) {
				return new BitmapData[size];
			}
		};

	}

	/**
	 * Shows the name length against MAX_TITLE_LENGTH. Up to the limit it fills LETTERS_COUNTER
	 * with both numbers. Above the limit the numbers are formatted separately, wrapped in the red
	 * HTML_TAG, placed into LETTERS_COUNTER_TEXT and parsed as HTML. Does nothing before the view
	 * is inflated.
	 */
	public void updateLettersCounter(int count) {
		if (tvNameLettersCounter != null) {
			if (count > MAX_TITLE_LENGTH) {
				tvNameLettersCounter.setText(Html.fromHtml(String.format(
						LETTERS_COUNTER_TEXT, String.format(HTML_TAG,
								String.format(LETTERS_COUNTER_NUMBERS, count,
										MAX_TITLE_LENGTH)))));
			} else {
				tvNameLettersCounter.setText(String.format(LETTERS_COUNTER,
						count, MAX_TITLE_LENGTH));
			}
		}
	}

	/**
	 * Runs after onCreateView: restores the slots from the saved bundle when there is one, then
	 * redraws all four images.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		restoreView(savedInstanceState);
		updateBitmap();
	}

	/**
	 * Redraws from the static slots each time the fragment returns to the foreground, for example
	 * when coming back from the filter screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateBitmap();
	}

	private void clearFocus(EditText eText) {
		eText.clearFocus();
	}

	/**
	 * Inflates the form and makes sure all four slot holders exist, keeping any that survived from
	 * an earlier instance; the form starts blocked. With a current user, it asks the service for a
	 * fresh profile, whose reply reaches onReciverCallBack and unblocks the form if items remain.
	 * When offline, it leaves the screen at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_add_item, container, false);
		rootView.addOnLayoutChangeListener(onLayoutChangeListener);
		screenName = "Add an Item";
		imageMain = (ImageView) rootView.findViewById(R.id.add_item_main_img);
		imageSmall1 = (ImageView) rootView
				.findViewById(R.id.add_item_img_small1);
		imageSmall2 = (ImageView) rootView
				.findViewById(R.id.add_item_img_small2);
		imageSmall3 = (ImageView) rootView
				.findViewById(R.id.add_item_img_small3);
		itemName = (EditText) rootView.findViewById(R.id.add_item_text_name);
		tvNameLettersCounter = (TextView) rootView
				.findViewById(R.id.add_item_text_view_title_counter);
		// Sets the counter from whatever text the field holds at this point.
		updateLettersCounter(itemName.getText().toString().length());
		itemCategory = (TextView) rootView
				.findViewById(R.id.add_item_text_category);
		itemState = (TextView) rootView.findViewById(R.id.add_item_text_state);
		itemPrice = (EditText) rootView.findViewById(R.id.add_item_text_price);
		btnPublish = (Button) rootView.findViewById(R.id.add_item_btn_publish);
		lockDrawerLayout();
		frameLayoutMain = (FrameLayout) rootView
				.findViewById(R.id.fr_addItem_frame_main_img);
		frameLayoutSmall1 = (FrameLayout) rootView
				.findViewById(R.id.fr_addItem_frame_small_img_1);
		frameLayoutSmall2 = (FrameLayout) rootView
				.findViewById(R.id.fr_addItem_frame_small_img_3);
		frameLayoutSmall3 = (FrameLayout) rootView
				.findViewById(R.id.fr_addItem_frame_small_img_2);
		if (main == null) {
			main = new BitmapData(BitmapDataType.main);
		}
		if (first == null) {
			first = new BitmapData(BitmapDataType.first);
		}
		if (second == null) {
			second = new BitmapData(BitmapDataType.second);
		}
		if (third == null) {
			third = new BitmapData(BitmapDataType.third);
		}
		// Every input is redirected to the limit handler until removeBlock runs.
		setBlock();
		user = DataHolder.getInstance().getCurrentUser();
		if (user != null) {
			if (isInternetConnection()) {
				Intent intent = App.getInstance().getNormalIntentForService();
				sendService(RC_API_GET_USER_PROFILE, intent);
			} else {
				getFragmentManager().popBackStack();
				showNoInternetMessage();
			}
		}
		// The keyboard's done action validates the price at once and clears the flag, so the
		// layout listener does not validate it a second time.
		itemPrice.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isDone = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateMinPrice();
					isPriceModified = false;
					clearFocus(itemPrice);
					isDone = true;
				}
				return isDone;
			}
		});
		itemPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only insertions set the flag; a deletion alone leaves it unchanged.
				if (count > 0) {
					isPriceModified = true;
				}
				isNameModified = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		itemName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any name edit refreshes the counter and makes the name the field to validate.
				updateLettersCounter(s.length());
				isPriceModified = false;
				isNameModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		itemName.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isDone = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateName();
					isNameModified = false;
					clearFocus(itemName);
					isDone = true;
				}
				return isDone;
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Lower-cases the name and, if it contains the forbidden word anywhere as a substring, shows a
	 * notice and empties the field.
	 */
	private void validateName() {
		String temp = itemName.getText().toString().toLowerCase();
		if (temp.contains(getString(R.string.forbidden_word))) {
			DialogNotificationCustomBtn dialogue = new DialogNotificationCustomBtn(
					getActivity(),
					getString(R.string.forbidden_word_used),
					getString(R.string.min_price_validation_submit_btn));
			if (!dialogue.isShown()) {
				dialogue.show();
				dialogue.setIsShown();
			}
			itemName.setText("");
		}
	}

	/**
	 * Reads the price through Utility.getIntValue; if it is below Constant.DEFAULT_PRICE_MIN,
	 * shows a notice and empties the field.
	 */
	private void validateMinPrice() {
		float temp = Utility.getIntValue(itemPrice.getText().toString());
		if (temp < Constant.DEFAULT_PRICE_MIN) {
			DialogNotificationCustomBtn dialogue = new DialogNotificationCustomBtn(
					getActivity(),
					getString(R.string.min_price_validation),
					getString(R.string.min_price_validation_submit_btn));
			if (!dialogue.isShown()) {
				dialogue.show();
				dialogue.setIsShown();
			}
			itemPrice.setText("");
		}
	}

	/**
	 * Shows the limit or invite dialog and keeps every input routed to allowedLiminIsReached.
	 */
	private void blockView(Dialog dialog) {
		dialog.show();
		setBlock();
	}

	/**
	 * Half alpha marks the publish button as unavailable while the form is blocked.
	 */
	private void setBlock() {
		itemName.setOnClickListener(allowedLiminIsReached);
		itemPrice.setOnClickListener(allowedLiminIsReached);
		frameLayoutMain.setOnClickListener(allowedLiminIsReached);
		frameLayoutSmall1.setOnClickListener(allowedLiminIsReached);
		frameLayoutSmall2.setOnClickListener(allowedLiminIsReached);
		frameLayoutSmall3.setOnClickListener(allowedLiminIsReached);
		itemCategory.setOnClickListener(allowedLiminIsReached);
		itemState.setOnClickListener(allowedLiminIsReached);
		btnPublish.setAlpha(0.5f);
		btnPublish.setOnClickListener(allowedLiminIsReached);
	}

	/**
	 * Sets the toolbar title and drawer icon, and unlocks the drawer that onCreateView locked.
	 */
	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom) {
		toolBarCustom.clearToolBar();
		toolBarCustom.setTitle(getString(R.string.drawer_add_item));
		toolBarCustom.setDrawerIndicator(true);
		unLockDrawerLayout();
	}

	/**
	 * Also destroys the rotation loader, so its result is not delivered to this fragment after it
	 * is gone.
	 */
	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
		getLoaderManager().destroyLoader(ROTATE_BITMAP);
	}

	/**
	 * Empties the images before dropping the view references, so the slot bitmaps are no longer
	 * attached to views. The static slots themselves are kept.
	 */
	@Override
	public void onDestroy() {
		clearAllImage();
		onDestroyLoader();
		// The views are null when the fragment is destroyed without its view ever being created,
		// e.g. restored on the back stack after a rotation.
		if (imageMain != null) {
			imageMain.setImageDrawable(null);
			imageSmall1.setImageDrawable(null);
			imageSmall2.setImageDrawable(null);
			imageSmall3.setImageDrawable(null);
		}
		imageMain = null;
		imageSmall1 = null;
		imageSmall2 = null;
		imageSmall3 = null;
		rootView = null;
		super.onDestroy();
	}

	/**
	 * Detaches the image from each view that exists; the slot bitmaps are left as they are.
	 */
	private void clearAllImage() {
		if (imageMain != null) {
			imageMain.setImageDrawable(null);
		}
		if (imageSmall1 != null) {
			imageSmall1.setImageDrawable(null);
		}
		if (imageSmall2 != null) {
			imageSmall2.setImageDrawable(null);
		}
		if (imageSmall3 != null) {
			imageSmall3.setImageDrawable(null);
		}
	}

	/**
	 * Asks the media scanner to index the new camera file. From KitKat on it requests a scan of
	 * that single file; before that it sends a media-mounted broadcast for the public pictures
	 * directory.
	 */
	private void galleryAddPic(Uri contentUri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(contentUri);
			getActivity().sendBroadcast(mediaScanIntent);
		} else {
			getActivity().sendBroadcast(
					new Intent(
							Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://"
									+ Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
		}
	}

	/**
	 * Three results feed the same pipeline, each ending in startRotateBitmap once the expected
	 * file exists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera shot: the file at tempUri is registered with the gallery and sent to cropping
		// with isFromCamera set. If the crop callback runs, the flag is cleared so the uncropped
		// photo is rotated without the square check.
		if (requestCode == MainActivity.REQUEST_CODE_PHOTO) {
			if (tempUri != null && getActivity() instanceof MainActivity) {
				tempBitmapData.isFromCamera = true;
				galleryAddPic(tempUri);
				((MainActivity) getActivity()).callCropImage(tempUri,
						new FailCropCallBack() {

							@Override
							public void call(Uri picUri) {
								tempBitmapData.isFromCamera = false;
								if (tempUri != null) {
									File file = new File(tempUri.getPath());
									if (file.exists()) {
										startRotateBitmap();
									}
								}
							}
						});
			}
		} else if (requestCode == MainActivity.REQUEST_CODE_TAKE_PHOTO) {
			if (data != null) {
				tempBitmapData.isFromCamera = false;
				Uri contentUri = data.getData();
				String temp = DownloadingFiles.getPath(contentUri);
				if (temp != null) {
					tempBitmapData.path = DownloadingFiles
							.getPath(tempBitmapData.uri);
					ToolBitmap.reSaveFile(temp, tempBitmapData.path);
					File file = new File(tempBitmapData.path);
					if (file.exists()) {
						startRotateBitmap();
					}
				}
			}
		} else if (requestCode == MainActivity.REQUEST_CODE_PIC_CROP) {
			if (tempUri != null) {
				File file = new File(tempUri.getPath());
				if (file.exists()) {
					startRotateBitmap();
				}
			}
		}
	}

	/**
	 * Draws each slot into its view and blanks the views whose slot has no bitmap. Skipped while
	 * the fragment is not attached.
	 */
	private void updateBitmap() {
		if (isAdded()) {
			setBitmap(imageMain, main);
			setBitmap(imageSmall1, first);
			setBitmap(imageSmall2, second);
			setBitmap(imageSmall3, third);
		}
	}

	/**
	 * Unlike setPreviousData, an empty slot clears the view.
	 */
	private void setBitmap(ImageView imageView, BitmapData bitmapData) {
		if (imageView != null) {
			if (bitmapData != null && bitmapData.bitmap != null) {
				imageView.setImageBitmap(bitmapData.bitmap);
			} else {
				imageView.setImageDrawable(null);
			}
		}
	}

	/**
	 * Remembers which slot is being filled, then opens the photo dialogue. The delete and filter
	 * actions are passed only when the slot already has a bitmap; otherwise null is passed.
	 */
	public void callCamera(BitmapData bitmapData) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			tempBitmapData = bitmapData;
			if (tempBitmapData.bitmap == null) {
				PhotoDialogue.showDialogueItem((MainActivity) getActivity(),
						callCameraResult, null);
			} else {
				PhotoDialogue.showDialogueItem((MainActivity) getActivity(),
						callCameraResult, deletePhotoCallback);
			}
		}
	}

	/**
	 * Replaces the main fragment with the filter screen for the slot in tempBitmapData.
	 */
	private void addFilter() {
		replaceMainFragment(FragmentAddFilter.getInstance(tempBitmapData), true);
	}

	/**
	 * Publishes the form, or opens the photo, category or state picker, depending on the clicked
	 * view.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_item_btn_publish:
			hideKeyBoard();
			// A parseable price below the minimum ends the click silently, since validateMinPrice
			// reports that case. An unparseable price falls through to the price message below.
			if (itemPrice.getText() != null && itemPrice.getText().length() > 0) {
				try {
					float tempPrice = Float.parseFloat(itemPrice.getText()
							.toString());
					if (tempPrice < Constant.DEFAULT_PRICE_MIN) {
						break;
					}
				} catch (NumberFormatException e) {
				}
			}
			// Missing fields are collected into one list and shown together; only an over-long
			// name stops early with its own dialog.
			List<String> validationMessage = new LinkedList<String>();
			String tempName = "";
			long tempCategoryId = 0;
			boolean tempState = false;
			float tempPrice = 0;
			// Image paths are keyed by slot position. The small slots count only when the main
			// photo exists, so the keys can have gaps: main and third give keys 0 and 3.
			HashMap<Integer, String> tempMap = new HashMap<Integer, String>();
			if (main.bitmap != null) {
				tempMap.put(0, main.path);
				if (first.bitmap != null) {
					tempMap.put(1, first.path);
				}
				if (second.bitmap != null) {
					tempMap.put(2, second.path);
				}
				if (third.bitmap != null) {
					tempMap.put(3, third.path);
				}
			} else {
				validationMessage.add(getResources().getString(
						R.string.item_add_validation_main_img));
			}
			// The trimmed name is checked against MAX_TITLE_LENGTH, and that same trimmed text is
			// sent.
			if (itemName.getText().toString().trim().length() > 0) {
				if (itemName.getText().toString().trim().length() > MAX_TITLE_LENGTH) {
					DialogNotification dialog = new DialogNotification(
							getActivity(), TOO_LONG_TEXT);
					dialog.setTitleText(ERROR);
					dialog.show();
					break;
				} else {
					tempName = itemName.getText().toString().trim();
				}
			} else {
				validationMessage.add(getResources().getString(
						R.string.item_add_validation_name));
			}
			if (itemCategory.getText().toString().trim().length() > 0) {
				// The id is read from the categories dialog that filled this field.
				tempCategoryId = categoriesDialog.getSelectedId();
			} else {
				validationMessage.add(getResources().getString(
						R.string.item_add_validation_category));
			}
			// The state is sent as a boolean: true when the chosen text equals the used-state
			// string, ignoring case.
			if (itemState.getText().toString().trim().length() > 0) {
				tempState = itemState
						.getText()
						.toString()
						.equalsIgnoreCase(
								App.getInstance().getString(
										R.string.state_used));
			} else {
				validationMessage.add(getResources().getString(
						R.string.item_add_validation_state));
			}
			if (itemPrice.getText() != null && itemPrice.getText().length() > 0) {
				try {
					tempPrice = Float.parseFloat(itemPrice.getText().toString());
					// Zero, a value under the minimum and an unparseable text all produce the same
					// price message.
					if (tempPrice == 0) {
						validationMessage.add(getResources().getString(
								R.string.item_add_validation_price));
					} else if (tempPrice < Constant.DEFAULT_PRICE_MIN) {
						validationMessage.add(getResources().getString(
								R.string.item_add_validation_price));
					}
				} catch (Exception e) {
					validationMessage.add(getResources().getString(
							R.string.item_add_validation_price));
				}
			} else {
				validationMessage.add(getResources().getString(
						R.string.item_add_validation_price));
			}
			if (validationMessage.size() > 0) {
				DialogNotification dialog = new DialogNotification(
						getActivity(), validationMessage);
				dialog.show();
			} else {
				// On sending, the form is cleared and the local allowed-items count is lowered by
				// one before the reply arrives; then the sell list replaces this screen.
				if (isInternetConnection()) {
					Intent intent = App.getInstance()
							.getNormalIntentForService();
					intent.putExtra(KEY_USER_ID, user.getUserId());
					intent.putExtra(KEY_ITEM_NAME, tempName);
					intent.putExtra(KEY_CATEGORY_ID, tempCategoryId);
					intent.putExtra(KEY_ITEM_IS_USED, tempState);
					intent.putExtra(KEY_ITEM_PRICE, tempPrice);
					intent.putExtra(KEY_ITEM_IMAGE_PATHES, tempMap);
					sendService(RC_API_ADD_ITEM, intent);
					clearAllImage();
					clearData();
					EditorDataInSQL.setCurrentUserAllowedItems(user.getUserId(),
							user.getAllowedItems() - 1);
					replaceMainFragment(new FragmentSellList(), false);
					setEventClickButto("Publish");
				} else {
					showNoInternetMessage();
				}
			}
			break;
		case R.id.fr_addItem_frame_main_img:
			callCamera(main);
			break;
		case R.id.fr_addItem_frame_small_img_1:
			callCamera(first);
			break;
		case R.id.fr_addItem_frame_small_img_2:
			callCamera(second);
			break;
		case R.id.fr_addItem_frame_small_img_3:
			callCamera(third);
			break;
		// The dialog is kept in categoriesDialog so that publish can read its selected id.
		case R.id.add_item_text_category:
			categoriesDialog = new DialogUICategoriesSelection(getActivity(),
					DataHolder.getInstance().getCategories(), itemCategory);
			categoriesDialog.show();
			break;
		case R.id.add_item_text_state:
			DialogSelection dialog = new DialogSelection(getActivity(),
					getResources().getStringArray(R.array.item_state),
					itemState);
			dialog.show();
			break;
		}
	}

	/**
	 * Recycles a slot's bitmap unless it is already recycled. The slot object keeps the recycled
	 * reference until clearData replaces it.
	 */
	private void deleteBitmap(BitmapData bitmapData) {
		if (bitmapData != null) {
			if (bitmapData.bitmap != null) {
				if (!bitmapData.bitmap.isRecycled()) {
					bitmapData.bitmap.recycle();
				}
			}
		}
	}

	/**
	 * New empty holders are created after recycling, so the slots no longer point at recycled
	 * bitmaps.
	 */
	private void clearData() {
		itemName.setText("");
		itemPrice.setText("");
		itemCategory.setText("");
		itemState.setText("");
		deleteBitmap(main);
		deleteBitmap(first);
		deleteBitmap(second);
		deleteBitmap(third);
		main = new BitmapData(BitmapDataType.main);
		first = new BitmapData(BitmapDataType.first);
		second = new BitmapData(BitmapDataType.second);
		third = new BitmapData(BitmapDataType.third);
	}

	/**
	 * restartLoader drops any earlier rotation under the same id. forceLoad is needed because
	 * AsyncTaskLoader does not start loading on its own.
	 */
	protected void startRotateBitmap() {
		getLoaderManager().restartLoader(ROTATE_BITMAP, null, rotateBitmap)
				.forceLoad();
	}

	/**
	 * Connects the rotation loader to the form: the result is stored in its slot only when a
	 * bitmap was decoded, and all slots are redrawn either way.
	 */
	protected LoaderCallbacks<BitmapData> rotateBitmap = new LoaderCallbacks<BitmapData>() {
		@Override
		public void onLoaderReset(Loader<BitmapData> loader) {
		}

		@Override
		public Loader<BitmapData> onCreateLoader(int id, Bundle args) {
			// The loader works on the current slot object itself, filling in its path and bitmap
			// in place.
			return new RotateBitmap(getActivity(), tempBitmapData);
		}

		@Override
		public void onLoadFinished(Loader<BitmapData> loader, BitmapData data) {
			if (data != null) {
				if (data.bitmap != null) {
					setInformation(data);
				}
			}
			setPreviousData();
		}
	};

	/**
	 * Draws each slot that has a bitmap and leaves the other views as they are.
	 */
	private void setPreviousData() {
		if (imageMain != null) {
			if (main != null) {
				if (main.bitmap != null) {
					imageMain.setImageBitmap(main.bitmap);
				}
			}
		}
		if (imageSmall1 != null) {
			if (first != null) {
				if (first.bitmap != null) {
					imageSmall1.setImageBitmap(first.bitmap);
				}
			}
		}
		if (imageSmall2 != null) {
			if (second != null) {
				if (second.bitmap != null) {
					imageSmall2.setImageBitmap(second.bitmap);
				}
			}
		}
		if (imageSmall3 != null) {
			if (third != null) {
				if (third.bitmap != null) {
					imageSmall3.setImageBitmap(third.bitmap);
				}
			}
		}
	}

	/**
	 * Shows the new bitmap in the view for its slot type and stores the holder in that slot, then
	 * opens the filter screen for it on the UI thread.
	 */
	private void setInformation(BitmapData bitmapData) {
		if (bitmapData != null) {
			switch (bitmapData.type) {
			case main:
				imageMain.setImageBitmap(bitmapData.bitmap);
				main = bitmapData;
				break;
			case first:
				imageSmall1.setImageBitmap(bitmapData.bitmap);
				first = bitmapData;
				break;
			case second:
				imageSmall2.setImageBitmap(bitmapData.bitmap);
				second = bitmapData;
				break;
			case third:
				imageSmall3.setImageBitmap(bitmapData.bitmap);
				third = bitmapData;
				break;
			}
		}
		App.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addFilter();
			}
		});

	}

	/**
	 * Leaving clears the form and the static slots, and shows FragmentTestNormalItem in place of
	 * this screen.
	 */
	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		clearAllImage();
		clearData();
		replaceMainFragment(new FragmentTestNormalItem(), false);
		return true;
	}

	/**
	 * Handles service replies: a profile refresh decides whether the form unblocks, and a finished
	 * add shows the review notice.
	 */
	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);
		switch (command) {
		case RC_API_GET_USER_PROFILE:
			setDataInView();
			break;
		case RC_API_ADD_ITEM:
			DialogNotification dialog = new DialogNotification(getActivity(),
					getString(R.string.send_to_review));
			dialog.show();
			break;
		}
	}

	/**
	 * Unblocks only when the refreshed user has at least one allowed item. With no user, the
	 * screen is popped.
	 */
	private void setDataInView() {
		user = DataHolder.getInstance().getCurrentUser();
		if (user != null) {
			if (user.getAllowedItems() < 1) {
				showNoAllowed();
			} else {
				removeBlock();
			}
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * With no invites left, the user is told the limit is reached. Otherwise an invite dialog
	 * shows how many invites remain and wires its action to inviteCallback.
	 */
	private void showNoAllowed() {
		if (user == null) {
			user = DataHolder.getInstance().getCurrentUser();
		}
		if (user != null) {
			if (user.getInvitesLeft() < 1) {
				blockView(new DialogNotification(getActivity(),
						getString(R.string.allowed_limit_reached)));
			} else {
				blockView(new DialogueInvite(getActivity(), String.format(
						getString(R.string.invite_is_required),
						user.getInvitesLeft()), inviteCallback));
			}
		}
	}

	/**
	 * Hands the clickable controls to this fragment's onClick, removes the limit handler from the
	 * two text fields, and restores full opacity on publish.
	 */
	private void removeBlock() {
		itemCategory.setOnClickListener(this);
		itemState.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		frameLayoutMain.setOnClickListener(this);
		frameLayoutSmall1.setOnClickListener(this);
		frameLayoutSmall2.setOnClickListener(this);
		frameLayoutSmall3.setOnClickListener(this);
		itemName.setOnClickListener(null);
		itemPrice.setOnClickListener(null);
		btnPublish.setAlpha(1);
	}

	/**
	 * Shares the user's invite url through sendFriendsMessage.
	 */
	private InviteCallback inviteCallback = new InviteCallback() {

		@Override
		public void call() {
			if (user != null) {
				sendFriendsMessage(user.getInviteUrl());
			}
		}
	};

	public interface InviteCallback {
		public void call();
	}

	/**
	 * Receives the uri chosen as the target for the next photo.
	 */
	public interface CallCameraResult {
		public void setDetails(Uri uriSave);
	}

	/**
	 * Loader that rotates the slot's photo, saves the result to a new file and decodes it into the
	 * slot. It changes and returns the same holder it was given, even after a failure, so callers
	 * check the bitmap.
	 */
	public static class RotateBitmap extends AsyncTaskLoader<BitmapData> {

		private BitmapData bitmapData;

		public RotateBitmap(Context context, BitmapData bitmapData) {
			super(context);
			this.bitmapData = bitmapData;
		}

		/**
		 * Runs on a worker thread, so each message is posted to the main thread's handler before
		 * the toast is shown.
		 */
		@Override
		public BitmapData loadInBackground() {
			BitmapData data = null;
			if (bitmapData != null && bitmapData.uri != null) {
				// Uses the uri's path as the file key, falling back to the whole uri string when
				// the path is null.
				String key = bitmapData.uri.getPath();
				if (key == null) {
					key = bitmapData.uri.toString();
				}
				// Rotation is skipped when isHaveMemory reports too little room for this file.
				boolean isSpaceEnough = ToolBitmap.isHaveMemory(key);
				if (isSpaceEnough) {
					File temp = BitmapRotate.rotateBitmapAndSave(key);
					if (temp.exists()) {
						bitmapData.path = temp.getAbsolutePath();
						bitmapData.bitmap = LoaderCacheImage
								.sdImageCurrentThread(DownloadingFiles
										.getKeyFile(bitmapData.path),
										DownloadingFiles
												.getKeyFile(bitmapData.path));
						// if initial bitmap not square
						if (bitmapData.bitmap != null) {
							// A camera shot is expected to arrive cropped square; a non-square
							// result empties the slot and asks for a crop.
							if (bitmapData.isFromCamera) {
								if (bitmapData.bitmap.getWidth() != bitmapData.bitmap
										.getHeight()) {
									bitmapData.path = null;
									bitmapData.bitmap.recycle();
									bitmapData.bitmap = null;
									bitmapData.uri = null;
									bitmapData.isFromCamera = false;
									App.getInstance().getMainThreadHandler()
											.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															App.getInstance(),
															"An image should be cropped",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
							}
						}
					} else {
						App.getInstance().getMainThreadHandler()
								.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(App.getInstance(),
												"Failed rotate bitmap",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				} else {
					App.getInstance().getMainThreadHandler()
							.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getContext(), R.string.share_text,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				// Returned even when nothing was decoded; only a missing holder or uri gives null.
				data = bitmapData;
			} else {
				App.getInstance().getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								App.getInstance(),
								"Data for bitmap == "
										+ bitmapData,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return data;
		}
	}
}
