package com.privelor.beautygo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the picture and words database shipped in assets to the app's database path, where
 * DbWordsChild opens it.
 */
public class DataBaseHelper {
	private static final String DB_NAME = "privelor66.db";

	private final Context myContext;

	public DataBaseHelper(Context context) {
		myContext = context;
	}

	// 把 assets 中的数据库复制到应用的数据库目录
	public void createDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		dbFile.getParentFile().mkdirs();
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		OutputStream myOutput = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			myOutput.close();
			myInput.close();
		}
	}
}
