/*
 * Screen for downloading one kind of HD content, images or videos, picked by the KeyDownloadType
 * extra with images as the default. It registers itself as the listener of the DataDownloader
 * singleton and reads size, progress, total and running state from it for the chosen type.
 * Callbacks carry a type, and only those matching this screen's type refresh the progress, the
 * button label or show an error. The single button sends requestDownload for the type, and its
 * label switches to Cancel while a download runs.
 */
package com.melvevia.learntodrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.service.downloader.DataDownloader;

import java.util.Locale;

public class DownloadActivity extends BaseActivity implements View.OnClickListener, DataDownloader.OnDownloadListener {
    //------------------------------------------------------------------------------------------------------------------
    // Extra key
    public static final String KeyDownloadType = "DownloadType";

    //------------------------------------------------------------------------------------------------------------------
    // Data
    private int mDownloadType = AppEnum.DownloadImage;

    //------------------------------------------------------------------------------------------------------------------
    // Components
    private TextView mTxtTitle = null;
    /**
     * Views stay null if the layout lacks the id, so every reload checks them before use.
     */
    private TextView mTxtDetail = null;
    private TextView mTxtProgress = null;
    private ProgressBar mProgressBar = null;
    private Button mBtnDownload = null;

    //------------------------------------------------------------------------------------------------------------------
    // Override BaseActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init layout
        setContentView(R.layout.activity_download);
        // Must be set before the options menu is created so the language item is inflated.
        setMenuView(R.menu.main_menu);
        // Init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Initial data and components
        initialExtraData();
        // Extra data comes first: the download type and loaded status must be ready before views
        // are wired and reloadContent reads them.
        initialViewComponents();
        // Reload details
        reloadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the downloader's listener so later callbacks no longer reach this destroyed
        // screen.
        DataDownloader.getInstance().setOnDownloadListener(null);
    }

    // Override View.OnClickListener
    @Override
    public void onClick(View view) {
        // Ignores taps until onPostResume has enabled the screen.
        if (!isEnabled()) {
            LogHelper.log("Download activity is not enable");
            return;
        }

        if (view == mBtnDownload) {
            // The same request is sent whether the button reads Download or Cancel; DataDownloader
            // decides what it does.
            DataDownloader.getInstance().requestDownload(mDownloadType);
        }
    }

    // Override OnDownloadListener
    @Override
    public void onStatusChanged(int type, boolean isDownloading) {
        // The downloader may report other types, so only this screen's type updates the label.
        if (mDownloadType == type) {
            reloadBtnTitle();
        }
    }

    @Override
    public void onProgressChanged(int type, int progress) {
        // Progress for other types is ignored.
        if (mDownloadType == type) {
            reloadDownloadProgress();
        }
    }

    @Override
    public void onErrorOccur(int type, String message) {
        // Only errors for this screen's type are shown in the warning dialog.
        if (mDownloadType == type) {
            showWarningMsg(message);
        }
    }

    // Override BaseActivity
    @Override
    public boolean shouldChangeLanguage() {
        // Always true, so this screen switches language without the Vietnamese purchase check.
        return true;
    }

    public void reloadLanguage() {
        super.reloadLanguage();
        // Reloads all text after the locale update so titles and messages use the new language.
        reloadContent();
    }

    public void reloadLicense() {
        super.reloadLicense();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Initial methods
    private void initialExtraData() {
        Intent intent = getIntent();
        // Falls back to the current field value, images, when the extra is missing.
        mDownloadType = intent.getIntExtra(KeyDownloadType, mDownloadType);
        // Loads stored status for this type before the views read progress from the downloader.
        DataDownloader.getInstance().loadDownloadStatus(this, mDownloadType);
    }

    private void initialViewComponents() {
        mTxtTitle = findViewById(R.id.txt_title);
        mTxtDetail = findViewById(R.id.txt_detail);
        mTxtProgress = findViewById(R.id.txt_progress);
        mProgressBar = findViewById(R.id.progress_bar);
        mBtnDownload = findViewById(R.id.btn_download);
        if (mBtnDownload != null) {
            mBtnDownload.setOnClickListener(this);
        }
        // Registers for callbacks only after the views exist, since the callbacks touch them.
        DataDownloader.getInstance().setOnDownloadListener(this);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Reload content
    private void reloadContent() {
        reloadDescription();
        reloadDownloadProgress();
        reloadBtnTitle();
    }

    private void reloadDescription() {
        // Size in MB from the downloader, inserted into the localized detail message.
        int totalMB = DataDownloader.getInstance().getDownloadSize(mDownloadType);
        // Type 0: images, otherwise videos
        if (mDownloadType == AppEnum.DownloadImage) {
            // Images get the image titles; any other type gets the video titles.
            setTitle(R.string.DownloadImageHDTitle);
            if (mTxtTitle != null) {
                mTxtTitle.setText(R.string.OfflineImageTitle);
            }
            if (mTxtDetail != null) {
                mTxtDetail.setText(String.format(getString(R.string.OfflineImageMsg), totalMB));
            }
        } else {
            setTitle(R.string.DownloadVideoHDTitle);
            if (mTxtTitle != null) {
                mTxtTitle.setText(R.string.OfflineVideoTitle);
            }
            if (mTxtDetail != null) {
                mTxtDetail.setText(String.format(getString(R.string.OfflineVideoMsg), totalMB));
            }
        }
    }

    private void reloadDownloadProgress() {
        int progress = DataDownloader.getInstance().getDownloadProgress(mDownloadType);
        int total = DataDownloader.getInstance().getDownloadTotal(mDownloadType);
        // Init progress message
        if (mTxtProgress != null) {
            // Default locale formats the counts, giving for example "Progress: 30/120".
            mTxtProgress.setText(String.format(Locale.getDefault(), "%s: %d/%d", getString(R.string.DownloadProgress), progress, total));
        }
        // Init progress bar
        if (mProgressBar != null) {
            // Multiplies before dividing so integer division keeps the percent: 30 of 120 gives
            // 3000 / 120 = 25, while 30 / 120 * 100 would give 0.
            mProgressBar.setProgress(progress * 100 / total);
        }
        // Disable button if downloaded completely
        if (mBtnDownload != null) {
            // Once progress reaches total the button is disabled, so a finished download can't be
            // started again.
            mBtnDownload.setEnabled(progress < total);
        }
    }

    private void reloadBtnTitle() {
        if (mBtnDownload != null) {
            // Cancel while running; otherwise the label names the download type.
            if (DataDownloader.getInstance().isDownloading(mDownloadType)) {
                mBtnDownload.setText(R.string.Cancel);
            } else {
                if (mDownloadType == AppEnum.DownloadImage) {
                    mBtnDownload.setText(R.string.DownloadImageHDTitle);
                } else {
                    mBtnDownload.setText(R.string.DownloadVideoHDTitle);
                }
            }
        }
    }
}
