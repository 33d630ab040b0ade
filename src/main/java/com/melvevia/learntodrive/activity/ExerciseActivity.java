/*
 * Lists the exercises read from SQLiteDao and opens a FilterActivity for the tapped one. onCreate
 * sets up the toolbar with an up button, binds the list's click listener and then fills the list.
 * Language changes rebuild the title and the rows, and license changes rebuild only the rows. Each
 * row is a map whose "id" entry carries the exercise number that onItemClick hands on.
 */
package com.melvevia.learntodrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Exercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class ExerciseActivity extends BaseActivity
    implements AdapterView.OnItemClickListener {

    // view component
    private ListView mLstContent;

    //+++++++++++++++++++++++++++++++++++++++++ Life Cycle +++++++++++++++++++++++++++++++++++++++++

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        // menu
        setMenuView(R.menu.main_menu);

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (null != getSupportActionBar()) { // if has toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // active back home item
        }

        initialExtraData(); // scan extra model before onResume be executed

        // view
        initialViewComponents();
        // This must follow initialViewComponents, because reloadLstContent only attaches its
        // adapter when mLstContent has already been found.
        reloadContent();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // if view not active render then return
        if (!this.isEnabled()) {
            LogHelper.log("Exercise activity is not enable");
            return;
        }

        // The cast holds because reloadLstContent builds the adapter from HashMap rows.
        HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getAdapter().getItem(position);
        if(null != item) { // if listView item correct
            Intent filterActivityIntent = new Intent(this, FilterActivity.class);
            filterActivityIntent.putExtra(FilterActivity.KeyFilterViewType, FilterActivity.FilterViewExercise);
            // Unboxes the value stored under "id" in reloadLstContent, which comes from
            // getExercise().
            filterActivityIntent.putExtra(FilterActivity.KeyFilterExercise, (int) item.get("id"));
            startActivity(filterActivityIntent, ANIM_SHOW_NAV);
        }
    }


    //+++++++++++++++++++++++++++++++++++++++++ abstract method  +++++++++++++++++++++++++++++++++++++++++

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();

        // Titles depend on the language flag, so the view title and every row are rebuilt.
        reloadContent();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();

        // Only the rows are rebuilt here, because the view title does not change.
        reloadLstContent();
    }

    //+++++++++++++++++++++++++++++++++++++++++ custom method  +++++++++++++++++++++++++++++++++++++++++

    private void initialExtraData() {

    }

    private void initialViewComponents() {
        // mLstContent
        mLstContent = findViewById(R.id.lst_content);
        if(null != mLstContent) { // if listView is correct
            mLstContent.setOnItemClickListener(this); // binding event onItemClick and the response function
        }
    }

    private void reloadContent() {
        reloadViewTitle();
        reloadLstContent();
    }

    private void reloadViewTitle() {
        this.setTitle(R.string.ExerciseTitle);
    }

    /**
     * Rebuilds all rows from the DAO on each call and swaps in a new adapter. An empty exercise
     * list gives an adapter with no rows.
     */
    private void reloadLstContent() {
        // 1. set data
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();

        LinkedList<Exercise> exerciseList = SQLiteDao.getInstance().getExercises();
        Exercise curExercise;
        for(int i = 0; i < exerciseList.size(); ++i) {
            curExercise = exerciseList.get(i);

            HashMap<String, Object> curItem = new HashMap<>();
            curItem.put("id", curExercise.getExercise());
            // getMipmapId turns the stored thumbnail name into a mipmap resource id, which
            // SimpleAdapter can bind to the image view.
            curItem.put("image", getMipmapId(curExercise.getThumbnail()));

            // Uses the English title when AppModel reports English and the German title in every
            // other case.
            if(AppModel.getInstance().isLanguageEn()) {
                curItem.put("title", curExercise.getTitleEn());
            } else {
                curItem.put("title", curExercise.getTitleDe());
            }

            // For an exercise with 12 questions this gives "12 " followed by the localized
            // Question string. Locale.getDefault controls how the digits are formatted.
            curItem.put(
                    "detail",
                    String.format(
                            Locale.getDefault(),
                            "%d %s",
                            curExercise.getQuestionCount(), getString(R.string.Question)));

            data.add(curItem);
        }

        // 2. new adapter
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                data,
                R.layout.list_item_exercise,
                new String[]{"image", "title", "detail"},
                new int[]{R.id.lst_item_img, R.id.lst_item_title, R.id.lst_item_detail}
        );

        // 3. set adapter for lstView
        if(null != mLstContent) { // if listView is correct
            // Setting a new adapter replaces whatever rows the list showed before.
            mLstContent.setAdapter(adapter);
        }
    }
}
