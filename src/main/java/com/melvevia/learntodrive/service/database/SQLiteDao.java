/*
 * Serves as the app's single access point to a bundled SQLite question database. On first
 * initialization it copies or upgrades the database file, then returns topics, exercises,
 * questionnaires and questions as data objects and writes back per-question and per-questionnaire
 * progress. Each public reader gets SQL text from getQuery, runs it through the shared
 * SQLiteEngine, maps each cursor row with a collect helper by column position, and closes the
 * cursor. When the engine is absent, readers return an empty list, zero or false. getQuery injects
 * a filter for the current license, which a broadcast receiver keeps in sync, so each query uses
 * the license set at the moment it is built.
 */
package com.melvevia.learntodrive.service.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.Broadcasters;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.model.DriveModel;
import com.melvevia.learntodrive.service.dataobject.Exercise;
import com.melvevia.learntodrive.service.dataobject.Question;
import com.melvevia.learntodrive.service.dataobject.Questionnaire;
import com.melvevia.learntodrive.service.dataobject.Topic;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class SQLiteDao {

    /**
     * File name of the database that the engine opens and copies into place.
     */
    private static final String mDbName = "LearnToDrive.sqlite";
    /**
     * Version of the bundled database, compared by createDataBaseEngine with the version stored in
     * preferences; raising it makes the next initialization replace the installed file while
     * carrying marks and progress over.
     */
    private static final int mDbVersion = 14;
    /**
     * Preference key for the version of the database file that was last copied successfully.
     */
    private static final String mDbVersionKey = "DBVersion";

    /**
     * Eagerly created singleton; the private constructor keeps it the only instance, so all state
     * below is shared by every caller.
     */
    private static final SQLiteDao mInstance = new SQLiteDao();
    /**
     * Set by the first initialize call and used as the guard that turns later calls into no-ops.
     */
    private Context mContext = null;
    /**
     * Stays null until createDataBaseEngine runs; every query method checks it, so calls made
     * earlier return empty results instead of failing.
     */
    private SQLiteEngine mEngine = null;
    private SharedPreferences mPreferences = null;

    /**
     * License id used for filtering; starts as "B" and is replaced from DriveModel during
     * initialize and on each license change broadcast.
     */
    private String mLicense = "B";
    /**
     * Maps each license id to a SQL condition written against the "Q." table alias; getQuery
     * substitutes the entry for mLicense into the query templates.
     */
    private HashMap<String, String> mLicenseCondition = new HashMap<String, String>() {{
        put("B", "(Q.B = 1 OR Q.B_Ext = 1)");
        put("A", "(Q.A = 1 OR Q.A_Ext = 1)");
        put("A2", "(Q.A2 = 1 OR Q.A2_Ext = 1)");
        put("A1", "(Q.A1 = 1 OR Q.A1_Ext = 1)");
        put("AM", "(Q.AM = 1 OR Q.AM_Ext = 1)");
        put("C", "(Q.C = 1)");
        put("CE", "(Q.CE = 1)");
        put("C1", "(Q.C1 = 1)");
        put("L", "(Q.C = 1 OR Q.L_Ext = 1)");
        put("T", "(Q.T = 1 OR Q.T_Ext = 1)");
        put("Mofa", "(Q.Mofa = 1)");
    }};


    private SQLiteDao() {}

    public static SQLiteDao getInstance() {
        return mInstance;
    }


    /**
     * Only the first call does work: it keeps the context, loads default preferences, subscribes
     * to license changes, reads the current license and then prepares the database file.
     */
    public void initialize(Context context) {
        if (mContext == null) {
            mContext = context;
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The receiver reads the license from DriveModel, not from the intent, and is
            // registered with the model's context rather than the context passed in here.
            Broadcasters.registerReceiver(DriveModel.getInstance().getContext(), new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SQLiteDao.this.setLicense(DriveModel.getInstance().licenseId());
                }
            }, Broadcasters.LicenseDidChange);

            setLicense(DriveModel.getInstance().licenseId());

            createDataBaseEngine();
        }
    }

    /**
     * Takes effect on the next query, because getQuery reads mLicense each time it builds SQL; an
     * id missing from mLicenseCondition turns license filtering off.
     */
    public void setLicense(String licenseId) {
        mLicense = licenseId;
    }


    /**
     * Returns per-topic statistics for one chapter under the current license. The query groups
     * joined question rows by topic number, and its columns 3 to 6 hold the total, resolved,
     * correct and mistake counts that collectTopic reads by position.
     */
    public LinkedList<Topic> getTopics(int chapter) {
        LinkedList<Topic> topics = new LinkedList<Topic>();

        String query = getQuery(SQLiteQuery.kSelectTopic);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[]{
                    String.valueOf(chapter)
            });
            // A null cursor from the engine is treated the same as a result with no rows.
            while (cursor != null && cursor.moveToNext()) {
                Topic topic = collectTopic(cursor);
                topics.add(topic);
            }
            // Closes the cursor once the loop ends, whether it read rows or not.
            if (cursor != null) {
                cursor.close();
            }
        }

        return topics;
    }

    /**
     * Lists exercises that have at least one question for the current license, with each
     * exercise's question count; the inner join drops exercises that have no matching questions.
     */
    public LinkedList<Exercise> getExercises() {
        LinkedList<Exercise> exercises = new LinkedList<Exercise>();

        String query = getQuery(SQLiteQuery.kSelectExercise);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Exercise exercise = collectExercise(cursor);
                exercises.add(exercise);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return exercises;
    }

    /**
     * Unlike the other readers, this binds the raw license id to the License column instead of
     * using the mapped condition, so an id absent from mLicenseCondition still filters here and
     * returns only questionnaires stored under exactly that id.
     */
    public LinkedList<Questionnaire> getQuestionnaires() {
        LinkedList<Questionnaire> questionnaires = new LinkedList<Questionnaire>();

        String query = getQuery(SQLiteQuery.kSelectQuestionnaire);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[]{mLicense});
            while (cursor != null && cursor.moveToNext()) {
                Questionnaire questionnaire = collectQuestionnaire(cursor);
                questionnaires.add(questionnaire);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questionnaires;
    }

    /**
     * Picks up to 30 license-filtered questions in random order, leaving out those whose
     * ResolveStatus and ResolveStatus1 are both 1, which is the pair kSelectTopic counts as
     * correct.
     */
    public LinkedList<Question> getRandomQuestions() {
        LinkedList<Question> questions = new LinkedList<Question>();

        String query = getQuery(SQLiteQuery.kSelectRandomQuestion);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                // Stores whatever randomAnswer returns rather than the mapped question itself; the
                // backup and download readers add the mapped question directly.
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Returns every marked question for the current license with no limit; getMarkedQuestionCount
     * uses the same filter, so its count matches this list's size.
     */
    public LinkedList<Question> getMarkedQuestions() {
        LinkedList<Question> questions = new LinkedList<Question>();

        String query = getQuery(SQLiteQuery.kSelectMarkedQuestion);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Returns at most 30 random questions with ResolveStatus 2, while getMistakeQuestionCount
     * counts all of them, so the count can be larger than this list, for example 45 against 30.
     */
    public LinkedList<Question> getMistakeQuestions() {
        LinkedList<Question> questions = new LinkedList<Question>();

        String query = getQuery(SQLiteQuery.kSelectMistakeQuestion);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Draws up to 30 random license-filtered questions from chapter 1, topic 1, with subtopic
     * numbers up to 3.
     */
    public LinkedList<Question> getFreeVnQuestions() {
        LinkedList<Question> questions = new LinkedList<Question>();

        String query = getQuery(SQLiteQuery.kSelectFreeVnQuestion);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Searches the content column of the chosen language, or the formatted question code, and
     * returns at most 30 matches.
     */
    public LinkedList<Question> getQuestionsByText(String query, String language) {
        LinkedList<Question> questions = new LinkedList<Question>();

        String sql;
        // Only "de" selects the German column and any other value selects English; language must
        // not be null, since equals is called on it.
        if (language.equals("de")) {
            sql = getQuery(SQLiteQuery.kSelectQuestionByTextDe);
        } else {
            sql = getQuery(SQLiteQuery.kSelectQuestionByTextEn);
        }
        // Wraps the input in SQL wildcards, for example "stop" becomes "%stop%"; the same pattern
        // is bound twice, once for the content LIKE and once for the code LIKE.
        String keyword = String.format("%%%s%%", query);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(sql, new String[]{keyword, keyword});
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Binds chapter first and topic second to match the placeholders, even though the parameters
     * are declared topic first.
     */
    public LinkedList<Question> getQuestionsByTopic(int topic, int chapter) {
        LinkedList<Question> questions = new LinkedList<Question>();

        String sql = getQuery(SQLiteQuery.kSelectQuestionByTopic);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(sql,
                    new String[]{String.valueOf(chapter), String.valueOf(topic)});
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Matches the given number against each question's Exercise column under the current license.
     */
    public LinkedList<Question> getQuestionsByExercise(int exercise) {
        LinkedList<Question> questions = new LinkedList<Question>();

        String sql = getQuery(SQLiteQuery.kSelectQuestionByExercise);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(sql, new String[]{String.valueOf(exercise)});
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Returns rows whose formatted code occurs anywhere inside the given string, so a string
     * holding several codes returns every question listed in it; this query applies no license
     * filter.
     */
    public LinkedList<Question> getQuestionByQuestionnaire(String questionnaire) {
        LinkedList<Question> questions = new LinkedList<Question>();

        String sql = getQuery(SQLiteQuery.kSelectQuestionByQuestionnaire);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(sql, new String[]{questionnaire});
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Draws a random sample of up to limit questions from one chapter under the current license,
     * binding chapter and limit as strings in placeholder order.
     */
    public LinkedList<Question> getQuestionByExamChapter(int chapter, int limit) {
        LinkedList<Question> questions = new LinkedList<Question>();

        String sql = getQuery(SQLiteQuery.kSelectQuestionByExam);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(sql, new String[]{
                    String.valueOf(chapter),
                    String.valueOf(limit)
            });
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question.randomAnswer());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Returns zero when the engine is missing or the cursor has no row.
     */
    public int getMarkedQuestionCount() {
        int count = 0;

        String query = getQuery(SQLiteQuery.kGetMarkedQuestionCount);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Counts every license-filtered question with ResolveStatus 2, without the limit of 30 that
     * getMistakeQuestions applies.
     */
    public int getMistakeQuestionCount() {
        int count = 0;

        String query = getQuery(SQLiteQuery.kGetMistakeQuestionCount);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Gives the percentage of license-filtered questions whose two resolve statuses are both 1;
     * the 100.0 factor forces real division, so 45 of 300 yields 15.0 rather than an integer
     * result.
     */
    public double getResolveCorrectPercent() {
        double percent = 0;

        String query = getQuery(SQLiteQuery.kGetResolveCorrectPercent);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            if (cursor != null && cursor.moveToNext()) {
                percent = cursor.getDouble(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return percent;
    }

    /**
     * Writes the question's marked status and finds the row by its four-part key of chapter,
     * topic, subtopic and question number; the array puts the new value first, then the key,
     * matching the placeholders.
     */
    public boolean updateQuestionMarkedStatus(Question question) {
        String query = getQuery(SQLiteQuery.kUpdateQuestionMarkedStatus);

        if (mEngine != null) {
            return mEngine.updateRecordQuery(query, new String[]{
                    String.valueOf(question.getMarkedStatus()),
                    String.valueOf(question.getChapter()),
                    String.valueOf(question.getTopic()),
                    String.valueOf(question.getSubTopic()),
                    String.valueOf(question.getQuestion())
            });
        }

        // Returns false when the engine has not been created, so the caller can tell that nothing
        // was written.
        return false;
    }

    /**
     * Stores both resolve statuses and both counters for one question, keyed the same way as
     * updateQuestionMarkedStatus; the array must follow the SET list and then the WHERE key.
     */
    public boolean updateQuestionResolveStatus(Question question) {
        String query = getQuery(SQLiteQuery.kUpdateQuestionResolveStatus);

        if (mEngine != null) {
            return mEngine.updateRecordQuery(query, new String[]{
                    String.valueOf(question.getResolveStatus()),
                    String.valueOf(question.getResolveStatus1()),
                    String.valueOf(question.getCorrectCount()),
                    String.valueOf(question.getMistakeCount()),
                    String.valueOf(question.getChapter()),
                    String.valueOf(question.getTopic()),
                    String.valueOf(question.getSubTopic()),
                    String.valueOf(question.getQuestion())
            });
        }

        return false;
    }

    /**
     * Saves a questionnaire's three resolve statuses and two counters and locates the row by its
     * number, which comes last to match the WHERE placeholder.
     */
    public boolean updateQuestionnaireResolveStatus(Questionnaire questionnaire) {
        String query = getQuery(SQLiteQuery.kUpdateQuestionnaireResolveStatus);

        if (mEngine != null) {
            return mEngine.updateRecordQuery(query, new String[]{
                    String.valueOf(questionnaire.getResolveStatus()),
                    String.valueOf(questionnaire.getResolveStatus1()),
                    String.valueOf(questionnaire.getResolveStatus2()),
                    String.valueOf(questionnaire.getCorrectCount()),
                    String.valueOf(questionnaire.getMistakeCount()),
                    String.valueOf(questionnaire.getQuestionnaire())
            });
        }

        return false;
    }

    /**
     * Clears the mark on every question regardless of license, since the statement has no filter.
     */
    public boolean removeAllQuestionMarkedStatus() {
        String query = getQuery(SQLiteQuery.kRemoveQuestionMarkedStatus);

        if (mEngine != null) {
            return mEngine.updateRecordQuery(query, new String[0]);
        }

        return false;
    }


    /**
     * Collects questions that carry any mark or progress across all licenses, so
     * createDataBaseEngine can move that state into a new copy. The query keeps rows with any
     * nonzero status column, and the Java check then keeps only those the Question reports as
     * marked or resolved.
     */
    public LinkedList<Question> getBackupQuestions() {
        LinkedList<Question> questions = new LinkedList<Question>();

        String query = getQuery(SQLiteQuery.kSelectBackupQuestions);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                if (question.isMarked() || question.isResolved()) {
                    questions.add(question);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Collects questionnaires with any nonzero resolve status across all licenses, keeping only
     * those the Questionnaire reports as resolved.
     */
    public LinkedList<Questionnaire> getBackupQuestionnaires() {
        LinkedList<Questionnaire> questionnaires = new LinkedList<Questionnaire>();

        String query = getQuery(SQLiteQuery.kSelectBackupQuestionnaires);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Questionnaire questionnaire = collectQuestionnaire(cursor);
                if (questionnaire.isResolved()) {
                    questionnaires.add(questionnaire);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questionnaires;
    }

    /**
     * Writes the backup into the current file with separate updates for marked and resolved state,
     * so a question that is both gets two statements and one that is neither is skipped; the
     * update results are ignored.
     */
    public void restoreBackupQuestions(LinkedList<Question> questions) {
        LogHelper.log("restoreBackupQuestions: " + questions.size());
        for (int i = 0; i < questions.size(); ++i) {
            Question question = questions.get(i);
            if (question.isMarked()) {
                updateQuestionMarkedStatus(question);
            }
            if (question.isResolved()) {
                updateQuestionResolveStatus(question);
            }
        }
    }

    /**
     * Writes back only questionnaires reported as resolved, one update each, ignoring the returned
     * results.
     */
    public void restoreBackupQuestionnaires(LinkedList<Questionnaire> questionnaires) {
        LogHelper.log("restoreBackupQuestionnaires: " + questionnaires.size());
        for (int i = 0; i < questionnaires.size(); ++i) {
            Questionnaire questionnaire = questionnaires.get(i);
            if (questionnaire.isResolved()) {
                updateQuestionnaireResolveStatus(questionnaire);
            }
        }
    }

    /**
     * Lists questions whose media must be fetched, across all licenses: types 2 and 3, plus type 4
     * rows whose German third option mentions "image" or "video".
     */
    public LinkedList<Question> getDownloadImageQuestions() {
        LinkedList<Question> questions = new LinkedList<>();

        String query = getQuery(SQLiteQuery.kSelectDownloadImageQuestions);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Uses a narrower filter of type 3 rows and type 4 rows mentioning "video", so every row
     * returned here also appears in getDownloadImageQuestions.
     */
    public LinkedList<Question> getDownloadVideoQuestions() {
        LinkedList<Question> questions = new LinkedList<>();

        String query = getQuery(SQLiteQuery.kSelectDownloadVideoQuestions);

        if (mEngine != null) {
            Cursor cursor = mEngine.executeQuery(query, new String[0]);
            while (cursor != null && cursor.moveToNext()) {
                Question question = collectQuestion(cursor);
                questions.add(question);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }


    /**
     * Creates the engine, then decides from the file and the stored version. For example, a stored
     * version of 13 against 14 causes a backup, a copy, saving 14 and a restore, while a stored
     * version of 14 leaves the file as it is.
     */
    private void createDataBaseEngine() {
        mEngine = new SQLiteEngine(mContext, mDbName, mDbVersion);

        File db = new File(mEngine.getDbPath());
        if (db.exists()) {
            // A missing key reads as 0, so an existing file with no stored version counts as
            // outdated and gets replaced.
            int dbVersion = loadDbVersion();
            LogHelper.log("Existing db version: " + dbVersion);
            if (dbVersion < mDbVersion) {
                // The backups must be read before close and copy, because the copy replaces the
                // rows that hold the old marks and progress.
                LinkedList<Question> backupQuestions = getBackupQuestions();
                LinkedList<Questionnaire> backupQuestionnaires = getBackupQuestionnaires();
                mEngine.close();
                LogHelper.log("Copy db with new version");
                // Saves the version and restores state only when the copy succeeds; if it fails,
                // the stored version stays lower and the next initialization tries again, but the
                // backup taken in this run is discarded.
                if (mEngine.copyDataBase()) {
                    saveDbVersion(mDbVersion);
                    restoreBackupQuestions(backupQuestions);
                    restoreBackupQuestionnaires(backupQuestionnaires);
                }
            } else {
                LogHelper.log("Same db version");
            }
        } else {
            // On a first install there is no progress to keep, so the file is only copied and its
            // version recorded.
            LogHelper.log("Copy database");
            if (mEngine.copyDataBase()) {
                saveDbVersion(mDbVersion);
            }
        }
    }

    /**
     * Returns 0 when preferences are not loaded or the key has never been saved.
     */
    private int loadDbVersion() {
        int dbVersion = 0;
        if (mPreferences != null) {
            dbVersion = mPreferences.getInt(mDbVersionKey, dbVersion);
        }
        return dbVersion;
    }

    /**
     * Does nothing before preferences are loaded; apply updates the in-memory preferences at once
     * and writes them to disk in the background.
     */
    private void saveDbVersion(int dbVersion) {
        if (mPreferences != null) {
            LogHelper.log("Save db version: " + dbVersion);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(mDbVersionKey, dbVersion);
            editor.apply();
        }
    }

    /**
     * Returns the SQL text for a query id with the license placeholders filled in; an id without a
     * case here leaves the text empty.
     */
    private String getQuery(SQLiteQuery queryName) {

        String query = "";
        switch(queryName) {
            case kSelectTopic:
                // Joined queries use Q_LICENSE_COND because the question table carries the alias Q
                // here.
                query = "SELECT T.No, T.TitleEn, T.TitleDe, COUNT(*), " +
                        "SUM(case when Q.ResolveStatus != 0 Then 1 else 0 end), " +
                        "SUM(case when Q.ResolveStatus = 1 and Q.ResolveStatus1 = 1 Then 1 else 0 end), " +
                        "SUM(case when Q.ResolveStatus = 2 and Q.ResolveStatus1 = 2 Then 1 else 0 end) " +
                        "FROM TblTopic AS T INNER JOIN TblQuestion AS Q ON T.No = Q.Topic " +
                        "WHERE Q.Chapter = ? AND Q_LICENSE_COND GROUP BY T.No;";
                break;
            case kSelectExercise:
                query = "SELECT E.No, E.TitleEn, E.TitleDe, E.Icon, COUNT(*) FROM TblExercise AS E " +
                        "INNER JOIN TblQuestion AS Q ON E.No = Q.Exercise WHERE Q_LICENSE_COND " +
                        "GROUP BY E.No;";
                break;
            case kSelectQuestionnaire:
                query = "SELECT * FROM TblQuestionnaire WHERE License = ? ORDER BY No;";
                break;
            case kSelectRandomQuestion:
                // Single-table queries use LICENSE_COND, which getQuery fills with the condition
                // stripped of the "Q." prefix.
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND (ResolveStatus != 1 OR ResolveStatus1 != 1) ORDER BY random() LIMIT 30;";
                break;
            case kSelectMarkedQuestion:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND MarkedStatus = 1;";
                break;
            case kSelectMistakeQuestion:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND ResolveStatus = 2 ORDER BY random() LIMIT 30;";
                break;
            case kSelectFreeVnQuestion:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND Chapter = 1 AND Topic == 1 AND SubTopic <= 3 ORDER BY random() LIMIT 30;";
                break;
            case kSelectQuestionByTextEn:
                // The code is built as Chapter.Topic.SubTopic-Question with zero padding, so
                // chapter 1, topic 2, subtopic 3, question 7 gives "1.2.03-007", and a search for
                // "2.03" finds it.
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND ((ContentEn LIKE ?) OR ((Chapter || '.' || Topic || '.' || SUBSTR('00'||SubTopic,-2,2) || '-' || SUBSTR('000'||Question,-3,3)) LIKE ?))LIMIT 30;";
                break;
            case kSelectQuestionByTextDe:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND ((ContentDe LIKE ?) OR ((Chapter || '.' || Topic || '.' || SUBSTR('00'||SubTopic,-2,2) || '-' || SUBSTR('000'||Question,-3,3)) LIKE ?))LIMIT 30;";
                break;
            case kSelectQuestionByTopic:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND Chapter = ? AND Topic = ?;";
                break;
            case kSelectQuestionByExercise:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND Exercise = ?;";
                break;
            case kSelectQuestionByQuestionnaire:
                // Reverses the usual LIKE: the bound string is the text searched, and each row's
                // padded code, wrapped in %, is the pattern.
                query = "SELECT * FROM TblQuestion WHERE ? LIKE ('%' || Chapter || '.' || Topic || '.' || SUBSTR('00'||SubTopic,-2,2) || '-' || SUBSTR('000'||Question,-3,3) || '%');";
                break;
            case kSelectQuestionByExam:
                query = "SELECT * FROM TblQuestion WHERE LICENSE_COND AND Chapter = ? ORDER BY random() LIMIT ?;";
                break;
            case kGetMarkedQuestionCount:
                query = "SELECT COUNT(*) FROM TblQuestion WHERE LICENSE_COND AND MarkedStatus = 1;";
                break;
            case kGetMistakeQuestionCount:
                query = "SELECT COUNT(*) FROM TblQuestion WHERE LICENSE_COND AND ResolveStatus = 2;";
                break;
            case kGetResolveCorrectPercent:
                query = "SELECT 100.0*SUM(case when ResolveStatus = 1 and ResolveStatus1 = 1 Then 1 else 0 end)/COUNT(*) FROM TblQuestion WHERE LICENSE_COND;";
                break;
            case kUpdateQuestionMarkedStatus:
                query = "UPDATE TblQuestion SET MarkedStatus = ? WHERE (Chapter = ? AND Topic = ? AND SubTopic = ? AND Question = ?);";
                break;
            case kUpdateQuestionResolveStatus:
                query = "UPDATE TblQuestion SET ResolveStatus = ?, ResolveStatus1 = ?, CorrectCount = ?, MistakeCount = ? "
                        + " WHERE (Chapter = ? AND Topic = ? AND SubTopic = ? AND Question = ?);";
                break;
            case kUpdateQuestionnaireResolveStatus:
                query = "UPDATE TblQuestionnaire SET ResolveStatus = ?, ResolveStatus1 = ?, ResolveStatus2 = ?, CorrectCount = ?, MistakeCount = ? "
                        + " WHERE No = ?;";
                break;
            case kRemoveQuestionMarkedStatus:
                query = "UPDATE TblQuestion SET MarkedStatus = 0;";
                break;
            case kSelectBackupQuestions:
                // The backup queries have no license filter, so state saved under any license
                // survives a database upgrade.
                query = "SELECT * FROM TblQuestion WHERE MarkedStatus != 0 OR ResolveStatus != 0 OR ResolveStatus1 != 0;";
                break;
            case kSelectBackupQuestionnaires:
                query = "SELECT * FROM TblQuestionnaire WHERE ResolveStatus != 0 OR ResolveStatus1 != 0 OR ResolveStatus2 != 0;";
                break;
            case kSelectDownloadImageQuestions:
                query = "SELECT * FROM TblQuestion WHERE (Type = 2) OR (Type = 3) OR ((Type = 4) AND ((Option3De like '%image%') OR (Option3De like '%video%')));";
                break;
            case kSelectDownloadVideoQuestions:
                query = "SELECT * FROM TblQuestion WHERE (Type = 3) OR ((Type = 4) AND (Option3De like '%video%'));";
                break;
        }

        // Unknown licenses match every row; queries without the "Q." alias get the condition stripped of it
        String licenseCond = "1";
        if (mLicenseCondition.containsKey(mLicense)) {
            licenseCond = mLicenseCondition.get(mLicense);
        }

        // Order matters, because "LICENSE_COND" is part of "Q_LICENSE_COND". Replacing the shorter
        // token first would leave "Q_" in the SQL. With license "A", joined queries get "(Q.A = 1
        // OR Q.A_Ext = 1)" and others get "(A = 1 OR A_Ext = 1)".
        return query.replace("Q_LICENSE_COND", licenseCond)
                .replace("LICENSE_COND", licenseCond.replace("Q.", ""));
    }


    /**
     * Reads columns by position in the order selected by kSelectTopic: number, two titles, then
     * the four counts.
     */
    private Topic collectTopic(Cursor cursor) {
        Topic topic = new Topic();

        topic.setTopic(cursor.getInt(0));
        topic.setTitleEn(cursor.getString(1));
        topic.setTitleDe(cursor.getString(2));
        topic.setQuestionCount(cursor.getInt(3));
        topic.setResolveCount(cursor.getInt(4));
        topic.setCorrectCount(cursor.getInt(5));
        topic.setMistakeCount(cursor.getInt(6));

        return topic;
    }

    /**
     * Reads columns by position in the order selected by kSelectExercise; the Icon column becomes
     * the thumbnail and column 4 is the question count.
     */
    private Exercise collectExercise(Cursor cursor) {
        Exercise exercise = new Exercise();

        exercise.setExercise(cursor.getInt(0));
        exercise.setTitleEn(cursor.getString(1));
        exercise.setTitleDe(cursor.getString(2));
        exercise.setThumbnail(cursor.getString(3));
        exercise.setQuestionCount(cursor.getInt(4));

        return exercise;
    }

    /**
     * Depends on the column order of TblQuestionnaire, because its rows come from SELECT *: 0 is
     * the number, 1 the license, 2 the question list, 4 to 6 the statuses and 7 to 8 the counters,
     * while column 3 is not read.
     */
    private Questionnaire collectQuestionnaire(Cursor cursor) {
        Questionnaire questionnaire = new Questionnaire();

        questionnaire.setQuestionnaire(cursor.getInt(0));
        questionnaire.setLicense(cursor.getString(1));
        questionnaire.setQuestions(cursor.getString(2));

        questionnaire.setResolveStatus(cursor.getInt(4));
        questionnaire.setResolveStatus1(cursor.getInt(5));
        questionnaire.setResolveStatus2(cursor.getInt(6));

        questionnaire.setCorrectCount(cursor.getInt(7));
        questionnaire.setMistakeCount(cursor.getInt(8));

        return questionnaire;
    }

    /**
     * Maps a SELECT * row of TblQuestion by position, so every query passed here must return the
     * full table in this column order; adding or reordering table columns would shift every index
     * below.
     */
    private Question collectQuestion(Cursor cursor) {
        Question question = new Question();

        question.setChapter(cursor.getInt(0));
        question.setTopic(cursor.getInt(1));
        question.setSubTopic(cursor.getInt(2));
        question.setQuestion(cursor.getInt(3));

        question.setType(cursor.getInt(4));
        question.setExercise(cursor.getInt(5));
        question.setPoint(cursor.getInt(6));

        question.setMarkedStatus(cursor.getInt(7));
        question.setResolveStatus(cursor.getInt(8));
        question.setResolveStatus1(cursor.getInt(9));

        question.setCorrectCount(cursor.getInt(10));
        question.setMistakeCount(cursor.getInt(11));

        question.setContentEn(cursor.getString(12));
        question.setContentDe(cursor.getString(13));

        question.setOption1En(cursor.getString(14));
        question.setOption1De(cursor.getString(15));

        question.setOption2En(cursor.getString(16));
        question.setOption2De(cursor.getString(17));

        question.setOption3En(cursor.getString(18));
        question.setOption3De(cursor.getString(19));

        // Splits the answer column on commas unless the type equals AppEnum.QuestionNumber, in
        // which case the text is kept whole; "1,3" gives two answers for a choice question but
        // stays one entry for a number question.
        if (question.getType() != AppEnum.QuestionNumber) {
            question.setAnswers(new LinkedList<String>(Arrays.asList(cursor.getString(20).split(","))));
        } else {
            question.setAnswers(new LinkedList<String>(Arrays.asList(cursor.getString(20))));
        }

        question.setExplainEn(cursor.getString(21));
        question.setExplainDe(cursor.getString(22));

        question.setStVO(cursor.getString(23));

        return question;
    }

}
