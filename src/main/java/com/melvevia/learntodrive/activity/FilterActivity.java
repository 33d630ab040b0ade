/*
 * Shows a checkable list of questions loaded from SQLiteDao: either the marked questions, those of
 * one topic and chapter, or those of one exercise, as chosen by intent extras. It then launches
 * QuestionBasicActivity with the checked subset. onCreate reads the extras and binds the views,
 * then reloadContent queries the database and refreshes the title, filter label, buttons and popup
 * texts. The inner adapter owns the list and a map of unchecked positions; click handlers change
 * that map through the adapter, then refresh the title count and the Read/Practice buttons. The
 * checked questions reach the next screen through the SharedModel singleton, not through the
 * intent.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.AppModel;
import com.melvevia.learntodrive.model.SharedModel;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import java.util.LinkedList;
import java.util.Locale;

public class FilterActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

  /**
   * Values of mFilterType, read from the KeyFilterViewType extra; any value other than 1 or 2
   * falls through to the marked-question query in reloadLstContent and the marked title.
   */
  public static final int FilterViewMarked = 0;
  public static final int FilterViewTopic = 1;
  public static final int FilterViewExercise = 2;

  /**
   * Filter selections stored in the adapter; every one except FilterIndexAll unchecks the
   * questions that fail its test in QuestionListAdapter.setFilterIndex, and an unknown value
   * leaves everything checked and shows the all-questions label.
   */
  public static final int FilterIndexAll = 0;
  public static final int FilterIndexNotFit = 1;
  public static final int FilterIndex5Point = 2;
  public static final int FilterIndexImage = 3;
  public static final int FilterIndexVideo = 4;
  public static final int FilterIndexFit = 5;

  /**
   * Intent extra keys read by initialExtraData; topic and chapter are used only by the topic view,
   * and the exercise only by the exercise view.
   */
  public static final String KeyFilterViewType = "FilterViewType";
  public static final String KeyFilterTopic = "FilterTopic";
  public static final String KeyFilterChapter = "FilterChapter";
  public static final String KeyFilterExercise = "FilterExercise";

  private int mFilterType = FilterViewMarked;
  private int mTopic = 0;
  private int mChapter = 0;
  private int mExercise = 0;

  private Button mBtnRead = null;
  private Button mBtnPractice = null;
  private TextView mTxtNoMarked = null;
  private ImageButton mBtnToggle = null;
  private Button mBtnFilter = null;
  private ImageButton mBtnTrash = null;

  private View mViwPopupBg = null;
  private TextView mTxtPopupTitle = null;
  private TextView mTxtPopupDetail = null;
  private Button mBtnFilterAll = null;
  private Button mBtnFilterNotFit = null;
  private Button mBtnFilter5Point = null;
  private Button mBtnFilterImage = null;
  private Button mBtnFilterVideo = null;
  private Button mBtnFilterFit = null;

  private QuestionListAdapter mLstAdapter = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter);

    // main menu
    setMenuView(R.menu.main_menu);

    // action bar
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    initialExtraData();
    initialViewComponents();
    reloadContent();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
    // Taps are ignored while the base activity reports itself disabled, so no check state or
    // screen changes then.
    if (!isEnabled()) {
      LogHelper.log("Filter activity is not enable");
      return;
    }

    toggleUncheckItem(index);
  }

  @Override
  public void onClick(View view) {
    if (!isEnabled()) {
      LogHelper.log("Filter activity is not enable");
      return;
    }

    // Views are matched by identity against the fields bound in initialViewComponents; the popup
    // panel registered there matches no branch, so its clicks do nothing.
    if (view == mBtnRead) {
      showQuestionActivity(0);
    } else if (view == mBtnPractice) {
      showQuestionActivity(1);
    } else if (view == mBtnToggle) {
      toggleAllUncheckItems();
    } else if (view == mBtnFilter) {
      showFilterPopup();
    } else if (view == mBtnTrash) {
      unmarkedQuestions();
    } else if (view == mViwPopupBg) {
      hideFilterPopup();
    } else if (view == mBtnFilterAll) {
      setFilterIndex(FilterIndexAll);
    } else if (view == mBtnFilterNotFit) {
      setFilterIndex(FilterIndexNotFit);
    } else if (view == mBtnFilter5Point) {
      setFilterIndex(FilterIndex5Point);
    } else if (view == mBtnFilterImage) {
      setFilterIndex(FilterIndexImage);
    } else if (view == mBtnFilterVideo) {
      setFilterIndex(FilterIndexVideo);
    } else if (view == mBtnFilterFit) {
      setFilterIndex(FilterIndexFit);
    }
  }

  @Override
  public void reloadLanguage() {
    // A language change only re-renders: notifyDataSetChanged redraws the rows in the new language
    // and keeps the questions and check state, unlike reloadContent, which requeries.
    super.reloadLanguage();
    reloadLstView();
    reloadViewTitle();
    reloadFilterStatus();
    reloadBtnStatus();
    reloadPopupContent();
  }

  @Override
  public void reloadLicense() {
    super.reloadLicense();
    // A license change requeries the list, which resets checks and filter whenever the query
    // returns a different list object.
    reloadContent();
  }

  private void initialExtraData() {
    // Each field's initializer serves as the fallback, so an intent without extras opens the
    // marked-question view with topic, chapter and exercise 0.
    mFilterType = getIntent().getIntExtra(KeyFilterViewType, mFilterType);
    mTopic = getIntent().getIntExtra(KeyFilterTopic, mTopic);
    mChapter = getIntent().getIntExtra(KeyFilterChapter, mChapter);
    mExercise = getIntent().getIntExtra(KeyFilterExercise, mExercise);
  }

  private void initialViewComponents() {
    // The adapter exists even when the layout lacks the list view, so counts and button states can
    // still be computed from it.
    mLstAdapter = new QuestionListAdapter(this);
    ListView lstContent = findViewById(R.id.lst_content);
    if (lstContent != null) {
      lstContent.setOnItemClickListener(this);
      lstContent.setAdapter(mLstAdapter);
    }

    mBtnRead = findViewById(R.id.btn_read);
    if (mBtnRead != null) {
      mBtnRead.setOnClickListener(this);
    }

    mBtnPractice = findViewById(R.id.btn_practice);
    if (mBtnPractice != null) {
      mBtnPractice.setOnClickListener(this);
    }

    mTxtNoMarked = findViewById(R.id.txt_no_marked);

    mBtnToggle = findViewById(R.id.btn_toggle);
    if (mBtnToggle != null) {
      mBtnToggle.setOnClickListener(this);
    }

    mBtnFilter = findViewById(R.id.btn_filter);
    if (mBtnFilter != null) {
      mBtnFilter.setOnClickListener(this);
    }

    mBtnTrash = findViewById(R.id.btn_trash);
    if (mBtnTrash != null) {
      mBtnTrash.setOnClickListener(this);
    }

    // popup
    mViwPopupBg = findViewById(R.id.viw_popup_bg);
    if (mViwPopupBg != null) {
      mViwPopupBg.setOnClickListener(this);
    }
    // Giving the panel a listener makes it clickable, so taps on the panel reach onClick and are
    // ignored there, while only taps on the background hide the popup.
    View viwPopup = findViewById(R.id.viw_popup);
    if (viwPopup != null) {
      viwPopup.setOnClickListener(this);
    }
    mTxtPopupTitle = findViewById(R.id.txt_popup_title);
    mTxtPopupDetail = findViewById(R.id.txt_popup_detail);
    mBtnFilterAll = findViewById(R.id.btn_filter_all);
    if (mBtnFilterAll != null) {
      mBtnFilterAll.setOnClickListener(this);
    }
    mBtnFilterNotFit = findViewById(R.id.btn_filter_not_fit);
    if (mBtnFilterNotFit != null) {
      mBtnFilterNotFit.setOnClickListener(this);
    }
    mBtnFilter5Point = findViewById(R.id.btn_filter_5_point);
    if (mBtnFilter5Point != null) {
      mBtnFilter5Point.setOnClickListener(this);
    }
    mBtnFilterImage = findViewById(R.id.btn_filter_image);
    if (mBtnFilterImage != null) {
      mBtnFilterImage.setOnClickListener(this);
    }
    mBtnFilterVideo = findViewById(R.id.btn_filter_video);
    if (mBtnFilterVideo != null) {
      mBtnFilterVideo.setOnClickListener(this);
    }
    mBtnFilterFit = findViewById(R.id.btn_filter_fit);
    if (mBtnFilterFit != null) {
      mBtnFilterFit.setOnClickListener(this);
    }
  }

  private void reloadContent() {
    reloadLstContent();
    reloadViewTitle();
    reloadFilterStatus();
    reloadBtnStatus();
    reloadPopupContent();
  }

  private void reloadLstContent() {
    LinkedList<Question> questions;

    // The query follows the view type: the topic view uses both topic and chapter, the exercise
    // view uses the exercise id, and anything else loads the marked questions.
    if (mFilterType == FilterViewTopic) {
      questions = SQLiteDao.getInstance().getQuestionsByTopic(mTopic, mChapter);
    } else if (mFilterType == FilterViewExercise) {
      questions = SQLiteDao.getInstance().getQuestionsByExercise(mExercise);
    } else {
      questions = SQLiteDao.getInstance().getMarkedQuestions();
    }

    if (mLstAdapter != null) {
      mLstAdapter.setQuestions(questions);
    }

    if (mTxtNoMarked != null) {
      // The empty message shows only when the query returned no questions; INVISIBLE keeps its
      // layout space.
      mTxtNoMarked.setVisibility(questions.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }
  }

  private void reloadLstView() {
    if (mLstAdapter != null) {
      mLstAdapter.notifyDataSetChanged();
    }

    if (mTxtNoMarked != null) {
      // The text is set again here so that it follows a language change.
      mTxtNoMarked.setText(R.string.NoMarkedQuestion);
    }
  }

  private void reloadViewTitle() {
    String strHeader = mFilterType == FilterViewTopic ? getString(R.string.TopicTitle) :
        mFilterType == FilterViewExercise ? getString(R.string.ExerciseTitle) : getString(R.string.MarkedTitle);

    String strCheckedNumber = "";
    if (mLstAdapter != null) {
      strCheckedNumber = mLstAdapter.getCheckedNumber();
    }

    // Produces, for example, the header followed by "(7/10)" when 7 of 10 questions are checked;
    // without an adapter the count part is empty.
    setTitle(String.format(Locale.getDefault(), "%s %s", strHeader, strCheckedNumber));
  }

  private void reloadFilterStatus() {
    // Without an adapter the label falls back to all questions; the default branch also covers
    // unknown filter indices.
    int filterIndex = mLstAdapter != null ? mLstAdapter.getFilterIndex() : FilterIndexAll;
    switch (filterIndex) {
      case FilterIndexAll:
      default:
        mBtnFilter.setText(R.string.FilterAllQuestion);
        break;
      case FilterIndexNotFit:
        mBtnFilter.setText(R.string.FilterNotFitExam);
        break;
      case FilterIndex5Point:
        mBtnFilter.setText(R.string.Filter5PointQuestion);
        break;
      case FilterIndexImage:
        mBtnFilter.setText(R.string.FilterImageQuestion);
        break;
      case FilterIndexVideo:
        mBtnFilter.setText(R.string.FilterVideoQuestion);
        break;
      case FilterIndexFit:
        mBtnFilter.setText(R.string.FilterFitExam);
        break;
    }

    // The trash button clears marked statuses, so it is shown only in the marked view and hidden
    // in topic and exercise views.
    mBtnTrash.setVisibility(mFilterType == FilterViewMarked ? View.VISIBLE : View.INVISIBLE);
  }

  private void reloadBtnStatus() {
    // Read and Practice stay hidden while nothing is checked, which also covers an empty list,
    // since 0 unchecked >= 0 questions; their texts are set again for language changes.
    boolean isBtnHidden = (mLstAdapter == null) || mLstAdapter.isAllUnchecked();

    if (mBtnRead != null) {
      mBtnRead.setText(R.string.Read);
      mBtnRead.setVisibility(isBtnHidden ? View.INVISIBLE : View.VISIBLE);
    }

    if (mBtnPractice != null) {
      mBtnPractice.setText(R.string.Practice);
      mBtnPractice.setVisibility(isBtnHidden ? View.INVISIBLE : View.VISIBLE);
    }
  }

  private void reloadPopupContent() {
    if (mTxtPopupTitle != null) {
      mTxtPopupTitle.setText(R.string.FilterSelection);
    }

    if (mTxtPopupDetail != null) {
      mTxtPopupDetail.setText(R.string.FilterDetail);
    }

    if (mBtnFilterAll != null) {
      mBtnFilterAll.setText(R.string.FilterAllQuestion);
    }

    if (mBtnFilterNotFit != null) {
      mBtnFilterNotFit.setText(R.string.FilterNotFitExam);
    }

    if (mBtnFilter5Point != null) {
      mBtnFilter5Point.setText(R.string.Filter5PointQuestion);
    }

    if (mBtnFilterImage != null) {
      mBtnFilterImage.setText(R.string.FilterImageQuestion);
    }

    if (mBtnFilterVideo != null) {
      mBtnFilterVideo.setText(R.string.FilterVideoQuestion);
    }

    if (mBtnFilterFit != null) {
      mBtnFilterFit.setText(R.string.FilterFitExam);
    }
  }

  private void showQuestionActivity(int viewType) {
    // View type 0 comes from Read and 1 from Practice; the checked questions are stored in the
    // SharedModel singleton before the activity starts, so the next screen reads them from there.
    Intent intent = new Intent(this, QuestionBasicActivity.class);
    intent.putExtra("KeyQuestionViewType", viewType);

    if (mLstAdapter != null) {
      SharedModel.getInstance().setQuestions(mLstAdapter.getCheckedQuestions());
    } else {
      SharedModel.getInstance().setQuestions(new LinkedList<Question>());
    }

    startActivity(intent, ANIM_SHOW_NAV);
  }

  private void toggleUncheckItem(int index) {
    // A toggle changes only the selection, so only the title count and button visibility need
    // refreshing.
    if (mLstAdapter != null) {
      mLstAdapter.toggleUncheckItem(index);
      reloadViewTitle();
      reloadBtnStatus();
    }
  }

  private void toggleAllUncheckItems() {
    if (mLstAdapter != null) {
      mLstAdapter.toggleAllUncheckItems();
      reloadViewTitle();
      reloadBtnStatus();
    }
  }

  private void showFilterPopup() {
    if (mViwPopupBg != null) {
      mViwPopupBg.setVisibility(View.VISIBLE);
    }
  }

  private void hideFilterPopup() {
    if (mViwPopupBg != null) {
      mViwPopupBg.setVisibility(View.INVISIBLE);
    }
  }

  private void unmarkedQuestions() {
    // Asks for confirmation first; on Yes every marked status is removed in the database and
    // reloadContent requeries, so in the marked view the list empties and the empty message
    // appears.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.RemoveMarkedMsg);
    builder.setCancelable(true);
    builder.setPositiveButton(
        R.string.Yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();

            SQLiteDao.getInstance().removeAllQuestionMarkedStatus();
            reloadContent();
          }
        });
    builder.setNegativeButton(
        R.string.No, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Called from the popup buttons: the adapter recomputes its checks, then the title, filter label
   * and buttons follow, and the popup closes even when there is no adapter.
   */
  void setFilterIndex(int filterIndex) {
    if (mLstAdapter != null) {
      mLstAdapter.setFilterIndex(filterIndex);
      reloadViewTitle();
      reloadFilterStatus();
      reloadBtnStatus();
    }

    hideFilterPopup();
  }

  /**
   * Renders the questions and tracks selection inversely: a position stored with true in
   * mUncheckMap is unchecked, and an absent position reads as false from get, which means checked.
   */
  private class QuestionListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private LinkedList<Question> mQuestions = new LinkedList<>();
    private SparseBooleanArray mUncheckMap = new SparseBooleanArray();
    private int mFilterIndex = FilterIndexAll;

    QuestionListAdapter(Context context) {
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void setQuestions(LinkedList<Question> questions) {
      // A null list or the same list object leaves the current checks and filter untouched; a new
      // list starts with every position unchecked and the filter reset to all, e.g. 10 questions
      // give keys 0..9 and a count of (0/10).
      if (mQuestions != questions && questions != null) {
        mQuestions = questions;
        mUncheckMap.clear();
        for (int i = 0; i < mQuestions.size(); ++i) {
          // Keys arrive in ascending order here, which is the case append is optimized for.
          mUncheckMap.append(i, true);
        }
        mFilterIndex = FilterIndexAll;
        notifyDataSetChanged();
      }
    }

    LinkedList<Question> getCheckedQuestions() {
      LinkedList<Question> checkedQuestions = new LinkedList<>();
      for (int i = 0; i < mQuestions.size(); ++i) {
        // Keeps list order; positions missing from the map are the checked ones.
        if (!mUncheckMap.get(i)) {
          checkedQuestions.add(mQuestions.get(i));
        }
      }
      return checkedQuestions;
    }

    void toggleUncheckItem(int index) {
      // Removing the key checks the item and adding it unchecks it; append with a key lower than
      // existing ones still inserts it in sorted position.
      if (mUncheckMap.get(index)) {
        mUncheckMap.delete(index);
      } else {
        mUncheckMap.append(index, true);
      }
      notifyDataSetChanged();
    }

    void toggleAllUncheckItems() {
      // Inverts every position: with 10 questions and positions 0, 1 and 2 unchecked, afterwards
      // 3..9 are unchecked and the title shows (3/10).
      for (int i = 0; i < mQuestions.size(); ++i) {
        if (mUncheckMap.get(i)) {
          mUncheckMap.delete(i);
        } else {
          mUncheckMap.append(i, true);
        }
      }
      notifyDataSetChanged();
    }

    boolean isAllUnchecked() {
      // Compares counts only, relying on the map holding just positions inside the list; with 4
      // questions and 4 stored keys it returns true.
      return mUncheckMap.size() >= mQuestions.size();
    }

    String getCheckedNumber() {
      // The checked count is the total minus the stored unchecked keys, e.g. 10 questions with 3
      // keys give (7/10).
      return String.format(Locale.getDefault(),
                           "(%d/%d)", (mQuestions.size() - mUncheckMap.size()), mQuestions.size());
    }

    int getFilterIndex() {
      return mFilterIndex;
    }

    void setFilterIndex(int filterIndex) {
      mFilterIndex = filterIndex;
      // Clearing first checks every question, so each filter only has to uncheck the ones that
      // fail it; FilterIndexAll leaves all of them checked.
      mUncheckMap.clear();

      // Not fit keeps the questions that are not resolved correctly checked; the fit branch below
      // is its exact opposite.
      if (mFilterIndex == FilterIndexNotFit) {// not fit
        for (int i = 0; i < mQuestions.size(); ++i) {
          if (mQuestions.get(i).isResolvedCorrect()) {
            mUncheckMap.append(i, true);
          }
        }

      } else if (mFilterIndex == FilterIndex5Point) {
        for (int i = 0; i < mQuestions.size(); ++i) {
          // A question with point 4 is unchecked, and one with 5 or more stays checked.
          if (mQuestions.get(i).getPoint() < 5) {
            mUncheckMap.append(i, true);
          }
        }

      } else if (mFilterIndex == FilterIndexImage) {
        for (int i = 0; i < mQuestions.size(); ++i) {
          // The image and video filters keep only questions whose type equals the matching AppEnum
          // value.
          if (mQuestions.get(i).getType() != AppEnum.QuestionImage) {
            mUncheckMap.append(i, true);
          }
        }

      } else if (mFilterIndex == FilterIndexVideo) {
        for (int i = 0; i < mQuestions.size(); ++i) {
          if (mQuestions.get(i).getType() != AppEnum.QuestionVideo) {
            mUncheckMap.append(i, true);
          }
        }

      } else if (mFilterIndex == FilterIndexFit) {
        for (int i = 0; i < mQuestions.size(); ++i) {
          if (!mQuestions.get(i).isResolvedCorrect()) {
            mUncheckMap.append(i, true);
          }
        }
      }

      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mQuestions.size();
    }

    @Override
    public Object getItem(int i) {
      return i >= 0 && i < mQuestions.size() ? mQuestions.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
      // Ids are positions, so they refer to different questions after the list is replaced.
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // Only a null convertView is inflated; a recycled row is reused and its fields are rewritten
      // whenever the position is in range.
      if (view == null) {
        view = mInflater.inflate(R.layout.list_item_question_list, null);
      }

      if (i >= 0 && i < mQuestions.size()) {
        Question question = mQuestions.get(i);
        // Checked rows show the check icon and black text, unchecked rows show the empty icon and
        // gray text.
        boolean isChecked = !mUncheckMap.get(i);

        ImageView imgCheckStatus = view.findViewById(R.id.lst_item_cbx);
        if (imgCheckStatus != null) {
          imgCheckStatus.setImageResource(isChecked ? R.mipmap.ic_check : R.mipmap.ic_uncheck);
        }

        TextView txtQuestion = view.findViewById(R.id.lst_item_title);
        if (txtQuestion != null) {
          // The text follows the app language: getContentEn when isLanguageEn, otherwise
          // getContentDe.
          if (AppModel.getInstance().isLanguageEn()) {
            txtQuestion.setText(question.getContentEn());
          } else {
            txtQuestion.setText(question.getContentDe());
          }
          txtQuestion.setTextColor(getColor(isChecked ? R.color.colorBlack : R.color.colorGray));
        }

        View viwStatus1 = view.findViewById(R.id.lst_item_status_1);
        if (viwStatus1 != null) {
          // The two strips show getResolveStatus and getResolveStatus1: correct and mistake get
          // their own colors, and any other status gets light gray.
          if (question.getResolveStatus() == AppEnum.ResolveCorrect) {
            viwStatus1.setBackgroundResource(R.color.colorCorrect);
          } else if (question.getResolveStatus() == AppEnum.ResolveMistake) {
            viwStatus1.setBackgroundResource(R.color.colorMistake);
          } else {
            viwStatus1.setBackgroundResource(R.color.colorLightGray);
          }
        }

        View viwStatus2 = view.findViewById(R.id.lst_item_status_2);
        if (viwStatus2 != null) {
          if (question.getResolveStatus1() == AppEnum.ResolveCorrect) {
            viwStatus2.setBackgroundResource(R.color.colorCorrect);
          } else if (question.getResolveStatus1() == AppEnum.ResolveMistake) {
            viwStatus2.setBackgroundResource(R.color.colorMistake);
          } else {
            viwStatus2.setBackgroundResource(R.color.colorLightGray);
          }
        }
      }

      return view;
    }
  }
}
