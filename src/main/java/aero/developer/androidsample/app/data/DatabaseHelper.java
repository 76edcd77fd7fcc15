/*
 * Stores boarding passes as JSON text in one SQLite table keyed by an integer id, and offers
 * static read, save and delete calls. Each static call builds a new helper from the given Context,
 * opens the database, runs its statement and closes the database in a finally block, so no
 * connection is kept between calls. The table is created with "if not exists" both on create and
 * on every open. Read failures return null, while save and delete failures are only logged.
 */
package aero.developer.androidsample.app.data;

import aero.developer.androidsample.app.util.MiscUtility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Helper for the SQLite operations on stored boarding passes.

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "BoardingPassDB";
    /**
     * The _id column is the record id from BPRecord and bpdata holds the BoardingPassData as JSON
     * text.
     */
    private static final String createTableString = "create table if not exists bpasses (_id integer primary key, bpdata text not null );";
    /**
     * REPLACE overwrites the row when the id already exists, so the same call both inserts new
     * passes and updates stored ones.
     */
    private static final String insertOrUpdateString = "REPLACE INTO bpasses (_id, bpdata ) VALUES(?,?);";
    private static final String selectAllString = "select _id,bpdata from bpasses;";
    private static final String deleteByIdString = "DELETE FROM bpasses where _id = ?;";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // onOpen runs on every open, so the table is ensured even for a database file that exists
        // without it; "if not exists" makes the repeat a no-op.
        db.execSQL(createTableString);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableString);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Version changes are only logged.
        Log.e("BPAPI", "onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Version changes are only logged.
        Log.e("BPAPI", "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    /**
     * Turns each row's JSON into a BoardingPassData; rows with empty or unparsable JSON are logged
     * or skipped, not returned. Any exception gives null rather than a partial list, so callers
     * must tell null (failure) from an empty list (no usable rows).
     */
    public static List<BPRecord> getBoardingPasses(final Context ctx) {
        SQLiteDatabase sqLiteDatabase = null;
        List<BPRecord> result = new ArrayList<BPRecord>();
        try {
            DatabaseHelper db = new DatabaseHelper(ctx);
            sqLiteDatabase = db.getReadableDatabase();
            Cursor c = sqLiteDatabase.rawQuery(selectAllString, null);
            if (c != null) {
                // moveToFirst is false when the table has no rows, leaving the result empty.
                if (c.moveToFirst()) {
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        BPRecord tempItem = new BPRecord();
                        tempItem.setId(c.getInt(c.getColumnIndex("_id")));
                        String bpJson = c.getString(c.getColumnIndex("bpdata"));
                        if (!MiscUtility.isEmpty(bpJson)) {
                            BoardingPassData bpData = BoardingPassData.populateSingleFromJsonObject(bpJson);
                            if(bpData == null)
                                Log.e("BPAPI", "getBoardingPasses error reading bpData" + bpJson);
                            else {
                                tempItem.setBoardingPassData(bpData);
                                result.add(tempItem);
                            }
                        }
                        // The cursor advances at the end of every pass, including skipped rows;
                        // without it the first row would be read count times.
                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception ex) {
            Log.e("BPAPI", "getBoardingPasses " + ex.getMessage());
            result = null;
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        // If the select yields ids 1, 2, 3 in that order, the list returned is 3, 2, 1.
        if (result != null)
            Collections.reverse(result); //Reverse the order returned by the select
        return result;
    }

    /**
     * Saving a record whose BoardingPassData is null throws inside the try, so the failure is only
     * logged and nothing is written.
     */
    public static void saveBoardingPass(final Context ctx, BPRecord newItem) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            DatabaseHelper db = new DatabaseHelper(ctx);
            sqLiteDatabase = db.getWritableDatabase();
            sqLiteDatabase.execSQL(insertOrUpdateString, new Object[]{newItem.getId(), newItem.getBoardingPassData().toJSONString()});
        } catch (Exception ex) {
            Log.e("BPAPI", "saveBoardingPass " + ex.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Only the id is used; deleting an id with no row changes nothing and is not an error.
     */
    public static void deleteBoardingPass(final Context ctx, BPRecord oldItem) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            DatabaseHelper db = new DatabaseHelper(ctx);
            sqLiteDatabase = db.getWritableDatabase();
            sqLiteDatabase.execSQL(deleteByIdString, new Object[]{oldItem.getId()});
        } catch (Exception ex) {
            Log.e("BPAPI", "deleteBoardingPass " + ex.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

}
