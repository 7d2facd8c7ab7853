/*
 * Keeps the app's local SQLite store: caches of messages and thoughts filtered by type or author,
 * the user's own saved messages, per-message like and rating values, one profile row and one row
 * of yes/no instruction flags. SQLiteOpenHelper calls onCreate on first open and onUpgrade when
 * the stored version is below DATABASE_VERSION, and onUpgrade rebuilds through onCreate, so all
 * rows are lost on upgrade. Many methods open the database, run one statement and close it, but
 * getMessage, getShuffleMessage and getAllThought return live cursors. The add methods for likes
 * and rates call checkSmsIdIsIn and then checkLike, checkUnlike or checkRate to choose between
 * UPDATE and INSERT.
 */
package com.lanraria.insmscollection.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.lanraria.insmscollection.bean.Message;
import com.lanraria.insmscollection.bean.MyMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DataHandler extends SQLiteOpenHelper {

	private static final String TAG = "DataHandler";

	// database version
	private static final int  DATABASE_VERSION = 4;

	// database name
	public static final String  DATABASE_NAME = "message_collection";

	// Table names
	public static final String MESSAGE_TABLE_NAME = "message_collection";
	public static final String THOUGHT_TABLE_NAME = "thought_collection";
	public static final String MY_MESSAGE_TABLE_NAME="my_message_collection";
	public static final String PROFILE_TABLE_NAME="profile";
	public static final String LIKE_TABLE_NAME="like_table";

	/**
	 * Every table names its key _id; only my_message and profile use AUTOINCREMENT, while the
	 * message, thought and like tables use plain INTEGER PRIMARY KEY, so SQLite assigns the next
	 * rowid whenever none is given.
	 */
	public static final String KEY_MESSAGE_ID = "_id";
	public static final String KEY_MESSAGE_MESSAGE = "sms";
	public static final String KEY_MESSAGE_TYPE = "type";

	public static final String KEY_THOUGHT_ID = "_id";
	public static final String KEY_THOUGHT_THOUGHT = "thought";
	public static final String KEY_THOUGHT_AUTHOR = "author";

	public static final String KEY_MY_MESSAGE_ID = "_id";
	public static final String KEY_MY_MESSAGE_MESSAGE = "message";

	public static final String KEY_PROFILE_ID = "_id";
	public static final String KEY_PROFILE_IMAGE_URL = "image";
	public static final String KEY_PROFILE_NAME="name";
	public static final String KEY_PROFILE_EMAIL_ID="email_id";
	public static final String KEY_PROFILE_ABOUT_YOU="about_you";

	/**
	 * Nothing declares sms_id UNIQUE; one row per sms_id holds only because the add methods look
	 * for an existing row before inserting.
	 */
	public static final String KEY_LIKE_ID = "_id";
	public static final String KEY_LIKE_MESSAGE_ID = "sms_id";
	public static final String KEY_LIKE_MESSAGE_TYPE = "type";
	public static final String KEY_LIKE= "like";
	public static final String KEY_UNLIKE= "unlike";
	public static final String KEY_RATE="rate";


	// Table columns names
	public static final String[] MESSAGE_COLUMNS = {KEY_MESSAGE_ID,KEY_MESSAGE_MESSAGE,KEY_MESSAGE_TYPE};
	public static final String[] THOUGHT_COLUMNS = {KEY_THOUGHT_ID,KEY_THOUGHT_THOUGHT,KEY_THOUGHT_AUTHOR};
	public static final String[] MY_MESSAGE_COLUMNS = {KEY_MY_MESSAGE_ID,KEY_MY_MESSAGE_MESSAGE};
	public static final String[] PROFILE_COLUMNS = {KEY_PROFILE_ID,KEY_PROFILE_IMAGE_URL,KEY_PROFILE_NAME,KEY_PROFILE_EMAIL_ID,KEY_PROFILE_ABOUT_YOU};
	/**
	 * Array order matches each CREATE statement, so the positional reads below line up: in
	 * like_table, index 3 is like and index 5 is rate.
	 */
	public static final String[] LIKE_COLUMNS= {KEY_LIKE_ID,KEY_LIKE_MESSAGE_ID,KEY_LIKE_MESSAGE_TYPE,KEY_LIKE,KEY_UNLIKE, KEY_RATE};

	/**
	 * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
	 */
	private static final String MY_MESSAGE_TABLE_CREATE = "CREATE TABLE " + MY_MESSAGE_TABLE_NAME + "("
			+ KEY_MY_MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_MY_MESSAGE_MESSAGE + " VARCHAR );";

	/**
	 * Every value column is VARCHAR, so like holds the strings compared against "yes" and "no",
	 * and rate is stored as text and parsed with Float.parseFloat when read.
	 */
	private static final String LIKE_TABLE_CREATE = "CREATE TABLE " + LIKE_TABLE_NAME + "("
			+ KEY_LIKE_ID + " INTEGER PRIMARY KEY, "
			+ KEY_LIKE_MESSAGE_ID + " VARCHAR, "
			+ KEY_LIKE_MESSAGE_TYPE + " VARCHAR, "
			+ KEY_LIKE + " VARCHAR, "
			+ KEY_UNLIKE + " VARCHAR, "
			+ KEY_RATE+" VARCHAR );";

	private static final String PROFILE_TABLE_CREATE = "CREATE TABLE " + PROFILE_TABLE_NAME + "("
			+ KEY_PROFILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_PROFILE_IMAGE_URL + " VARCHAR, "
			+ KEY_PROFILE_NAME + " VARCHAR, "
			+ KEY_PROFILE_EMAIL_ID + " VARCHAR, "
			+ KEY_PROFILE_ABOUT_YOU+" VARCHAR );";

	// SQL statement to create message table
	private static final String MESSAGE_TABLE_CREATE = "CREATE TABLE " + MESSAGE_TABLE_NAME + "("
			+ KEY_MESSAGE_ID + " INTEGER PRIMARY KEY, "
			+ KEY_MESSAGE_MESSAGE + " VARCHAR, "
			+ KEY_MESSAGE_TYPE + " VARCHAR"
			+ " );";

	// SQL statement to create thought table
	private static final String THOUGHT_TABLE_CREATE = "CREATE TABLE " + THOUGHT_TABLE_NAME + "("
			+ KEY_THOUGHT_ID + " INTEGER PRIMARY KEY, "
			+ KEY_THOUGHT_THOUGHT + " VARCHAR, "
			+ KEY_THOUGHT_AUTHOR + " VARCHAR"
			+ " );";

	public DataHandler(Context context) {
		// A null CursorFactory selects the default cursors; the file is opened only on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Creates the message and thought caches and the user-owned tables, and seeds the latter.
	 * Raising DATABASE_VERSION sends existing installs through onUpgrade, which drops everything
	 * and calls back here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MESSAGE_TABLE_CREATE);
		db.execSQL(THOUGHT_TABLE_CREATE);
		db.execSQL(MY_MESSAGE_TABLE_CREATE);
		db.execSQL(LIKE_TABLE_CREATE);
		db.execSQL(PROFILE_TABLE_CREATE);
		// The instruction table has no key and no name constants, so its two columns are read by
		// position, category at 0 and list at 1.
		db.execSQL("CREATE TABLE instruction(category VARCHAR,list VARCHAR)");
		// Seeding exactly one profile row lets the profile UPDATEs, which have no WHERE clause,
		// change that row, and lets the getters return empty strings rather than null before any
		// edit.
		db.execSQL("INSERT INTO profile(image,name,email_id,about_you) VALUES('','','','')");
		// Both flags start as 'no'; the update methods below set them to 'yes'.
		db.execSQL("INSERT INTO instruction(category,list) VALUES('no','no')");

	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops every table onCreate makes, the user's own messages, likes and profile included;
		// IF EXISTS lets this run even when an older schema lacked a table.
		db.execSQL("DROP TABLE IF EXISTS "+MESSAGE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+THOUGHT_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+MY_MESSAGE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+LIKE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+PROFILE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS instruction");
		// Rebuilding through onCreate re-seeds the profile and instruction rows, so after an
		// upgrade both flags read 'no' again.
		this.onCreate(db);


	}

	/**
	 * No WHERE clause, so every instruction row is updated, which is the single seeded row.
	 */
	public void updateProfileInstruction(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE instruction SET category='yes'");
		db.close();
	}

	public void updateListInstruction(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE instruction SET list='yes'");
		db.close();
	}

	/**
	 * The do-while body runs once: moveToLast jumps to the final row, column 0 (category) is read,
	 * and moveToNext then returns false. With the seeded row this gives 'no' or 'yes'; an empty
	 * table gives null.
	 */
	public String getCategoryInstruction(){
		String yes_no=null;
		String selectQuery="SELECT * FROM instruction";
		SQLiteDatabase db =this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				cursor.moveToLast();
				yes_no=cursor.getString(0);

			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return yes_no;
	}

	/**
	 * Same one-pass read as getCategoryInstruction, taking column 1 (list) of the last row.
	 */
	public String getListInstruction(){
		String yes_no=null;
		String selectQuery="SELECT * FROM instruction";
		SQLiteDatabase db =this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				cursor.moveToLast();
				yes_no=cursor.getString(1);

			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return yes_no;
	}

	//Like data
	public boolean addLike(String sms_id,String type,String like){
		// Returns true when it writes. A missing sms_id gets a new row; an existing row has its
		// like column updated unless that column already holds 'yes'. Example: like='no', call
		// with 'yes' updates and returns true; repeating the call finds 'yes' and returns false
		// without writing. type is stored only on insert.
		SQLiteDatabase db = this.getWritableDatabase();
		boolean responce=false;
			if(checkSmsIdIsIn(sms_id)){
            if(!checkLike(sms_id)){

                String query="UPDATE like_table SET like =? WHERE sms_id=?";
                db.execSQL(query, new Object[]{like, sms_id});
                responce=true;
            }
		}
		else{
			// The new row leaves unlike and rate null, which checkRate reads as not yet rated.
			String query="INSERT INTO like_table(sms_id,type,like) VALUES(?,?,?)"  ;
			db.execSQL(query, new Object[]{sms_id, type, like});
			responce=true;
			}
		db.close();
		return  responce;
	}

	//check like is alredy added or not
	public boolean checkLike(String sms_id){
		// Reads the like column (index 3) of the first matching row and returns true only for the
		// exact string 'yes'; a missing row, null or 'no' all give false.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM "+LIKE_TABLE_NAME+" WHERE sms_id = ?";
		String checkingLike=null;
		boolean responce=false;
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sms_id)});
		if (cursor.moveToFirst()) {

			checkingLike=cursor.getString(3);

		}
		if(checkingLike!=null && checkingLike.equals("yes")){
			cursor.close();
			responce=true;
		}
		else{
			cursor.close();
			responce=false;
		}
		return responce;
	}

	//check sms id is in table or not
	public boolean checkSmsIdIsIn(String sms_id){
		// True when at least one like_table row has this sms_id; addLike, addUnlike and addRate
		// pick between INSERT and UPDATE on this result.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM "+LIKE_TABLE_NAME+" WHERE sms_id = ?";
		boolean responce=false;
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sms_id)});
		if (cursor.moveToFirst()) {

			cursor.close();
			responce=true;
		}
		else{
			cursor.close();
			responce=false;
		}

		return responce;
	}
	//Unlike data
	public boolean addUnlike(String sms_id,String type,String unlike){
		// Counterpart of addLike that writes the given value into the same like column, so one
		// column carries both 'yes' and 'no'. The update is skipped only when that column already
		// holds 'no'; a missing sms_id is inserted and true returned.
		SQLiteDatabase db = this.getWritableDatabase();
		boolean responce=false;
		if(checkSmsIdIsIn(sms_id)){
			if(!checkUnlike(sms_id)){
				String query="UPDATE like_table SET like =? WHERE sms_id=?";
				db.execSQL(query, new Object[]{unlike, sms_id});
				responce=true;
			}
		}
		else{

			String query="INSERT INTO like_table(sms_id,type,like) VALUES(?,?,?)"  ;
			db.execSQL(query, new Object[]{sms_id, type, unlike});
			responce=true;
		}
		db.close();
		return  responce;
	}
	//check like is alredy added or not
	public boolean checkIsLikeYes(String sms_id){
		// The test runs in SQL, so any row for this sms_id with like='yes' counts, not just the
		// first row as in checkLike.
		SQLiteDatabase db = this.getWritableDatabase();
		String query="SELECT * FROM "+LIKE_TABLE_NAME+" WHERE like='yes' AND sms_id = ?";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sms_id)});
		boolean responce=false;
		if(cursor.moveToFirst()){
			db.close();
			cursor.close();
			responce=true;
		}else{
			db.close();
			cursor.close();
			responce=false;
		}
	return responce;
	}



	//check unlike is alredy added or not
	public boolean checkIsLikeNo(String sms_id){
		// Same SQL test as checkIsLikeYes, matching like='no'.
		SQLiteDatabase db = this.getWritableDatabase();
		String query="SELECT * FROM "+LIKE_TABLE_NAME+" WHERE like='no' AND sms_id = ?";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sms_id)});
		boolean responce=false;
		if(cursor.moveToFirst()){
			db.close();
			cursor.close();
			responce=true;
		}else{
			db.close();
			cursor.close();
			responce=false;
		}
		return responce;
	}

	//check unlike is alredy added or not
	public boolean checkUnlike(String sms_id){
		// Same first-row read as checkLike, true only when the like column is exactly 'no'.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM "+LIKE_TABLE_NAME+" WHERE sms_id = ?";
		String checkingLike=null;
		boolean responce=false;
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sms_id)});
		if (cursor.moveToFirst()) {

			checkingLike=cursor.getString(3);

		}
		if(checkingLike!=null && checkingLike.equals("no")){
			cursor.close();
			responce=true;
		}
		else{
			cursor.close();
			responce=false;
		}
		return responce;
	}

	//add rate
	public float addRate(String sms_id,String type,String rate){
		// Both branches of the checkRate test run the same UPDATE, so an existing row's rate is
		// overwritten either way; a missing row is inserted with like left null. The result is the
		// parsed rate, e.g. '3.5' gives 3.5f; text Float.parseFloat cannot read throws
		// NumberFormatException after the write has run.
		SQLiteDatabase db = this.getWritableDatabase();
		float responce=0;
		String query=null;
		if(checkSmsIdIsIn(sms_id)){
			if(checkRate(sms_id)){
				query="UPDATE like_table SET rate =? WHERE sms_id=?";
				db.execSQL(query, new Object[]{rate, sms_id});
				responce=Float.parseFloat(rate);
			}
			else{
				query="UPDATE like_table SET rate =? WHERE sms_id=?";
				db.execSQL(query, new Object[]{rate, sms_id});
				responce=Float.parseFloat(rate);
			}
		}
		else {

			query = "INSERT INTO like_table(sms_id,type,rate) VALUES(?,?,?)";
			db.execSQL(query, new Object[]{sms_id, type, rate});

			responce=Float.parseFloat(rate);

		}
		db.close();
		return  responce;
	}

	//check rate is alredy added or not
	public boolean checkRate(String sms_id){
		// True when no row exists or the first row's rate (index 5) is null, meaning no rating has
		// been stored.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM "+LIKE_TABLE_NAME+" WHERE sms_id = ?";
		String checkingRate=null;
		boolean responce=false;
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sms_id)});
		if (cursor.moveToFirst()) {

			checkingRate=cursor.getString(5);

		}
		if(checkingRate==null){

				cursor.close();
				responce=true;
			}else{
				cursor.close();
				responce=false;
			}

		return responce;
	}

	//get rate
	public float getRate(String sms_id){
		// The query already drops null rates and the empty-string check keeps Float.parseFloat
		// from seeing '', so the result is 0 when there is no row, no rate or an empty rate; '4'
		// gives 4.0f.
		SQLiteDatabase db = this.getWritableDatabase();

		Log.e("smsid",sms_id);
		String selectQuery="SELECT * FROM "+LIKE_TABLE_NAME+" WHERE sms_id = ? AND rate IS NOT NULL";
		float rate=0;
		Cursor c= db.rawQuery(selectQuery,new String[]{String.valueOf(sms_id)});

			if (c.moveToFirst()) {
				if(c.getString(5)!=null){
				if(!c.getString(5).equals("")) {
					Log.e("c", c.getCount() + " " + c.getColumnIndex("rate") + " " + c.getColumnName(5));
					rate = Float.parseFloat(c.getString(5));
				}}

			}



		c.close();
		return rate;
	}

	//update porfile name
	public void updateProfileName(String name){
		// No WHERE clause, relying on profile holding only the row seeded in onCreate.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE profile SET name=?", new Object[]{name});
		db.close();
	}

	//update porfile email id
	public void updateProfileEmailId(String email_id){
		// Same single-row update as updateProfileName, for the email_id column.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE profile SET email_id=?", new Object[]{email_id});
		db.close();
	}

	//update porfile about you
	public void updateProfileAboutYou(String about_you){
		// Same single-row update, for the about_you column.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE profile SET about_you=?", new Object[]{about_you});
		db.close();
	}

	/**
	 * Same single-row update, storing the given string in the image column.
	 */
	public void updateProfileProfilePic(String profile_pic){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE profile SET image=?", new Object[]{profile_pic});
		db.close();
	}

	//get profile image
	public String getProfileImage(){
		// Same one-pass do-while as getCategoryInstruction, reading column 1 (image) of the last
		// profile row, or null when the table is empty.
		String image=null;
		String selectQuery="SELECT * FROM profile";
		SQLiteDatabase db =this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				cursor.moveToLast();
				image=cursor.getString(1);

			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return image;
	}

	//get profile name
	public String getProfileName(){
		// One-pass read of column 2 (name) from the last profile row.
		String name=null;
		String selectQuery="SELECT * FROM profile";
		SQLiteDatabase db =this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				cursor.moveToLast();
				name=cursor.getString(2);

			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return name;
	}

	//get profile email id
	public String getProfileEmailId(){
		// One-pass read of column 3 (email_id) from the last profile row.
		String email_id=null;
		String selectQuery="SELECT * FROM profile";
		SQLiteDatabase db =this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				cursor.moveToLast();
				email_id=cursor.getString(3);

			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return email_id;
	}

	//get profile about you
	public String getProfileAboutYou(){
		// One-pass read of column 4 (about_you) from the last profile row.
		String about_you=null;
		String selectQuery="SELECT * FROM profile";
		SQLiteDatabase db =this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				cursor.moveToLast();
				about_you=cursor.getString(4);

			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return about_you;
	}

	public void addMessage(Message message) {
		// No _id is put, so SQLite assigns a fresh rowid and CONFLICT_REPLACE finds no key to
		// clash with; each call adds a row, even for identical text.
		SQLiteDatabase db = this.getWritableDatabase();

		//Create a new map of values, where column names are the keys
		ContentValues values=new ContentValues();
		values.put(KEY_MESSAGE_MESSAGE, message.getMessage());
		values.put(KEY_MESSAGE_TYPE, message.getType());

		db.insertWithOnConflict(MESSAGE_TABLE_NAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
	}
	/**
	 * Looks for an exact-text match first and returns 'alredy added' without inserting; otherwise
	 * inserts the text and returns 'Added'. The cursor and database are closed on both paths.
	 */
	public String addMyMessage(MyMessage my_message) {
		SQLiteDatabase db = this.getWritableDatabase();
String responce=null;
		String selectQuery =  "SELECT * FROM " +  MY_MESSAGE_TABLE_NAME+" WHERE message = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(my_message.getMessage())});
		if (cursor.moveToFirst()) {
			do {

				responce="alredy added";

			} while (cursor.moveToNext());
			cursor.close();
			db.close();
		}
		else{

		//Create a new map of values, where column names are the keys
		ContentValues values=new ContentValues();
		values.put(KEY_MY_MESSAGE_MESSAGE, my_message.getMessage());

		db.insert(MY_MESSAGE_TABLE_NAME, null, values);

		cursor.close();
		db.close();
		responce="Added";}

		return  responce;
	}

	/**
	 * Removes every my_message row whose text equals the argument; no match leaves the table
	 * unchanged.
	 */
	public  void delete(String my_message){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM "+MY_MESSAGE_TABLE_NAME+" WHERE message = ?", new Object[]{String.valueOf(my_message)});

        db.close();
	}




	/**
	 * Filters by type only and returns the cursor open without closing the database, so the caller
	 * must close the cursor when done.
	 */
	public Cursor getMessage(String messagetypes, String date) {
		String selectQuery =  "SELECT * FROM " +  MESSAGE_TABLE_NAME+" where type = ?";
		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(messagetypes)});
		return cursor;
	}

	//get single message
	public String getSingleMessage(int id){
		// id is an int concatenated straight into the WHERE clause; the loop compares column 0
		// again and takes column 1 (sms), and null comes back when no row has that _id.
		String selectQuery =" SELECT * FROM "+MESSAGE_TABLE_NAME+" WHERE _id="+id;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		String sms=null;
		if (cursor.moveToFirst()) {
			do {
				if(id==cursor.getInt(0)){
					sms=cursor.getString(1);
				}

			} while (cursor.moveToNext());
		}
        cursor.close();
        db.close();
		return sms;
	}

	// Connect to a server using the given url
	private InputStream is;
	/**
	 * State shared by SendDataToWeb; each call overwrites these fields, and result keeps the last
	 * response body.
	 */
	private String result;
	private StringBuilder total;
	private URL url;
	private URLConnection urlConnection;
	/**
	 * Fetches url_text synchronously on the calling thread. The permitAll thread policy stops
	 * StrictMode from rejecting network use on the main thread on API levels above Gingerbread,
	 * and it stays set for that thread afterwards. Errors from opening or reading are caught and
	 * logged, never passed to the caller.
	 */
	void SendDataToWeb(String url_text) {

		// Check Android version
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		try {
			url = new URL(url_text);
			urlConnection = url.openConnection();
			is = urlConnection.getInputStream();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("error1",url_text);
		}

		// Read the response from the input stream
		try {
			// Decodes UTF-8 through an 8-character buffer; readLine strips line endings, so a
			// newline is appended per line, e.g. a body of 'a\r\nb' becomes 'a\nb\n'.
			BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line + "\n");
			}
			result = total.toString();
			Log.e("Alex result", result);
			is.close();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			Log.e("error1",url_text);
			try {
				// A failure to close on the error path is ignored, so the read error stays the one
				// logged.
				is.close();
			} catch (Exception closeError) {
			}
		}
	}

	//Get shuffled messages from the database
	public Cursor getShuffleMessage(String messagetypes) {
		// RANDOM() reorders rows on every call, so two calls with the same type give different
		// orders. The database stays open for the returned cursor, which the caller must close.
		String selectQuery =  "SELECT * FROM " +  MESSAGE_TABLE_NAME+" where type = ?"+" ORDER BY RANDOM()";
		SQLiteDatabase db =  this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(messagetypes)});
		return cursor;
	}

	/**
	 * Returns an open cursor over the author's thoughts in random order that the caller must
	 * close.
	 */
	public Cursor getAllThought(String authour_name) {
		// The author name is bound as a parameter, so names containing quotes match literally.
		String selectQuery =  "SELECT * FROM " +  THOUGHT_TABLE_NAME+" WHERE author ="+"?"+" ORDER BY RANDOM()";
		SQLiteDatabase db =  this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(authour_name)});

		return cursor;
	}

	/**
	 * Wraps each row's message column (index 1) in a new MyMessage, in the order SQLite returns
	 * the rows; an empty table gives an empty list, never null.
	 */
	public ArrayList<MyMessage> getMyMessagess() {
		ArrayList<MyMessage> messageList=new ArrayList<MyMessage>();
		SQLiteDatabase db =  this.getReadableDatabase();
		String selectQuery =  "SELECT * FROM " +  MY_MESSAGE_TABLE_NAME;
		MyMessage messageitem;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				String message=cursor.getString(1);
				messageitem=new MyMessage();
				messageitem.setMessage(message);
				messageList.add(messageitem);


			} while (cursor.moveToNext());
		}
        cursor.close();
        db.close();
		return messageList;
	}

	/**
	 * Same scan as getMyMessagess, returning the raw strings.
	 */
	public ArrayList<String> getMyMessageList() {
		ArrayList<String> messageList=new ArrayList<String>();
		SQLiteDatabase db =  this.getReadableDatabase();
		String selectQuery =  "SELECT * FROM " +  MY_MESSAGE_TABLE_NAME;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				String message=cursor.getString(1);
				messageList.add(message);


			} while (cursor.moveToNext());
		}
        cursor.close();
        db.close();
		return messageList;
	}



	/**
	 * Counts by loading every like_table row into a cursor; this equals the number of distinct
	 * sms_id values while the add methods keep one row per sms_id.
	 */
	public int getLikeCount() {
		String countQuery = "SELECT  * FROM " + LIKE_TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
        db.close();
		// return count
		return count;
	}

	/**
	 * Counts every thought row across all authors; an empty table gives 0.
	 */
	public int getThoughtCount() {
		String countQuery = "SELECT  * FROM " + THOUGHT_TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		// return count
		return count;
	}


}
