/*
 * Holds the current user's profile in static fields that any code can read directly, such as the
 * token and pd the request interceptor adds, and mirrors them in the "eask" SharedPreferences
 * file. loadFromPrefs fills the fields at startup; saveFromJson, saveLogin and updateProfile take
 * in server data; the smaller save methods change a single value; and clearSession logs out.
 * Whenever type and birth change, pd is recomputed through PregnancyDateUtils, and a zero stage
 * keeps the previous value. Several save methods broadcast an UPDATE intent after committing, so
 * listeners can refresh.
 */
package com.telvivia.eask.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.PushUtil;

import org.json.JSONObject;

public class UserSession {
    /**
     * Empty means logged out; the request interceptor adds pd only in that state.
     */
    public static String token = "";
    public static String phone = "";
    /**
     * 0 after a load with nothing stored; clearSession sets -1 in memory but stores 0, so the next
     * load reads 0.
     */
    public static int uid = 0;
    public static int userType = 0;
    public static long babyBirth = 0;
    public static String nick = "";
    public static String inviteCode = "";
    public static String image = "";
    public static String area = "";
    public static String defaultCity = "深圳";
    public static String address = "";
    public static int spareCounter = 0;
    /**
     * The last nonzero stage from PregnancyDateUtils, or the value given to saveUserPd; sent as pd
     * while logged out.
     */
    public static int userPd = 0;
    /**
     * Reset to zero by loadFromPrefs, saveFromJson, saveLogin and clearSession, and not changed
     * anywhere else in this class.
     */
    public static int pendingRequests = 0;
    public static int failedRequests = 0;

    public static boolean spareFlag = false;
    public static boolean spareFlag2 = false;
    public static int spareValue = 0;
    public static int spareValue2 = 0;
    public static long spareTimestamp = 0L;


    /**
     * Reads SharedPreferences through the application instance, so BLYApplication must already be
     * set; context is used only for logging.
     */
    public static void loadFromPrefs(Context context) {
        SharedPreferences sharedPreferences = BLYApplication.getInstance().getSharedPreferences("eask", Context.MODE_PRIVATE);

        pendingRequests = 0;
        failedRequests = 0;
        UserSession.token = sharedPreferences.getString("TOKEN", "");
        UserSession.phone = sharedPreferences.getString("PHONE", "");

        UserSession.nick = sharedPreferences.getString("NICK", "");
        UserSession.image = sharedPreferences.getString("IMAGE", "");
        UserSession.babyBirth = sharedPreferences.getLong("BABY_BIRTH", 0);
        UserSession.uid = sharedPreferences.getInt("UID", 0);
        UserSession.userPd = sharedPreferences.getInt("USER_PD", 0);
        UserSession.userType = sharedPreferences.getInt("USER_TYPE", 0);

        // Only a logged-in session recomputes pd, and a zero stage leaves the stored USER_PD as it
        // was.
        if(!UserSession.token.isEmpty()) {
            int pd = PregnancyDateUtils.getPregnancyStage(UserSession.userType, UserSession.babyBirth);
            if (pd != 0) {
                UserSession.userPd = pd;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("USER_PD", UserSession.userPd);
                editor.commit();
            }
        }

        // Called even when no user is stored, in which case uid is 0.
        PushUtil.setAlias(uid);

        UserSession.userType = sharedPreferences.getInt("USER_TYPE", 0);
        UserSession.area = sharedPreferences.getString("USER_AREA", "");

        UserSession.inviteCode = sharedPreferences.getString("INVATE_CODE", "");

        Logger.logDebug(context, "initByLocal->" + UserSession.uid + "," + UserSession.phone + ","
        		  + UserSession.image + "," + UserSession.nick+ "," + UserSession.userType + ","
        		  + UserSession.babyBirth + "," + UserSession.area +"," + UserSession.inviteCode  + "," + UserSession.userPd
        		  );
    }

    /**
     * Maps JSON keys to fields: token, m (phone, decrypted), iv (invite code), i (image), n
     * (nick), s (type), uid and b (birth). It then commits them all and broadcasts UPDATE_IMAGE.
     */
    public static void saveFromJson(Context context, JSONObject json) {
        pendingRequests = 0;
        failedRequests = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);

        try {
            UserSession.token = JsonUtil.optString(json, "token");

            UserSession.phone = JsonUtil.optString(json, "m");
            // If decryption throws, phone keeps the raw value from the JSON, and that raw value is
            // what gets stored.
            if (!UserSession.phone.isEmpty()) {
                try {
                    UserSession.phone = DesUtil.decrypt(UserSession.phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UserSession.inviteCode = JsonUtil.optString(json, "iv");

            UserSession.image = JsonUtil.optString(json, "i");
            // An empty image stays empty; any other file name gets the files host prefixed.
            if (!image.isEmpty()) {
                UserSession.image = "http://files.example/" + UserSession.image;
            }

            UserSession.nick = JsonUtil.optString(json, "n");
            UserSession.userType = JsonUtil.optInt(json, "s");
            UserSession.uid = JsonUtil.optInt(json, "uid");
            PushUtil.setAlias(uid);

            long babyBirth = JsonUtil.optLong(json, "b");
            if (babyBirth != -1) { //if baby birth not set, we don't change last baby birth value
                UserSession.babyBirth = babyBirth;
            }

            UserSession.area = JsonUtil.optString(json, "a");

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Uses the type and birth just set; a zero stage keeps the previous userPd and the
            // stored USER_PD.
            int pd = PregnancyDateUtils.getPregnancyStage(UserSession.userType, UserSession.babyBirth);
            if (pd != 0) {
                UserSession.userPd = pd;
                Logger.logDebugValue("USER_PD", UserSession.userPd);
                editor.putInt("USER_PD", UserSession.userPd);
            }


            editor.putString("TOKEN", UserSession.token);
            editor.putString("USER_AREA", UserSession.area);
            editor.putString("PHONE", UserSession.phone);
            editor.putString("IMAGE", UserSession.image);
            editor.putString("NICK", UserSession.nick);
            editor.putString("INVATE_CODE", UserSession.inviteCode);
            editor.putInt("UID", UserSession.uid);
            editor.putInt("USER_TYPE", UserSession.userType);
            editor.putLong("BABY_BIRTH", UserSession.babyBirth);

            editor.commit();

            context.sendBroadcast(new Intent("com.telvivia.mamiso.UPDATE_IMAGE"));
        } catch (Exception ex) {
            // An exception above skips the commit and broadcast, so fields changed before it stay
            // changed in memory only.
            ex.printStackTrace();
        }
    }

    /**
     * Unsets the push alias with the current uid before uid is overwritten. USER_PD, USER_AREA and
     * INVATE_CODE are reset in memory but left in prefs, so a later loadFromPrefs restores area,
     * invite code and pd.
     */
    public static void clearSession(Context context) {
        PushUtil.unsetAlias(uid);
        pendingRequests = 0;
        failedRequests = 0;
        userPd = 0;
        UserSession.token = "";
        UserSession.phone = "";
        UserSession.uid = -1;
        UserSession.nick = "";
        UserSession.image = "";
        UserSession.area = "";
        UserSession.inviteCode = "";
        UserSession.userType = 0;
        UserSession.babyBirth = 0;

        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("TOKEN", "");
        editor.putString("PHONE", "");
        editor.putString("IMAGE", "");
        editor.putString("NICK", "");
        editor.putString("ADDRESS", "");
        editor.putInt("UID", 0);
        // Writes the values just reset, 0 for both type and birth.
        editor.putInt("USER_TYPE", UserSession.userType);
        editor.putLong("BABY_BIRTH", UserSession.babyBirth);

        editor.commit();


    }

    /**
     * Stores type and birth together, then recomputes pd; a zero stage leaves the previous pd.
     */
    public static void saveTypeAndBirth(Context context, int userType, long babyBirth) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);

        UserSession.userType = userType;
        UserSession.babyBirth = babyBirth;


        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("USER_TYPE", UserSession.userType);
        editor.putLong("BABY_BIRTH", UserSession.babyBirth);

        int pd = PregnancyDateUtils.getPregnancyStage(userType, babyBirth);
        if (pd != 0) {
            UserSession.userPd = pd;
            editor.putInt("USER_PD", UserSession.userPd);
        }


        editor.commit();


    }
    /**
     * Leaves image, area, type, birth and pd as they are; the push alias is set only after the
     * commit.
     */
    public static void saveLogin(Context context, String token,
            String phone, String nick, int uid, String inviteCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);
        pendingRequests = 0;
        failedRequests = 0;
        UserSession.token = token;
        UserSession.phone = phone;
        UserSession.nick = nick;
        UserSession.uid = uid;
        UserSession.inviteCode = inviteCode;


        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("TOKEN", UserSession.token);
        editor.putString("PHONE", UserSession.phone);
        editor.putString("NICK", UserSession.nick);
        editor.putInt("UID", uid);
        editor.putString("INVATE_CODE", UserSession.inviteCode);

        editor.commit();

        PushUtil.setAlias(UserSession.uid);
    }


    /**
     * Stores the image string as given, without the host prefix that saveFromJson adds.
     */
    public static void saveImage(Context context, String image) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);



        UserSession.image = image;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("IMAGE", UserSession.image);

        editor.commit();

        context.sendBroadcast(new Intent("com.telvivia.mamiso.UPDATE_IMAGE"));
    }

    public static void saveNick(Context context, String nick) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);


        UserSession.nick = nick;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("NICK", UserSession.nick);

        editor.commit();

        context.sendBroadcast(new Intent("com.telvivia.mamiso.UPDATE_NICK"));
    }

    /**
     * Returns the label for type 1 or 2, and an empty string for any other type, including 0.
     */
    public static String getStageName() {
        String stage = "";
        switch (UserSession.userType) {
            case 1:
                stage = "预产期";
                break;
            case 2:
                stage = "宝宝生日";
                break;
        }

        return stage;
    }

    /**
     * Expects area in the form "first#second#third"; any other number of parts gives "".
     */
    public static String getAreaLabel() {
    	
    	  if (!UserSession.area.isEmpty()) {
              // split drops trailing empty parts: "a#b#" yields two parts and so gives "".
              String[] values = UserSession.area.split("#");

              if (values.length == 3) {
                  String text;
                  // For the four municipality names tested here the middle part is dropped, so
                  // "上海市#x#y" gives "上海市 y"; any other first part gives "a b c" from "a#b#c".
                  if (values[0].equals("北京市")) {
                      text = values[0] + " " + values[2];
                  } else if (values[0].equals("上海市")) {
                      text = values[0] + " " + values[2];
                  } else if (values[0].equals("重庆市")) {
                      text = values[0] + " " + values[2];
                  } else if (values[0].equals("天津市")) {
                      text = values[0] + " " + values[2];
                  } else {
                      text = values[0] + " " + values[1] + " " + values[2];
                  }

                  return text;
              }
          }
          return "";
      }
    
    /**
     * Stores the "#"-separated form that getAreaLabel parses, then broadcasts UPDATE_AREA.
     */
    public static void saveArea(Context context, String area) {

        UserSession.area = area;
        SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("USER_AREA", UserSession.area);

        editor.commit();

        context.sendBroadcast(new Intent("com.telvivia.mamiso.UPDATE_AREA"));

    }

    /**
     * Applies profile JSON, persists it and recomputes pd; returns true when type or birth
     * changed. A null json changes nothing and returns false.
     */
    public static boolean updateProfile(JSONObject json) {
        boolean userTypeUpdated = false;

        if (json != null) {
            int oldUserType = UserSession.userType;

            int userType = JsonUtil.optInt(json, "s");
            if (userType != oldUserType) {
                userTypeUpdated = true;
            }
            UserSession.userType = userType;

            long oldBabyBirth = UserSession.babyBirth;
            long babyBirth = JsonUtil.optLong(json, "b");
            if (babyBirth != oldBabyBirth) {
                userTypeUpdated = true;
            }
            UserSession.babyBirth = babyBirth;

            // Area and nick are always overwritten, possibly with empty strings; image changes
            // only when "i" is non-empty.
            UserSession.area = JsonUtil.optString(json, "a");



            UserSession.nick = JsonUtil.optString(json, "n");
            
            String s = JsonUtil.optString(json, "i");
            if (!s.isEmpty()) {
            	UserSession.image = "http://files.example/" + s;
			}

            
            // Writes through the application instance and sends no broadcast, unlike the
            // single-value save methods.
            Context context = BLYApplication.getInstance();

            SharedPreferences sharedPreferences = context.getSharedPreferences("eask", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("USER_TYPE", UserSession.userType);
            editor.putLong("BABY_BIRTH", UserSession.babyBirth);
            editor.putString("USER_AREA", UserSession.area);
            editor.putString("NICK", UserSession.nick);
            editor.putString("IMAGE", UserSession.image);

            int pd = PregnancyDateUtils.getPregnancyStage(UserSession.userType, UserSession.babyBirth);
            if (pd != 0) {
                UserSession.userPd = pd;
                editor.putInt("USER_PD", UserSession.userPd);
            }


            editor.commit();


        }

        return userTypeUpdated;
    }

    /**
     * Sets pd directly without PregnancyDateUtils; loadFromPrefs and the type or birth saves may
     * later replace it with a recomputed nonzero stage.
     */
    public static void saveUserPd(Activity activity, int userPd) {

        UserSession.userPd = userPd;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("eask", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("USER_PD", UserSession.userPd);
        editor.commit();


    }
}
