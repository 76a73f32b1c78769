/*
 * Implements that contract on Android's SQLiteOpenHelper, which creates six tables in one database
 * file. openDB must run before any data method, because each of them uses the connection it
 * stores, and closeDB closes that same connection. Insert and delete print exceptions, while query
 * and update drop them silently. A failed delete or update returns -1, and a failed query returns
 * null.
 */
package com.torralor.expert.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作
 *
 */
public class EDataBaseImpl extends SQLiteOpenHelper implements EDataBase {

	/** DB NAME */
	private static final String DB_NAME = "TORRALOR_EXPERT";
	/** 数据库版本 */
	private static final int DB_VERSION = 4;
	/** 搜索 表 */
	public static final String TABLE_SEARCH = "search";
	/** 订阅 表 */
	public static final String TABLE_SUBJECT = "subject";
	/** 高手活动 表 */
	public static final String TABLE_HOT = "hot";
	/** 专家主题帖 表 */
	public static final String TABLE_EXPERT = "expert";
	/** 会员帖子 表 */
	public static final String TABLE_MEMBER = "member";
	/** 直播间 表 */
	public static final String TABLE_LIVEINFO = "live";
	/** 发帖验证 表 */
	public static final String TABLE_PUBLISH = "publish";
	/** SQLite 连接 */
	private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * Constructor
	 */
	public EDataBaseImpl(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name and version arguments are ignored, and the fixed DB_NAME and DB_VERSION are
		// always passed, so every instance opens the same file at version 4.
		super(context, DB_NAME, factory, DB_VERSION);
	}

	/**
	 * Runs when the file is first created. IF NOT EXISTS lets onUpgrade call this again without
	 * failing on tables that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建 搜索 表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SEARCH
				+ " ( id integer primary key, type varchar, content varchar);");

		// 创建 订阅 表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_SUBJECT
				+ " ( id integer primary key, type varchar, expertId integer, expiredTime varchar, isPlay varchar, postId integer, publishTime varchar, "
				+ "title varchar, userId integer, userNick varchar, userIcon varchar, isBuy varchar);");

		// 高手活动 表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_HOT
				+ " ( id integer primary key, type varchar, groupId integer, headPic varchar, introduce varchar, isPlay integer, nickName varchar, isBuy integer, userId integer);");

		// 专家主题帖 表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_EXPERT
				+ " ( id integer primary key, postId integer, publishTime varchar, expertName varchar, expertNick varchar, title varchar, fineState integer, topState integer, replyNum integer, User_IconUrl varchar);");
		
		// 会员帖子 表 
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_MEMBER
				+ " ( id integer primary key, postId integer, publishTime varchar, userName varchar, userNick varchar, userRealName varchar, expertNick varchar, title varchar, fineState integer, topState integer, replyNum integer, User_IconUrl varchar);");
		
		// 发帖验证 表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PUBLISH
				+ " ( id integer primary key, userId varchar, publishTime varchar);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only tables missing from the file are created. Tables already present keep their old
		// columns and rows, so a column added in onCreate does not reach a database being
		// upgraded.
		onCreate(db);

	}

	/**
	 * 获取 SQLiteOpenHelper 的写权限
	 */
	@Override
	public void openDB() {
		// Every data method reads this field. Before openDB runs, they fail inside their try
		// blocks and return their failure value, and closeDB throws.
		mSQLiteDatabase = getWritableDatabase();
	}

	/**
	 * 关闭 SQLiteOpenHelper 的写权限
	 */
	@Override
	public void closeDB() {
		mSQLiteDatabase.close();
	}

	/**
	 * 插入一条记录
	 * 
	 * @param table
	 * @param values
	 */
	@Override
	public void insertData(String table, ContentValues values) {
		try {
			// The null column hack is null, so empty ContentValues cannot be inserted. The
			// returned row id, or -1 on failure, is discarded, so callers cannot tell whether the
			// row was stored.
			mSQLiteDatabase.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询数据库
	 * 
	 * @param table
	 * @return
	 */
	@Override
	public Cursor fetchData(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// Stays null if the query throws, so callers must check for null. A returned cursor
		// belongs to the caller, who must close it.
		Cursor result = null;

		try {
			result = mSQLiteDatabase.query(table, columns, selection,
					selectionArgs, groupBy, having, orderBy);

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 删除某条记录
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	@Override
	public int deleteData(String table, String whereClause, String[] whereArgs) {
		// -1 marks an exception and is distinct from 0 rows deleted. A null whereClause deletes
		// every row in the table.
		int result = -1;
		try {
			result = mSQLiteDatabase.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新某条记录
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	@Override
	public int updateData(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		// -1 marks an exception. Otherwise the result is the number of rows changed, for example 0
		// when no row matches whereClause.
		int result = -1;
		try {
			result = mSQLiteDatabase.update(table, values, whereClause,
					whereArgs);

		} catch (Exception e) {
		}
		return result;
	}
}
