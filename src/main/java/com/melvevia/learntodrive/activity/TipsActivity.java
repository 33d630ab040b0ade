/*
 * Shows learning tips as a bundled HTML page in a WebView with JavaScript and zoom controls turned
 * off. The page is picked from the app language on creation and again on each language change.
 * Leaving the screen sets the language back to "de" unless the Vietnamese language purchase is
 * recorded.
 */
package com.melvevia.learntodrive.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.model.AppModel;

public class TipsActivity extends BaseActivity
{
    WebView mWebContent = null;


    /***********************************************************************************************
     * Override SuperClass
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_tips);

        setMenuView(R.menu.main_menu);

        //Action Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();

        initialViewComponents();

        reloadContent();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Without that purchase, a language switch lasts only while this screen is shown, because
        // pausing restores "de".
        if (!AppModel.getInstance().isPurchasedLangVn())
        {
            AppModel.getInstance().setLanguage("de");
        }
    }


    /***********************************************************************************************
     * Using for changing language
     **********************************************************************************************/
    @Override
    public boolean shouldChangeLanguage()
    {
        // Reports to the base activity that this screen allows a language change.
        return true;
    }

    @Override
    public void reloadLanguage()
    {
        super.reloadLanguage();

        // Reloads the title and the page so that the asset for the new language is shown.
        reloadContent();
    }

    @Override
    public void reloadLicense()
    {
        super.reloadLicense();
    }


    /***********************************************************************************************
     * Process Data
     **********************************************************************************************/
    private void initialExtraData()
    {
    }

    private void initialViewComponents()
    {
        mWebContent = findViewById(R.id.webContent);

        // Zoom controls and JavaScript are set before any page loads, because reloadContent runs
        // only after this method in onCreate.
        WebSettings settings = mWebContent.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(false);
    }

    private void reloadContent()
    {
        reloadViewTitle();

        reloadTextContent();
    }

    private void reloadViewTitle()
    {
        setTitle(R.string.TipsTitle);
    }

    private void reloadTextContent()
    {
        if (mWebContent != null)
        {
            // Both pages come from the app's assets folder through a file URL; learntips_vi is
            // loaded when the app reports English, learntips otherwise.
            if (AppModel.getInstance().isLanguageEn())
            {
                mWebContent.loadUrl("file:///android_asset/learntips_vi.html");
            }
            else
            {
                mWebContent.loadUrl("file:///android_asset/learntips.html");
            }
        }
    }
}
