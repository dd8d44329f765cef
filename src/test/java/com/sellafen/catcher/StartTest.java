package com.sellafen.catcher;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sellafen.catcher.fragment.login.AuthentificateFragment;
import com.sellafen.catcher.fragment.tutorials.FragmentTutorial;
import com.sellafen.catcher.sql.SYBD;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Checks the first start, then a second start of the same app that must remember the tutorial was
 * passed.
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheTutorialThenTheWelcomeScreen() {
        launch();
        assertTrue(activity.getCurrentFragment() instanceof FragmentTutorial);
        assertEquals(3, ((ViewPager) view(R.id.fr_tutorial_viewPager)).getAdapter().getCount());
        assertEquals(7, ((ListView) view(R.id.fr_drawer_list)).getAdapter().getCount());

        click(R.id.fr_tutorial_tv_start);
        assertTrue(activity.getCurrentFragment() instanceof AuthentificateFragment);

        // The activity is destroyed and launched again, so the second launch shows the sign-in
        // screen and never returns to the tutorial.
        controller.pause().stop().destroy();
        launch();
        assertTrue(activity.getCurrentFragment() instanceof AuthentificateFragment);
    }

    /** The app's database opens as the app starts: one that can't be opened is told, not waited on. */
    @Test(timeout = 60000)
    public void aDatabaseThatCannotBeOpenedIsToldAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Closes the current connection so the next getInstance has to open the file again.
        SYBD.getInstance(app).closeConnect();
        File file = app.getDatabasePath("Catcher");
        file.delete();
        // A directory at the database's path makes every open attempt fail.
        assertTrue(file.mkdirs());
        long start = System.currentTimeMillis();
        assertThrows(SQLiteException.class, () -> SYBD.getInstance(app));
        long took = System.currentTimeMillis() - start;
        assertTrue(file.delete());
        // a few tries 300 ms apart, not a wait without end
        assertTrue(took < 20000);
    }
}
