/*
 * Shows practice statistics in a list, plus a popup for one chosen topic. The adapter reads the
 * topics of group 1 and group 2 from SQLiteDao and sums their question, correct, resolve and
 * mistake counts into one total. It then builds a flat row list: an overview header with three arc
 * rows drawn from that total, followed by a header and one bar row per topic for each group.
 * Tapping a topic row stores it in mSelectedTopic, fills the popup texts from it and makes the
 * popup background visible. Tapping the background or the close button hides it again, and
 * language and license changes redraw or rebuild the list and popup.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Topic;
import com.melvevia.learntodrive.view.ArcView;

import java.util.LinkedList;
import java.util.Locale;

public class StatisticActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Background layer of the topic popup; its visibility alone shows or hides the popup, and it
     * is also a tap target that closes it.
     */
    private View                mViwPopupBg = null;
    private TextView            mTxtPopupTitle = null;
    private TextView            mTxtPopupTotal = null;
    private TextView            mTxtPopupFit = null;
    private TextView            mTxtPopupNotFit = null;
    private TextView            mTxtPopupCorrect = null;
    private TextView            mTxtPopupMistake = null;
    private Button              mBtnPopupClose = null;
    private StatisticAdapter    mLstAdapter = null;
    /**
     * Topic whose counts fill the popup; it starts as an empty Topic so reloadPopupContent can run
     * in onCreate before any row is picked.
     */
    private Topic               mSelectedTopic = new Topic();


    /***********************************************************************************************
     * Override SuperClass
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.activity_statistic);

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

        // The views must exist first: reloadContent fills the adapter and the popup texts, and
        // each reload step skips its target while it is still null.
        reloadContent();
    }


    /***********************************************************************************************
     * Implement Interface
     **********************************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
    {
        // Taps are ignored while the base activity reports itself as not enabled.
        if (!isEnabled())
        {
            LogHelper.log("Statistic activity is not enable");
            return;
        }

        StatisticItem   item = (StatisticItem) adapterView.getAdapter().getItem(i);
        // Only bar rows carry a Topic as their value; header and arc rows hold integers, so this
        // type check guards the cast below.
        if (item != null && item.getType() == StatisticItem.TYPE_ITEM_LINE)
        {
            LogHelper.log("onItemClick: " + i);
            mSelectedTopic = (Topic) item.getValue();

            // The texts are filled before the popup becomes visible, so it never shows the numbers
            // of the previously picked topic.
            reloadPopupContent();

            showTopicPopup();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (!isEnabled())
        {
            LogHelper.log("Statistic activity is not enable");
            return;
        }

        // Only the background and the close button close the popup; any other view passed here is
        // ignored.
        if (view == mViwPopupBg || view == mBtnPopupClose)
        {
            hideTopicPopup();
        }
    }


    /***********************************************************************************************
     * Override SuperClass
     **********************************************************************************************/
    @Override
    public void reloadLanguage()
    {
        super.reloadLanguage();

        // Only text changes with the language, so the existing rows are redrawn rather than
        // queried again.
        reloadLstView();

        reloadViewTitle();

        reloadPopupContent();
    }

    @Override
    public void reloadLicense()
    {
        super.reloadLicense();

        // A license change can change what the database returns, so the rows are rebuilt before
        // the list is told to redraw.
        reloadLstContent();

        reloadLstView();

        reloadPopupContent();
    }


    /***********************************************************************************************
     * Process Data
     **********************************************************************************************/
    private void initialExtraData()
    {
    }

    private void initialViewComponents()
    {
        // The adapter starts empty; its rows appear only once reloadLstContent runs from
        // reloadContent.
        mLstAdapter = new StatisticAdapter(this);

        ListView    lstContent = findViewById(R.id.lst_content);
        if (lstContent != null)
        {
            lstContent.setOnItemClickListener(this);
            lstContent.setAdapter(mLstAdapter);
        }

        mViwPopupBg = findViewById(R.id.viw_popup_bg);
        if (mViwPopupBg != null)
        {
            mViwPopupBg.setOnClickListener(this);
        }

        // The panel gets its own listener, but onClick matches it against neither close target, so
        // a tap on the panel leaves the popup open.
        View viwPopup = findViewById(R.id.viw_popup);
        if (viwPopup != null)
        {
            viwPopup.setOnClickListener(this);
        }

        mTxtPopupTitle = findViewById(R.id.txt_popup_title);

        mTxtPopupTotal = findViewById(R.id.txt_popup_total);

        mTxtPopupFit = findViewById(R.id.txt_popup_fit);

        mTxtPopupNotFit = findViewById(R.id.txt_popup_not_fit);

        mTxtPopupCorrect = findViewById(R.id.txt_popup_correct);

        mTxtPopupMistake = findViewById(R.id.txt_popup_mistake);

        mBtnPopupClose = findViewById(R.id.btn_popup_close);
        if (mBtnPopupClose != null)
        {
            mBtnPopupClose.setOnClickListener(this);
        }
    }

    private void reloadContent()
    {
        reloadLstContent();

        reloadViewTitle();

        reloadPopupContent();
    }

    private void reloadViewTitle()
    {
        setTitle(R.string.StatisticTitle);
    }

    private void reloadLstContent()
    {
        if (mLstAdapter != null)
        {
            mLstAdapter.reloadLstContent();
        }
    }

    private void reloadLstView()
    {
        if (mLstAdapter != null)
        {
            mLstAdapter.notifyDataSetChanged();
        }
    }

    private void reloadPopupContent()
    {
        if (mTxtPopupTitle != null)
        {
            // Topics carry English and German titles; whenever the app does not report English,
            // the German title is used.
            if (AppModel.getInstance().isLanguageEn())
            {
                mTxtPopupTitle.setText(mSelectedTopic.getTitleEn());
            }
            else
            {
                mTxtPopupTitle.setText(mSelectedTopic.getTitleDe());
            }
        }

        if (mTxtPopupTotal != null)
        {
            // Each popup percentage divides a count by the topic's question count; for example, 10
            // resolved of 40 questions gives 10 * 100.0f / 40 = 25.0.
            mTxtPopupTotal.setText(String.format(Locale.getDefault(),
                    getString(R.string.QuestionInTopic),
                    mSelectedTopic.getQuestionCount()));

        }

        if (mTxtPopupFit != null)
        {
            mTxtPopupFit.setText(String.format(Locale.getDefault(),
                    getString(R.string.QuestionMindOnePractice),
                    mSelectedTopic.getResolveCount(),
                    (mSelectedTopic.getResolveCount() * 100.0f / mSelectedTopic.getQuestionCount())));
        }

        if (mTxtPopupNotFit != null)
        {
            // The undone figures are the rest after resolved questions: with 40 questions and 10
            // resolved this passes 30 and 100 - 25.0 = 75.0.
            mTxtPopupNotFit.setText(String.format(Locale.getDefault(),
                    getString(R.string.QuestionNotYetDone),
                    (mSelectedTopic.getQuestionCount() - mSelectedTopic.getResolveCount()),
                    (100 - mSelectedTopic.getResolveCount() * 100.0f / mSelectedTopic.getQuestionCount())));
        }

        if (mTxtPopupCorrect != null)
        {
            // The correct and mistake shares use the same formula with their own counts, for
            // example 4 mistakes of 40 questions give 10.0.
            mTxtPopupCorrect.setText(String.format(Locale.getDefault(),
                    getString(R.string.QuestionFitForExam),
                    mSelectedTopic.getCorrectCount(),
                    (mSelectedTopic.getCorrectCount() * 100.0f / mSelectedTopic.getQuestionCount())));
        }

        if (mTxtPopupMistake != null)
        {
            mTxtPopupMistake.setText(String.format(Locale.getDefault(),
                    getString(R.string.QuestionLastWrong),
                    mSelectedTopic.getMistakeCount(),
                    (mSelectedTopic.getMistakeCount() * 100.0f / mSelectedTopic.getQuestionCount())));
        }
    }

    private void showTopicPopup()
    {
        if (mViwPopupBg != null)
        {
            mViwPopupBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE hides the popup but keeps its place in the layout; showTopicPopup reverses it with
     * VISIBLE.
     */
    private void hideTopicPopup()
    {
        if (mViwPopupBg != null)
        {
            mViwPopupBg.setVisibility(View.INVISIBLE);
        }
    }


    /***********************************************************************************************
     * Define content for user interface
     **********************************************************************************************/
    private class StatisticItem
    {
        /**
         * Row kinds; the adapter returns them directly as view types, so they must stay between 0
         * and getViewTypeCount() - 1 for recycled views to match.
         */
        final static int TYPE_ITEM_ARC      = 0;
        final static int TYPE_ITEM_LINE     = 1;
        final static int TYPE_HEADER        = 2;

        private int         mType = 0;
        /**
         * Header rows use this to pick their title: 0 overview, 1 basic, any other value additive.
         */
        private int         mSection = 0;
        /**
         * Arc rows hold an Integer selecting the statistic, bar rows hold a Topic, and header rows
         * hold an Integer that drawing does not read.
         */
        private Object      mValue;


        StatisticItem(int type, int section, Object value)
        {
            mType = type;

            mSection = section;

            mValue = value;
        }


        int getType()
        {
            return mType;
        }


        int getSection()
        {
            return mSection;
        }


        Object getValue()
        {
            return mValue;
        }
    }

    private class StatisticAdapter extends BaseAdapter
    {
        private LayoutInflater          mInflater;
        /**
         * Flat row list in display order; list positions index into it directly.
         */
        private LinkedList<StatisticItem>   mData = new LinkedList<>();
        /**
         * Sum of every topic's four counts, rebuilt on each reload and read only by the arc rows.
         */
        private Topic                   mTotalTopic = new Topic();


        StatisticAdapter(Context context)
        {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        void    reloadLstContent()
        {
            // Both the rows and the total are reset, so a repeated reload neither stacks rows nor
            // adds counts twice.
            mData.clear();

            mTotalTopic = new Topic();

            // Topic group 1 is basic, group 2 is additive
            LinkedList<Topic>   topicBasic = SQLiteDao.getInstance().getTopics(1);

            LinkedList<Topic>   topicAdditive = SQLiteDao.getInstance().getTopics(2);

            for (int i=0; i<topicBasic.size(); i++)
            {
                Topic   temp = topicBasic.get(i);

                // All four counters are summed; for example, topics with 20 and 30 questions give
                // a total question count of 50.
                mTotalTopic.setQuestionCount(mTotalTopic.getQuestionCount() + temp.getQuestionCount());
                mTotalTopic.setCorrectCount(mTotalTopic.getCorrectCount() + temp.getCorrectCount());
                mTotalTopic.setResolveCount(mTotalTopic.getResolveCount() + temp.getResolveCount());
                mTotalTopic.setMistakeCount(mTotalTopic.getMistakeCount() + temp.getMistakeCount());
            }

            for (int i=0; i<topicAdditive.size(); i++)
            {
                Topic   temp = topicAdditive.get(i);

                mTotalTopic.setQuestionCount(mTotalTopic.getQuestionCount() + temp.getQuestionCount());
                mTotalTopic.setCorrectCount(mTotalTopic.getCorrectCount() + temp.getCorrectCount());
                mTotalTopic.setResolveCount(mTotalTopic.getResolveCount() + temp.getResolveCount());
                mTotalTopic.setMistakeCount(mTotalTopic.getMistakeCount() + temp.getMistakeCount());
            }

            //Overview
            {
                // The arc values reuse the type constants only as selectors 0, 1 and 2, which
                // getItemArcView maps to the correct, resolve and mistake shares of the total.
                mData.add(new StatisticItem(StatisticItem.TYPE_HEADER, 0, StatisticItem.TYPE_ITEM_ARC));

                mData.add(new StatisticItem(StatisticItem.TYPE_ITEM_ARC, 0, StatisticItem.TYPE_ITEM_ARC));

                mData.add(new StatisticItem(StatisticItem.TYPE_ITEM_ARC, 0, StatisticItem.TYPE_ITEM_LINE));

                mData.add(new StatisticItem(StatisticItem.TYPE_ITEM_ARC, 0, StatisticItem.TYPE_HEADER));
            }

            //Basic
            {
                // Header sections 1 and 2 select the basic and additive titles; the value passed
                // alongside is not read.
                mData.add(new StatisticItem(StatisticItem.TYPE_HEADER, 1, 1));

                for (int i=0; i<topicBasic.size(); i++)
                {
                    mData.add(new StatisticItem(StatisticItem.TYPE_ITEM_LINE, 0, topicBasic.get(i)));
                }
            }

            //Additive
            {
                mData.add(new StatisticItem(StatisticItem.TYPE_HEADER, 2, 2));

                for (int i=0; i<topicAdditive.size(); i++)
                {
                    mData.add(new StatisticItem(StatisticItem.TYPE_ITEM_LINE, 1, topicAdditive.get(i)));
                }
            }
        }


        @Override
        public int getItemViewType(int position)
        {
            // Positions outside the list fall back to the bar type.
            if (position >= 0 && position < mData.size())
            {
                return mData.get(position).getType();
            }

            return StatisticItem.TYPE_ITEM_LINE;
        }


        @Override
        public int getViewTypeCount() {
            // One view type for each of the three StatisticItem types.
            return 3;
        }


        @Override
        public int getCount()
        {
            return mData.size();
        }


        @Override
        public Object getItem(int position)
        {
            if (position >= 0 && position < mData.size())
            {
                return mData.get(position);
            }

            return null;
        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }


        @Override
        public boolean isEnabled(int position)
        {
            // Only bar rows are clickable, so header and arc rows produce no item clicks;
            // positions outside the list report enabled.
            if (position < 0 || position >= mData.size())
            {
                return true;
            }

            return (mData.get(position).getType() == StatisticItem.TYPE_ITEM_LINE);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // getItem returns null outside the list; then the recycled view, which may be null, is
            // returned unchanged.
            StatisticItem   item = (StatisticItem) getItem(position);
            if (item != null)
            {
                if (item.getType() == StatisticItem.TYPE_HEADER)
                {
                    convertView = getHeaderView(convertView, item);
                }
                else if (item.getType() == StatisticItem.TYPE_ITEM_ARC)
                {
                    convertView = getItemArcView(convertView, item);
                }
                else
                {
                    convertView = getItemLineView(convertView, item);
                }
            }

            return convertView;
        }

        private View getHeaderView(View convertView, StatisticItem item)
        {
            if (convertView == null)
            {
                // A recycled view reaches here only for a row of the same view type, so an
                // existing view already has the header layout.
                convertView = mInflater.inflate(R.layout.list_header_common, null);
            }

            TextView    txtTitle = convertView.findViewById(R.id.lst_header_title);
            if (txtTitle != null)
            {
                if (item.getSection() == 0)
                {
                    txtTitle.setText(R.string.Overview);
                }
                else if (item.getSection() == 1)
                {
                    txtTitle.setText(R.string.Basic);
                }
                else
                {
                    // The additive header appends the drive title from DriveModel after a " - "
                    // separator.
                    txtTitle.setText(String.format("%s - %s",
                            getString(R.string.Additive), getDriveTitle()));
                }
            }

            return convertView;
        }

        private View getItemArcView(View convertView, StatisticItem item)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.list_item_statistic_arc, null);
            }

            int     color;
            String  title;
            // Arc rows hold an Integer, unboxed here to select the colour, title and count for
            // this row.
            int     intValue = (int)item.getValue();
            if (intValue == 0)
            {
                color = getColor(R.color.colorCorrect);
                title = getString(R.string.FitForExam);
            }
            else if (intValue == 1)
            {
                color = getColor(R.color.colorMarked);
                title = getString(R.string.MindOnePratice);
            }
            else
            {
                color = getColor(R.color.colorAccent);
                title = getString(R.string.LastWrong);
            }

            float   percent = 0.0f;
            if (intValue == 0)
            {
                // Each arc share is a total count over the total question count; for 30 correct of
                // 120 questions the arc shows 25.0% in the correct colour.
                percent = mTotalTopic.getCorrectCount() * 100.0f / mTotalTopic.getQuestionCount();
            }
            else if (intValue == 1)
            {
                percent = mTotalTopic.getResolveCount() * 100.0f / mTotalTopic.getQuestionCount();
            }
            else
            {
                percent = mTotalTopic.getMistakeCount() * 100.0f / mTotalTopic.getQuestionCount();
            }

            TextView    txtPercent = convertView.findViewById(R.id.lst_item_percent);
            if (txtPercent != null)
            {
                // The "%.01f%%" format prints one decimal and a literal percent sign, for example
                // 25.0%.
                txtPercent.setText(String.format(Locale.getDefault(), "%.01f%%", percent));
                txtPercent.setTextColor(color);
            }

            TextView    txtTitle = convertView.findViewById(R.id.lst_item_title);
            if (txtTitle != null)
            {
                txtTitle.setText(title);
            }

            View    viwStatus = convertView.findViewById(R.id.lst_item_status);
            if (viwStatus != null)
            {
                viwStatus.setBackgroundColor(color);
            }

            // The same colour tints the percent text, the status strip and the arc, and the arc is
            // filled to the same percent value.
            ArcView arcView = convertView.findViewById(R.id.lst_item_arc);
            if (arcView != null)
            {
                arcView.setColor(color);
                arcView.setPercent(percent);
            }

            return convertView;
        }

        private View getItemLineView(View convertView, StatisticItem item)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.list_item_statistic_line, null);
            }

            // Bar rows hold a Topic; the null check covers a row built with no value.
            Topic   topic = (Topic)item.getValue();
            if (topic != null)
            {
                TextView    txtTitle = convertView.findViewById(R.id.lst_item_title);
                if (txtTitle != null)
                {
                    if (AppModel.getInstance().isLanguageEn())
                    {
                        txtTitle.setText(topic.getTitleEn());
                    }
                    else
                    {
                        txtTitle.setText(topic.getTitleDe());
                    }
                }

                // The four segments are laid out by weight in width 0 views. The resolve count
                // includes the correct and the mistaken questions, so its segment gets the rest.
                // For example, 10 resolved of 20 with 5 correct and 2 mistakes give weights 5, 3,
                // 2 and 10, so remain takes half the bar.
                int correct = topic.getCorrectCount();
                int mistake = topic.getMistakeCount();
                int resolve = topic.getResolveCount() - correct - mistake;
                int remain  = topic.getQuestionCount() - topic.getResolveCount();

                View    viewCorrect = convertView.findViewById(R.id.lst_item_view_correct);
                if (viewCorrect != null)
                {
                    viewCorrect.setLayoutParams(new LinearLayout.LayoutParams
                            (0, ViewGroup.LayoutParams.MATCH_PARENT, correct));
                }

                View    viewResolve = convertView.findViewById(R.id.lst_item_view_resolve);
                if (viewResolve != null)
                {
                    viewResolve.setLayoutParams(new LinearLayout.LayoutParams
                            (0, ViewGroup.LayoutParams.MATCH_PARENT, resolve));
                }

                View    viewMistake = convertView.findViewById(R.id.lst_item_view_mistake);
                if (viewMistake != null)
                {
                    viewMistake.setLayoutParams(new LinearLayout.LayoutParams
                            (0, ViewGroup.LayoutParams.MATCH_PARENT, mistake));
                }

                View    viewRemain = convertView.findViewById(R.id.lst_item_view_remain);
                if (viewRemain != null)
                {
                    viewRemain.setLayoutParams(new LinearLayout.LayoutParams
                            (0, ViewGroup.LayoutParams.MATCH_PARENT, remain));
                }
            }

            return convertView;
        }
    }

    /**
     * Title of the current drive selection, shown in the additive header.
     */
    private String getDriveTitle()
    {
        return DriveModel.getInstance().driveTitle(this);
    }
}
