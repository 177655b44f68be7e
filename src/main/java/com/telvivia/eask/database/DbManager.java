/*
 * Holds one process-wide SQLite handle and wraps the few calls that the DAO classes use.
 * getInstance creates the instance lazily from the first Context it receives. init must then run
 * once to open mamiso.db for writing through the nested helper, because every other method goes
 * through db and fails while it is null. insert passes errors on to the caller, while execSql and
 * execSqlArgs print them, and rawQuery prints them and returns a null cursor. The helper creates
 * three tables, and on a version change it simply reruns creation.
 */
package com.telvivia.eask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager {
    private String tag = DbManager.class.getSimpleName();

    private static DbManager instance = null;

    private SQLiteDatabase db = null;
    private DbOpenHelper helper = null;

    private Context context = null;

    private DbManager(Context context){
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore the Context they pass.
     */
    public static DbManager getInstance(Context context){
        if(instance==null){
            instance = new DbManager(context);
        }
        return instance;
    }

    /**
     * Each call builds a new helper and replaces db, so it is meant to run once before any DAO is
     * used.
     */
    public void init(){
        helper = new DbOpenHelper(this.context);
        db = helper.getWritableDatabase();
    }

    public long insert(String table,String nullColumnHack,ContentValues values){
        try{
            return db.insert(table,nullColumnHack,values);
        }catch (Exception e){
            throw e;
        }
    }

    public void execSql(String sql){
        try{
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void execSqlArgs(String sql,Object[] args){
        try{
            db.execSQL(sql,args);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query throws, so callers that use the cursor without a null check will
     * throw themselves.
     */
    public Cursor rawQuery(String sql,String[] selectionArgs){
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql,selectionArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    private static class DbOpenHelper extends SQLiteOpenHelper{
        private String tag = DbOpenHelper.class.getSimpleName();
        DbOpenHelper(Context context){
            // Database file name and schema version 4; a device holding a lower version gets
            // onUpgrade on first open.
            super(context,"mamiso.db",null,4);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // IF NOT EXISTS lets onUpgrade reuse these statements without failing on tables that
            // already exist.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS search_history(id INTEGER PRIMARY KEY," +
                    "keyword TEXT,searchTime BIGINT);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorite(shareId BIGINT" +
                    ",uid INTEGER" +
                    ",title TEXT" +
                    ",source TEXT" +
                    ",type INTEGER" +
                    ",html TEXT" +
                    ",createTime BIGINT);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS taidong(id INTEGER PRIMARY KEY," +
                    "tdcount INTEGER,recordTime BIGINT);");
        }

        /**
         * Reruns onCreate, so only missing tables are added; existing tables keep their columns
         * and rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            onCreate(sqLiteDatabase);
        }
    }
}
