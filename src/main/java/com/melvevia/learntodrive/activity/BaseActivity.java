/*
 * Shared base for the app's screens: on create it registers receivers for language and license
 * changes and applies the locale stored in AppModel, and on destroy it unregisters them against
 * the same contexts. Navigation goes through startActivity(Intent, int), which writes the
 * animation type into the launched intent so that screen's finish() can play the matching pop
 * animation. mEnabled gates input: launching another screen clears it and onPostResume sets it
 * again, and subclasses check isEnabled() before acting on clicks. Statistic screens and the
 * Vietnamese language are checked against AppModel purchase state, with dialogs offering the
 * purchase screen when they are not bought.
 */
package com.melvevia.learntodrive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.Broadcasters;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    //------------------------------------------------------------------------------------------------------------------
    // Animation types
    public static final int ANIM_SHOW_MODAL = 0;
    /**
     * Selects the push/pop slide animations; the modal value 0 is also the default finish() reads,
     * so a screen started without the extra closes with the system animation.
     */
    public static final int ANIM_SHOW_NAV = 1;
    /**
     * Intent extra key written by startActivity(Intent, int) and read back by the launched
     * screen's finish().
     */
    public static final String KeyAnimType = "AnimType";

    //------------------------------------------------------------------------------------------------------------------
    // State
    private int mMenuId = 0;
    /**
     * First item of the inflated options menu, which gets the flag icon; stays null when no menu
     * id was set, so reloadLanguage skips the icon.
     */
    private MenuItem mLangMenu = null;
    /**
     * Starts false and becomes true in onPostResume; launching another screen sets it false at
     * once, so a second tap during the transition is ignored by any subclass that checks
     * isEnabled().
     */
    private boolean mEnabled = false;
    //------------------------------------------------------------------------------------------------------------------
    // Common for all activities
    private BroadcastReceiver mLanguageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Subclasses override reloadLanguage to refresh their own text after the base locale
            // update.
            reloadLanguage();
        }
    };

    /**
     * The base reloadLicense is empty, so only subclasses that override it react to this
     * broadcast.
     */
    private BroadcastReceiver mLicenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadLicense();
        }
    };

    /**
     * Must be set before the options menu is created; with the default 0, onCreateOptionsMenu
     * inflates nothing and the language item stays null.
     */
    public void setMenuView(int id) {
        mMenuId = id;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * The type travels in the intent extra so the new screen can reverse the same animation when
     * it finishes.
     */
    public void startActivity(Intent intent, int type) {
        // Disable current activity and save animation type to start next activity
        mEnabled = false;
        intent.putExtra(KeyAnimType, type);
        startActivity(intent);
        // If nav, start custom animation
        if(type == ANIM_SHOW_NAV) {
            // overridePendingTransition must follow startActivity to apply to that transition.
            overridePendingTransition(R.anim.nav_push_enter, R.anim.nav_push_exit);
        }
    }

    /**
     * Lowercasing happens before stripping the suffix, so "Topic_2.PNG" becomes "topic_2.png" and
     * then "topic_2"; getIdentifier returns 0 when no mipmap has that name.
     */
    public int getMipmapId(String resourceName) {
        // resourceName : topic_2.png ==> topic_2
        String imageName = resourceName.toLowerCase().replace(".png", "");
        return getResources().getIdentifier(imageName, "mipmap", getPackageName());
    }

    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the new object with the default display's current size and density.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public void showPurchaseActivity() {
        startActivity(new Intent(this, PurchaseActivity.class), ANIM_SHOW_NAV);
    }

    public void showSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class), ANIM_SHOW_NAV);
    }

    public void showMarkedActivity() {
        // Expiry is checked before the purchase flag is read; without the statistic purchase the
        // user is offered the purchase screen instead.
        AppModel.getInstance().checkExpiredStatisticStatus();
        if (AppModel.getInstance().isPurchasedStatistic()) {
            Intent intent = new Intent(this, FilterActivity.class);
            intent.putExtra(FilterActivity.KeyFilterViewType, FilterActivity.FilterViewMarked);
            startActivity(intent, ANIM_SHOW_NAV);
        } else {
            showPurchaseStatisticMsg();
        }
    }

    public void showMistakeActivity() {
        AppModel.getInstance().checkExpiredStatisticStatus();
        if (AppModel.getInstance().isPurchasedStatistic()) {
            // With zero mistakes only a warning is shown, so the question screen never opens with
            // an empty list.
            if (SQLiteDao.getInstance().getMistakeQuestionCount() == 0) {
                showWarningMsg(getString(R.string.NoMistakeMsg));
            } else {
                Intent intent = new Intent(this, QuestionBasicActivity.class);
                // View type 1 and the message resource id are passed as raw extras for
                // QuestionBasicActivity to read.
                intent.putExtra("KeyQuestionViewType", 1);
                intent.putExtra("KeyShowMessage", R.string.MistakeQuestionInitMsg);
                // The question list goes through the SharedModel singleton, not the intent, so it
                // has to be stored before the screen starts.
                SharedModel.getInstance().setQuestions(SQLiteDao.getInstance().getMistakeQuestions());
                startActivity(intent, ANIM_SHOW_NAV);
            }
        } else {
            showPurchaseStatisticMsg();
        }
    }

    /**
     * Dismissable info dialog with a single Close button that only cancels it.
     */
    public void showWarningMsg(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(true);
        alertBuilder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Yes closes the dialog and opens PurchaseActivity with the nav animation; No just closes it.
     */
    public void showPurchaseStatisticMsg() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.PurchaseToStatisticMsg);
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                showPurchaseActivity();
            }
        });
        alertBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Same Yes/No flow as the statistic dialog, with the Vietnamese language purchase message.
     */
    public void showPurchaseLangVnMsg() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.PurchaseToLangVnMsg);
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                showPurchaseActivity();
            }
        });
        alertBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertBuilder.create().show();
    }

    public void showExpiredProductMsg() {
        showWarningMsg(getString(R.string.ExpiredProductMsg));
    }

    /**
     * Yes leads to the settings screen rather than the purchase screen.
     */
    public void showDownloadVideoMsg() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.DownloadVideoMsg);
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                showSettingActivity();
            }
        });
        alertBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * While the language is English the toggle is always allowed; otherwise Vietnamese expiry is
     * checked first and the toggle is allowed only while it stays purchased.
     */
    public boolean shouldChangeLanguage() {
        if (AppModel.getInstance().isLanguageEn()) {
            return true;
        }
        AppModel.getInstance().checkExpiredLangVnStatus();
        return AppModel.getInstance().isPurchasedLangVn();
    }

    public void updateLocaleConfig(String language) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // The language code is lowercased before it becomes a Locale.
        configuration.setLocale(new Locale(language.toLowerCase()));
        // Later getString calls use the new locale, but views already showing text keep it until a
        // subclass reloads them.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public void reloadLanguage() {
        updateLocaleConfig(AppModel.getInstance().language());
        // English shows the Germany flag and any other language the Vietnam flag.
        if(mLangMenu != null) {
            if (AppModel.getInstance().isLanguageEn()) {
                mLangMenu.setIcon(R.mipmap.ic_flag_germany);
            } else {
                mLangMenu.setIcon(R.mipmap.ic_flag_vietnam);
            }
        }
    }

    /**
     * Empty hook for subclasses that show license-dependent content.
     */
    public void reloadLicense() { }

    //------------------------------------------------------------------------------------------------------------------
    // Inherited methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered on the model contexts, not on the activity, so onDestroy must
        // unregister them with those same contexts.
        Broadcasters.registerReceiver(AppModel.getInstance().getContext(), mLanguageReceiver, Broadcasters.LanguageDidChange);
        Broadcasters.registerReceiver(DriveModel.getInstance().getContext(), mLicenseReceiver, Broadcasters.LicenseDidChange);
        // Runs before subclasses call setContentView, so their layouts inflate with the chosen
        // language.
        updateLocaleConfig(AppModel.getInstance().language());
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same contexts used in onCreate.
        Broadcasters.unregisterReceiver(AppModel.getInstance().getContext(), mLanguageReceiver);
        Broadcasters.unregisterReceiver(DriveModel.getInstance().getContext(), mLicenseReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Input is accepted only from here, after the screen is fully resumed.
        mEnabled = true;
    }

    @Override
    public void finish() {
        super.finish();
        // If nav, start custom animation
        if(getIntent().getIntExtra(KeyAnimType, ANIM_SHOW_MODAL) == ANIM_SHOW_NAV) {
            overridePendingTransition(R.anim.nav_pop_enter, R.anim.nav_pop_exit);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Events methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (mMenuId != 0) {
            getMenuInflater().inflate(mMenuId, menu);
            // The language toggle is taken to be the first item of every menu passed to
            // setMenuView.
            mLangMenu = menu.getItem(0);
            // Sets the flag icon right after inflation, since the item did not exist when onCreate
            // applied the locale.
            reloadLanguage();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the language toggle and the Home/Up button
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.btn_lang) {
            if (shouldChangeLanguage()) {
                AppModel.getInstance().toggleLanguage();
            } else {
                // Switching is blocked, so the Vietnamese purchase dialog is shown.
                showPurchaseLangVnMsg();
            }
            return true;
        }
        if (id == android.R.id.home) {
            // The Up arrow behaves like Back, so finish() still plays the pop animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
