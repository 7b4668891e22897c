/*
 * Gives table adapters a DatabaseHelper obtained from the context and a db field filled by
 * getWritableDB or getReadableDB. Subclasses must call one of these before using db, and each call
 * replaces the previous handle.
 */
package com.melvetor.mobile.scanapp.engine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseTableAdapter {
	protected DatabaseHelper dbHelper;
	protected SQLiteDatabase db;
	protected Context context;
	
	public BaseTableAdapter(Context context) {
		dbHelper = DatabaseHelper.Instance(context);
		this.context = context;
	}
	
	public void getWritableDB() {
		this.db = dbHelper.getWritableDatabase();
	}

	public void getReadableDB() {
		this.db = dbHelper.getReadableDatabase();
	}	
}
