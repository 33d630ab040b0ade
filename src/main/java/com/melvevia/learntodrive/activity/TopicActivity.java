/*
 * Shows question topics as one list split into two sections, each led by a header row, and opens
 * FilterActivity for a tapped topic. onCreate attaches the adapter to the list and then fills it.
 * The adapter builds a flat list of TopicItem rows from two SQLiteDao.getTopics queries, and each
 * row's type decides whether it renders as a header or a topic. A language change only redraws the
 * existing rows, while a license change re-queries the database first and then redraws. A row's
 * 0-based section becomes the chapter number that is shown and passed on, as section plus one.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Topic;

import java.util.LinkedList;
import java.util.Locale;

public class TopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until initialViewComponents runs; the reload helpers check it, so they do nothing
     * harmful before then.
     */
    private TopicAdapter mLstAdapter = null;

    // Interface Override //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_topic);
        setMenuView(R.menu.main_menu);

        Toolbar aToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(aToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: the adapter must exist before reloadContent fills it, otherwise
        // reloadLstContent would find a null adapter and leave the list empty.
        initialExtraData();
        initialViewComponents();
        reloadContent();
    }

    @Override
    public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aId) {
        // isEnabled comes from BaseActivity; while it is false, taps are logged and ignored.
        if (!isEnabled()) {
            LogHelper.log("Topic activity is not enable");
            return;
        }

        TopicItem aTopicItem = (TopicItem) aAdapterView.getAdapter().getItem(aPosition);
        // Headers hold an Integer, not a Topic, so the type check must come before the Topic cast
        // below; a null item means the position was out of range.
        if (aTopicItem != null && aTopicItem.getType() == TopicItem.TYPE_ITEM) {
            Intent aIntent = new Intent(this, FilterActivity.class);
            aIntent.putExtra(FilterActivity.KeyFilterViewType, FilterActivity.FilterViewTopic);
            aIntent.putExtra(FilterActivity.KeyFilterTopic, ((Topic) aTopicItem.getValue()).getTopic());
            // Chapters count from 1 while sections count from 0, so a topic in section 1 sends
            // chapter 2.
            aIntent.putExtra(FilterActivity.KeyFilterChapter, aTopicItem.getSection() + 1);
            startActivity(aIntent, ANIM_SHOW_NAV);
        }
    }

    @Override
    public void reloadLanguage() {
        super.reloadLanguage();

        // The rows stay the same on a language change, so a redraw is enough: topic titles and
        // header texts are chosen at render time in getItemView and getHeaderView.
        reloadLstView();
        reloadViewTitle();
    }

    @Override
    public void reloadLicense() {
        super.reloadLicense();

        // The rows are rebuilt from the database before the list is notified, so the redraw shows
        // fresh data; swapping these two calls would redraw stale rows.
        reloadLstContent();
        reloadLstView();
    }

    // Internal Method /////////////////////////////////////////////////////////////////////////////

    private void initialExtraData() {
    }

    private void initialViewComponents() {
        mLstAdapter = new TopicAdapter(this);
        ListView aListView = findViewById(R.id.lst_content);
        if (aListView != null) {
            aListView.setOnItemClickListener(this);
            aListView.setAdapter(mLstAdapter);
        }
    }

    private void reloadContent() {
        reloadLstContent();
        reloadViewTitle();
    }

    private void reloadLstContent() {
        if (mLstAdapter != null) {
            mLstAdapter.reloadLstContent();
        }
    }

    private void reloadLstView() {
        if (mLstAdapter != null) {
            mLstAdapter.notifyDataSetChanged();
        }
    }

    private void reloadViewTitle() {
        this.setTitle(R.string.TopicTitle);
    }

    // Basic Method ////////////////////////////////////////////////////////////////////////////////

    private String getDriveTitle() {
        return DriveModel.getInstance().driveTitle(this);
    }

    // Inner Classes ///////////////////////////////////////////////////////////////////////////////

    private class TopicAdapter extends BaseAdapter {

        /**
         * Flat row list in display order: the header of section 0, its topics, the header of
         * section 1, then its topics. Only reloadLstContent rebuilds it.
         */
        private LinkedList<TopicItem> mData = new LinkedList<>();
        private LayoutInflater mInflater;

        // Interface Override //////////////////////////////////////////////////////////////////////

        @Override
        public int getViewTypeCount() {
            // Two view types, matching TYPE_ITEM (0) and TYPE_HEADER (1). The list view needs
            // every value from getItemViewType to fall between 0 and this count minus one, so a
            // new row type must raise this count.
            return 2;
        }

        @Override
        public int getItemViewType(int aPosition) {
            // Returning the row type lets the list recycle header views only for headers and item
            // views only for items, which getView relies on when it reuses aConvertView.
            if (aPosition >= 0 && aPosition < mData.size()) {
                return mData.get(aPosition).getType();
            } else {
                return TopicItem.TYPE_ITEM;
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int aPosition) {
            if (aPosition >= 0 && aPosition < mData.size()) {
                return mData.get(aPosition);
            } else {
                return null;
            }
        }

        @Override
        public boolean isEnabled(int aPosition) {
            // Header rows report false so the list does not treat them as selectable; out-of-range
            // positions report true.
            if (aPosition < 0 || aPosition >= mData.size()) {
                return true;
            } else {
                return mData.get(aPosition).getType() == TopicItem.TYPE_ITEM;
            }
        }

        @Override
        public long getItemId(int aPosition) {
            // Row ids are just positions, so they change whenever the rows are rebuilt.
            return aPosition;
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            TopicItem aTopicItem = (TopicItem) getItem(aPosition);
            if (aTopicItem != null) {
                if (aTopicItem.getType() == TopicItem.TYPE_HEADER) {
                    return getHeaderView(aConvertView, aTopicItem);
                } else {
                    return getItemView(aConvertView, aTopicItem);
                }
            }
            // Reached only for an out-of-range position, and returns whatever recycled view was
            // passed in.
            return aConvertView;
        }

        // Constructors ////////////////////////////////////////////////////////////////////////////

        TopicAdapter(Context aContext) {
            mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Internal Method /////////////////////////////////////////////////////////////////////////

        private View getHeaderView(View aConvertView, TopicItem aTopicItem) {
            View aHeaderView = aConvertView;
            // Inflates only when the list has no recycled header view to reuse.
            if (aHeaderView == null) {
                aHeaderView = mInflater.inflate(R.layout.list_header_common, null);
            }

            TextView aTitleView = aHeaderView.findViewById(R.id.lst_header_title);
            if (aTitleView != null) {
                // Section 0 shows the Basic string; any other section shows the Additive string,
                // then " - ", then the drive title from DriveModel.
                if (aTopicItem.getSection() == 0) {
                    aTitleView.setText(R.string.Basic);
                } else {
                    aTitleView.setText(String.format("%s - %s", getString(R.string.Additive), getDriveTitle()));
                }
            }

            return aHeaderView;
        }

        private View getItemView(View aConvertView, TopicItem aTopicItem) {
            View aItemView = aConvertView;
            if (aItemView == null) {
                aItemView = mInflater.inflate(R.layout.list_item_topic, null);
            }

            Topic aTopic = (Topic) aTopicItem.getValue();
            if (aTopic != null) {
                TextView aTitleView = aItemView.findViewById(R.id.lst_item_title);
                if (aTitleView != null) {
                    // The language is checked on every bind, so a redraw after a language switch
                    // picks up the other title without reloading data.
                    if (AppModel.getInstance().isLanguageEn())
                        aTitleView.setText(aTopic.getTitleEn());
                    else
                        aTitleView.setText(aTopic.getTitleDe());
                }

                TextView aDetailView = aItemView.findViewById(R.id.lst_item_detail);
                if (aDetailView != null) {
                    // For example, section 0, topic 3 with 25 questions gives "<Chapter> 1.3 - 25
                    // <Question>", where the bracketed words come from string resources and
                    // section 0 shows as 1.
                    aDetailView.setText(String.format(Locale.getDefault(), "%s %d.%d - %d %s", getString(R.string.Chapter), aTopicItem.getSection() + 1, aTopic.getTopic(), aTopic.getQuestionCount(), getString(R.string.Question)));
                }

                TextView aCorrectView = aItemView.findViewById(R.id.lst_item_correct);
                if (aCorrectView != null) {
                    aCorrectView.setText(String.valueOf(aTopic.getCorrectCount()));
                }

                TextView aResolveView = aItemView.findViewById(R.id.lst_item_resolve);
                if (aResolveView != null) {
                    aResolveView.setText(String.valueOf(aTopic.getResolveCount()));
                }

                TextView aMistakeView = aItemView.findViewById(R.id.lst_item_mistake);
                if (aMistakeView != null) {
                    aMistakeView.setText(String.valueOf(aTopic.getMistakeCount()));
                }
            }

            return aItemView;
        }

        // Basic Method ////////////////////////////////////////////////////////////////////////////

        void reloadLstContent() {
            // Clearing first stops repeated reloads from duplicating rows. This method does not
            // notify the list itself, so callers must redraw afterwards, as reloadLicense does.
            mData.clear();
            // A header row stores its section number as its value; only topic rows carry a Topic.
            mData.add(new TopicItem(TopicItem.TYPE_HEADER, 0, 0));

            // Query argument 1 fills section 0 and argument 2 fills section 1; an empty result
            // leaves just that section's header.
            LinkedList<Topic> aBasicList = SQLiteDao.getInstance().getTopics(1);
            for (int i = 0; i < aBasicList.size(); i++)
                mData.add(new TopicItem(TopicItem.TYPE_ITEM, 0, aBasicList.get(i)));

            mData.add(new TopicItem(TopicItem.TYPE_HEADER, 1, 1));

            LinkedList<Topic> aAdditiveList = SQLiteDao.getInstance().getTopics(2);
            for (int i = 0; i < aAdditiveList.size(); i++)
                mData.add(new TopicItem(TopicItem.TYPE_ITEM, 1, aAdditiveList.get(i)));
        }
    }

    /**
     * One list row: a type flag, the 0-based section it belongs to, and a value that is a Topic
     * for items and the section Integer for headers.
     */
    private class TopicItem {

        static final int TYPE_ITEM = 0;
        static final int TYPE_HEADER = 1;
        private int mType;
        private int mSection;
        private Object mValue;

        // Basic Method ////////////////////////////////////////////////////////////////////////////

        int getType() {
            return mType;
        }

        int getSection() {
            return mSection;
        }

        Object getValue() {
            return mValue;
        }

        // Constructors ////////////////////////////////////////////////////////////////////////////

        TopicItem(int aType, int aSection, Object aValue) {
            mType = aType;
            mSection = aSection;
            mValue = aValue;
        }
    }
}
