/*
 * Opens question 1.1.02-001 from the search screen and checks the photo and video screens it
 * starts. The question screen is built through an ActivityController rather than TestSupport.next,
 * so the test holds its lifecycle and can pause and resume it after the photo screen. The photo
 * part reads the image width from SharedModel and the zoom after the plus and minus menu items.
 * The video part checks the question id in the intent and the file path handed to the VideoView.
 */
package com.melvevia.learntodrive.activity;

import static com.melvevia.learntodrive.activity.LearnFlowTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.widget.SearchView;
import android.widget.VideoView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.TestSupport;
import com.melvevia.learntodrive.model.SharedModel;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The question's image and video open in their own screens. */
@RunWith(RobolectricTestRunner.class)
public class QuestionMediaTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void imageOpensZoomableAndVideoPlaysTheQuestionsFile() {
        SearchActivity search = open(open(TestSupport.launchHome(), 0), 3);
        ((SearchView) search.findViewById(R.id.search_bar)).setQuery("1.1.02-001", false);
        search.findViewById(R.id.btn_read).performClick();
        // A controller over the started intent, kept so the question screen can later be paused
        // and resumed.
        ActivityController<QuestionBasicActivity> screen = Robolectric.buildActivity(QuestionBasicActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        QuestionBasicActivity question = screen.get();

        question.findViewById(R.id.img_question).performClick();
        PhotoActivity photo = TestSupport.next(question);
        ImageViewTouch image = photo.findViewById(R.id.img_photo);
        // The photo screen gets its bitmap through SharedModel; this question's image is 40 pixels
        // wide.
        assertEquals(40, SharedModel.getInstance().getQuestionImage().getWidth());
        Toolbar toolbar = photo.findViewById(R.id.toolbar);
        photo.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.btn_plus));
        // Plus doubles the scale to 2 and minus brings it back to 1, each within 0.01.
        assertEquals(2.0f, image.getScale(), 0.01f);
        photo.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.btn_minus));
        assertEquals(1.0f, image.getScale(), 0.01f);

        // Back from the photo screen, the question screen takes taps again.
        screen.pause().resume();
        question.findViewById(R.id.btn_video).performClick();
        VideoActivity video = TestSupport.next(question);
        assertEquals("1.1.02-001", video.getIntent().getStringExtra(VideoActivity.KeyQuestionId));
        // The file is expected in the app's private "video" directory, named after the question id
        // plus ".mp4". File.length is 0 for a missing file, so a positive length means it exists
        // and has content.
        File file = new File(video.getDir("video", Context.MODE_PRIVATE), "1.1.02-001.mp4");
        assertTrue(file.length() > 0);
        // The video view must play that very path.
        assertEquals(file.getAbsolutePath(), shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
    }
}
