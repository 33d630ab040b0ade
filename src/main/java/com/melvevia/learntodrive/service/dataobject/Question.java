/*
 * Holds one question: its position (chapter, topic, subtopic, number), type, English and German
 * text, up to three options in both languages, its answer keys and progress counters. Answer keys
 * are option positions in string form, which randomAnswer and isAnswerOption both read.
 * randomAnswer shuffles the options in place and renumbers the keys to match, so callers see the
 * same object changed. The predicates compare type, marked status and the two resolve fields with
 * AppEnum constants.
 */
package com.melvevia.learntodrive.service.dataobject;

import com.melvevia.learntodrive.common.defines.AppEnum;

import java.util.LinkedList;
import java.util.Locale;

public class Question {

    private int mChapter        = 0;
    private int mTopic          = 0;
    private int mSubTopic       = 0;
    private int mQuestion       = 0;
    private int mType           = 0;
    private int mExercise       = 0;
    private int mPoint          = 0;
    private int mMarkedStatus   = 0;
    private int mResolveStatus  = 0;
    /**
     * A second resolve status: isResolved needs either field non-zero, while isResolvedCorrect
     * needs both equal to ResolveCorrect.
     */
    private int mResolveStatus1 = 0;
    private int mCorrectCount   = 0;
    private int mMistakeCount   = 0;
    private String mContentEn   = "";
    private String mContentDe   = "";
    private String mOption1En   = "";
    private String mOption1De   = "";
    private String mOption2En   = "";
    private String mOption2De   = "";
    private String mOption3En   = "";
    private String mOption3De   = "";
    /**
     * Entries are option positions as strings such as "1"; the getter hands out this live list, so
     * changes through it change the question.
     */
    private LinkedList<String> mAnswers = new LinkedList<>();
    private String mExplainEn   = "";
    private String mExplainDe   = "";
    private String mStVO        = "";

    public int getChapter() {
        return mChapter;
    }

    public void setChapter(int aChapter) {
        mChapter = aChapter;
    }

    public int getTopic() {
        return mTopic;
    }

    public void setTopic(int aTopic) {
        mTopic = aTopic;
    }

    public int getSubTopic() {
        return mSubTopic;
    }

    public void setSubTopic(int aSubTopic) {
        mSubTopic = aSubTopic;
    }

    public int getQuestion() {
        return mQuestion;
    }

    public void setQuestion(int aQuestion) {
        mQuestion = aQuestion;
    }

    public int getType() {
        return mType;
    }

    public void setType(int aType) {
        mType = aType;
    }

    public int getExercise() {
        return mExercise;
    }

    public void setExercise(int aExercise) {
        mExercise = aExercise;
    }

    public int getPoint() {
        return mPoint;
    }

    public void setPoint(int aPoint) {
        mPoint = aPoint;
    }

    public int getMarkedStatus() {
        return mMarkedStatus;
    }

    public void setMarkedStatus(int aMarked) {
        mMarkedStatus = aMarked;
    }

    public int getResolveStatus() {
        return mResolveStatus;
    }

    public void setResolveStatus(int aResolved) {
        mResolveStatus = aResolved;
    }

    public int getResolveStatus1() {
        return mResolveStatus1;
    }

    public void setResolveStatus1(int aResolved) {
        mResolveStatus1 = aResolved;
    }

    public int getCorrectCount() {
        return mCorrectCount;
    }

    public void setCorrectCount(int aCorrectCount) {
        mCorrectCount = aCorrectCount;
    }

    public int getMistakeCount() {
        return mMistakeCount;
    }

    public void setMistakeCount(int aMistakeCount) {
        mMistakeCount = aMistakeCount;
    }

    public String getContentEn() {
        return mContentEn;
    }

    public void setContentEn(String aContentEn) {
        mContentEn = aContentEn;
    }

    public String getContentDe() {
        return mContentDe;
    }

    public void setContentDe(String aContentDe) {
        mContentDe = aContentDe;
    }

    public String getOption1En() {
        return mOption1En;
    }

    public void setOption1En(String aOption1En) {
        mOption1En = aOption1En;
    }

    public String getOption1De() {
        return mOption1De;
    }

    public void setOption1De(String aOption1De) {
        mOption1De = aOption1De;
    }

    public String getOption2En() {
        return mOption2En;
    }

    public void setOption2En(String aOption2En) {
        mOption2En = aOption2En;
    }

    public String getOption2De() {
        return mOption2De;
    }

    public void setOption2De(String aOption2De) {
        mOption2De = aOption2De;
    }

    public String getOption3En() {
        return mOption3En;
    }

    public void setOption3En(String aOption3En) {
        mOption3En = aOption3En;
    }

    public String getOption3De() {
        return mOption3De;
    }

    public void setOption3De(String aOption3De) {
        mOption3De = aOption3De;
    }

    public LinkedList<String> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(LinkedList<String> aAnswers) {
        mAnswers = aAnswers;
    }

    public String getExplainEn() {
        return mExplainEn;
    }

    public void setExplainEn(String aExplainEn) {
        mExplainEn = aExplainEn;
    }

    public String getExplainDe() {
        return mExplainDe;
    }

    public void setExplainDe(String aExplainDe) {
        mExplainDe = aExplainDe;
    }

    public String getStVO() {
        return mStVO;
    }

    public void setStVO(String aStVO) {
        mStVO = aStVO;
    }

    /**
     * Chapter 1, topic 2, subtopic 5, question 7 gives "1.2.05-007"; the default locale is used,
     * so digit characters follow it.
     */
    public String questionId() {
        return String.format(Locale.getDefault(),
                "%d.%d.%02d-%03d",
                getChapter(),
                getTopic(),
                getSubTopic(),
                getQuestion());
    }

    public Question randomAnswer() {

        // Number questions keep their options and answers untouched.
        if(getType() == AppEnum.QuestionNumber) {
            return this;
        }

        LinkedList<String> options = new LinkedList<>();
        LinkedList<String> options_de = new LinkedList<>();
        LinkedList<Boolean> answers = new LinkedList<>();

        // get all available option
        if(!getOption1De().isEmpty()) {
            // An option counts only when its German text is non-empty; its English text is taken
            // along even if empty, keeping the three lists index-aligned.
            options_de.add(getOption1De());
            options.add(getOption1En());
            // Records whether the option's original position is among the answers, before the
            // position is lost by shuffling.
            answers.add(getAnswers().contains("1"));
        }

        if(!getOption2De().isEmpty()) {
            options_de.add(getOption2De());
            options.add(getOption2En());
            answers.add(getAnswers().contains("2"));
        }

        if(!getOption3De().isEmpty()) {
            options_de.add(getOption3De());
            options.add(getOption3En());
            answers.add(getAnswers().contains("3"));
        }

        // random option
        LinkedList<String> myOptions = new LinkedList<>();
        LinkedList<String> myOptions_de = new LinkedList<>();
        LinkedList<String> myAnswers = new LinkedList<>();
        while (options_de.size() > 0) {
            // Math.random()*1000 gives 0 to 999, reduced modulo the remaining count; with three
            // left and a draw of 0.4567, 456 % 3 picks index 0.
            int nextOption = ((int) (Math.random() * 1000)) % options_de.size();
            myOptions_de.add(options_de.get(nextOption));
            myOptions.add(options.get(nextOption));
            if(answers.get(nextOption)) {
                // The new key is the 1-based slot just filled: if original option 3 is correct and
                // drawn first, the answer becomes "1".
                myAnswers.add(String.valueOf(myOptions_de.size()));
            }
            // The same index is removed from all three lists so they stay aligned for the next
            // draw.
            options_de.remove(nextOption);
            options.remove(nextOption);
            answers.remove(nextOption);
        }

        // Slots past the number of kept options are cleared; with option 2's German text empty,
        // option 3 moves into slot 2 and slot 3 becomes empty.
        if(myOptions_de.size() > 0) {
            setOption1De(myOptions_de.get(0));
            setOption1En(myOptions.get(0));
        }
        else {
            setOption1De("");
            setOption1En("");
        }
        if(myOptions_de.size() > 1) {
            setOption2De(myOptions_de.get(1));
            setOption2En(myOptions.get(1));
        }
        else {
            setOption2De("");
            setOption2En("");
        }
        if(myOptions_de.size() > 2) {
            setOption3De(myOptions_de.get(2));
            setOption3En(myOptions.get(2));
        }
        else {
            setOption3De("");
            setOption3En("");
        }
        // A new list replaces the old one, so a list obtained from getAnswers before this call
        // keeps the unshuffled keys.
        setAnswers(myAnswers);

        return this;
    }

    public boolean isMarked() {
        return (mMarkedStatus == AppEnum.QuestionMarked);
    }

    public boolean isResolved() {
        return (mResolveStatus != 0 || mResolveStatus1 != 0);
    }

    public boolean isResolvedCorrect() {
        return (mResolveStatus == AppEnum.ResolveCorrect && mResolveStatus1 == AppEnum.ResolveCorrect);
    }

    public boolean isImageQuestion() {
        // Besides the image type, a number question counts when option 3 contains "image" in
        // either language; the match is case-sensitive.
        return (mType == AppEnum.QuestionImage) || (isNumberQuestion() && (mOption3En.contains("image") || mOption3De.contains("image")));
    }

    public boolean isVideoQuestion() {
        return (mType == AppEnum.QuestionVideo);
    }

    public boolean isNumberQuestion() {
        return (mType == AppEnum.QuestionNumber);
    }

    /**
     * idx is matched as a string, so 1 matches "1"; after randomAnswer it refers to shuffled
     * positions.
     */
    public boolean isAnswerOption(int idx) {
        return getAnswers().contains(String.valueOf(idx));
    }
}
