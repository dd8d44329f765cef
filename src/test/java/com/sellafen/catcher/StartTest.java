package com.sellafen.catcher;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sellafen.catcher.fragment.login.AuthentificateFragment;
import com.sellafen.catcher.fragment.tutorials.FragmentTutorial;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheTutorialThenTheWelcomeScreen() {
        launch();
        assertTrue(activity.getCurrentFragment() instanceof FragmentTutorial);
        assertEquals(3, ((ViewPager) view(R.id.fr_tutorial_viewPager)).getAdapter().getCount());
        assertEquals(7, ((ListView) view(R.id.fr_drawer_list)).getAdapter().getCount());

        click(R.id.fr_tutorial_tv_start);
        assertTrue(activity.getCurrentFragment() instanceof AuthentificateFragment);

        controller.pause().stop().destroy();
        launch();
        assertTrue(activity.getCurrentFragment() instanceof AuthentificateFragment);
    }
}
