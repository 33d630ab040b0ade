/*
 * Learning menu that lists random questions, all questions by topic, focus exercises, search,
 * marked questions and recent mistakes. onCreate finds the views and fills the title, progress
 * text and list. onResume rebuilds the list again, so the marked and mistake counts in the titles
 * follow changes made on other screens. Item clicks map each entry's "id" to a launch method, and
 * the random set reaches the question screen through SharedModel. Focus exercises are gated by a
 * statistic purchase check at click time.
 */
package com.melvevia.learntodrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;

import java.util.ArrayList;
import java.util.HashMap;

public class LearnActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    // List item identity
    public static final int ID_LIST_ITEM_RANDOM = 0;
    public static final int ID_LIST_ITEM_TOPIC = 1;
    public static final int ID_LIST_ITEM_EXERCISE = 2;
    public static final int ID_LIST_ITEM_SEARCH = 3;
    public static final int ID_LIST_ITEM_MARKED = 4;
    /**
     * These ids are stored in each list entry's "id" and are read back by onItemClick.
     */
    public static final int ID_LIST_ITEM_MISTAKE = 5;
    
    // View components
    private TextView mTxtTitle = null;
    private TextView mTxtDetail = null;
    private ListView mLstContent = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_learn);
        this.setMenuView(R.menu.main_menu);
    
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
        
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    
        this.initialExtraData();
        this.initialViewComponents();
    
        // Fills all content at once; onResume, which runs right after, rebuilds the list a second
        // time.
        this.reloadContent();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // Counts may have changed on the question screens, so the list is rebuilt on every return.
        this.reloadLstContent();
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        
        // Should not receive click event if screen is disable
        if (!this.isEnabled()) {
    
            LogHelper.log("Learn activity is not enable");
            
            return;
        }
    
        // The entry's own "id" picks the action. This list is fixed and built in id order, so the
        // id equals the position, but reading the id keeps clicks correct if entries are
        // reordered.
        HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getAdapter().getItem(position);
        
        int id = (int) item.get("id");
        
        switch (id) {
            
            case ID_LIST_ITEM_RANDOM: {
                
                this.showRandomActivity();
            } break;
            
            case ID_LIST_ITEM_TOPIC: {
                
                this.showTopicActivity();
            } break;
            
            case ID_LIST_ITEM_EXERCISE: {
    
                this.showExerciseActivity();
            } break;
            
            case ID_LIST_ITEM_SEARCH: {
                
                this.showSearchActivity();
            } break;
            
            case ID_LIST_ITEM_MARKED: {
                
                this.showMarkedActivity();
            } break;
            
            case ID_LIST_ITEM_MISTAKE: {
                
                this.showMistakeActivity();
            } break;
        }
    }
    
    @Override
    public void reloadLanguage() {
        
        super.reloadLanguage();
        
        this.reloadContent();
    }
    
    @Override
    public void reloadLicense() {
        
        super.reloadLicense();
    
        // After a license change the progress text and the list are rebuilt; the title is not set
        // again.
        this.reloadDescription();
        this.reloadLstContent();
    }
    
    private void initialExtraData() {
    
    }
    
    private void initialViewComponents() {
    
        mTxtTitle = findViewById(R.id.txt_driver_type);
        mTxtDetail = findViewById(R.id.txt_driver_info);
        
        mLstContent = findViewById(R.id.lst_content);
        if (mLstContent != null) {
    
            // Taps reach onItemClick, which ignores them while isEnabled() is false.
            mLstContent.setOnItemClickListener(this);
        }
    }
    
    private void reloadContent() {
    
        this.reloadViewTitle();
        this.reloadDescription();
        this.reloadLstContent();
    }
    
    private void reloadViewTitle() {
        
        this.setTitle(R.string.LearnTitle);
    }
    
    private void reloadDescription() {
        
        if (mTxtTitle != null) {
    
            mTxtTitle.setText(DriveModel.getInstance().driveTitle(this));
        }
        
        if (mTxtDetail != null) {
            
            // DriveInfo must hold a floating-point specifier for percent, such as %.1f, because
            // String.format throws on a mismatched conversion.
            double percent = SQLiteDao.getInstance().getResolveCorrectPercent();
            String detail = getString(R.string.DriveInfo);
            mTxtDetail.setText(String.format(detail, percent));
        }
    }
    
    private void reloadLstContent() {
        
        // Six fixed entries. The titles of the last two embed live counts from SQLiteDao, so each
        // rebuild queries the database twice.
        final ArrayList<HashMap<String, Object>> LIST_DATA = new ArrayList<HashMap<String, Object>>();
        
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_RANDOM);
                this.put("image", R.mipmap.ic_random);
                this.put("title", getString(R.string.BtnRandomQuestion));
            }
        });
        
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_TOPIC);
                this.put("image", R.mipmap.ic_topic);
                this.put("title", getString(R.string.BtnAllQuestion));
            }
        });
        
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_EXERCISE);
                this.put("image", R.mipmap.ic_exercise);
                this.put("title", getString(R.string.BtnFocusExercises));
            }
        });
        
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_SEARCH);
                this.put("image", R.mipmap.ic_search);
                this.put("title", getString(R.string.BtnSearchQuestion));
            }
        });
        
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_MARKED);
                this.put("image", R.mipmap.ic_marked);
                // Called from the anonymous map's initializer, which reaches this activity's
                // method through the enclosing instance.
                this.put("title", getBtnMarkedTitle());
            }
        });
        
        LIST_DATA.add(new HashMap<String, Object>() {
            {
                this.put("id", ID_LIST_ITEM_MISTAKE);
                this.put("image", R.mipmap.ic_mistake);
                this.put("title", getBtnMistakeTitle());
            }
        });
        
        SimpleAdapter adapter = new SimpleAdapter(this, LIST_DATA, R.layout.list_item_common,
                new String[]{"image", "title"}, new int[]{R.id.lst_item_img, R.id.lst_item_title});
    
        if (mLstContent != null) {
    
            mLstContent.setAdapter(adapter);
        }
    }
    
    private String getBtnMarkedTitle() {
        
        // The count is formatted into the BtnMarkedQuestion resource, which needs an integer
        // specifier. With "Marked (%d)" and 12 marked questions, the title reads "Marked (12)".
        int count = SQLiteDao.getInstance().getMarkedQuestionCount();
        
        String title = getString(R.string.BtnMarkedQuestion);
        
        return String.format(title, count);
    }
    
    private String getBtnMistakeTitle() {
        
        // Same scheme for mistakes: a count of 0 with "Mistakes (%d)" gives "Mistakes (0)", and a
        // resource without %d would show no number at all.
        int count = SQLiteDao.getInstance().getMistakeQuestionCount();
        
        String title = getString(R.string.BtnLastMistake);
        
        return String.format(title, count);
    }
    
    private void showRandomActivity() {
        
        Intent intent = new Intent(this, QuestionBasicActivity.class);
        // View type 1 and the message resource id go in the intent. Unlike the home screen's free
        // Vietnamese set, this one sets no free-version flag.
        intent.putExtra("KeyQuestionViewType", 1);
        intent.putExtra("KeyShowMessage", R.string.RandomQuestionInitMsg);
        
        // The random questions are stored in SharedModel before the launch, since this intent
        // carries no question list.
        SharedModel.getInstance().setQuestions(SQLiteDao.getInstance().getRandomQuestions());
    
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
    
    private void showTopicActivity() {

        Intent intent = new Intent(this, TopicActivity.class);
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
    
    private void showExerciseActivity() {

        // Expiry is re-checked just before the gate, so a lapsed statistic purchase leads to the
        // purchase message rather than the exercise screen.
        AppModel.getInstance().checkExpiredStatisticStatus();

        if (AppModel.getInstance().isPurchasedStatistic()) {

            Intent intent = new Intent(this, ExerciseActivity.class);
            this.startActivity(intent, ANIM_SHOW_NAV);
        }
        else {

            this.showPurchaseStatisticMsg();
        }
    }
    
    private void showSearchActivity() {

        Intent intent = new Intent(this, SearchActivity.class);
        this.startActivity(intent, ANIM_SHOW_NAV);
    }
}
