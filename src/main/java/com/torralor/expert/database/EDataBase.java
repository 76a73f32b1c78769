/*
 * Declares the storage calls the app uses: open a connection, insert, query, delete and update
 * rows by table name with SQLite-style where clauses and bound arguments, then close it.
 */
package com.torralor.expert.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface EDataBase {
	
	public void openDB();
	public void closeDB();
	public void insertData(String table, ContentValues values);
	public Cursor fetchData(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy);
	public int deleteData(String table, String whereClause, String[] whereArgs);
	public int updateData(String table, ContentValues values, String whereClause, String[] whereArgs);
}
