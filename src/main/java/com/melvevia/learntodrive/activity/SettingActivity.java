/*
 * Shows the current driver title and correct-answer percentage above a fixed four-entry menu
 * leading to the license, general settings, image download and video download screens. Each menu
 * row is a map whose id entry is read back on click to pick the target, so the switch does not
 * depend on row order. A language change rebuilds the title, the description and the menu, while a
 * license change refreshes only the description. On destroy the language is set back to de unless
 * AppModel records the Vietnamese purchase.
 */
package com.melvevia.learntodrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Row ids stored under the id key of each menu map and matched in onItemClick; they must stay
     * distinct.
     */
    public static final int ID_LIST_ITEM_LICENSE = 0;
    public static final int ID_LIST_ITEM_GENERAL = 1;
    public static final int ID_LIST_ITEM_IMAGE = 2;
    public static final int ID_LIST_ITEM_VIDEO = 3;

    private TextView mTxtTitle = null;
    private TextView mTxtDetail = null;
    private ListView mLstContent = null;


    // ====================================================================
    // Override methods
    // ====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setMenuView(R.menu.main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();
        initialViewComponents();
        // Runs after initialViewComponents so the text and list fields are looked up before they
        // are filled.
        reloadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // if we were not purchased Vietnam package,
        // we must restore to default language
        if (!AppModel.getInstance().isPurchasedLangVn()) {
            AppModel.getInstance().setLanguage("de");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isEnabled()) {
            LogHelper.log("Setting activity is not enable");
            return;
        }

        // getItem returns the map built in reloadLstContent, whose id entry is an Integer, so the
        // cast and unboxing hold for these rows.
        HashMap<String, Object> itemData = (HashMap<String, Object>) parent.getAdapter().getItem(position);
        int itemId = (Integer) itemData.get("id");

        // An id outside the four constants matches no case and the click does nothing.
        switch (itemId) {
            case ID_LIST_ITEM_LICENSE:
                startActivity(new Intent(this, LicenseActivity.class), ANIM_SHOW_NAV);
                break;
            case ID_LIST_ITEM_GENERAL:
                startActivity(new Intent(this, GeneralActivity.class), ANIM_SHOW_NAV);
                break;
            case ID_LIST_ITEM_IMAGE: {
                // download type 0 = image
                Intent intent = new Intent(this, DownloadActivity.class);
                // The download type goes as an extra under DownloadActivity's key, so one screen
                // serves both images and videos.
                intent.putExtra(DownloadActivity.KeyDownloadType, AppEnum.DownloadImage);
                startActivity(intent, ANIM_SHOW_NAV);
                break;
            }
            case ID_LIST_ITEM_VIDEO: {
                // download type 1 = video
                Intent intent = new Intent(this, DownloadActivity.class);
                intent.putExtra(DownloadActivity.KeyDownloadType, AppEnum.DownloadVideo);
                startActivity(intent, ANIM_SHOW_NAV);
                break;
            }
        }
    }

    @Override
    public boolean shouldChangeLanguage() {
        return true;
    }

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();
        // Rebuilds everything so the menu titles are re-read from resources in the new language.
        reloadContent();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();
        // Only the description is refreshed, since nothing in the menu entries reads the license.
        reloadDescription();
    }

    // ====================================================================
    // internal methods
    // ====================================================================

    private void initialViewComponents() {
        mTxtTitle = findViewById(R.id.txt_driver_type);
        mTxtDetail = findViewById(R.id.txt_driver_info);
        mLstContent = findViewById(R.id.lst_content);

        if (mLstContent != null) {
            mLstContent.setOnItemClickListener(this);
        }
    }

    private void reloadContent() {
        reloadViewTitle();
        reloadDescription();
        reloadLstContent();
    }

    private void reloadViewTitle() {
        setTitle(R.string.SettingTitle);
    }

    private void reloadDescription() {
        if (mTxtTitle != null) {
            // The title text comes from DriveModel, which is given this activity as its context.
            mTxtTitle.setText(DriveModel.getInstance().driveTitle(this));
        }

        if (mTxtDetail != null) {
            double correctPercent = SQLiteDao.getInstance().getResolveCorrectPercent();
            // The percentage fills the DriveInfo format string using the default locale; that
            // string must take a double, so a %d placeholder there would throw.
            mTxtDetail.setText(String.format(getString(R.string.DriveInfo), correctPercent));
        }
    }

    private void reloadLstContent() {
        // Rebuilt from resources on every call so titles follow the current language; each map
        // holds id, image and title.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        SimpleAdapter adapter;

        list.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_LICENSE);
            put("image", R.mipmap.ic_driving_license);
            put("title", getString(R.string.BtnDrivingLicense));
        }});

        list.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_GENERAL);
            put("image", R.mipmap.ic_settings);
            put("title", getString(R.string.GeneralSetting));
        }});

        list.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_IMAGE);
            put("image", R.mipmap.ic_download_image);
            put("title", getString(R.string.DownloadImageHDTitle));
        }});

        list.add(new HashMap<String, Object>() {{
            put("id", ID_LIST_ITEM_VIDEO);
            put("image", R.mipmap.ic_download_video);
            put("title", getString(R.string.DownloadVideoHDTitle));
        }});

        // SimpleAdapter binds image, a drawable resource id, to the ImageView and title to the
        // TextView by matching array order; id is not bound and is only read back on click.
        adapter = new SimpleAdapter(this, list, R.layout.list_item_common, new String[]{"image", "title"},
                new int[]{R.id.lst_item_img, R.id.lst_item_title});

        if (mLstContent != null) {
            mLstContent.setAdapter(adapter);
        }
    }

    private void initialExtraData() {

    }
}
