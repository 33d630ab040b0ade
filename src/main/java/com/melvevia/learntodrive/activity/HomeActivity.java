/*
 * Main menu screen: a list of entries that opens learning, exams, settings, statistics, tips, a
 * store review, a feedback mail, a free Vietnamese question set and purchases. It registers with
 * the PurchaseService singleton at creation and unregisters at destroy. Each purchase status
 * change rebuilds the list, because the Vietnamese entry depends on purchase state. onResume does
 * the main work: it re-checks expiry of owned products, asks for fresh purchase status, falls back
 * to German when the Vietnamese language is not owned, shows one-off messages, and then fills the
 * title, the progress text and the list.
 */
package com.melvevia.learntodrive.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.purchase.PurchaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, PurchaseService.OnPurchaseListener {
    
    // List item identity
    public static final int ID_LIST_ITEM_LEARN = 0;
    public static final int ID_LIST_ITEM_EXAM = 1;
    public static final int ID_LIST_ITEM_SETTING = 2;
    public static final int ID_LIST_ITEM_STATISTIC = 3;
    public static final int ID_LIST_ITEM_TIPS = 4;
    public static final int ID_LIST_ITEM_REVIEW = 5;
    public static final int ID_LIST_ITEM_FEEDBACK = 6;
    public static final int ID_LIST_ITEM_VIETNAM = 7;
    public static final int ID_LIST_ITEM_PURCHASE = 8;
    
    // View components
    private TextView mTxtTitle = null;
    private TextView mTxtDetail = null;
    private ListView mLstContent = null;
    /**
     * Per-instance flag that limits the expired-language message to once while this activity
     * lives. A recreated activity starts at true again.
     */
    private boolean mIsShowExpiredMsg = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_home);
        this.setMenuView(R.menu.main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // onCreate fills no content; onResume, which always follows it, calls reloadContent.
        this.initialExtraData();
        this.initialViewComponents();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // Check expired status of language vn and statistic
        if (AppModel.getInstance().isPurchasedLangVn()) {
    
            AppModel.getInstance().checkExpiredLangVnStatus();
        }
        if (AppModel.getInstance().isPurchasedStatistic()) {
    
            AppModel.getInstance().checkExpiredStatisticStatus();
        }
        
        // Request purchased status
        PurchaseService.getInstance().requestPurchasedStatus();
        
        // Change language back to German when vn language is not purchased
        if (!AppModel.getInstance().isPurchasedLangVn()) {
            
            // Runs on every resume while the Vietnamese language is not owned, so the language is
            // reset to "de" before reloadContent below builds the screen.
            AppModel.getInstance().setLanguage("de");
            
            // Both conditions must hold: the flag limits the message to once per instance, and the
            // expiry check limits it to a lapsed purchase. Clearing the flag first keeps a
            // repeated resume from showing the message again.
            if (mIsShowExpiredMsg && AppModel.getInstance().isExpiredLangVn()) {
                
                mIsShowExpiredMsg = false;
                
                this.showExpiredProductMsg();
            }
        }
        
        // The flag lives in AppModel and is cleared before the message is shown, so the download
        // hint does not return on later resumes.
        if (AppModel.getInstance().isShowDownloadMsg()) {
            
            // Show download video msg only once
            AppModel.getInstance().setShowDownloadMsg(false);
            
            this.showDownloadVideoMsg();
        }
    
        // Done last, so the title, progress text and list reflect the language and purchase state
        // settled above.
        this.reloadContent();
    }
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        
        // Pairs with addOnPurchaseListener in initialExtraData, so purchase callbacks stop
        // reaching this destroyed activity.
        PurchaseService.getInstance().removeOnPurchaseListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        
        // Should not receive click event if screen is disable
        if (!this.isEnabled()) {
        
            LogHelper.log("Home activity is not enable");
            
            return;
        }
    
        // The entry's "id" decides the action, not its position, because the Vietnamese entry is
        // left out once it is purchased. In that case the purchase entry sits at position 7 but
        // still carries id 8.
        HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getAdapter().getItem(position);
            
        int id = (int) item.get("id");
        
        switch (id) {
            
            case ID_LIST_ITEM_LEARN: {
                
                this.showLearnActivity();
            } break;
            
            case ID_LIST_ITEM_EXAM: {
    
                this.showExamActivity();
            } break;
            
            case ID_LIST_ITEM_SETTING: {
                
                this.showSettingActivity();
            } break;
            
            case ID_LIST_ITEM_STATISTIC: {
                
                this.showStatisticActivity();
            } break;
            
            case ID_LIST_ITEM_TIPS: {
                
                this.showTipsActivity();
            } break;
            
            case ID_LIST_ITEM_REVIEW: {
                
                this.showReviewActivity();
            } break;
            
            case ID_LIST_ITEM_FEEDBACK: {
                
                this.showFeedbackActivity();
            } break;
            
            case ID_LIST_ITEM_VIETNAM: {
                
                this.showVietnamActivity();
            } break;
            
            case ID_LIST_ITEM_PURCHASE: {
                
                this.showPurchaseActivity();
            } break;
        }
    }
    
    @Override
    public void onReceivedSkuDetailsList(List<SkuDetails> skuDetailsList) {
        
    }
    
    @Override
    public void onPurchaseStatusChanged(String sku) {
        
        // Rebuilding the list adds or drops the Vietnamese entry to match the new purchase state.
        this.reloadLstContent();
    }
    
    @Override
    public void reloadLanguage() {
        
        super.reloadLanguage();
        
        this.reloadContent();
    }
    
    @Override
    public void reloadLicense() {
        
        super.reloadLicense();
    
        // After the base class handles the license change, this refreshes the driver title and
        // progress text; the list is not rebuilt here.
        this.reloadDescription();
    }
    
    private void initialExtraData() {
        
        // The listener is registered before initialize, so any callback raised while the service
        // starts already reaches this activity.
        PurchaseService.getInstance().addOnPurchaseListener(this);
        PurchaseService.getInstance().initialize(this);
    }
    
    private void initialViewComponents() {
        
        mTxtTitle = findViewById(R.id.txt_driver_type);
        mTxtDetail = findViewById(R.id.txt_driver_info);
        
        mLstContent = findViewById(R.id.lst_content);
        if (mLstContent != null) {
    
            mLstContent.setOnItemClickListener(this);
        }
    }
    
    private void reloadContent() {
        
        this.reloadViewTitle();
        this.reloadDescription();
        this.reloadLstContent();
    }
    
    private void reloadViewTitle() {
        
        this.setTitle(R.string.HomeTitle);
    }
    
    private void reloadDescription() {
        
        if (mTxtTitle != null) {
            
            mTxtTitle.setText(DriveModel.getInstance().driveTitle(this));
        }
        
        if (mTxtDetail != null) {
            
            // percent is passed as a double, so the DriveInfo resource needs a floating-point
            // specifier. With 87.5 and "%.1f%%" the text reads 87.5%, while a %d would throw
            // IllegalFormatConversionException.
            double percent = SQLiteDao.getInstance().getResolveCorrectPercent();
            String detail = getString(R.string.DriveInfo);
            mTxtDetail.setText(String.format(detail, percent));
        }
    }
    
    private void reloadLstContent() {
    
        // A fresh list of maps is built on each call, so titles follow the current language. Each
        // map holds the "id" used by onItemClick, plus the "image" and "title" that the adapter
        // binds.
        final ArrayList<HashMap<String, Object>> LIST_DATA = new ArrayList<HashMap<String, Object>>();
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_LEARN);
                this.put("image", R.mipmap.ic_learn);
                this.put("title", getString(R.string.BtnLearn));
            }
        });
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_EXAM);
                this.put("image", R.mipmap.ic_exam);
                this.put("title", getString(R.string.BtnExam));
            }
        });
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_SETTING);
                this.put("image", R.mipmap.ic_settings);
                this.put("title", getString(R.string.BtnSetting));
            }
        });
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_STATISTIC);
                this.put("image", R.mipmap.ic_statistic);
                this.put("title", getString(R.string.BtnStatistic));
            }
        });
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_TIPS);
                this.put("image", R.mipmap.ic_tips);
                this.put("title", getString(R.string.BtnTips));
            }
        });
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_REVIEW);
                this.put("image", R.mipmap.ic_review);
                this.put("title", getString(R.string.BtnReview));
            }
        });
    
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_FEEDBACK);
                this.put("image", R.mipmap.ic_feedback);
                this.put("title", getString(R.string.BtnFeedback));
            }
        });
    
        // Shown only while the Vietnamese language is not owned; this entry is what shifts the
        // positions of the entries after it.
        if (!AppModel.getInstance().isPurchasedLangVn()) {

            LIST_DATA.add(new HashMap<String, Object>() {
                {
                    this.put("id", ID_LIST_ITEM_VIETNAM);
                    this.put("image", R.mipmap.ic_vietnamese);
                    this.put("title", getString(R.string.BtnQuestionVn));
                }
            });
        }

        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_PURCHASE);
                this.put("image", R.mipmap.ic_purchase);
                this.put("title", getString(R.string.BtnFullVersion));
            }
        });
        
        // SimpleAdapter binds "image" to lst_item_img and "title" to lst_item_title by array
        // order; "id" is never displayed.
        SimpleAdapter adapter = new SimpleAdapter(this, LIST_DATA, R.layout.list_item_common,
                new String[]{"image", "title"}, new int[]{R.id.lst_item_img, R.id.lst_item_title});
        
        if (mLstContent != null) {
            
            mLstContent.setAdapter(adapter);
        }
    }
    
    private void showLearnActivity() {
        
        Intent intent = new Intent(this, LearnActivity.class);
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
    
    private void showExamActivity() {
        
        Intent intent = new Intent(this, ExamActivity.class);
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
    
    private void showStatisticActivity() {
    
        // Expiry is re-checked right before the gate, so a purchase that lapsed while this screen
        // was open leads to the purchase message instead.
        AppModel.getInstance().checkExpiredStatisticStatus();
        
        if (AppModel.getInstance().isPurchasedStatistic()) {
    
            Intent intent = new Intent(this, StatisticActivity.class);
            this.startActivity(intent, ANIM_SHOW_NAV);
        }
        else {
    
            this.showPurchaseStatisticMsg();
        }
    }
    
    private void showTipsActivity() {
        
        Intent intent = new Intent(this, TipsActivity.class);
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
    
    private void showReviewActivity() {
        
        try {
            
            // Builds a market URI from this package name to open the app's store page. If no app
            // can handle it, startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(intent, ANIM_SHOW_MODAL);
        }
        catch (ActivityNotFoundException ex) {
            
            LogHelper.log("showReviewActivity: " + ex.getLocalizedMessage());
            
            this.showWarningMsg(ex.getLocalizedMessage());
            // onItemClick drops taps while isEnabled() is false, so the screen is enabled again
            // after a failed launch.
            this.setEnabled(true);
        }
    }
    
    private void showFeedbackActivity() {
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets mail apps, and the recipient, subject and empty body are
        // prefilled.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@contact.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback of Führerschein");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        
        try {
            
            // The chooser lets the user pick an app. When none can handle the intent, the catch
            // shows a localized warning instead of crashing.
            this.startActivity(Intent.createChooser(intent, "Send mail..."), ANIM_SHOW_MODAL);
        }
        catch (ActivityNotFoundException ex) {
            
            LogHelper.log("showFeedbackActivity: " + ex.getLocalizedMessage());
            
            this.showWarningMsg(this.getString(R.string.CannotSendEmailMsg));
            this.setEnabled(true);
        }
    }
    
    private void showVietnamActivity() {
        
        Intent intent = new Intent(this, QuestionBasicActivity.class);
        intent.putExtra("KeyQuestionViewType", 1);
        intent.putExtra("KeyIsFreeVersion", true);
        // Extras carry view type 1, the free-version flag and a string resource id for the opening
        // message.
        intent.putExtra("KeyShowMessage", R.string.RandomQuestionInitMsg);
        
        // The question list travels through the SharedModel singleton, not the intent, so it must
        // be stored before startActivity.
        SharedModel.getInstance().setQuestions(SQLiteDao.getInstance().getFreeVnQuestions());
        
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
}
