/*
 * Wraps a Context so that databases opened through it live in a fixed lightappdb subdirectory of
 * the app's files directory, with both open overloads and getDatabasePath routed there. Each open
 * compares the opened database's version with the version remembered in the "dbVersion"
 * preferences, then stores the current version for next time. When external storage is not
 * mounted, opening throws SQLiteException and the path lookup returns null.
 */
package com.baidu.frontia.base.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.baidu.frontia.base.stat.DBManager;

import java.io.File;
import java.io.IOException;

public class FrontiaDBContext extends ContextWrapper {

    private static final String TAG = "FrontiaDBContext";

    public FrontiaDBContext(Context base) {
        super(base);
    }

    /**
     * Mode, factory and error handler are ignored; both overloads open by name only through
     * openSdCardDatabase.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return openSdCardDatabase(name);

    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return openSdCardDatabase(name);
    }

    private SQLiteDatabase openSdCardDatabase(String dbName) {

        SQLiteDatabase result = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new SQLiteException("SD卡不存在，请加载SD卡");
        }
        // The directory is created on demand before the database path is built inside it.
        String dbDir = getFilesDir().getAbsolutePath() + File.separator
                + "baidu/hybrid/lightappdb";
        File databaseFileDir = new File(dbDir);
        if (!databaseFileDir.exists()) {
            databaseFileDir.mkdirs();
        }
        // Existence is checked before opening because openOrCreateDatabase creates the file, after
        // which a new file could no longer be told apart from an existing one.
        String database = dbDir + File.separator + dbName;
        // 检测数据库是否已经存在
        boolean isFileExist = new File(database).exists();
        if (database != null) {
            // The three-argument openOrCreateDatabase overload with an error handler exists only
            // from Honeycomb on, so older releases use the two-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                result = SQLiteDatabase.openOrCreateDatabase(database, null);
            } else {
                result = SQLiteDatabase.openOrCreateDatabase(database, null, null);
            }
            SharedPreferences sp = FrontiaDBContext.this.getSharedPreferences("dbVersion",
                    Context.MODE_PRIVATE);
            // -1 means no version has been stored yet, as on the first open, and then no
            // comparison is made.
            int oldVersion = sp.getInt("oldDbVersion", -1);

            // Nothing happens when no version was stored or the versions match. On a mismatch, an
            // existing file is upgraded in place through upgradeDb(old, new). A newly created file
            // instead sets DBManager.dbNeedUpdate and records the old version in DBManager. For
            // example, stored 2, opened version 3 and an existing file lead to upgradeDb(2, 3).
            if (oldVersion == -1 || oldVersion == result.getVersion()) {

            } else {
                if (isFileExist) {// 存在数据库升级，不存在不升级
                    upgradeDb(oldVersion, result.getVersion());
                } else {
                    DBManager.dbNeedUpdate = true;
                    DBManager.oldDbVersion = oldVersion;
                }
            }

            // The opened version is written back after every open, so the next open compares
            // against it; commit writes synchronously.
            SharedPreferences.Editor dbEditor = sp.edit();
            dbEditor.putInt("oldDbVersion", result.getVersion());
            dbEditor.commit();
        }

        return result;
    }

    /**
     * Called with the stored and current versions when an existing file's version differs; it is
     * public and non-final, so a subclass can override it.
     */
    public void upgradeDb(int oldVersion, int newVersion) {

    }

    @Override
    public File getDatabasePath(String name) {
        return FrontiaDBContext.getPublicDatabasePath(this, name);
    }

    /**
     * Resolves to the same directory that openSdCardDatabase uses and creates an empty file when
     * none exists. It returns null when storage is not mounted or when file creation fails or
     * returns false.
     */
    public static File getPublicDatabasePath(Context context, String dbName) {
        if (!hasSDCard()) {
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            return null;
        } else {
            String dbDir = context.getFilesDir().getAbsolutePath() + File.separator
                    + "baidu/hybrid/lightappdb";
            String database = dbDir + File.separator + dbName;
            File databaseDir = new File(dbDir);
            // 数据库所在目录
            if (!databaseDir.exists()) {
                databaseDir.mkdirs();
            }
            File db = new File(database);

            boolean result = true;
            if (!db.exists()) {
                try {
                    result = db.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }

            if (result) {

                return db;
            } else {
                return null;
            }
        }

    }

    /**
     * 检查是否存在SDCard
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }
}
