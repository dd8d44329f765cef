/*
 * Lets the user pick one entry from data in a radio-button list and writes the choice into the
 * target TextView. The target's current text is passed to the adapter. Confirm writes only when a
 * row was tapped, and cancel or a tap on the root view just closes the dialog.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.adapter.SelectorAdapter;

public class DialogSelection extends Dialog implements View.OnClickListener {
    private String[] data;
    private TextView aimedTextView;

    /**
     * -1 means no row has been tapped in this dialog, so confirming leaves the target text as it
     * was.
     */
    private int selectedIndex = -1;

    public DialogSelection(Context context, String[] data, TextView aimedTextView) {
        super(context, R.style.SimpleDialogTheme);
        this.data = data;
        this.aimedTextView = aimedTextView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_selection_sucsess:
                if (selectedIndex != -1)
                    aimedTextView.setText(data[selectedIndex]);
                break;
            case R.id.dialog_selection_fail:
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection);

        FrameLayout rootView = (FrameLayout) findViewById(R.id.dialog_selection_root_view);
        ListView listView = (ListView) findViewById(R.id.dialog_selection_listview);
        ImageButton btn_yes = (ImageButton) findViewById(R.id.dialog_selection_sucsess);
        ImageButton btn_no = (ImageButton) findViewById(R.id.dialog_selection_fail);


        rootView.setOnClickListener(this);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);

        // The target's text is cast to String, which needs getText to return a String at that
        // moment.
        final SelectorAdapter selectorAdapter = new SelectorAdapter((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), data, (String) aimedTextView.getText());
        listView.setAdapter(selectorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only the visible rows exist as child views
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Unchecks every visible row, then checks the tapped one, so at most one radio
                    // button shows as checked.
                    View v = parent.getChildAt(i);
                    ((RadioButton)v.findViewById(R.id.item_selection_radio)).setChecked(false);
                }
                ((RadioButton)view.findViewById(R.id.item_selection_radio)).setChecked(true);
                // position is the tapped row's index in the adapter, so confirming writes
                // data[position].
                selectedIndex = position;
            }
        });
    }
}
