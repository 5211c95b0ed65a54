/*
 * Moves the Qgenie server table, a list of server ids with a last-used time, across a schema
 * change. beforeUpgradeVersion copies its rows into the caller's holder list and drops the table,
 * and afterUpgradeVersion inserts them back. The holder is the only state passed between the two
 * calls, and afterUpgradeVersion does not create the table, so it must exist again first.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_QgenieServerDatabase implements QCL_IDatabaseInterface
{

    public static final String TABLENAME_QGENIESERVERTABLE ="QgenieServer";

    public static final String COLUMNNAME_ID						="_id";
    public static final String COLUMNNAME_QGENIESERVERID             ="QgenieServerID";
    public static final String COLUMNNAME_TIMEUSED					="time_used";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME_QGENIESERVERTABLE+" (" +
                                                                                        "_id INTEGER primary key autoincrement, "+
                                                                                        COLUMNNAME_QGENIESERVERID +" text not null, "+
                                                                                       COLUMNNAME_TIMEUSED+" DATETIME not null"+ ");";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db,Context context , ArrayList<HashMap<String , Object>> holder,int version, int newVersion )
    {
        if( db != null && holder != null)
        {
            // copy information
            String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME_QGENIESERVERTABLE+" (" +
            "_id INTEGER primary key autoincrement, "           +
            COLUMNNAME_QGENIESERVERID +" text not null, "+
            COLUMNNAME_TIMEUSED+" DATETIME not null"+ ");";
            // Creating the table first if it is absent lets the query below succeed on a database
            // that never had it. The copy then yields nothing, and the drop still runs.
            db.execSQL(CREATE_TABLE_SQL);

            Cursor pCursor = null;
            try
            {
                pCursor = db.query(TABLENAME_QGENIESERVERTABLE, null, null, null, null, null,COLUMNNAME_TIMEUSED+" DESC");
                if( pCursor != null && pCursor.moveToFirst() )
                {
                    do
                    {
                        HashMap<String,Object> map = new HashMap<String,Object>();

                        // Neither column is checked before reading, so an old table missing either
                        // one makes the read fail. The catch then returns false and the table is
                        // not dropped.
                        map.put(COLUMNNAME_QGENIESERVERID, pCursor.getString(pCursor.getColumnIndex(COLUMNNAME_QGENIESERVERID)) );

                        map.put(COLUMNNAME_TIMEUSED, pCursor.getString(pCursor.getColumnIndex(COLUMNNAME_TIMEUSED)) );

                        // Maps enter holder newest first, which is the order afterUpgradeVersion
                        // inserts them back.
                        holder.add(map);

                        pCursor.moveToNext();
                    } while ( !pCursor.isAfterLast() );
                }

                db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_QGENIESERVERTABLE);
            }
            catch( Exception e )
            {
                DebugLog.log(e);
                return false;
            }
            finally {
                if( pCursor != null )
                    pCursor.close();
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true only after inserting every map from a non-empty holder, and false otherwise.
     * Values are cast straight to String with no fallbacks, unlike in the extra-info class.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db,Context context , ArrayList<HashMap<String , Object>> holder,int version, int newVersion )
    {
        // add information
        try
        {
            if( db != null && holder != null && holder != null )
            {
                if( holder.size() > 0 )
                {
                    for( int i =0 ;i < holder.size() ;i++ )
                    {
                        HashMap<String , Object> msg = holder.get(i);
                        ContentValues values = new ContentValues();
                        values.put(COLUMNNAME_QGENIESERVERID, (String)msg.get(COLUMNNAME_QGENIESERVERID));
                        values.put(COLUMNNAME_TIMEUSED, (String)msg.get(COLUMNNAME_TIMEUSED));

                        // _id is not carried over, so restored rows get new autoincrement ids in
                        // holder order.
                        db.insert(TABLENAME_QGENIESERVERTABLE, null, values);
                    }

                    return true;
                }
            }
        }
        catch( Exception e )
        {
            DebugLog.log(e);
        }

        return false;
    }
}
