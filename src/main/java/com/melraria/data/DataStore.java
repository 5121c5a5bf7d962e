package com.melraria.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告存储: the ads that the ad server sent, kept on the device.
 */
public final class DataStore extends SQLiteOpenHelper {

    private static final String TABLE = "ads";
    private static final String[] COLUMNS =
            {"id", "name", "type", "address", "image", "button_image", "button_position"};

    private static DataStore instance;

    private DataStore(Context context) {
        super(context, "jms_ads.db", null, 1);
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null)
            instance = new DataStore(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ads (id TEXT PRIMARY KEY, name TEXT, type TEXT, address TEXT,"
                + " image TEXT, button_image TEXT, button_position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the stored ads with these. */
    public void replaceAll(List<AppInfo> ads) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (AppInfo ad : ads) {
                ContentValues values = new ContentValues();
                values.put("id", ad.getIdentifier());
                values.put("name", ad.getContent());
                values.put("type", ad.getType());
                values.put("address", ad.getAddress());
                values.put("image", ad.getImage());
                values.put("button_image", ad.getButtonImage());
                values.put("button_position", ad.getButtonPosition());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /** The ads of one type. */
    public List<AppInfo> query(String recordType) {
        return read("type = ?", recordType);
    }

    /** The ad with this id, or null. */
    public AppInfo getApp(String identifier) {
        List<AppInfo> list = read("id = ?", identifier);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The ads of these names, in the names' order. */
    public List<AppInfo> getAppsByNames(String[] names) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        if (names != null) {
            for (String name : names) {
                list.addAll(read("name = ?", name));
            }
        }
        return list;
    }

    private List<AppInfo> read(String selection, String value) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, new String[] {value},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new AppInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String decode(String text, int offset, int step) {
        return text;
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String valueOf(String text, int offset, int step) {
        return text;
    }
}
