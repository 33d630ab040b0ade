/*
 * Shows the licence types from DriveModel as a grid of square cells, with the title and
 * description that DriveModel gives for the chosen one. onCreate creates the adapter and finds the
 * views before reloadContent fills them. A tap goes through onItemClick to the adapter, which
 * stores the tapped type in DriveModel and redraws. The title and description are then read again
 * from DriveModel, which is the state the grid and the text share. A language change reruns
 * reloadContent, so every localized string is fetched again.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.DriveModel;

import java.util.LinkedList;
import java.util.Locale;

public class LicenseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mTxtTitle = null;
    private TextView mTxtDetail = null;

    private LicenseAdapter mGrvAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        setMenuView(R.menu.main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();

        initialViewComponents();
        reloadContent();
    }

    /**
     * Only logs while isEnabled() is false. Otherwise the tapped position becomes the current
     * licence before the text is refreshed, so the title and detail match the new choice.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (!isEnabled()) {
            LogHelper.log("License activity is not enable");
            return;
        }

        if (mGrvAdapter != null) {
            mGrvAdapter.setCurrentIndex(i);
            reloadDescription();
        }
    }

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();
        reloadContent();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();
    }

    /**
     * Fits as many equal square cells as the screen width allows. Each column needs at least
     * license_item_size plus one spacing, and one more spacing is kept at the left edge. For a
     * 1080 px screen, a 300 px minimum and 20 px spacing, colNum = 1060 / 320 = 3 and viewSize =
     * 1060 / 3 - 20 = 333, so the three cells grow past the minimum to fill the leftover width.
     */
    private void initialViewComponents() {
        DisplayMetrics outMetrics = getDisplayMetrics();
        int minSize = getResources().getDimensionPixelSize(R.dimen.license_item_size);
        int spacing = getResources().getDimensionPixelSize(R.dimen.license_item_spacing);
        int colNum = (outMetrics.widthPixels - spacing) / (minSize + spacing);
        int viewSize = (outMetrics.widthPixels - spacing) / colNum - spacing;
        LogHelper.log("width:" + outMetrics.widthPixels + ", min cell size:" + minSize + ", cell spacing:" + spacing + ", col num:" + colNum + ", cell size:" + viewSize);

        mGrvAdapter = new LicenseAdapter(this, viewSize);

        GridView grvContent = findViewById(R.id.grv_content);
        if (grvContent != null) {
            grvContent.setColumnWidth(viewSize);
            grvContent.setOnItemClickListener(this);
            grvContent.setAdapter(mGrvAdapter);
        }

        mTxtTitle = findViewById(R.id.txt_license_title);
        mTxtDetail = findViewById(R.id.txt_license_detail);
    }

    private void reloadContent() {
        reloadViewTitle();
        reloadDescription();
        reloadGrvContent();
    }

    private void reloadViewTitle() {
        setTitle(R.string.LicenseTitle);
    }

    private void reloadDescription() {
        if (mTxtTitle != null) {
            mTxtTitle.setText( DriveModel.getInstance().driveTitle(this) );
        }

        if (mTxtDetail != null) {
            mTxtDetail.setText( DriveModel.getInstance().driveDescription(this) );
        }
    }

    /**
     * Makes the grid call getView again, so the highlights and labels pick up any change in
     * DriveModel or in the language.
     */
    private void reloadGrvContent() {
        if (mGrvAdapter != null) {
            mGrvAdapter.notifyDataSetChanged();
        }
    }

    private void initialExtraData() {
        // do nothing
    }

    @Override
    public boolean shouldChangeLanguage() {
        return true;
    }

    /**
     * Reads the licence list from DriveModel once, when it is built. mCurrentIndex only tracks the
     * last tapped position. getView decides the highlight by comparing each entry with the licence
     * stored in DriveModel.
     */
    private class LicenseAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private LinkedList<String> mLicenses;
        private int mCurrentIndex;

        private int mCellSize;

        LicenseAdapter(Context context, int cellSize) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLicenses = DriveModel.getInstance().licenseList();

            // A stored licence that is not in the list gives -1 from indexOf, which is clamped to
            // 0. DriveModel itself is not changed here.
            mCurrentIndex = mLicenses.indexOf( DriveModel.getInstance().driveLicense() );
            if (mCurrentIndex < 0) {
                mCurrentIndex = 0;
            }

            mCellSize = cellSize;
        }

        /**
         * Only a change of position does any work, so tapping the highlighted cell again neither
         * rewrites DriveModel nor redraws. An index past the end still moves mCurrentIndex but
         * leaves DriveModel as it was.
         */
        void setCurrentIndex(int index) {
            if (mCurrentIndex != index) {
                mCurrentIndex = index;

                if (mCurrentIndex < mLicenses.size()) {
                    DriveModel.getInstance().setDriveLicense( mLicenses.get(mCurrentIndex) );
                }

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mLicenses.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < mLicenses.size()) {
                return mLicenses.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View lstItem = convertView;
            if (lstItem == null) {
                lstItem = mInflater.inflate(R.layout.list_item_license, null);
            }

            if (position >= 0 && position < mLicenses.size()) {
                String licenseType = mLicenses.get(position);
                boolean isCurrentChosen = licenseType.equals( DriveModel.getInstance().driveLicense() );

                View lstItemView = lstItem.findViewById(R.id.lst_item);
                if (lstItemView != null) {
                    // Forces the cell to the square size computed from the screen width, replacing
                    // the size given in the layout file.
                    lstItemView.setLayoutParams(new RelativeLayout.LayoutParams(mCellSize, mCellSize));
                    lstItemView.setBackgroundResource(isCurrentChosen ? R.color.colorPrimary : R.color.colorLightGray);
                }

                ImageView lstItemIcon = lstItem.findViewById(R.id.lst_item_icon);
                if (lstItemIcon != null) {
                    // The icon is looked up by a name built from the lower-cased licence type; for
                    // example, type "B" gives "ic_license_b.png", which getMipmapId turns into a
                    // resource id.
                    String fileName = "ic_license_" + licenseType.toLowerCase() + ".png";
                    lstItemIcon.setImageResource(getMipmapId(fileName));
                }

                TextView lstItemTitle = lstItem.findViewById(R.id.lst_item_title);
                if (lstItemTitle != null) {
                    lstItemTitle.setBackgroundResource(isCurrentChosen ? R.color.colorBlack : R.color.colorGray);

                    // When the extension flag is set, every cell gets the localized Ext word after
                    // a space. For example, "B" becomes "B " followed by that word.
                    if (DriveModel.getInstance().isLicenseExt()) {
                        lstItemTitle.setText( String.format(Locale.getDefault(), "%s %s", licenseType, getString(R.string.Ext)) );
                    } else {
                        lstItemTitle.setText(licenseType);
                    }
                }
            }

            return lstItem;
        }
    }
}
