/*
 * Drives a first launch through the start guide and on to Home, then a second launch. On the first
 * page the Next button sits on page 0. On the last page it changes label and, when pressed,
 * finishes the main screen and opens Home. That Home shows the class B title and driving info
 * formatted from 0.0. The radio buttons must track the pager both when Next moves it and when they
 * are clicked directly. The second launch must finish at once and start Home, with setUp's
 * resetApp run before the test.
 */
package com.melvevia.learntodrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the app launched as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void firstStartShowsGuideThenHomeAndNextStartGoesHome() throws Exception {
        MainActivity main = TestSupport.launch();
        ViewPager pager = main.findViewById(R.id.pager);
        Button next = main.findViewById(R.id.btn_next);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Weiter", next.getText().toString());

        next.performClick();
        TestSupport.idle();
        // After one Next the pager is on page 1, and the second radio button must be checked along
        // with it.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.page2)).isChecked());
        // On the last page the label becomes the LetGo string; the next press leaves the guide
        // instead of paging.
        assertEquals(main.getString(R.string.LetGo), next.getText().toString());

        // Clicking a radio button moves the pager; idle lets the queued page change run before the
        // checked state is read.
        main.findViewById(R.id.page1).performClick();
        TestSupport.idle();
        assertTrue(((RadioButton) main.findViewById(R.id.page1)).isChecked());
        main.findViewById(R.id.page2).performClick();
        TestSupport.idle();

        next.performClick();
        assertTrue(main.isFinishing());
        HomeActivity home = TestSupport.next(main);
        TextView title = home.findViewById(R.id.txt_driver_type);
        assertEquals(home.getString(R.string.LicenseTitleB), title.getText().toString());
        // The DriveInfo pattern receives the double 0.0, so the expected text is built the same
        // way the screen builds it.
        assertEquals(String.format(home.getString(R.string.DriveInfo), 0.0),
                ((TextView) home.findViewById(R.id.txt_driver_info)).getText().toString());

        // The guide flag is stored: the next launch goes straight to Home.
        TestSupport.resetApp();
        MainActivity again = TestSupport.launch();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
