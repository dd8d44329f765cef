/*
 * Lists the categories and records the tapped row in pickedIndex; only the confirm button copies
 * that row's id into selectedId and its name into aimedTextView. On opening, the row whose name
 * matches the text already shown is marked checked, but pickedIndex stays -1, so confirming
 * without a tap changes nothing. A click on the root view, cancel or confirm dismisses the dialog.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.adapter.UICategoriesSelectorAdapter;
import com.sellafen.catcher.model.Category;

/**
 * Category picker that writes the chosen name into aimedTextView only when confirmed; the layout
 * is shared with DialogSelection.
 */
public class DialogUICategoriesSelection extends Dialog implements View.OnClickListener {
	private Category[] data;
	private TextView aimedTextView;
	private int pickedIndex = -1;
	/**
	 * Stays 0 until a choice is confirmed; callers read it through getSelectedId after the dialog
	 * closes.
	 */
	private long selectedId = 0;

	public DialogUICategoriesSelection(Context context, Category[] data, TextView aimedTextView) {
		super(context, R.style.SimpleDialogTheme);
		this.data = data;
		this.aimedTextView = aimedTextView;
	}

	public long getSelectedId() {
		return selectedId;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_selection_sucsess && pickedIndex != -1) {
			selectedId = data[pickedIndex].getCategoryId();
			aimedTextView.setText(data[pickedIndex].getName());
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selection);
		findViewById(R.id.dialog_selection_root_view).setOnClickListener(this);
		findViewById(R.id.dialog_selection_sucsess).setOnClickListener(this);
		findViewById(R.id.dialog_selection_fail).setOnClickListener(this);

		if (data != null) {
			for (Category category : data) {
				// The match is by name, so if two categories share a name, both start checked.
				category.setChecked(category.getName().equals(aimedTextView.getText().toString()));
			}
		}
		final UICategoriesSelectorAdapter adapter = new UICategoriesSelectorAdapter(
				(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), data);
		ListView listView = (ListView) findViewById(R.id.dialog_selection_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a tap exactly one row is checked, replacing the match made when the dialog
				// opened.
				for (int i = 0; i < data.length; i++) {
					data[i].setChecked(i == position);
				}
				adapter.notifyDataSetChanged();
				pickedIndex = position;
			}
		});
	}
}
