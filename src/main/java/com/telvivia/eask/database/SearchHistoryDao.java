/*
 * Keeps a bounded list of search keywords in search_history, each stored with the time of its last
 * search. A TaskItem maps its label to keyword and dueDate to searchTime, and on reading back the
 * row id goes into priority. save refreshes the time of a keyword that is already stored. For a
 * new keyword it first evicts the row with the lowest id once the count has reached maxCount, and
 * then inserts. getRecent reads the rows newest first, and all methods print and swallow errors.
 */
package com.telvivia.eask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telvivia.eask.model.TaskItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    private String tag = "";

    private DbManager dbManager = null;

    public SearchHistoryDao(Context context){
        tag = getClass().getSimpleName();

        dbManager = DbManager.getInstance(context);
    }

    public boolean exists(String keyword){
        try{
            String sql = "select count(*) from search_history where keyword=?";
            Cursor cursor = dbManager.rawQuery(sql,new String[]{keyword});
            // The inner finally closes the cursor even when the loop returns from its first pass.
            try{
                while(cursor.moveToNext()){
                    int count = cursor.getInt(0);
                    if(count>0){
                        return true;
                    }else{
                        return false;
                    }
                }
            }finally{
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: with maxCount 10 and 10 stored rows, count2 returns 10, which is at least 10, so
     * removeOldest deletes one row and the insert brings the count back to 10. Eviction goes by
     * lowest id, not by oldest searchTime, so a keyword searched again recently can still be
     * evicted first.
     */
    public void save(TaskItem task,int maxCount){
        try{
            Log.d(tag,"insert:"+task.getLabel());
            if(exists(task.getLabel())==false){
                if(count2()>=maxCount){
                    removeOldest();
                }
                //如果无重复，直接插入
                ContentValues values = new ContentValues();
                values.put("keyword",task.getLabel());
                values.put("searchTime",task.getDueDate());
                dbManager.insert("search_history",null,values);
            }else{
                //如果有重复，则更新时间
                ContentValues values = new ContentValues();
                values.put("id",task.getPriority());
                // Refreshing only changes searchTime; the row keeps its id and therefore keeps its
                // place in the eviction order.
                dbManager.execSqlArgs("update search_history set searchTime=? where keyword=?",new String[]{""+task.getDueDate(),task.getLabel()});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * limit is bound as text into limit 0,? and caps the number of rows; returns null when there
     * are no rows or the query fails.
     */
    public List<TaskItem> getRecent(int limit){
        try{
            List<TaskItem> list = new ArrayList<TaskItem>();

            String sql = "select id,keyword,searchTime from search_history order by searchTime desc limit 0,?";
            Cursor cursor = dbManager.rawQuery(sql,new String[]{""+limit});
            Log.d(tag,""+cursor.getCount());
            while(cursor.moveToNext()){
                int id = cursor.getInt(0);
                String keyword = cursor.getString(1);
                Long searchTime = cursor.getLong(2);

                TaskItem item = new TaskItem();
                item.setPriority(id);
                item.setLabel(keyword);
                item.setDueDate(searchTime);

                list.add(item);
            }
            cursor.close();

            if(list.size()>0){
                return list;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The lowest id is normally the earliest inserted of the remaining rows, because SQLite
     * assigns each new INTEGER PRIMARY KEY one above the current largest.
     */
    public void removeOldest(){
        try{
            String sql = "select id from search_history order by id asc limit 0,1";
            Cursor cursor = dbManager.rawQuery(sql,null);
            if(cursor!=null){
                while(cursor.moveToNext()){
                    int id = cursor.getInt(0);
                    String sql2 = "delete from search_history where id=?";
                    dbManager.execSqlArgs(sql2,new String[]{""+id});
                    break;
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always returns false; id is an int, so concatenating it into the SQL cannot change the
     * statement's shape.
     */
    public boolean removeById(int id){
        try{
            String sql = "delete from search_history where id="+id;
            dbManager.execSql(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once execSql returns, and execSql catches its own errors, so true does not
     * confirm that the delete succeeded.
     */
    public boolean clearAll(){
        boolean ret = false;
        try{
            String sql = "delete from search_history";
            dbManager.execSql(sql);
            ret = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Used by save to enforce maxCount; returns 0 when the cursor is null or the query throws.
     */
    public int count2(){
        int count = 0;
        try{
            String sql = "select count(*) from search_history";
            Cursor cursor = dbManager.rawQuery(sql,null);
            if(cursor!=null){
                while(cursor.moveToNext()){
                    count = cursor.getInt(0);
                    break;
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }
}
