/*
 * Groups int codes for question marking, question media type, answer result and download kind.
 * Values overlap across groups (0 and 1 each have two names), so a code's meaning depends on which
 * group it is compared with.
 */
package com.melvevia.learntodrive.common.defines;

public class AppEnum {

    // Constants Define ////////////////////////////////////////////////////////////////////////////

    public static final int QuestionNone = 0;
    public static final int QuestionUnmarked = 0;
    public static final int QuestionMarked = 1;
    public static final int QuestionText = 1;
    public static final int QuestionImage = 2;
    public static final int QuestionVideo = 3;
    public static final int QuestionNumber = 4;

    public static final int ResolveNone = 0;
    public static final int ResolveCorrect = 1;
    public static final int ResolveMistake = 2;

    public static final int DownloadImage = 0;
    public static final int DownloadVideo = 1;
}
