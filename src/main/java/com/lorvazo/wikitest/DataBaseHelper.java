package com.lorvazo.wikitest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The question database ships in the assets. open() copies it into the app's database path on
 * first use, so that getReadableDatabase() opens it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "questions.db";
	private Context myContext;

	public DataBaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade, so the table comes only from the copied
		// asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	// Copy the bundled database into place unless it is there already
	public void open() {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// An existing file is kept as it is, even if the asset has since changed.
		if (dbFile.exists())
			return;
		// The databases folder may not exist yet on a fresh install.
		dbFile.getParentFile().mkdirs();
		try {
			InputStream input = myContext.getAssets().open(DB_NAME);
			OutputStream output = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			throw new RuntimeException("Error copying the question database", e);
		}
	}

	// The bundled database already holds its table
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
