/*
 * Keeps failed reports in one SQLite table. init must run before insert, query or delete, because
 * all three use the static helper it creates. query reads the rows oldest first and hands them to
 * a listener, and delete removes rows by their body text.
 */
package com.norbetro.analysis.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Reports that could not be sent, kept in SQLite until the resend loop gets them through.
 */
public class LocalDatabase
{
	private static final String	TABLE		= "report";
	private static SQLiteOpenHelper	s_helper	= null;

	public interface DataListener
	{
		void onRecord(String url, String content, String label);

		void onRecords(ArrayList<UploadRecord> userDatas);
	}

	public static synchronized void init(Context context, String name, int version)
	{
		// Calling init again closes the previous helper, so only one stays open; the new one may
		// use a different name or version.
		if (s_helper != null)
		{
			s_helper.close();
		}
		// The application context keeps the helper from holding on to an activity.
		s_helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, body TEXT, label TEXT, status TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	/**
	 * The status column is written here, but query does not read it.
	 */
	public static synchronized void insert(String url, String body, String label, String status)
	{
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("body", body);
		values.put("label", label);
		values.put("status", status);
		s_helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Hands each kept row to onRecord, then all of them to onRecords; null when there are none.
	 */
	public static void query(DataListener listener)
	{
		ArrayList<UploadRecord> records = new ArrayList<UploadRecord>();
		synchronized (LocalDatabase.class)
		{
			// Ordered by _id, so rows come back in insertion order, oldest first.
			Cursor cursor = s_helper.getReadableDatabase().query(TABLE, new String[] { "url", "body", "label" }, null, null, null, null, "_id");
			try
			{
				while (cursor.moveToNext())
				{
					records.add(new UploadRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		// The listener runs after the lock is released, so other threads can insert or delete
		// during the callbacks.
		for (UploadRecord record : records)
		{
			listener.onRecord(record.getUrl(), record.getBody(), record.getLabel());
		}
		listener.onRecords(records.isEmpty() ? null : records);
	}

	public static synchronized void delete(String body)
	{
		// Removes every row with this exact body, so two identical reports are deleted together.
		s_helper.getWritableDatabase().delete(TABLE, "body = ?", new String[] { body });
	}
}
