/*
 * Stores study entries and pictures in a local SQLite database and reads them back one field at a
 * time. The content table holds entries with an id, a book id, text columns (name, detail, start
 * time) read back as GB2312 bytes, a picture id, a level, a duration and a state. The picture
 * table holds a name, a next-picture id and an image blob. Most readers take a number `m_n_bill`
 * and build the table name from it, so a bill of 1 gives "sexbook100" or "apicture100", the tables
 * onCreate makes. Every query replaces the shared `cursorWord`, and several readers (detail, start
 * time, picture id, state, book id) take no query of their own and read whatever row the last
 * query left there.
 */
package com.privelor.toeflwords.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;

public class DbWordsChild extends SQLiteOpenHelper {
	/**
	 * The tables are created under these fixed names. insert, delete, update and selectIndex
	 * always work on TABLE_NAME, whatever bill the readers are using.
	 */
	private static final String DATABASE_NAME = "privelor66.db";
	private static final int DATABASE_VERSION = 1;   
	private static final String TABLE_NAME = "sexbook100";
	private static final String TABLE_NAM2 = "apicture100";
	
	public final String DB_CONTEND_ID = "contentid";
	public final String DB_BOOK_ID = "bookid";
	public final String DB_CONTEND_NAME = "contendname";
	public final String DB_PICTURE_ID ="pictureid";
	public final String DB_DETAILED ="detailed";
	public final String DB_N_LEVEL = "starlevel";
	public final String DB_STARTTIME = "starttime"; 
	public final String DB_N_DURATION = "duration"; 
	public final String DB_N_STATE = "actstate";  
	public final String DB_PIC_NAME = "picturename";
	public final String DB_PIC_NEXT_ID = "nextpictureid";
	public final String DB_APICTURE = "fzip";
	
	/**
	 * Holds the result of the most recent query. Each query method overwrites it, and the readers
	 * that take no query of their own read its first row. Calls must therefore come in order:
	 * query the row first, then read its other fields.
	 */
	private Cursor cursorWord = null;
	
	/**
	 * Public position marker, reset to 0 by the methods that set it; no shown method advances it.
	 */
	public int curpos = 0;
	
	public DbWordsChild(Context cx) {
		super(cx, DATABASE_NAME, null, DATABASE_VERSION); 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The text columns are declared BLOB so that they can be read back with getBlob and
		// decoded as GB2312 by the readers.
		String sql = "Create table " + TABLE_NAME + "(" + DB_CONTEND_ID + " integer primary key," 
		+ DB_BOOK_ID + " integer,"
		+ DB_CONTEND_NAME + " BLOB,"
		+ DB_PICTURE_ID + " integer,"
		+ DB_DETAILED + " BLOB," + DB_N_LEVEL + " integer,"
			+ DB_STARTTIME + " BLOB," + DB_N_DURATION + " integer," + DB_N_STATE + " integer"
		+ " );";
		db.execSQL(sql);
	
		sql = "Create table " + TABLE_NAM2 + "(" + DB_PICTURE_ID + " integer primary key," 
					+ DB_PIC_NAME + " BLOB,"
					+ DB_PIC_NEXT_ID + " integer," + DB_APICTURE + " BLOB"
					+ " );";
			db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // An upgrade drops both tables and rebuilds them empty, so every stored entry and picture
		 // is lost when DATABASE_VERSION rises.
		 String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;		
		 db.execSQL(sql);
		 sql = " DROP TABLE IF EXISTS " + TABLE_NAM2;		
		 db.execSQL(sql);
		 onCreate(db); 
	}
	
	/**
	 * Filters on the primary key, so the cursor has at most one row; the descending order only
	 * matters if that changes. The caller gets the cursor, which stays shared with this helper.
	 */
	public Cursor selectIndex(int m_db_index) {
		SQLiteDatabase dbWords = this.getReadableDatabase();  // 以读的方式去打开数据表
		cursorWord = dbWords.query(TABLE_NAME, new String[] { DB_CONTEND_ID, DB_BOOK_ID, DB_CONTEND_NAME, DB_PICTURE_ID, 
				DB_DETAILED, DB_N_LEVEL, DB_STARTTIME, DB_N_DURATION,DB_N_STATE }, DB_CONTEND_ID + "=" + m_db_index, null, null, null, DB_CONTEND_ID + " desc");
		curpos = 0;
		return cursorWord;  
	}
	
	/**
	 * Loads every row of the bill's content table into the shared cursor, newest id first, and
	 * returns only the row count; 0 means the table is empty.
	 */
	public int selectTableAll(int m_n_bill) {
		SQLiteDatabase dbWords = this.getReadableDatabase();  // 以读的方式去打开数据表
		// The format appends "00" after the number, e.g. bill 1 gives "sexbook100" and bill 12
		// gives "sexbook1200".
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		cursorWord = dbWords.query(strTab, new String[] { DB_CONTEND_ID, DB_BOOK_ID, DB_CONTEND_NAME, DB_PICTURE_ID, 
						DB_DETAILED, DB_N_LEVEL, DB_STARTTIME,DB_N_DURATION,DB_N_STATE }, null, null, null, null, DB_CONTEND_ID + " desc");   // 执行查询，并将返回结果赋给cursorWord
		curpos = 0; 
		return cursorWord.getCount();
	}
	/**
	 * Runs a fresh query by content id and leaves that row in the shared cursor for
	 * quertyContendDetailed, quertyStartTime, quertyPictureID, quertyRecState and quertyBookId.
	 * The id must match a row, because the first-row read is used without checking.
	 */
	public String quertyContendName(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = this.getReadableDatabase();  // 以读的方式去打开数据表
		String m_name = null;
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		cursorWord = dbWords.query(strTab, new String[] { DB_CONTEND_ID, DB_BOOK_ID, DB_CONTEND_NAME, DB_PICTURE_ID, 
				DB_DETAILED, DB_N_LEVEL, DB_STARTTIME,DB_N_DURATION, DB_N_STATE }, DB_CONTEND_ID + String.format("=%d", m_n_groups) , null, null, null, null);
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			curpos = 0;
			int i = cursorWord.getColumnIndexOrThrow(DB_CONTEND_NAME);
			byte arr[] = cursorWord.getBlob(i); //获得指定列索引的byte数组
			try {
				// The stored bytes are decoded as GB2312 to get the text. If the charset were
				// missing, m_name would stay null and the trim below would fail.
				m_name = new String(arr, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Trimming removes padding stored around the text, e.g. " " from insert becomes "".
			m_name = m_name.trim();
		}
		return m_name;
	}
	
	// 读取上一次查询所得游标中的记录
	public String quertyContendDetailed(int m_n_bill, int m_n_groups) {
		// Both arguments are ignored; the detail comes from the first row of the last query, so
		// quertyContendName (or another content query) must run first for the intended entry.
		String m_name = null;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			curpos = 0;
			int i = cursorWord.getColumnIndexOrThrow(DB_DETAILED);
			byte arr[] = cursorWord.getBlob(i); //获得指定列索引的byte数组
			try {
				m_name = new String(arr, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_name = m_name.trim();
		}
		return m_name;
	}
	
	public int quertyPictureID(int m_n_bill, int m_n_groups) {
		// This preset value is returned only when no query has yet set the cursor; otherwise the
		// picture id of the last queried content row is returned.
		int m_n_picture = 34340001;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_PICTURE_ID);
			m_n_picture = cursorWord.getInt(i);
		}
		return m_n_picture;
	}
	
	public int quertyRecState(int m_n_bill, int m_n_groups) {
		// Like quertyPictureID, this reads the state of the last queried row and ignores its
		// arguments.
		int m_n_state = 34340001;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_N_STATE);
			m_n_state = cursorWord.getInt(i);
		}
		return m_n_state;
	}
	
	public int quertyBookId(int m_n_bill, int m_n_groups) {
		// Like quertyPictureID, this reads the book id from the last query rather than running one
		// of its own.
		int m_n_book = 34340001;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_BOOK_ID);
			m_n_book = cursorWord.getInt(i);
		}
		return m_n_book;
	}
	
	/**
	 * Queries the picture table of the bill by picture id and returns the raw image bytes of the
	 * first row. The shared cursor now points at a picture row, so the content readers must not be
	 * called before a new content query.
	 */
	public byte[] quertyAPicture(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = getReadableDatabase();  // 以读的方式去打开数据表
		String strTab = String.format("apicture%d" + "00", m_n_bill);
		cursorWord = dbWords.query(strTab, new String[] { DB_PICTURE_ID, DB_PIC_NAME, DB_PIC_NEXT_ID, DB_APICTURE}, DB_PICTURE_ID + String.format("=%d", m_n_groups) , null, null, null, null);
		byte[] m_name = null;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			curpos = 0;
			int i = cursorWord.getColumnIndexOrThrow(DB_APICTURE);
			m_name = cursorWord.getBlob(i); //获得指定列索引的byte数组
		}
		return m_name;
	}

	/**
	 * Same query as quertyAPicture, but returns the picture name decoded from GB2312 and trimmed.
	 */
	public String quertyAPictureName(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = getReadableDatabase();  // 以读的方式去打开数据表
		String strTab = String.format("apicture%d" + "00", m_n_bill);
		cursorWord = dbWords.query(strTab, new String[] { DB_PICTURE_ID, DB_PIC_NAME, DB_PIC_NEXT_ID, DB_APICTURE}, DB_PICTURE_ID + String.format("=%d", m_n_groups) , null, null, null, null);
		String m_name = null;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			curpos = 0;
			int i = cursorWord.getColumnIndexOrThrow(DB_PIC_NAME);
			byte arr[] = cursorWord.getBlob(i); //获得指定列索引的byte数组
			try {
				m_name = new String(arr, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_name = m_name.trim();
		}
		return m_name;
	}
	
	/**
	 * Returns the next-picture id stored in the row, so a caller can walk pictures as a chain by
	 * feeding each result back in as m_n_groups.
	 */
	public int quertyAPictureNextID(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = getReadableDatabase();  
		int m_next_id = 0;
		String strTab = String.format("apicture%d" + "00", m_n_bill);
		cursorWord = dbWords.query(strTab, new String[] { DB_PICTURE_ID, DB_PIC_NAME, DB_PIC_NEXT_ID, DB_APICTURE}, DB_PICTURE_ID + String.format("=%d", m_n_groups) , null, null, null, null);		
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_PIC_NEXT_ID);
			m_next_id = cursorWord.getInt(i);
		}
		return m_next_id;
	}
	
	/**
	 * Runs its own query and returns the duration column of the entry. The preset 1 applies only
	 * if no cursor comes back.
	 */
	public int quertyWordNum(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = this.getReadableDatabase();  // 以读的方式去打开数据表
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		int m_n_words = 1;
		cursorWord = dbWords.query(strTab, new String[] { DB_CONTEND_ID, DB_BOOK_ID, DB_CONTEND_NAME, DB_PICTURE_ID, 
				DB_DETAILED, DB_N_LEVEL, DB_STARTTIME, DB_N_DURATION,DB_N_STATE }, DB_CONTEND_ID + String.format("=%d", m_n_groups) , null, null, null, null);
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_N_DURATION);
			m_n_words = cursorWord.getInt(i);
		}
		return m_n_words;
	}
	
	/**
	 * Returns the level column of the entry, the same column updateWordRecogN writes.
	 */
	public int quertyWordRecogN(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = this.getReadableDatabase();  // 以读的方式去打开数据表
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		int m_n_recog = 0;
		cursorWord = dbWords.query(strTab, new String[] { DB_CONTEND_ID, DB_BOOK_ID, DB_CONTEND_NAME, DB_PICTURE_ID, 
				DB_DETAILED, DB_N_LEVEL, DB_STARTTIME, DB_N_DURATION,DB_N_STATE }, DB_CONTEND_ID + String.format("=%d", m_n_groups) , null, null, null, null);
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_N_LEVEL);
			m_n_recog = cursorWord.getInt(i);
		}
		return m_n_recog;
	}
	
	/**
	 * Sets the level of one entry through a bound "?" argument. Zero rows change if the id does
	 * not exist.
	 */
	public void updateWordRecogN(int m_n_bill, int m_n_groups, int m_n_flag) {
		SQLiteDatabase dbWords = this.getWritableDatabase();
		String where = DB_CONTEND_ID + "=?";
		String[] whereValue = { Integer.toString(m_n_groups) };
		ContentValues cv = new ContentValues();
		cv.put(DB_N_LEVEL, m_n_flag);
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		dbWords.update(strTab, cv, where, whereValue);
	}
	
	/**
	 * Looks up by book id rather than content id and returns the content id of the first matching
	 * row. If several rows share the book id, no order is given, so which one comes first is not
	 * fixed here.
	 */
	public int quertyContendIdByBookId(int m_n_bill, int m_n_groups) {
		SQLiteDatabase dbWords = this.getReadableDatabase();  // 以读的方式去打开数据表
		int contendid = 1;
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		cursorWord = dbWords.query(strTab, new String[] { DB_CONTEND_ID, DB_BOOK_ID, DB_CONTEND_NAME, DB_PICTURE_ID, 
				DB_DETAILED, DB_N_LEVEL, DB_STARTTIME, DB_N_DURATION,DB_N_STATE }, DB_BOOK_ID + String.format("=%d", m_n_groups) , null, null, null, null);
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			int i = cursorWord.getColumnIndexOrThrow(DB_CONTEND_ID);
			contendid = cursorWord.getInt(i);
		}
		return contendid;
	}
	
	// 读取上一次查询所得游标中的记录
	public String quertyStartTime(int m_n_bill, int m_n_groups) {
		// Ignores its arguments and decodes the start-time column of the last queried content row;
		// it depends on a prior content query as quertyContendDetailed does.
		String m_name = null;
		if(cursorWord != null) {
			cursorWord.moveToFirst();
			curpos = 0;
			int i = cursorWord.getColumnIndexOrThrow(DB_STARTTIME);
			byte arr[] = cursorWord.getBlob(i); //获得指定列索引的byte数组
			try {
				m_name = new String(arr, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_name = m_name.trim();
		}
		return m_name;
	}
	/**
	 * Stores MetName as both name and detail, with level 0 and a start time of " ", which reads
	 * back as "" after trimming. SQLiteDatabase.insert returns the new row id, or -1 on failure
	 * such as a duplicate content id.
	 */
	public long insert(int num , String MetName) {
		SQLiteDatabase dbWords = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DB_CONTEND_ID, num);
		cv.put(DB_CONTEND_NAME, MetName);
		cv.put(DB_DETAILED, MetName);
		cv.put(DB_N_LEVEL, 0);
		cv.put(DB_STARTTIME, " ");
		return dbWords.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * Removes the entry with this content id from the fixed table; a missing id deletes nothing.
	 */
	public void delete(int m_n_flag) {
		SQLiteDatabase dbWords = this.getWritableDatabase();
		String where = DB_CONTEND_ID + "=?";
		String[] whereValue = { Integer.toString(m_n_flag) };
		dbWords.delete(TABLE_NAME, where, whereValue);
	}
	
	/**
	 * Replaces only the name column of the entry, leaving detail and the other columns as they
	 * were.
	 */
	public void update(int m_n_flag, String Title) {
		SQLiteDatabase dbWords = this.getWritableDatabase();
				String where = DB_CONTEND_ID + "=?";
				String[] whereValue = { Integer.toString(m_n_flag) };
				ContentValues cv = new ContentValues();
				cv.put(DB_CONTEND_NAME, Title);
		dbWords.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * Writes the new state into the bill's table. The result is always 0 and does not say whether
	 * a row matched.
	 */
	public int updateRecState(int m_n_bill, int m_n_flag, int new_state) {
		SQLiteDatabase dbWords = this.getWritableDatabase();
		String strTab = String.format("sexbook%d" + "00", m_n_bill);
		String where = DB_CONTEND_ID + "=?";
		String[] whereValue = { Integer.toString(m_n_flag) };
		ContentValues cv = new ContentValues();
		cv.put(DB_N_STATE, new_state);
		dbWords.update(strTab, cv, where, whereValue);	
		return 0;
	}
}
