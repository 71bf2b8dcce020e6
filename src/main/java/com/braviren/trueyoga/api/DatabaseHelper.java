/*
 * Keeps an offline copy of server content in a local SQLite database, with seven tables per
 * language prefix, 14 in all. onCreate builds every table, and onUpgrade drops and rebuilds them,
 * which discards all cached rows. insert, remove, removeAll, close and the two-argument
 * updateCachePointByModule use the handle set by open. The readers fetch their own handle with
 * getReadableDatabase and store it in the same db field. Each cache point row pairs a module name
 * with content and a lastUpdate value, and is read and rewritten by module.
 */
package com.braviren.trueyoga.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.models.GalleryImage;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.utils.Utils;

import java.util.ArrayList;

/**
 * SQLite cache with one copy of each table per prefix; sg_ or tw_ is picked by Utils.isEn on
 * insert and in the readers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "TRUE_YOGA_DB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, wiping every
     * cached table.
     */
    private static final int DB_VERSION = 1;
    /**
     * Shared handle that open sets and that every reader reassigns, so the writers use whichever
     * handle was stored last.
     */
    private SQLiteDatabase db;
    /**
     * Used only by languageTable; insert and getAllPromotions decide the language from the context
     * they are given instead.
     */
    private Context context;

    /**
     * Tables have no primary key, so inserting the same item again adds a duplicate row unless
     * removeAll or remove runs first.
     */
    public static final String sg_PromotionClass = "sg_PromotionClass";
    public static final String sg_Privileges = "sg_Privileges";
    public static final String sg_CachePoint = "sg_CachePoint";
    public static final String sg_HealthTipsBanner = "sg_HealthTipsBanner";
    public static final String sg_HealthTipsListing = "sg_HealthTipsListing";
    public static final String sg_Facilities = "sg_Facilities";
    public static final String sg_GalleryImage = "sg_GalleryImage";

    public static final String tw_PromotionClass = "tw_PromotionClass";
    public static final String tw_Privileges = "tw_Privileges";
    public static final String tw_CachePoint = "tw_CachePoint";
    public static final String tw_HealthTipsBanner = "tw_HealthTipsBanner";
    public static final String tw_HealthTipsListing = "tw_HealthTipsListing";
    public static final String tw_Facilities = "tw_Facilities";
    public static final String tw_GalleryImage = "tw_GalleryImage";

    public static final String MODULE_ABOUT = "About";
    public static final String MODULE_History = "History";
    public static final String MODULE_MAIN_BANNER = "Main_Banner";
    public static final String MODULE_SMALL_BANNER = "Small_Banner";
    public static final String MODULE_NEWS = "News";


    /**
     * Nothing is opened here. SQLiteOpenHelper creates the file on the first get*Database call,
     * and that first creation runs onCreate.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters. The readers fetch values by position, for example getString(2) for
        // promoCount, so reordering columns here shifts what each reader returns.
        db.execSQL("CREATE TABLE " + sg_PromotionClass + " " +
                "(promoID TEXT, promoUrl TEXT,promoCount TEXT)");
        db.execSQL("CREATE TABLE " + sg_Privileges + " " +
                "(privilegeID TEXT, privilegeUrl TEXT)");
        db.execSQL("CREATE TABLE " + sg_CachePoint + " " +
                "(content TEXT, lastUpdate TEXT, module TEXT)");
        db.execSQL("CREATE TABLE " + sg_HealthTipsBanner + " " +
                "(bannerID TEXT, bannerUrl TEXT)");
        db.execSQL("CREATE TABLE " + sg_HealthTipsListing + " " +
                "(fitnessID TEXT, title TEXT)");
        db.execSQL("CREATE TABLE " + sg_Facilities + " " +
                "(clubType TEXT, clubTypeImage TEXT, contactNo TEXT, clubId TEXT, imageLink TEXT, clubName TEXT, clubCategory TEXT)");
        db.execSQL("CREATE TABLE " + sg_GalleryImage + " " +
                "(imageID TEXT, image_url TEXT, image_base64 TEXT)");



        /* Chinese */
        db.execSQL("CREATE TABLE " + tw_PromotionClass + " " +
                "(promoID TEXT, promoUrl TEXT,promoCount TEXT)");
        // Each tw_ table mirrors its sg_ twin column for column, which languageTable's name swap
        // relies on.
        db.execSQL("CREATE TABLE " + tw_Privileges + " " +
                "(privilegeID TEXT, privilegeUrl TEXT)");
        db.execSQL("CREATE TABLE " + tw_CachePoint + " " +
                "(content TEXT, lastUpdate TEXT, module TEXT)");
        db.execSQL("CREATE TABLE " + tw_HealthTipsBanner + " " +
                "(bannerID TEXT, bannerUrl TEXT)");
        db.execSQL("CREATE TABLE " + tw_HealthTipsListing + " " +
                "(fitnessID TEXT, title TEXT)");
        db.execSQL("CREATE TABLE " + tw_Facilities + " " +
                "(clubType TEXT, clubTypeImage TEXT, contactNo TEXT, clubId TEXT, imageLink TEXT, clubName TEXT, clubCategory TEXT)");
        db.execSQL("CREATE TABLE " + tw_GalleryImage + " " +
                "(imageID TEXT, image_url TEXT, image_base64 TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + sg_PromotionClass);
        db.execSQL("DROP TABLE IF EXISTS " + sg_Privileges);
        db.execSQL("DROP TABLE IF EXISTS " + sg_CachePoint);
        db.execSQL("DROP TABLE IF EXISTS " + sg_HealthTipsBanner);
        db.execSQL("DROP TABLE IF EXISTS " + sg_HealthTipsListing);
        db.execSQL("DROP TABLE IF EXISTS " + sg_Facilities);
        db.execSQL("DROP TABLE IF EXISTS " + sg_GalleryImage);



        db.execSQL("DROP TABLE IF EXISTS " + tw_PromotionClass);
        db.execSQL("DROP TABLE IF EXISTS " + tw_Privileges);
        db.execSQL("DROP TABLE IF EXISTS " + tw_CachePoint);
        db.execSQL("DROP TABLE IF EXISTS " + tw_HealthTipsBanner);
        db.execSQL("DROP TABLE IF EXISTS " + tw_HealthTipsListing);
        db.execSQL("DROP TABLE IF EXISTS " + tw_Facilities);
        db.execSQL("DROP TABLE IF EXISTS " + tw_GalleryImage);
        // The tables are recreated empty; no rows carry over from the old version.
        onCreate(db);
    }


    /**
     * open must run before insert, remove, removeAll, close or updateCachePointByModule, which
     * use db without setting it and fail on null otherwise.
     */
    public void open() throws SQLException {
        // This may create the database or run onUpgrade if the version changed.
        db = getWritableDatabase();
    }


    @Override
    public void close() {
        // Only the handle held in db is closed, and after a reader has run that is the reader's
        // handle.
        db.close();
    }


    public void removeAll(String tableName) {
        // A null where clause deletes every row. The name is used as given, with no language swap,
        // unlike remove.
        db.delete(tableName, null, null);
    }


    /**
     * Deletes the current language's rows of the sg_ table (tw_ under another language) whose
     * column holds value, so that a row the server sends again replaces its stored copy.
     */
    public void remove(String table, String column, String value) {
        // value is already a String. String.valueOf turns null into the text "null", so a null
        // argument matches only rows holding that text.
        db.delete(languageTable(table), column + "=?", new String[]{String.valueOf(value)});
    }

    /** The sg_ table under English, otherwise its tw_ twin. */
    private String languageTable(String table) {
        // Example: under a non-English setting, "sg_Facilities" becomes "tw_Facilities". A name
        // without sg_ is returned unchanged.
        return Utils.isEn(context) ? table : table.replace("sg_", "tw_");
    }


    /**
     * Picks the table by the object's runtime type. An object of any other type is ignored without
     * error. The language comes from the context argument, not the field.
     */
    public void insert(Object object, Context context) {

        if (object instanceof PromotionClass) {
            PromotionClass promotion = (PromotionClass) object;
            ContentValues values = new ContentValues();
            values.put("promoID", promotion.getPromoID());
            values.put("promoUrl", promotion.getPromoUrl());
            // The promoCount column is filled from getCachePoint, and getAllPromotions reads it
            // back as the third constructor argument.
            values.put("promoCount", promotion.getCachePoint());
            if (Utils.isEn(context)) {
                db.insert(sg_PromotionClass, null, values);
            } else {
                db.insert(tw_PromotionClass, null, values);
            }
        } else if (object instanceof Privileges) {
            Privileges privileges = (Privileges) object;
            ContentValues values = new ContentValues();
            values.put("privilegeID", privileges.getPrivilegeID());
            values.put("privilegeUrl", privileges.getPrivilegeUrl());
            if (Utils.isEn(context)) {
                db.insert(sg_Privileges, null, values);
            } else {
                db.insert(tw_Privileges, null, values);
            }
        } else if (object instanceof CachePoint) {
            CachePoint cachePoint = (CachePoint) object;
            ContentValues values = new ContentValues();
            values.put("content", cachePoint.getContent());
            values.put("lastUpdate", cachePoint.getLastUpdate());
            values.put("module", cachePoint.getModule());
            if (Utils.isEn(context)) {
                db.insert(sg_CachePoint, null, values);
            } else {
                db.insert(tw_CachePoint, null, values);
            }
        } else if (object instanceof HealthTipsBanner) {
            HealthTipsBanner healthTipsBanner = (HealthTipsBanner) object;
            ContentValues values = new ContentValues();
            values.put("bannerID", healthTipsBanner.getBannerID());
            values.put("bannerUrl", healthTipsBanner.getBannerUrl());
            if (Utils.isEn(context)) {
                db.insert(sg_HealthTipsBanner, null, values);
            } else {
                db.insert(tw_HealthTipsBanner, null, values);
            }
        } else if (object instanceof HealthTipsListing) {
            HealthTipsListing healthTipsListing = (HealthTipsListing) object;
            ContentValues values = new ContentValues();
            values.put("fitnessID", healthTipsListing.getFitnessID());
            values.put("title", healthTipsListing.getTitle());
            if (Utils.isEn(context)) {
                db.insert(sg_HealthTipsListing, null, values);
            } else {
                db.insert(tw_HealthTipsListing, null, values);
            }
        } else if (object instanceof Facilities) {
            Facilities facilities = (Facilities) object;
            ContentValues values = new ContentValues();
            values.put("clubType", facilities.getClubType());
            values.put("clubTypeImage", facilities.getClubTypeImage());
            values.put("contactNo", facilities.getContactNo());
            values.put("clubId", facilities.getClubId());
            values.put("imageLink", facilities.getImageLink());
            values.put("clubName", facilities.getClubName());
            values.put("clubCategory", facilities.getClubCategory());
            if (Utils.isEn(context)) {
                db.insert(sg_Facilities, null, values);
            } else {
                db.insert(tw_Facilities, null, values);
            }
        } else if (object instanceof GalleryImage) {
            GalleryImage galleryImage = (GalleryImage) object;
            ContentValues values = new ContentValues();
            values.put("imageID", galleryImage.getImageID());
            values.put("image_url", galleryImage.getImage_url());
            values.put("image_base64", galleryImage.getImage_base64());
            if (Utils.isEn(context)) {
                db.insert(sg_GalleryImage, null, values);
            } else {
                db.insert(tw_GalleryImage, null, values);
            }
        }

    }


    public ArrayList<Privileges> getAllPrivilege() {
        ArrayList<Privileges> data = new ArrayList<>();
        // Reassigning db means a later close() closes this handle.
        db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + languageTable(sg_Privileges), null);

        // On an empty table moveToFirst returns false, so an empty list is returned rather than
        // null.
        if (cursor.moveToFirst()) {
            do {
                Privileges privilege = new Privileges(
                        cursor.getString(0), cursor.getString(1)
                );
                data.add(privilege);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public ArrayList<PromotionClass> getAllPromotions(Context context) {
        ArrayList<PromotionClass> data = new ArrayList<>();
        db = getReadableDatabase();
        // The language is decided by the context argument, like insert, rather than by
        // languageTable.
        String tableName = Utils.isEn(context) ? sg_PromotionClass : tw_PromotionClass;
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);

        if (cursor.moveToFirst()) {
            do {
                PromotionClass promotion = new PromotionClass(
                        cursor.getString(0), cursor.getString(1),cursor.getString(2)
                );
                data.add(promotion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * Clears the promotions of the current language; the other language's rows stay.
     */
    public void deleteAllPromotions() {
        db = getReadableDatabase();
        db.delete(languageTable(sg_PromotionClass), null, null);
    }


    public ArrayList<HealthTipsBanner> getAllHealthBanners() {
        ArrayList<HealthTipsBanner> data = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + languageTable(sg_HealthTipsBanner), null);

        if (cursor.moveToFirst()) {
            do {
                HealthTipsBanner banner = new HealthTipsBanner(
                        cursor.getString(0), cursor.getString(1)
                );
                data.add(banner);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public ArrayList<HealthTipsListing> getAllHealthListing() {
        ArrayList<HealthTipsListing> data = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + languageTable(sg_HealthTipsListing), null);

        if (cursor.moveToFirst()) {
            do {
                HealthTipsListing listing = new HealthTipsListing(
                        cursor.getString(0), cursor.getString(1)
                );
                data.add(listing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public ArrayList<Facilities> getAllFacilities() {
        ArrayList<Facilities> data = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + languageTable(sg_Facilities), null);

        if (cursor.moveToFirst()) {
            do {
                Facilities listing = new Facilities(
                        cursor.getString(0), cursor.getString(1)
                        , cursor.getString(2), cursor.getString(3)
                        , cursor.getString(4), cursor.getString(5), cursor.getString(6)
                );
                data.add(listing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * The table name is used verbatim, with no language swap. Rows become objects only for
     * sg_CachePoint and sg_GalleryImage. For any other name, including their tw_ twins, the loop
     * still walks every row but the list stays empty.
     */
    public ArrayList<Object> getAll(String table) {
        ArrayList<Object> data = new ArrayList<>();
        db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
        if (cursor.moveToFirst()) {
            do {
                if (table.equals(sg_CachePoint)) {
                    CachePoint cachePoint = new CachePoint(
                            cursor.getString(0), cursor.getString(1), cursor.getString(2)
                    );
                    data.add(cachePoint);
                } else if (table.equals(sg_GalleryImage)) {
                    GalleryImage image = new GalleryImage(
                            cursor.getString(0), cursor.getString(1), cursor.getString(2)
                    );
                    data.add(image);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * Returns the first row whose module matches, or null when none does. Unless open() holds it,
     * the database is closed before returning, so later calls on the shared helper reopen it.
     */
    public CachePoint getCachePointByModule(String table, String module) {
        CachePoint cursorToObj = null;
        SQLiteDatabase database = this.getReadableDatabase();
        // module is bound as a parameter; table is joined into the SQL text, so it must be a known
        // table name.
        String query = "SELECT * FROM " + table + " WHERE  module= ?";
        Cursor mCursor = database.rawQuery(query, new String[]{String.valueOf(module)});
        // Only the first matching row is read; any duplicates for the same module are ignored.
        if (mCursor != null && mCursor.moveToFirst()) {
            cursorToObj = new CachePoint(
                    mCursor.getString(0), mCursor.getString(1),
                    mCursor.getString(2)
            );
        }
        mCursor.close();
        if (database != db) {
            database.close();
        }
        return cursorToObj;
    }

    /** The row of the current language's cache point table. */
    public CachePoint getCachePointByModule(String module) {
        return getCachePointByModule(languageTable(sg_CachePoint), module);
    }


    /** The rows of the current language's cache point table. */
    public void updateCachePointByModule(CachePoint cp) {
        updateCachePointByModule(languageTable(sg_CachePoint), cp);
    }


    /**
     * Rewrites every row of table with the same module; with no match nothing changes and no
     * row is added, so callers insert first.
     */
    public void updateCachePointByModule(String table, CachePoint cp) {

        // All three columns are rewritten; module gets the same value it is matched on. For
        // example, a CachePoint with module "News" overwrites content and lastUpdate on every
        // "News" row.
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", cp.getContent());
        contentValues.put("lastUpdate", cp.getLastUpdate());
        contentValues.put("module", cp.getModule());
        db.update(table, contentValues, "module=?", new String[]{String.valueOf(cp.getModule())});

    }


}
