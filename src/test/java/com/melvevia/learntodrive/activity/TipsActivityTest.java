/*
 * Opens the tips screen from home row 4 and follows the WebView's loaded asset as the language
 * flag changes. It starts on the German page and switches to the second asset after the language
 * menu item sets the English flag in AppModel. Pausing the screen sets the flag back to German. An
 * ActivityController keeps the screen's lifecycle in the test's hands for that pause.
 */
package com.melvevia.learntodrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tips page, in German and, through the free flag of this screen, in English. */
@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void tipsPageFollowsTheLanguageFlag() {
        HomeActivity home = TestSupport.launchHome();
        ListView rows = home.findViewById(R.id.lst_content);
        // A row view from the adapter is passed with position and id 4, as a real tap on the fifth
        // row would pass them.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        ActivityController<TipsActivity> tips = Robolectric.buildActivity(TipsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        WebView page = tips.get().findViewById(R.id.webContent);
        assertEquals("file:///android_asset/learntips.html", shadowOf(page).getLastLoadedUrl());

        shadowOf(tips.get()).clickMenuItem(R.id.btn_lang);
        // Lets the effects of the menu item run before the flag and the page are read.
        TestSupport.idle();
        assertTrue(AppModel.getInstance().isLanguageEn());
        assertEquals("file:///android_asset/learntips_vi.html", shadowOf(page).getLastLoadedUrl());

        // English is not bought: leaving the page goes back to German.
        tips.pause();
        assertTrue(AppModel.getInstance().isLanguageDe());
    }
}
