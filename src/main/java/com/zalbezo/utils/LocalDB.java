/*
 * Stores pushed notification records and two single-column lists of string tags, comments and
 * views, in one SQLite file opened through this helper. onCreate builds all three tables on first
 * open. The save methods insert one row and return its id, and getNotification reads every
 * notification back as not_messages objects. getComment and getViews report whether a given string
 * was stored earlier by saveComments or saveViews. onUpgrade drops every table and rebuilds it, so
 * any version change erases all stored rows.
 */
package com.zalbezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbezo.models.not_messages;

import java.util.ArrayList;
import java.util.List;

public class LocalDB extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "facebook_business.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which discards every saved
	 * notification and tag.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_TABLE = "notification_table";
	public static final String TABLE_COMMENTS = "comments_table";
	public static final String TABLE_VIEWS = "views_table";

	/**
	 * In each table _id is the INTEGER PRIMARY KEY AUTOINCREMENT, and its value is the row id that
	 * insert returns.
	 */
	public  static final String notification_col_1 = "_id";
	public  static final String notification_col_2 = "icon";
	public  static final String notification_col_3 = "name";
	public  static final String notification_col_4 = "time";
	public  static final String notification_col_5 = "message";

	public  static final String comments_col_1 = "_id";
	public  static final String comments_col_2 = "comments";

	public  static final String views_col_1 = "_id";
	public  static final String views_col_2 = "views";

	public LocalDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + notification_col_1 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ notification_col_2 + " TEXT, " + notification_col_3 + " TEXT, "
				+ notification_col_4 + " TEXT, " + notification_col_5 + " TEXT)");

		db.execSQL("CREATE TABLE " + TABLE_COMMENTS + " (" + comments_col_1 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ comments_col_2 + " TEXT)");

		db.execSQL("CREATE TABLE " + TABLE_VIEWS + " (" + views_col_1 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ views_col_2 + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are dropped rather than migrated; onCreate then recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIEWS);
		onCreate(db);
	}

	/**
	 * Returns the new row's _id, or -1 if SQLiteDatabase.insert fails; the initial 0 is always
	 * overwritten.
	 */
	public long saveNotification(String icon, String name, String time, String message){
		long id = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// All four keys are always put, so a null argument is stored as SQL NULL rather than
		// leaving the column out.
		values.put(notification_col_2, icon);
		values.put(notification_col_3, name);
		values.put(notification_col_4, time);
		values.put(notification_col_5, message);

		id = db.insert(DATABASE_TABLE, null, values);

		return id;
	}
	public List<not_messages> getNotification() {
		List<not_messages> modalArrayList = new ArrayList<>();

		SQLiteDatabase db = this.getWritableDatabase();
		// _id is not selected, so the returned objects carry no key a caller could use to find the
		// row again.
		String[] columns = new String[]{notification_col_2, notification_col_3, notification_col_4, notification_col_5};
		Cursor c = db.query(DATABASE_TABLE, columns, null, null, null, null , null);

		// Each row becomes a not_messages built in the order icon, name, time, message; an empty
		// table yields an empty list, never null.
		while (c.moveToNext()) {
			not_messages not_messag = new not_messages(
					c.getString(c.getColumnIndex(notification_col_2)),
					c.getString(c.getColumnIndex(notification_col_3)),
					c.getString(c.getColumnIndex(notification_col_4)),
					c.getString(c.getColumnIndex(notification_col_5)));

			modalArrayList.add(not_messag);
		}
		// Only the cursor is closed; the database stays open for the helper to reuse.
		c.close();

		return modalArrayList;
	}

	/**
	 * No duplicate check: saving the same string twice adds two rows, and getComment still just
	 * returns true.
	 */
	public long saveComments(String comments){
		long id;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(comments_col_2, comments);
		
		id = db.insert(TABLE_COMMENTS, null, values);
		return id;
	}

	public long saveViews(String views){
		long id;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(views_col_2, views);
		
		id = db.insert(TABLE_VIEWS, null, values);
		return id;
	}

	/**
	 * True when at least one stored comments value equals comments_tag exactly; the tag is bound
	 * as a query argument, not spliced into the SQL text.
	 */
	public boolean getComment(String comments_tag){
		boolean bol;
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = new String[]{comments_col_2};
		String select = "comments = ? ";
		String[] selectArgs = new String[] { comments_tag };
		Cursor c = db.query(TABLE_COMMENTS, columns, select, selectArgs, null, null, null, null);
		// Only zero versus nonzero matters here, so one match and many matches both give true.
		if(c.getCount() == 0) {
			bol = false;
		}
		else {
			bol = true;
		}
		c.close();
		return bol;
	}

	/**
	 * Same existence test as getComment, run against the views table and its views column.
	 */
	public boolean getViews(String views_tag){
		boolean bol;
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = new String[]{views_col_2};
		String select = "views =? ";
		String[] selectArgs = new String[] { views_tag };
		Cursor c = db.query(TABLE_VIEWS, columns, select, selectArgs, null, null, null, null);
		if(c.getCount() == 0) {
			bol = false;
		}
		else {
			bol = true;
		}
		c.close();
		return bol;
	}
}
