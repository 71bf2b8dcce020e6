/*
 * Stores and reads string settings in the private preferences file named by PREF_NAME, plus
 * helpers that parse a stored value as JSON and read the saved registration id. save, get and
 * remove all open that same file, so a key written by save is seen by get and cleared by remove.
 * When the key argument to save or get is null, a string built from device Build fields is used in
 * its place.
 */
package com.braviren.trueyoga.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
* shared preferences 一般用來記點很簡單的設定資訊
*/
public class SharePreferenceUtils {

   public static final String TAG_NAME = "SharePreferenceUtils";
   
   public static final String SMALL_BANNER_TW = "small_banner_tw";
   public static final String SMALL_BANNER_EN = "small_banner_en";
   
   public static final String PREF_NAME = "GCMTest";
   public static final String GCM_REGISTRATION_ID = "registration_id";
   public static final String GCM_APP_VERSION = "appVersion";


   public static String getDeviceUniqueID() {
      // Each of the 13 Build strings adds one digit, its length mod 10, after the "35" prefix,
      // giving a 15-digit string. For example, a BOARD of "msm8996" has length 7 and adds the
      // digit 7. The same device and build always give the same string.
      String m_szDevIDShort = "35" +
            (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
            (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
            (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
            (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
            (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
            (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
            (Build.USER.length() % 10); //13

      return m_szDevIDShort;

   }

   public static void save(Context mContext, String key, String value) {
      save(mContext, key, value, null);
   }

   public static void save(Context mContext, String key, String value, String encryptKey) {
      if (encryptKey == null) {
         encryptKey = getDeviceUniqueID();

      }
      // An empty key means nothing is written; the fallback key always starts with "35", so it is
      // never empty.
      if (!encryptKey.equals("")) {
         SharedPreferences prefs = mContext
               .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();

         editor.putString(key, value);
         // commit writes synchronously, so the value is on disk before save returns.
         editor.commit();

      }
   }

   public static void remove(Context mContext, String key) {
      SharedPreferences prefs = mContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      editor.remove(key);
      editor.commit();
   }

   public static String get(Context mContext, String key) {
      return get(mContext, key, null);
   }

   public static String get(Context mContext, String key, String decryptKey) {
      String data = null;
      if (decryptKey == null) {
         decryptKey = getDeviceUniqueID();
      }
      SharedPreferences prefs = mContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      // The first lookup with a null default tells an absent key apart from a stored empty string.
      // An absent key returns null, and a stored key returns its text, even "".
      if (prefs.getString(key, null) != null) {
         data = prefs.getString(key, "");
      }

      return data;
   }

   public static JSONObject getJson(Context mContext, String key) {
      return getJson(mContext, key, null);
   }

   public static JSONObject getJson(Context mContext, String key, String decryptKey) {
      JSONObject jsonobj = null;
      String value = get(mContext, key, decryptKey);
      // Returns null when the value is missing, is judged empty by Utils.isEmpty, or is not valid
      // JSON object text, because the JSONException is swallowed.
      if (!Utils.isEmpty(value)) {
         try {
            jsonobj = new JSONObject(value);
         } catch (JSONException e) {

         }
      }
      return jsonobj;

   }
   /**
    * 返回GCM的note id
    *
    * @param context
    * @return
    */
   public static String getDeviceToken(Context context) {
      final String result = get(context, GCM_REGISTRATION_ID, null);
      // A missing or empty registration id becomes "", so callers always get a non-null string.
      return Utils.isEmpty(result) ? "" : result;
   }

}
