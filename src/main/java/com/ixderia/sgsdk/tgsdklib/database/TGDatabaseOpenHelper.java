/*
 * Opens or creates "tgsdk.db" at schema version 1, with empty create and upgrade hooks, because
 * TGDatabaseHelper creates its own table with CREATE TABLE IF NOT EXISTS.
 */
package com.ixderia.sgsdk.tgsdklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TGDatabaseOpenHelper extends SQLiteOpenHelper {
	public TGDatabaseOpenHelper(Context context) {
		super(context, "tgsdk.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}
}
