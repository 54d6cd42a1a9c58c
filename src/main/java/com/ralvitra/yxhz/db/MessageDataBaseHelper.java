/*
 * Stores message entries in a SQLite table named message and reads, marks, checks and deletes them
 * by id. Each method first calls getWritableDatabase or getReadableDatabase and keeps the result
 * in sqLiteDatabase, so no method depends on an earlier call having opened it. The visit column
 * holds the read flag as written by insert and updateRead and is read back with getInt.
 */
package com.ralvitra.yxhz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvitra.yxhz.entity.MyMessage;

import java.util.List;

public class MessageDataBaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * No primary key or unique constraint, so inserting the same id twice stores two rows;
	 * updateRead and delete then affect every row with that id.
	 */
	private static final String CREATE_TABLE = "create table message(id varchar(20), "
											 + "title varchar(20), "
			                                 + "content varchar(20), "
											 + "addtime varchar(20), "
											 + "visit varchar(10))";
	public MessageDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * 根据ID更新消息已读状态
	 */
	public void updateRead(String id,int isRead){
		// Sets visit on all rows whose id matches; an unknown id changes nothing.
		sqLiteDatabase = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("visit", isRead);
		sqLiteDatabase.update("message", cv,"id=?",new String[]{id});
	}

	/**
	 * 查询所有
	 */
	public void inquireAll(List<MyMessage> messages,List<Boolean> bools) {
		// Appends one message and one false flag per row, so both lists stay index-aligned; the
		// lists are not cleared first, and without an ORDER BY the row order is whatever SQLite
		// returns.
		sqLiteDatabase = this.getReadableDatabase();

		Cursor c = sqLiteDatabase.query("message", new String[] { "id", "title",
				"content", "addtime","visit" }, null, null,
				null, null, null);
		while (c.moveToNext()) {
			MyMessage m = new MyMessage(c.getString(c.getColumnIndex("content")),
					c.getString(c.getColumnIndex("addtime")), 
					c.getString(c.getColumnIndex("title")),
					c.getString(c.getColumnIndex("id")),
					c.getInt(c.getColumnIndex("visit")));
			messages.add(m);
			bools.add(false);
		}
		c.close();
	}
	
	/**
	 * 根据ID查询判断是该消息是否存在
	 */
	public boolean inquireItem(String id){
		sqLiteDatabase = this.getReadableDatabase();
		// Reads every row and compares ids in Java with equals, closing the cursor before
		// returning true on the first match.
		Cursor c = sqLiteDatabase.query("message", new String[] { "id",
				"title", "content", "addtime","visit" }, null, null, null, null,
				null);
		while (c.moveToNext()) {
			MyMessage m = new MyMessage(c.getString(c.getColumnIndex("content")),
					c.getString(c.getColumnIndex("addtime")), 
					c.getString(c.getColumnIndex("title")),
					c.getString(c.getColumnIndex("id")),
					c.getInt(c.getColumnIndex("visit")));
			if(m.getId().equals(id)){
				c.close();
				return true;
			}
			
		}
		c.close();
		return false;
	}
	
	
	/**
	 * 根据ID查询，始终返回true
	 */
	public boolean inquirey(String id) {
		sqLiteDatabase = this.getReadableDatabase();

		Cursor c = sqLiteDatabase.query("message", new String[] { "id" }, "id=?",
				new String[] { id }, null, null, null);
		if (c.moveToNext()) {

		}
		c.close();
		return true;

	}

	/**
	 * 根据id删除
	 */
	public void delete(MyMessage m) {		
		sqLiteDatabase = this.getWritableDatabase();

		// Removes every row carrying the message's id; the message object itself is not otherwise
		// touched.
		sqLiteDatabase.delete("message", "id=?",
				new String[] { m.getId() });
		
	}
	
	/**
	 * 删除全部
	 */
	public void deleteAll(){
		sqLiteDatabase = this.getWritableDatabase();
		// A null where clause deletes all rows but keeps the table.
		sqLiteDatabase.delete("message",null,null);
	}

	/**
	 * 添加方法
	 */
	public void insert(MyMessage m) {
	
		sqLiteDatabase = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// Every column gets a value; the id read by the other methods comes from MyMessage.getId.
		contentValues.put("id", m.getId());
		contentValues.put("title", m.getTitle());
		contentValues.put("content", m.getContent());
		contentValues.put("addtime", m.getTime());
		contentValues.put("visit", m.getIsRead());
		sqLiteDatabase.insert("message", null, contentValues);
	}

}
