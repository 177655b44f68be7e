/*
 * Keeps favorited items per user in the favorite table and maps EventRecord fields onto its
 * columns: createdAt to shareId, summary to source, priority to type, note to html, rating to uid
 * and updatedAt to createTime. Lookups check by shareId or by source for one uid. getFavorites
 * pages the rows newest first by createTime, and the delete methods remove rows by shareId, by
 * source or all rows of a uid. Errors are printed and swallowed, so the read methods fall back to
 * false, null or 0 rather than throwing.
 */
package com.telvivia.eask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telvivia.eask.model.EventRecord;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao {
    private String tag = "";

    private DbManager dbManager = null;

    public FavoriteDao(Context context){
        tag = getClass().getSimpleName();

        dbManager = DbManager.getInstance(context);
    }

    /**
     * count(*) always yields exactly one row, so the loop returns on its first pass; the close and
     * false after it only run if the cursor is empty.
     */
    public boolean isFavorite(String shareId, int uid){
        try{
            String sql = "select count(*) from favorite where shareId=? and uid=?";
            // uid is bound as text; the column comparison still matches because the parameter list
            // of rawQuery takes only strings.
            Cursor cursor = dbManager.rawQuery(sql,new String[]{shareId,""+uid});
            while(cursor.moveToNext()){
                int count = cursor.getInt(0);
                cursor.close();
                if(count>0){
                    return true;
                }else{
                    return false;
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public void addFavorite(EventRecord item){
        try{
            Log.d(tag,"insert:"+item.getTitle());
            ContentValues values = new ContentValues();
            // createdAt becomes shareId and rating becomes uid, so isFavorite and removeFavorite
            // must be called with those same values.
            values.put("shareId",item.getCreatedAt());
            values.put("title",item.getTitle());
            values.put("source",item.getSummary());
            values.put("type",item.getPriority());
            values.put("html",item.getNote());
            values.put("uid",item.getRating());
            values.put("createTime",item.getUpdatedAt());
            dbManager.insert("favorite",null,values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * page counts from 1. Example: page 3 with pageSize 10 gives startIndex 10*(3-1)=20, so rows
     * 21 to 30 are returned. page 0 gives -10, which is clamped to 0, so it returns the first
     * page.
     */
    public List<EventRecord> getFavorites(int page,int pageSize,int uid){
        int startIndex = pageSize*(page-1);
        if(startIndex<0){
            startIndex = 0;
        }

        try{
            List<EventRecord> list = new ArrayList<EventRecord>();
            // limit ?,? takes the offset first and the row count second.
            String sql = "select shareId,title,source,type,html,createTime from favorite where uid=? order by createTime desc limit ?,?";
            Cursor cursor = dbManager.rawQuery(sql,new String[]{""+uid,""+startIndex,""+pageSize});
            while(cursor.moveToNext()){
                long shareId = cursor.getLong(0);
                String title = cursor.getString(1);
                String source = cursor.getString(2);
                int type = cursor.getInt(3);
                String html = cursor.getString(4);
                Long createTime = cursor.getLong(5);
                EventRecord item = new EventRecord();
                // uid is not selected, so returned items have no rating set.
                item.setCreatedAt(shareId);
                item.setTitle(title);
                item.setSummary(source);
                item.setPriority(type);
                item.setNote(html);
                item.setUpdatedAt(createTime);
                list.add(item);
            }
            cursor.close();
            // An empty page returns null, not an empty list, the same as a failed query.
            if(list.size()>0){
                return list;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns false, whether or not a row was deleted; execSqlArgs prints its own errors,
     * so this catch is reached only on other failures.
     */
    public boolean removeFavorite(String shareId, int uid){
        try{
            String sql = "delete from favorite where shareId=? and uid=?";
            dbManager.execSqlArgs(sql,new Object[]{shareId,uid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeFavoriteBySource(String source,int uid){
        try{
            String sql = "delete from favorite where source=? and uid=?";
            dbManager.execSqlArgs(sql,new Object[]{source,uid});
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ret becomes true as soon as execSql returns, and execSql catches its own SQL errors, so true
     * does not prove that rows were deleted.
     */
    public boolean removeAllFavorites(int uid){
        boolean ret = false;
        try{
            String sql = "delete from favorite where uid="+uid;
            dbManager.execSql(sql);
            ret = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stays 0 when rawQuery returns a null cursor or the query throws.
     */
    public int countFavorites(int uid){
        int count = 0;
        try{
            String sql = "select count(*) from favorite where uid="+uid;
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

    public boolean isFavoriteBySource(String source, int uid){
        try{
            String sql = "select count(*) from favorite where source=? and uid=?";
            Cursor cursor = dbManager.rawQuery(sql,new String[]{source,""+uid});
            while(cursor.moveToNext()){
                int count = cursor.getInt(0);
                cursor.close();
                if(count>0){
                    return true;
                }else{
                    return false;
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
