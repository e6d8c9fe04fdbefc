/*
 * Stores discovered devices and channel shortcuts in a local SQLite database with two tables. The
 * device table holds location, UUID and max age; the shortcut table holds a channel key string, an
 * image blob, name, developer, UUID and channel id. SQLiteOpenHelper calls onCreate on first open
 * to create both tables, and calls onUpgrade when the version changes. Each public method opens
 * the database through getWritableDatabase or getReadableDatabase and keeps the handle in the
 * shared db field. The insert and read methods close that handle before returning.
 */
package com.bravevan.roku.remote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.models.DetailModel;
import com.bravevan.roku.remote.models.RokuInfo;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which here drops and recreates
     * both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME="DeviceData";
    private static final String COLUMN_ID="id";
    private static final String COLUMN_RESULT_CODE="ResultCode";
    private static final String COLUMN_LOCATION="Location";
    private static final String COLUMN_UUID="UUID";
    private static final String COLUMN_MAX_AGE="MaxAge";
    private static final String DATABASE_NAME="RokuStore";

    /**
     * The shortcut table and its columns are named by the same strings as the constants
     * themselves.
     */
    private static final String TABLE_NAME_SC="TABLE_NAME_SC";
    private static final String COLUMN_ID_SC="COLUMN_ID_SC";
    private static final String COLUMN_KEY_SC="COLUMN_KEY_SC";
    private static final String COLUMN_IMAGE_SC="COLUMN_IMAGE_SC";
    private static final String COLUMN_NAME_SC = "COLUMN_NAME_SC";
    private static final String COLUMN_DEVELOPER_SC = "COLUMN_DEVELOPER_SC";
    private static final String COLUMN_UUID_SC = "COLUMN_UUID_SC";
    private static final String COLUMN_CHANNELID_SC = "COLUMN_CHANNELID_SC";

    /**
     * Assigned by onCreate and reassigned at the start of every public method, so one helper
     * instance shares a single handle across all calls.
     */
    private SQLiteDatabase db;
    private Context context;
    /**
     * Only the id column has a key, so inserting the same UUID, location or channel key twice
     * stores two separate rows.
     */
    private String TABLE_QUERY="create table "+TABLE_NAME+"("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMN_RESULT_CODE+" TEXT,"+COLUMN_LOCATION+" TEXT,"+COLUMN_UUID+" TEXT,"+COLUMN_MAX_AGE+" INTEGER)";
    private String TABLE_QUERY_SC="create table "+TABLE_NAME_SC+"("+COLUMN_ID_SC+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMN_KEY_SC+" TEXT,"+COLUMN_IMAGE_SC+" BLOB,"+COLUMN_NAME_SC+" TEXT,"+COLUMN_DEVELOPER_SC+" TEXT,"+COLUMN_UUID_SC+" TEXT,"+COLUMN_CHANNELID_SC+" INTEGER)";

    public DataBaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_QUERY);
        db.execSQL(TABLE_QUERY_SC);
        this.db=db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped whatever the old and new version numbers are, so an upgrade
        // discards every saved device and shortcut before onCreate rebuilds empty tables.
        String query = "DROP TABLE IF EXISTS "+TABLE_NAME;
        String query_sc = "DROP TABLE IF EXISTS "+TABLE_NAME_SC;

        db.execSQL(query);
        db.execSQL(query_sc);
        onCreate(db);
    }

    //inserting data
    public boolean InsertData(RokuInfo info)
    {
        db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        // The result code is stored as text; getSavedDevice never reads it back and always builds
        // its result with OK.
        values.put(COLUMN_RESULT_CODE,String.valueOf(info.getResultCode()));
        values.put(COLUMN_LOCATION,info.getLocation());
        values.put(COLUMN_UUID,info.getRokuUUID());
        values.put(COLUMN_MAX_AGE,info.getMaxAge());

        long res=db.insert(TABLE_NAME, null,values);
        db.close();

        //-1 means an error occurred,
        //otherwise it is the id of the inserted row
        return res != -1;
    }

    //deleting data
    public void deleteData()
    {
        db=this.getWritableDatabase();
        // A null where clause deletes every device row.
        db.delete(TABLE_NAME,null,null);

    }

    //finding data
    public boolean AlreadySaved(String id)
    {
        db=this.getReadableDatabase();
        // The argument is matched against the Location column. The query is distinct and projects
        // only UUID, so the count is the number of different UUIDs stored under that location, and
        // any count above zero means saved.
        Cursor c= db.query(true,TABLE_NAME, new String[] {COLUMN_UUID}, COLUMN_LOCATION + "=?",
                new String[] { id }, null, null, null,
                null);
        Log.d("countIDDD",String.valueOf(c.getCount()));
        int count = c.getCount();
        c.close();
        db.close();
        return count > 0;
    }

    //returns the last saved device, or null if none is saved
    public RokuSearchResult getSavedDevice()
    {
        db=this.getReadableDatabase();
        RokuSearchResult device = null;

        // Distinct over location, UUID and max age, so identical device rows collapse into one
        // result row.
        Cursor c= db.query(true,TABLE_NAME, new String[] {COLUMN_LOCATION,COLUMN_UUID,COLUMN_MAX_AGE},null,null, null, null, null,
                null);

        Log.d("count",String.valueOf(c.getCount()));
        if(c.getCount()>0)
        {
            // Each pass overwrites device, so the returned object comes from the final row the
            // cursor yields; there is no ORDER BY, so SQLite decides that order.
            for(int i=0;i<c.getCount();i++)
            {
                c.moveToNext();
                String location=c.getString(c.getColumnIndex(COLUMN_LOCATION));
                String uuid=c.getString(c.getColumnIndex(COLUMN_UUID));
                int maxAge=c.getInt(c.getColumnIndex(COLUMN_MAX_AGE));

                device=new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK,uuid,location,maxAge);
            }
        }
        c.close();
        db.close();
        return  device;
    }

    //for shortcuts
    //inserting data
    public boolean InsertChannel(String name,String devname,String key,byte[] imgByte,String uuid,int channelID)
    {
        db=this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(COLUMN_KEY_SC,key);
        values.put(COLUMN_IMAGE_SC,imgByte);
        values.put(COLUMN_NAME_SC,name);
        values.put(COLUMN_DEVELOPER_SC,devname);
        values.put(COLUMN_UUID_SC,uuid);
        values.put(COLUMN_CHANNELID_SC,channelID);

        long res=db.insert(TABLE_NAME_SC,null,values);
        db.close();
        return res != -1;
    }

    //deleting data
    public void deleteChannel(String key)
    {
        db=this.getWritableDatabase();
        // Removes every shortcut row whose key equals the argument, so duplicate keys are all
        // deleted together.
        db.delete(TABLE_NAME_SC,COLUMN_KEY_SC + "=?",
                new String[] { key });

    }

    public byte[] getChannelImage(String _id)
    {
        db= this.getReadableDatabase();
        // Starts as an empty array, so a key with no row returns length 0 rather than null.
        byte[] image = new byte[0];

        Cursor cursor=db.query(true,TABLE_NAME_SC, new String[] { COLUMN_IMAGE_SC },
                COLUMN_KEY_SC + "=?",
                new String[] { _id }, null, null, null,
                null);

        Log.d("count111",String.valueOf(cursor.getCount()));

        if (cursor.getCount() > 0)
        {
            // Only the first row is read; if duplicate keys hold different images, the distinct
            // query returns several rows and the rest are ignored.
            cursor.moveToNext();
            image = cursor.getBlob(cursor.getColumnIndex(COLUMN_IMAGE_SC));
        }

        cursor.close();
        db.close();
        return image;
    }

    public String GetUUID(String _id)
    {
        db= this.getReadableDatabase();
        // Stays null when no shortcut has this key.
        String uuid = null;
        Cursor cursor=db.query(true,TABLE_NAME_SC, new String[] { COLUMN_UUID_SC },
                COLUMN_KEY_SC + "=?",
                new String[] { _id }, null, null, null,
                null);

        Log.d("count111",String.valueOf(cursor.getCount()));
        if (cursor.getCount() > 0)
        {
            cursor.moveToNext();
            uuid = cursor.getString(cursor.getColumnIndex(COLUMN_UUID_SC));
        }
        cursor.close();
        db.close();
        return uuid;

    }

    public DetailModel GetQuickLaunchChannel(String _id)
    {
        db= this.getReadableDatabase();
        DetailModel model = null;
        Cursor c= db.query(true,TABLE_NAME_SC, new String[] {COLUMN_IMAGE_SC,COLUMN_NAME_SC,COLUMN_DEVELOPER_SC,COLUMN_UUID_SC,COLUMN_CHANNELID_SC}, COLUMN_KEY_SC+ "=?", new String[] { _id },
                null, null, null,
                null);

        Log.d("count111_QuiqeLaunch",String.valueOf(c.getCount()));
        if(c.getCount()>0)
        {
            // As in getSavedDevice, each row replaces model, so the last matching row wins; with
            // no match the method returns null.
            for(int i=0;i<c.getCount();i++)
            {
                c.moveToNext();

                model =new DetailModel();
                model.setImageBitmap(c.getBlob(c.getColumnIndex(COLUMN_IMAGE_SC)));
                model.setName(c.getString(c.getColumnIndex(COLUMN_NAME_SC)));
                model.setDeveloper(c.getString(c.getColumnIndex(COLUMN_DEVELOPER_SC)));
                model.setUuid(c.getString(c.getColumnIndex(COLUMN_UUID_SC)));
                model.setChannelId(c.getInt(c.getColumnIndex(COLUMN_CHANNELID_SC)));
            }
        }


        c.close();
        db.close();
        return model;

    }
}
