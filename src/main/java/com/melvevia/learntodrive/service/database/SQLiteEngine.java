/*
 * Wraps one SQLite database file kept at the app's database path, which the constructor resolves
 * and whose parent folder it creates if the file is absent. copyDataBase passes the database name
 * and that path to FileHelper.copyAssets. Queries open the file lazily through openDataBase and
 * share the handle in mDataBase until close releases it. onCreate and onUpgrade do nothing, so the
 * tables come only from whatever file sits at the path. Failures are logged and returned as null
 * or false, never thrown.
 */
package com.melvevia.learntodrive.service.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvevia.learntodrive.common.helper.FileHelper;
import com.melvevia.learntodrive.common.helper.LogHelper;

import java.io.File;

public class SQLiteEngine extends SQLiteOpenHelper {

    private final Context mContext;
    private final String mDbName;
    private final String mDbPath;
    private SQLiteDatabase mDataBase = null;

    public SQLiteEngine(Context aContext, String aDbName, int aVersion) {
        super(aContext, aDbName, null, aVersion);

        mContext    = aContext;
        mDbName     = aDbName;
        // getDatabasePath resolves the name inside the app's private databases folder, so mDbPath
        // is an absolute path even when aDbName is a bare file name.
        mDbPath     = mContext.getDatabasePath(aDbName).getAbsolutePath();
        LogHelper.log("db path: " + mDbPath);

        File file = new File(mDbPath);
        // The parent folder is made only when the file is missing, so a later copy or open has a
        // folder to write into.
        if(!file.exists()) {
            file.getParentFile().mkdirs();
            LogHelper.log("mk dir: " + file.getParentFile().getAbsolutePath());
        }
    }

    public String getDbPath() { return mDbPath; }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean copyDataBase() {
        return FileHelper.copyAssets(mContext, mDbName, mDbPath);
    }

    /**
     * Returns null when the file cannot be opened or the query throws; otherwise the caller owns
     * the cursor and must close it.
     */
    public Cursor executeQuery(String sqlQuery, String[] mySelectionArgs) {
        Cursor myCursor = null;
        try {
            if (openDataBase()) {
                myCursor = mDataBase.rawQuery(sqlQuery, mySelectionArgs);
            }

        } catch (SQLException mSQLException) {
            // Can't query
            LogHelper.log(mSQLException.getMessage());
        }
        return myCursor;
    }

    public boolean updateRecordQuery(String sqlQuery, String[] mySelectionArgs) {
        try {
            if (openDataBase()) {
                Cursor myCursor = mDataBase.rawQuery(sqlQuery, mySelectionArgs);
                if (myCursor != null) {
                    // The result is whether the cursor has a first row; the cursor is closed here,
                    // so callers only get the boolean.
                    boolean ret = myCursor.moveToFirst();
                    myCursor.close();
                    return ret;
                }
            }

        } catch (SQLException mSQLException) {
            // Can't query
            LogHelper.log(mSQLException.getMessage());
        }
        return false;
    }

    @Override
    public synchronized void close() {

        // mDataBase is opened separately from the helper's own handle, so both are closed; nulling
        // it makes the next query reopen the file.
        if(mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }

        super.close();

    }

    private boolean openDataBase() {
        if (mDataBase == null) {
            try {
                // CREATE_IF_NECESSARY makes a missing file open as an empty database instead of
                // failing, so a query on a file that was never copied fails later with an
                // SQLException.
                mDataBase = SQLiteDatabase.openDatabase(mDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            } catch (SQLException mSQLException) {
                // Can't open
                LogHelper.log(mSQLException.getMessage());
            }
        }
        return mDataBase != null;
    }
}
