/*
 * Stores and reads score records in the taidong table through the shared DbManager singleton,
 * which must already have been opened with init. add writes one row from a record's score and
 * timestamp, and getAll reads every row newest first and maps id, score and time back onto Stats
 * objects. Both methods catch and print every exception, so a failed write does nothing visible
 * and a failed read looks like an empty table.
 */
package com.telvivia.eask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telvivia.eask.model.Stats;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecordDao {
    private String tag = "";

    private DbManager dbManager = null;

    public ActivityRecordDao(Context context){
        tag = getClass().getSimpleName();

        dbManager = DbManager.getInstance(context);
    }

    public void add(Stats record){
        try{
            // The id column is not set here, so SQLite assigns it as the INTEGER PRIMARY KEY.
            Log.d(tag,"insert:"+record.getTimestamp()+","+record.getScore());
            ContentValues values = new ContentValues();
            values.put("tdcount",record.getScore());
            values.put("recordTime", record.getTimestamp());
            dbManager.insert("taidong",null,values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public List<Stats> getAll(){
        Cursor cursor = null;
        try{
            List<Stats> list = new ArrayList<Stats>();

            String sql = "select id,tdcount,recordTime from taidong order by recordTime desc";
            cursor = dbManager.rawQuery(sql,new String[]{});
            Log.d(tag,""+cursor.getCount());
            while(cursor.moveToNext()){
                int id = cursor.getInt(0);
                int tdcount = cursor.getInt(1);
                Long recordTime = cursor.getLong(2);

                Stats item = new Stats();
                // The row id is carried back through setCount, because Stats is given no id field
                // here.
                item.setCount(id);
                item.setScore(tdcount);
                item.setTimestamp(recordTime);

                list.add(item);
            }

            // Returns null, not an empty list, when the table has no rows or the query throws; the
            // finally block still closes the cursor in both cases.
            if(list.size()>0){
                return list;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }
}
