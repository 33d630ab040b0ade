/*
 * Runs the first-launch guide. It forces the "de" locale, initializes the shared singletons with
 * the application context and shows two GuideFragment pages in a ViewPager. The user moves between
 * pages by swiping, with two radio buttons or with a next button. onPageSelected keeps the button
 * label and the checked radio button in step with the page shown. On the last page, the button
 * records that the guide was seen and opens HomeActivity. When the guide was seen before, onCreate
 * goes straight to HomeActivity after the same initialization.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.fragment.GuideFragment;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.downloader.DataDownloader;

import java.util.Locale;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mPager = null;
    private RadioButton mPage1 = null;
    private RadioButton mPage2 = null;
    private Button mBtnNext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Applied after setContentView, so text already inflated from the layout keeps its old
        // locale, while strings looked up afterwards, such as the button labels below, resolve
        // against "de".
        updateLocaleConfig("de");
        Context context = getApplicationContext();

        // The singletons get the application context rather than this activity, which may be
        // finished at the end of onCreate.
        AppModel.getInstance().initialize(context);
        DriveModel.getInstance().initialize(context);
        SQLiteDao.getInstance().initialize(context);
        DataDownloader.getInstance().initialize(context);
        AppModel.getInstance().getPurchaseFromServer();

        mPager = findViewById(R.id.pager);
        // Creates a fresh GuideFragment for each page and passes the page number as its argument.
        // With a count of 2, the pages are 0 and 1.
        mPager.setAdapter( new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                GuideFragment guideFragment = new GuideFragment();

                Bundle args = new Bundle();
                args.putInt(GuideFragment.ARG_GUIDE_INDEX, position);
                guideFragment.setArguments(args);

                return guideFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mPager.addOnPageChangeListener(this);

        mPage1 = findViewById(R.id.page1);
        mPage1.setOnClickListener(this);
        mPage2 = findViewById(R.id.page2);
        mPage2.setOnClickListener(this);

        mBtnNext = findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);

        if (mPager.getCurrentItem() == 0) {
            mBtnNext.setText(R.string.Continue);
        } else {
            mBtnNext.setText(R.string.LetGo);
        }

        // By this point all the initialization above has already run. finish removes the guide, so
        // Back from HomeActivity does not return to it.
        if (!AppModel.getInstance().isShowStartGuide()) {
            // create Intent to go to other activity
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page1:
                mPager.setCurrentItem(0, true);
                break;

            case R.id.page2:
                mPager.setCurrentItem(1, true);
                break;

            // On page 0 the button only advances. On page 1 it clears the start-guide flag, so
            // later launches skip the guide, and then replaces this activity with HomeActivity.
            case R.id.btn_next:
                if (mPager.getCurrentItem() == 0) {
                    mPager.setCurrentItem(1, true);

                } else {
                    AppModel.getInstance().setShowStartGuide(false);

                    // create Intent to go to other activity
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is the second page, because the adapter has only two.
        if (position == 0) {
            mBtnNext.setText(R.string.Continue);
            mPage1.setChecked(true);
        } else {
            mBtnNext.setText(R.string.LetGo);
            mPage2.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * Sets the locale on the Resources' current Configuration and applies it. The language is
     * lower-cased first, so "DE" and "de" behave alike.
     */
    public void updateLocaleConfig(String language) {
        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        conf.setLocale( new Locale(language.toLowerCase()) );

        res.updateConfiguration(conf, dm);
    }
}
