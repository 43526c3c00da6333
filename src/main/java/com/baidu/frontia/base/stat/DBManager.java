/*
 * Stores statistics about the host app in a local SQLite file and reads them back, with one table
 * per kind of event plus an app table keyed by app_key. Every public method is static and stands
 * alone: it builds a fresh LightAppDbHelper, opens a writable database, runs its statements, and
 * closes the database and helper in finally, so no connection outlives a call. The helper gives
 * back null instead of a database when FrontiaDBContext.hasSDCard() is false or opening fails, and
 * each method then skips its work and returns its empty or zero default. Most insert methods call
 * triggerSend afterwards, which hands off to StatisticsInfoManager. Readers filter by hostappid or
 * app_key, and clearBehaviorInfo empties the event tables but keeps the app table.
 */
package com.baidu.frontia.base.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.base.impl.FrontiaDBContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; the table name constants below must match the create statements in
 * LightAppDbHelper, because queries and inserts splice them straight into SQL text.
 */
public class DBManager {
	public static final String DATABASE_NAME = "lightapp.db";
	/**
	 * Used twice: as the SQLiteOpenHelper version and inside the file name, so raising it to 5
	 * opens a new file lightapp_V5.db rather than upgrading lightapp_V4.db in place.
	 */
	public static final int DATABASE_VERSION = 4;
	private static final String TAG = "DBManager";

	/**
	 * Table names are concatenated directly into SQL strings, so each must equal the name in the
	 * matching create statement, e.g. behavior in createBehaviorTable.
	 */
	public static final String BEHAVIOR_TABLE_NAME = "behavior";
	public static final String APP_TABLE_NAME = "app";
	public static final String SLAVE_APP_ACTION = "slave_app_action";
	public static final String SUBSCRIBE_ACTION = "subscribe_action";
	public static final String PLUGIN_ACTION = "plugin_action";
	public static final String TOOLBAR_ACTION = "toolbar_action";
	public static final String SETTING_ACTION = "setting_action";
	public static final String BDAPP_ACTION = "bdapp_action";
	public static final String CRASHINFO = "crash_info";
	public static final String MESSAGE_ACTION = "message_action";
	public static final String RUNTIME_TIME = "runtime_time";
	public static final String LIGHT_TIME = "light_time";
	/**
	 * Overwritten by every LightAppDbHelper constructor with the Context passed in, and read by
	 * onCreate to build the FrontiaDBContext that runs upgradeDb, so it holds the most recent
	 * caller's Context.
	 */
	private static Context appContext;
	/**
	 * Passed to upgradeDb as the old version when onCreate finds dbNeedUpdate set; nothing in this
	 * class assigns it, so it is 0 until assigned.
	 */
	public static int oldDbVersion;
	/**
	 * When true at the moment a new database file is created, onCreate runs
	 * FrontiaDBContext.upgradeDb and then resets this to false, so later creations skip the
	 * upgrade.
	 */
	public static boolean dbNeedUpdate = false;

	/**
	 * Reads every behavior row whose app_key equals ak and maps its eight columns onto one new
	 * ApiBehavior per row. With no SD card, a failed open or any exception, it logs and returns
	 * whatever it has collected so far, possibly an empty list, and never returns null.
	 */
	public static List<ApiBehavior> getApiBehaviorInfoByAk(Context context, String ak) {
		List<ApiBehavior> behaviors = new ArrayList<ApiBehavior>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);

		try {
			// 获取数据库对象
			db = helper.getWritableDatabase();

			// LightAppDbHelper.getWritableDatabase returns null rather than throwing when storage
			// is unavailable, so this check is what stops the query from running on a null
			// reference; every method below repeats it.
			if (db != null) {
				// The key goes in as a bind argument rather than being concatenated, so any
				// characters in ak are matched literally.
				Cursor cursor = db.rawQuery("select * from " + BEHAVIOR_TABLE_NAME + " where " + "app_key" + " = ?",
						new String[] { ak });
				while (cursor.moveToNext()) {
					ApiBehavior apiBehavior = new ApiBehavior();
					// Columns are looked up by name on each row, so this mapping does not depend
					// on the column order of the table.
					apiBehavior.actionName = cursor.getString(cursor.getColumnIndex("action_name"));
					apiBehavior.ak = cursor.getString(cursor.getColumnIndex("app_key"));
					apiBehavior.errorCode = cursor.getInt(cursor.getColumnIndex("err_code"));
					apiBehavior.networkStatus = cursor.getString(cursor.getColumnIndex("network_status"));
					apiBehavior.requestParam = cursor.getString(cursor.getColumnIndex("request_param"));
					apiBehavior.responseParam = cursor.getString(cursor.getColumnIndex("response_param"));
					apiBehavior.timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					apiBehavior.resTimestamp = cursor.getLong(cursor.getColumnIndex("restimestamp"));
					behaviors.add(apiBehavior);
				}

				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			// Runs on success, on exception and when db is null, closing both the database and the
			// helper created above.
			closeDatabases(db, helper);
		}

		return behaviors;
	}

	/**
	 * Returns one AppInfo per row of the app table, with no filter; insertAPPInfo only inserts
	 * when no row has that app_key, so the rows it writes are unique per key.
	 */
	public static List<AppInfo> getAppInfo(Context context) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);

		try {
			// 获取数据库对象
			db = helper.getWritableDatabase();

			if (db != null) {
				// No bind arguments are needed because the query has no WHERE clause, hence the
				// null second argument.
				Cursor cursor = db.rawQuery("select * from " + APP_TABLE_NAME, null);

				while (cursor.moveToNext()) {
					AppInfo appInfo = new AppInfo();
					appInfo.setAk(cursor.getString(cursor.getColumnIndex("app_key")));
					appInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
					appInfo.setcFrom(cursor.getString(cursor.getColumnIndex("app_cfrom")));
					// The column name is spelled as in createAppTable; if one side changes alone,
					// getColumnIndex returns -1 for this column.
					appInfo.setFrontiaVersion(cursor.getString(cursor.getColumnIndex("app_frontia_varsion")));
					appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("app_package_name")));
					appInfo.setRsaUserId(cursor.getString(cursor.getColumnIndex("user_id_rsa")));
					appInfo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
					appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("app_version")));
					appInfo.setLightapp(cursor.getInt(cursor.getColumnIndex("lightapp")));
					appInfo.setRuntimeVersion(cursor.getString(cursor.getColumnIndex("app_runtime_version")));
					appInfo.setApp_android_plugin_md5(cursor.getString(cursor.getColumnIndex("app_android_plugin_md5")));
					appInfos.add(appInfo);
				}

				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return appInfos;
	}

	/**
	 * Returns the timestamp and actiontype of each bdapp_action row for hostappid; hostappid is
	 * only the filter and is not copied onto the result objects.
	 */
	public static List<LightAction.BDAppAction> getBDAppAction(Context context, String hostappid) {
		List<LightAction.BDAppAction> bdAppActions = new ArrayList<LightAction.BDAppAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);

		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + BDAPP_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.BDAppAction bdAppAction = new LightAction.BDAppAction();
					bdAppAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					bdAppAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					bdAppActions.add(bdAppAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return bdAppActions;
	}

	/**
	 * Collects crash_info rows for hostappid, as written by insertCrashInfoAction or
	 * insertCrashInfoActionSync, each mapped into a CrashInfo with stack, network, timestamp and
	 * message.
	 */
	public static List<LightAction.CrashInfo> getCrashInfo(Context context, String hostappid) {
		List<LightAction.CrashInfo> crashInfos = new ArrayList<LightAction.CrashInfo>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + CRASHINFO + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.CrashInfo crashInfo = new LightAction.CrashInfo();
					crashInfo.setErrorStack(cursor.getString(cursor.getColumnIndex("error_stack")));
					crashInfo.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
					crashInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					crashInfo.setMessage(cursor.getString(cursor.getColumnIndex("message")));

					crashInfos.add(crashInfo);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return crashInfos;
	}

	/**
	 * Adds up the row counts of all eleven event tables, from behavior to light_time, across every
	 * hostappid, leaving out the app table. Returns 0 when the database cannot be opened; if an
	 * exception occurs partway, it returns the sum of the tables counted before that point.
	 */
	public static int getInfoCounts(Context context) {
		int count = 0;
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				// Each query selects whole rows only to call getCount, and its cursor is closed
				// before the variable is reused for the next table.
				Cursor cursor = db.rawQuery("select * from " + BEHAVIOR_TABLE_NAME, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + BDAPP_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + CRASHINFO, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + PLUGIN_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + SETTING_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + SLAVE_APP_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + SUBSCRIBE_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + TOOLBAR_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + MESSAGE_ACTION, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + RUNTIME_TIME, null);
				count += cursor.getCount();
				cursor.close();
				cursor = db.rawQuery("select * from " + LIGHT_TIME, null);
				count += cursor.getCount();
				cursor.close();
			}

		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return count;
	}

	/**
	 * Maps light_time rows for hostappid into LightTime objects, reading the three timing columns
	 * with getInt and the url and network as strings.
	 */
	public static List<LightAction.LightTime> getLightTime(Context context, String hostappid) {
		List<LightAction.LightTime> lightTimes = new ArrayList<LightAction.LightTime>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + LIGHT_TIME + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.LightTime lightTime = new LightAction.LightTime();
					lightTime.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
					lightTime.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					lightTime.setFirstByteTime(cursor.getInt(cursor.getColumnIndex("time_to_first_byte")));
					lightTime.setFirstScreenTime(cursor.getInt(cursor.getColumnIndex("time_to_page_loaded")));
					lightTime.setPageLoadedTime(cursor.getInt(cursor.getColumnIndex("time_to_first_screen")));
					lightTime.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					lightTimes.add(lightTime);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return lightTimes;
	}

	/**
	 * Returns the message_action rows for hostappid with their actiontype, appid, message_id and
	 * timestamp.
	 */
	public static List<LightAction.MessageAction> getMessageAction(Context context, String hostappid) {
		List<LightAction.MessageAction> messageActions = new ArrayList<LightAction.MessageAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + MESSAGE_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.MessageAction messageAction = new LightAction.MessageAction();
					messageAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					messageAction.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
					messageAction.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
					messageAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					messageActions.add(messageAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return messageActions;
	}

	/**
	 * Reads thirteen of the fourteen plugin_action columns, all but hostappid, into PluginAction
	 * objects; which of request_param, response_param, actionname, the extend columns and
	 * app_appid hold data depends on which insert method wrote the row.
	 */
	public static List<LightAction.PluginAction> getPluginAction(Context context, String hostappid) {
		List<LightAction.PluginAction> pluginActions = new ArrayList<LightAction.PluginAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + PLUGIN_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });

				while (cursor.moveToNext()) {
					LightAction.PluginAction pluginAction = new LightAction.PluginAction();
					pluginAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					pluginAction.setPluginName(cursor.getString(cursor.getColumnIndex("plugin_name")));
					pluginAction.setPluginUserId(cursor.getString(cursor.getColumnIndex("plugin_userid")));
					pluginAction.setPluginVersion(cursor.getString(cursor.getColumnIndex("plugin_version")));
					pluginAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					pluginAction.setActionName(cursor.getString(cursor.getColumnIndex("actionname")));
					pluginAction.setRequestParam(cursor.getString(cursor.getColumnIndex("request_param")));
					pluginAction.setResponseParam(cursor.getString(cursor.getColumnIndex("response_param")));
					pluginAction.setExtend1(cursor.getString(cursor.getColumnIndex("extend1")));
					pluginAction.setExtend2(cursor.getString(cursor.getColumnIndex("extend2")));
					pluginAction.setExtend3(cursor.getString(cursor.getColumnIndex("extend3")));
					pluginAction.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
					pluginAction.setAppAppid(cursor.getString(cursor.getColumnIndex("app_appid")));
					pluginActions.add(pluginAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return pluginActions;
	}

	/**
	 * Returns runtime_time rows for hostappid; the interface column comes back through
	 * setInterfaceName.
	 */
	public static List<LightAction.RuntimeTime> getRuntimeTime(Context context, String hostappid) {
		List<LightAction.RuntimeTime> runtimeTimes = new ArrayList<LightAction.RuntimeTime>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + RUNTIME_TIME + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.RuntimeTime runtimeTime = new LightAction.RuntimeTime();
					runtimeTime.setType(cursor.getString(cursor.getColumnIndex("type")));
					runtimeTime.setNetwork(cursor.getString(cursor.getColumnIndex("network")));
					runtimeTime.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					runtimeTime.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					runtimeTime.setInterfaceName(cursor.getString(cursor.getColumnIndex("interface")));
					runtimeTimes.add(runtimeTime);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}

		return runtimeTimes;
	}

	/**
	 * Returns the actiontype and timestamp of each setting_action row for hostappid.
	 */
	public static List<LightAction.SettingAction> getSettingAction(Context context, String hostappid) {
		List<LightAction.SettingAction> settingActions = new ArrayList<LightAction.SettingAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + SETTING_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.SettingAction settingAction = new LightAction.SettingAction();
					settingAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					settingAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					settingActions.add(settingAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return settingActions;
	}

	/**
	 * Returns slave_app_action rows for hostappid with appid, app_name, app_duration, timestamp
	 * and actiontype.
	 */
	public static List<LightAction.SlaveAppAction> getSlaveAction(Context context, String hostappid) {
		List<LightAction.SlaveAppAction> slaveActions = new ArrayList<LightAction.SlaveAppAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + SLAVE_APP_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.SlaveAppAction slaveAction = new LightAction.SlaveAppAction();
					slaveAction.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
					slaveAction.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
					slaveAction.setAppDuration(cursor.getLong(cursor.getColumnIndex("app_duration")));
					slaveAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					slaveAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					slaveActions.add(slaveAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return slaveActions;
	}

	/**
	 * Returns subscribe_action rows for hostappid; the name column in this table is appname, not
	 * app_name as in slave_app_action.
	 */
	public static List<LightAction.SubscribeAction> getSubscribeAction(Context context, String hostappid) {
		List<LightAction.SubscribeAction> subscribeActions = new ArrayList<LightAction.SubscribeAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + SUBSCRIBE_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.SubscribeAction subscribeAction = new LightAction.SubscribeAction();
					subscribeAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					subscribeAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					subscribeAction.setAppid(cursor.getString(cursor.getColumnIndex("appid")));
					subscribeAction.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					subscribeActions.add(subscribeAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return subscribeActions;
	}

	/**
	 * Returns the actiontype and timestamp of each toolbar_action row for hostappid.
	 */
	public static List<LightAction.ToolBarAction> getToolbarAction(Context context, String hostappid) {
		List<LightAction.ToolBarAction> toolBarActions = new ArrayList<LightAction.ToolBarAction>();
		SQLiteDatabase db = null;
		LightAppDbHelper helper = new LightAppDbHelper(context);
		try {
			db = helper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + TOOLBAR_ACTION + " where " + "hostappid" + "=?",
						new String[] { hostappid });
				while (cursor.moveToNext()) {
					LightAction.ToolBarAction toolbarAction = new LightAction.ToolBarAction();
					toolbarAction.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
					toolbarAction.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
					toolBarActions.add(toolbarAction);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, helper);
		}
		return toolBarActions;
	}

	/**
	 * Registers or refreshes the app row for appInfo's app key and returns 0 in every case,
	 * whether the input is invalid, the work fails or it succeeds, so the return value carries no
	 * outcome. A null appInfo or a null or empty key returns at once without opening the database.
	 */
	public static long insertAPPInfo(Context context, AppInfo appInfo) {
		if (appInfo == null || TextUtils.isEmpty(appInfo.getAk())) {
			return 0;
		}

		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.rawQuery("select * from " + APP_TABLE_NAME + " where " + "app_key" + " = ?",
						new String[] { appInfo.getAk() });
				// No row for this key: all eleven columns are inserted by position, so the
				// argument order must follow createAppTable exactly, from app_package_name to
				// app_runtime_version.
				if (cursor.getCount() == 0) {
					db.execSQL("insert into " + APP_TABLE_NAME + " values(?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
							appInfo.getPackageName(), appInfo.getAppName(), appInfo.getcFrom(), appInfo.getVersionName(),
							appInfo.getFrontiaVersion(), appInfo.getApp_android_plugin_md5(), appInfo.getAk(),
							appInfo.getRsaUserId(), appInfo.getUserId(), appInfo.getLightapp(),
							appInfo.getRuntimeVersion() });
				} else if (cursor.getCount() == 1) {
					// Exactly one stored row: a stored lightapp of 0 against an incoming 1, or 1
					// against 0, sets the caller's own appInfo object to 2, and the row takes the
					// appInfo's value. With two or more rows
					// for the key, neither branch runs and nothing is written.
					cursor.moveToFirst();
					// Stored 2 with incoming 0 matches neither clause, so appInfo stays 0 and the
					// row becomes 0; stored 1 with incoming 1 simply rewrites 1.
					if (((cursor.getInt(cursor.getColumnIndex("lightapp")) == 0) && (appInfo.getLightapp() == 1))
							|| ((cursor.getInt(cursor.getColumnIndex("lightapp")) == 1) && (appInfo.getLightapp() == 0))) {
						appInfo.setLightapp(2);
					}
					// Only lightapp is updated; other stored columns such as app_name or user_id
					// keep the values from the first insert.
					db.execSQL("update " + APP_TABLE_NAME + " set lightapp = ? where " + "app_key" + " = ?",
							new Object[] { appInfo.getLightapp(), appInfo.getAk() });
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			Log.d(TAG, "insert app info sqlite exception: " + e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, "insert app info exception: " + e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Appends one behavior row built from apiBehavior's fields, then calls triggerSend while the
	 * database is still open; returns 0 whether or not the insert happened.
	 */
	public static long insertApiBehavior(Context context, ApiBehavior apiBehavior) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// Eight positional values in createBehaviorTable column order: app_key,
				// action_name, timestamp, network_status, request_param, response_param,
				// restimestamp, err_code.
				db.execSQL("insert into " + BEHAVIOR_TABLE_NAME + " values(?,?,?,?,?,?,?,?)",
						new Object[] { apiBehavior.ak, apiBehavior.actionName, apiBehavior.timeStamp,
								apiBehavior.networkStatus, apiBehavior.requestParam, apiBehavior.responseParam,
								apiBehavior.resTimestamp, apiBehavior.errorCode });
				// Reached only when execSQL did not throw, so a failed insert does not trigger a
				// send.
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Inserts one bdapp_action row of hostappid, timestamp and actiontype in table order, then
	 * triggers a send; always returns 0.
	 */
	public static long insertBDAPPAction(Context context, String hostappid, long timestamp, int actiontype) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + BDAPP_ACTION + " values(?,?,?)",
						new Object[] { hostappid, timestamp, actiontype });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Inserts a crash_info row in column order hostappid, timestamp, network, error_stack,
	 * message, then triggers a send.
	 */
	public static long insertCrashInfoAction(Context context, String hostappid, long timestamp, String network,
			String errorstack, String message) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + CRASHINFO + " values(?,?,?,?,?)",
						new Object[] { hostappid, timestamp, network, errorstack, message });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Same insert as insertCrashInfoAction but without triggerSend, so the row waits in the table
	 * until some other call sends or counts it.
	 */
	public static long insertCrashInfoActionSync(Context context, String hostappid, long timestamp, String network,
			String errorstack, String message) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + CRASHINFO + " values(?,?,?,?,?)",
						new Object[] { hostappid, timestamp, network, errorstack, message });
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * The signature lists url before appid, but the values below put appid before url to follow
	 * the light_time column order.
	 */
	public static long insertLightTime(Context context, String hostappid, String url, String appid, long timestamp,
			String network, long timetofirstbyte, long timetofirstscreen, long timetopageloaded) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + LIGHT_TIME + " values(?,?,?,?,?,?,?,?)", new Object[] { hostappid, appid,
						url, timestamp, network, timetofirstbyte, timetofirstscreen, timetopageloaded });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}
		return 0;
	}

	/**
	 * Inserts a message_action row with values in column order hostappid, appid, timestamp,
	 * message_id, actiontype, then triggers a send.
	 */
	public static long insertMessageAction(Context context, String hostappid, String appid, long timestamp,
			String msgid, int actiontype) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + MESSAGE_ACTION + " values(?,?,?,?,?)",
						new Object[] { hostappid, appid, timestamp, msgid, actiontype });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Records a plugin action together with the current network type; request_param through
	 * extend3 get empty strings and app_appid gets appAppid.
	 */
	public static long insertPluginAction(Context context, String hostappid, long timestamp, int actiontype,
			String pluginname, String pluginversion, String pluginuserid, String appAppid) {
		// Read from StatUtils at call time and stored as the network column, position six of
		// plugin_action.
		String network = StatUtils.getNetType(context);
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// Fourteen placeholders for the fourteen plugin_action columns; the six empty
				// strings fill request_param, response_param, actionname, extend1, extend2 and
				// extend3, and appAppid lands last in app_appid.
				db.execSQL(
								"insert into "
										+ PLUGIN_ACTION
										+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { hostappid, timestamp, actiontype,
								pluginname, pluginversion, pluginuserid,
								network, "", "", "", "", "", "" , appAppid});

				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Records a plugin action of type LightEnum.ActionType.OPEN with request, response and action
	 * name filled in; extend1, extend2, extend3 and app_appid are stored as empty strings.
	 */
	public static long insertPluginActionInSuccess(Context context, String hostappid, String pluginname,
			String pluginversion, String pluginuserid, String actionname, String requestparam, long timestamp,
			String responseparam) {
		String network = StatUtils.getNetType(context);
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				// Positions seven to nine take requestparam, responseparam and actionname,
				// matching request_param, response_param and actionname in
				// createPluginActionTable.
				db.execSQL(
								"insert into "
										+ PLUGIN_ACTION
										+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { hostappid, timestamp, LightEnum.ActionType.OPEN, pluginname,
								pluginversion, pluginuserid, network,
								requestparam, responseparam, actionname, "", "", "", "" });

				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}
		return 0;
	}

	/**
	 * Overload told apart by its ten parameters: stores requestparam but an empty response_param,
	 * puts extend1 into extend1 and pluginid into the extend2 column, and leaves extend3 and
	 * app_appid empty.
	 */
	public static long insertPluginActionInSuccess(Context context, String hostappid, String pluginname,
			String pluginversion, String pluginuserid, String pluginid, String actionname, String extend1,
			long timestamp, String requestparam) {
		String network = StatUtils.getNetType(context);
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + PLUGIN_ACTION + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { hostappid, timestamp, LightEnum.ActionType.OPEN, pluginname, pluginversion,
								pluginuserid, network, requestparam, "", actionname, extend1, pluginid, "", "" });

				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}
		return 0;
	}

	/**
	 * Inserts a runtime_time row; the parameters already come in column order hostappid,
	 * timestamp, network, time, type, interface.
	 */
	public static long insertRuntimeTime(Context context, String hostappid, long timestamp, String network, long time,
			String type, String interfaceName) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + RUNTIME_TIME + " values(?,?,?,?,?,?)",
						new Object[] { hostappid, timestamp, network, time, type, interfaceName });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}
		return 0;
	}

	/**
	 * Inserts one setting_action row of hostappid, timestamp and actiontype, then triggers a send;
	 * always returns 0.
	 */
	public static long insertSettingAction(Context context, String hostappid, long timestamp, int actiontype) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + SETTING_ACTION + " values(?,?,?)",
						new Object[] { hostappid, timestamp, actiontype });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * The parameters put appduration before timestamp, but the values array below swaps them back
	 * into table order, timestamp then app_duration.
	 */
	public static long insertSlaveAction(Context context, String hostappid, String appid, String appname,
			long appduration, long timestamp, int actiontype) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + SLAVE_APP_ACTION + " values(?,?,?,?,?,?)",
						new Object[] { hostappid, appid, appname, timestamp, appduration, actiontype });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}
		return 0;
	}

	/**
	 * Values follow subscribe_action column order hostappid, appname, appid, timestamp,
	 * actiontype, which is also the parameter order.
	 */
	public static long insertSubscribeAction(Context context, String hostappid, String appname, String appid,
			long timestamp, int actiontype) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + SUBSCRIBE_ACTION + " values(?,?,?,?,?)",
						new Object[] { hostappid, appname, appid, timestamp, actiontype });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}
		return 0;
	}

	/**
	 * Inserts one toolbar_action row of hostappid, timestamp and actiontype, then triggers a send;
	 * always returns 0.
	 */
	public static long insertToolbarAction(Context context, String hostappid, long timestamp, int actiontype) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				db.execSQL("insert into " + TOOLBAR_ACTION + " values(?,?,?)",
						new Object[] { hostappid, timestamp, actiontype });
				triggerSend(context);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

		return 0;
	}

	/**
	 * Deletes every row from the eleven event tables that getInfoCounts sums, leaving the app
	 * table intact; if one delete throws, the tables after it in this sequence keep their rows.
	 */
	public static void clearBehaviorInfo(Context context) {
		SQLiteDatabase db = null;
		LightAppDbHelper dbHelper = new LightAppDbHelper(context);
		try {
			// 获取数据库对象
			db = dbHelper.getWritableDatabase();

			if (db != null) {
				// behavior表
				db.delete(BEHAVIOR_TABLE_NAME, null, null);
				db.delete(SLAVE_APP_ACTION, null, null);
				db.delete(SUBSCRIBE_ACTION, null, null);
				db.delete(PLUGIN_ACTION, null, null);
				db.delete(TOOLBAR_ACTION, null, null);
				db.delete(SETTING_ACTION, null, null);
				db.delete(BDAPP_ACTION, null, null);
				db.delete(CRASHINFO, null, null);
				db.delete(MESSAGE_ACTION, null, null);
				db.delete(RUNTIME_TIME, null, null);
				db.delete(LIGHT_TIME, null, null);
			}
		} catch (SQLiteException e) {
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		} finally {
			closeDatabases(db, dbHelper);
		}

	}

	/**
	 * Closes the database first and then the helper, each only if non-null; any exception is
	 * printed and swallowed so that this cleanup in a finally block never throws to the caller.
	 */
	private static void closeDatabases(SQLiteDatabase db, LightAppDbHelper sqLiteOpenHelper) {
		try {
			if (db != null) {
				db.close();
			}
			if (sqLiteOpenHelper != null) {
				sqLiteOpenHelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the StatisticsInfoManager for this context to send stored data; insert methods call it
	 * right after a successful insert, before their finally block closes the database.
	 */
	public static void triggerSend(Context context) {
		StatisticsInfoManager.instance(context).sendStatisticData();
	}

	/**
	 * Opens the statistics database through a FrontiaDBContext wrapper and gates every open on
	 * FrontiaDBContext.hasSDCard(); DBManager creates a new instance for each operation and closes
	 * it afterwards.
	 */
	static class LightAppDbHelper extends SQLiteOpenHelper {

		/**
		 * The column order in each create statement is the order that the positional insert into
		 * ... values(...) statements in DBManager rely on.
		 */
		private static final String createBehaviorTable = "create table if not exists behavior "
				+ "(app_key varchar,"
				+ "action_name varchar,"
				+ "timestamp integer,"
				+ "network_status varchar," // 网络状态记录
				+ "request_param varchar,"
				+ "response_param varchar,"
				+ "restimestamp integer,"
				+ "err_code integer)";

		/**
		 * app_key has no unique constraint; one row per key is kept only by the count check in
		 * insertAPPInfo.
		 */
		private static final String createAppTable = "create table if not exists app "
				+ "(app_package_name varchar," + "app_name varchar," + "app_cfrom varchar,"
				+ "app_version varchar," + "app_frontia_varsion varchar,"
				+ "app_android_plugin_md5 varchar," + "app_key varchar," + "user_id_rsa varchar," + "user_id varchar,"
				+ "lightapp integer," + "app_runtime_version varchar)";

		private static final String createSlaveAppActionTable = "create table if not exists slave_app_action "
				+ "(hostappid varchar," + "appid varchar," + "app_name varchar,"
				+ "timestamp integer," + "app_duration integer,actiontype integer)";

		private static final String createSubscribeActionTable = "create table if not exists subscribe_action "
				+ "(hostappid varchar," // No.0
				+ "appname varchar," // No.1
				+ "appid varchar," // No.2
				+ "timestamp integer," // No.3, 时间戳
				+ "actiontype integer)"; // No.4

		private static final String createPluginActionTable = "create table if not exists plugin_action "
				+ "(hostappid varchar," // No.0
				+ "timestamp integer," // No.1，时间戳
				+ "actiontype integer," // No.2
				+ "plugin_name varchar," // No.3
				+ "plugin_version varchar," // No.4
				+ "plugin_userid varchar," // No.5
				+ "network varchar," // No.6, 设备的联网状态
				+ "request_param varchar," // No.7
				+ "response_param varchar," // No.8
				+ "actionname varchar," // No.9
				+ "extend1 varchar," // No.10
				+ "extend2 varchar," // No.11
				+ "extend3 varchar," // No.12
				+ "app_appid varchar)"; // No.13

		private static final String createToolbarActionTable = "create table if not exists toolbar_action "
				+ "(hostappid varchar," + "timestamp integer," + "actiontype integer)";

		private static final String createSettingActionTable = "create table if not exists setting_action "
				+ "(hostappid varchar," + "timestamp integer," + "actiontype integer)";

		private static final String createBdappActionTable = "create table if not exists bdapp_action "
				+ "(hostappid varchar," + "timestamp integer," + "actiontype integer)";

		private static final String createCrashInfoTable = "create table if not exists crash_info "
				+ "(hostappid varchar," + "timestamp integer," + "network varchar," + "error_stack varchar,"
				+ "message varchar)";

		private static final String createMessageActionTable = "create table if not exists message_action "
				+ "(hostappid varchar," + "appid varchar,"
				+ "timestamp integer," + "message_id string," + "actiontype integer)";

		private static final String createRuntimeTimeTable = "create table if not exists runtime_time "
				+ "(hostappid varchar," + "timestamp integer," + "network varchar," + "time integer,"
				+ "type varchar," + "interface varchar)";

		private static final String createLightTimeTable = "create table if not exists light_time "
				+ "(hostappid varchar," + "appid varchar," + "url varchar," + "timestamp integer," + "network varchar,"
				+ "time_to_first_byte integer," + "time_to_page_loaded integer," + "time_to_first_screen integer)";

		public LightAppDbHelper(Context context) {
			// The file name drops the three-character .db suffix and appends the version, so
			// lightapp.db at version 4 gives lightapp_V4.db, resolved through the FrontiaDBContext
			// wrapper.
			super(new FrontiaDBContext(context), DATABASE_NAME.substring(0, DATABASE_NAME.length() - 3) + "_V" + DATABASE_VERSION + ".db", null,
					DATABASE_VERSION);
			// Stores the caller's context in the shared static field that onCreate uses for the
			// upgrade.
			appContext = context;
		}

		private boolean isSdCardAvailable() {
			return FrontiaDBContext.hasSDCard();
		}

		/**
		 * Returns null instead of a database when FrontiaDBContext.hasSDCard() is false or the
		 * open throws; the exception is printed, not rethrown, and the check and open run while
		 * holding this helper's lock.
		 */
		@Override
		public SQLiteDatabase getReadableDatabase() {
			SQLiteDatabase db = null;
			synchronized (this) {
				if (isSdCardAvailable()) {
					try {
						db = super.getReadableDatabase();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return db;
		}

		/**
		 * Same contract as getReadableDatabase: null when there is no SD card or on failure. Every
		 * DBManager method uses this one, even for pure reads, and checks for null.
		 */
		@Override
		public SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db = null;
			synchronized (this) {
				if (isSdCardAvailable()) {
					try {
						db = super.getWritableDatabase();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return db;
		}

		/**
		 * Runs only when the versioned file does not yet exist; creates all twelve tables, then
		 * performs the one-time data upgrade if dbNeedUpdate is set.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (db != null) {
				db.execSQL(createBehaviorTable);
				db.execSQL(createAppTable);
				db.execSQL(createSlaveAppActionTable);
				db.execSQL(createSubscribeActionTable);
				db.execSQL(createPluginActionTable);
				db.execSQL(createToolbarActionTable);
				db.execSQL(createSettingActionTable);
				db.execSQL(createBdappActionTable);
				db.execSQL(createCrashInfoTable);
				db.execSQL(createMessageActionTable);
				db.execSQL(createRuntimeTimeTable);
				db.execSQL(createLightTimeTable);
			}
			// Calls upgradeDb with oldDbVersion and DATABASE_VERSION through a FrontiaDBContext
			// over appContext, which the constructor has just set; the flag is cleared only after
			// upgradeDb returns, so if upgradeDb throws, the flag stays set.
			if (DBManager.dbNeedUpdate) {
				FrontiaDBContext dbUpdateContext = new FrontiaDBContext(appContext);
				dbUpdateContext.upgradeDb(oldDbVersion, DATABASE_VERSION);
				dbNeedUpdate = false;
			}
		}

		/**
		 * Left empty: because DATABASE_VERSION is part of the file name, a new version opens a new
		 * file whose onCreate builds the tables, rather than upgrading an existing file in place.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
