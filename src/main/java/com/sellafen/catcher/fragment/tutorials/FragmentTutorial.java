/*
 * Shows the onboarding tutorial as a ViewPager of three layout pages, with a row of dot views
 * whose selected state follows the current page. onCreateView builds the page array, the adapter
 * and one dot per page, marks the first dot, and locks the drawer, while the toolbar is hidden.
 * Tapping the start text replaces the main fragment with the authentication screen.
 */
package com.sellafen.catcher.fragment.tutorials;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.TutorialAdapter;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.login.AuthentificateFragment;

public class FragmentTutorial extends BaseFragment implements View.OnClickListener {

    private TextView tvStart;
    private ViewPager viewPager;
    private TutorialAdapter tutorialAdapter;
    /**
     * Layout resource ids in page order; the dot count is taken from its length.
     */
    private int layout[];

    /**
     * Passed straight to LayoutParams, so these sizes are in pixels.
     */
    private static final int CIRCLE_SIZE = 20;
    private static final int CIRCLE_MARGIN = 5;

    @Override
    public void onDestroy() {
        // Drops view references so the destroyed fragment no longer holds them.
        rootView = null;
        tvStart = null;
        viewPager = null;
        tutorialAdapter = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_tutorial, container, false);
        tvStart = (TextView) rootView.findViewById(R.id.fr_tutorial_tv_start);
        tvStart.setOnClickListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.fr_tutorial_viewPager);
        layout = new int[3];
        layout[0] = R.layout.view_tutorial1;
        layout[1] = R.layout.view_tutorial2;
        layout[2] = R.layout.view_tutorial3;
        tutorialAdapter = new TutorialAdapter((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                layout);

        // One params object is shared by every dot.
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(CIRCLE_SIZE, CIRCLE_SIZE);
        myParams.setMargins(CIRCLE_MARGIN,CIRCLE_MARGIN,CIRCLE_MARGIN,CIRCLE_MARGIN);
        LinearLayout indicator = (LinearLayout)rootView.findViewById(R.id.fr_tutorial_view_indicator);
        // Dots are added at index i, so dot i matches page position i.
        for (int i = 0; i < layout.length; i++) {
            View tempView = new View(getActivity());
            tempView.setLayoutParams(myParams);
            tempView.setBackgroundResource(R.drawable.indicator_circle);
            indicator.addView(tempView,i);
        }
        // No page-change event marks the first page, so dot 0 is selected by hand.
        indicator.getChildAt(0).setSelected(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot stays selected: position 2 deselects dots 0 and 1 and selects
                // dot 2.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    if (i==position){
                        indicator.getChildAt(i).setSelected(true);
                    } else {
                        indicator.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set after the listener is attached.
        viewPager.setAdapter(tutorialAdapter);
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.hideToolBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fr_tutorial_tv_start:
                replaceMainFragment(new AuthentificateFragment(), false);
                break;
        }
    }
}
