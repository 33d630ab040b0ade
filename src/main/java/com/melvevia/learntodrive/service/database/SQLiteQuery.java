/*
 * Names the database queries as constants: selections of topics, exercises, questionnaires and
 * questions, counts, status updates and removals, and backup and download selections. The
 * constants carry no SQL of their own.
 */
package com.melvevia.learntodrive.service.database;

/**
 * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every constant
 * after it.
 */
public enum SQLiteQuery {
    kSelectTopic,
    kSelectExercise,
    kSelectQuestionnaire,
    kSelectRandomQuestion,
    kSelectMarkedQuestion,
    kSelectMistakeQuestion,
    kSelectFreeVnQuestion,
    kSelectQuestionByTextEn,
    kSelectQuestionByTextDe,
    kSelectQuestionByTopic,
    kSelectQuestionByExercise,
    kSelectQuestionByQuestionnaire,
    kSelectQuestionByExam,
    kGetMarkedQuestionCount,
    kGetMistakeQuestionCount,
    kGetResolveCorrectPercent,
    kUpdateQuestionMarkedStatus,
    kUpdateQuestionResolveStatus,
    kUpdateQuestionnaireResolveStatus,
    kRemoveQuestionMarkedStatus,
    kSelectBackupQuestions,
    kSelectBackupQuestionnaires,
    kSelectDownloadImageQuestions,
    kSelectDownloadVideoQuestions
}
