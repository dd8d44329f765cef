/*
 * Lets the user try a colour filter on a slot's photo before keeping it. Each filter button draws
 * data.bitmap through a ColorMatrix into a new bitmap held in filtered, and the original button
 * clears filtered so the source shows again. data.bitmap is not touched until the toolbar's Done
 * runs done.
 */
package com.sellafen.catcher.fragment.addnew;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.api.BitmapRotate;
import com.sellafen.catcher.fragment.BaseFragment;

/**
 * Shows the picked item photo with a few colour filters; Done writes the filtered photo back into
 * the slot's BitmapData and its file, then returns.
 */
public class FragmentAddFilter extends BaseFragment implements View.OnClickListener {

	/**
	 * Each array is a 4 by 5 ColorMatrix in row order: the rows give the new red, green, blue and
	 * alpha, and the fifth column adds an offset. The last row keeps alpha as it was.
	 */
	private static final float[] GREY = {0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0,
			0.33f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0};
	private static final float[] SEPIA = {0.39f, 0.77f, 0.19f, 0, 0, 0.35f, 0.69f, 0.17f, 0, 0,
			0.27f, 0.53f, 0.13f, 0, 0, 0, 0, 0, 1, 0};
	/**
	 * Each colour channel becomes 255 minus itself, so a red of 200 turns into 55; alpha is kept.
	 */
	private static final float[] INVERT = {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255,
			0, 0, 0, 1, 0};

	private FragmentAddNewItem.BitmapData data;
	private ImageView image;
	private Bitmap filtered;

	/**
	 * data is stored on the field rather than in the arguments, so a fragment the system rebuilds
	 * has none and onCreateView pops it.
	 */
	public static FragmentAddFilter getInstance(FragmentAddNewItem.BitmapData data) {
		FragmentAddFilter fragment = new FragmentAddFilter();
		fragment.data = data;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_add_filter, container, false);
		image = (ImageView) rootView.findViewById(R.id.fr_add_filter_image);
		// Without a photo there is nothing to filter, so the screen leaves at once.
		if (data == null || data.bitmap == null) {
			getFragmentManager().popBackStack();
		} else {
			image.setImageBitmap(data.bitmap);
		}
		rootView.findViewById(R.id.fr_add_filter_original).setOnClickListener(this);
		rootView.findViewById(R.id.fr_add_filter_grey).setOnClickListener(this);
		rootView.findViewById(R.id.fr_add_filter_sepia).setOnClickListener(this);
		rootView.findViewById(R.id.fr_add_filter_invert).setOnClickListener(this);
		lockDrawerLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fr_add_filter_grey:
				filtered = applyFilter(GREY);
				break;
			case R.id.fr_add_filter_sepia:
				filtered = applyFilter(SEPIA);
				break;
			case R.id.fr_add_filter_invert:
				filtered = applyFilter(INVERT);
				break;
			default:
				// Only the original button reaches this branch among the four wired up; clearing
				// filtered makes Done keep the photo unchanged.
				filtered = null;
				break;
		}
		image.setImageBitmap(filtered != null ? filtered : data.bitmap);
	}

	private Bitmap applyFilter(float[] matrix) {
		// ARGB_8888 gives the result its own full-colour pixels at the source's size, whatever the
		// source's config is.
		Bitmap result = Bitmap.createBitmap(data.bitmap.getWidth(), data.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
		new Canvas(result).drawBitmap(data.bitmap, 0, 0, paint);
		return result;
	}

	private void done() {
		// With no filter chosen, Done only leaves; the slot keeps both its photo and its file.
		if (filtered != null && data != null) {
			// save recycles the bitmap it writes, so it gets a copy
			BitmapRotate.save(filtered.copy(Bitmap.Config.ARGB_8888, false), data.path);
			// From here the slot shows the filtered bitmap, and the file at data.path holds the
			// same pixels written from the copy.
			data.bitmap = filtered;
		}
		getFragmentManager().popBackStack();
	}

	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom) {
		toolBarCustom.clearToolBar();
		toolBarCustom.setTitle(getString(R.string.filter));
		toolBarCustom.setDrawerIndicator(false);
		toolBarCustom.showCustomAction(getString(R.string.done), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}
}
