/*
 * Shows the question bitmap held in SharedModel in a zoomable ImageViewTouch, limited to scales
 * from 1x to 2x. The toolbar buttons and a double tap switch between those two scales without
 * animation, and Home goes back.
 */
package com.melvevia.learntodrive.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.model.SharedModel;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PhotoActivity extends BaseActivity {

    ImageViewTouch mImgPhoto = null;
    Bitmap mQuestionImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();
        initialViewComponents();
        reloadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.btn_minus:
                if (mImgPhoto != null) {
                    // A duration of 0 ms makes the zoom jump. Minus resets to the 1x minimum, and
                    // plus goes to the 2x maximum.
                    mImgPhoto.zoomTo(1.0f, 0L);
                }
                return true;

            case R.id.btn_plus:
                if (mImgPhoto != null) {
                    mImgPhoto.zoomTo(2.0f, 0L);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialExtraData() {
        // The bitmap is read before the views are set up, so reloadContent can hand it to the
        // view.
        mQuestionImage = SharedModel.getInstance().getQuestionImage();
    }

    private void initialViewComponents() {
        mImgPhoto = findViewById(R.id.img_photo);
        if (mImgPhoto != null) {
            mImgPhoto.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // The view's own double-tap zoom is switched off, and the listener below chooses
            // between the two fixed scales.
            mImgPhoto.setDoubleTapEnabled(false);
            mImgPhoto.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                @Override
                public void onDoubleTap() {
                    // zoom in from the normal range, otherwise reset to normal size
                    if (mImgPhoto.getScale() < 1.0f || mImgPhoto.getScale() > 1.5f) {
                        // Reached for scales below 1.0 or above 1.5, such as 2.0 after an earlier
                        // double tap, so a second double tap undoes the first.
                        mImgPhoto.zoomTo(1.0f, 0L);
                    } else {
                        // Scales from 1.0 to 1.5 inclusive land here and jump to the 2x maximum.
                        mImgPhoto.zoomTo(2.0f, 0L);
                    }
                }
            });
        }
    }

    private void reloadContent() {
        if (mImgPhoto != null) {
            // No matrix is passed. 1.0f and 2.0f set the minimum and maximum zoom, which the menu
            // and double-tap targets match.
            mImgPhoto.setImageBitmap(mQuestionImage, null, 1.0f, 2.0f);
        }
    }
}
