/*
 * Moves the server extra-info table across a schema change by copying its rows out and back in.
 * The table holds copy/move, upload and download policy values plus a last-used time, keyed by a
 * server unique id. beforeUpgradeVersion reads every row, newest time_used first, into the
 * caller's holder list as one map per row, then drops the table. afterUpgradeVersion later inserts
 * each map back and fills any missing entry with a fixed default. The holder list is the only
 * state carried between the two calls, and neither method recreates the table, so it must exist
 * again before the second call.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_QfileServerExtraInfoDatabase implements QCL_IDatabaseInterface
{

    public static final String TABLENAME_SERVER_EXTRAINFO_TABLE ="serverextrainfo";

    public static final String COLUMNNAME_ID						="_id";
    public static final String COLUMNNAME_SERVERUNIQUEID      		="unique_id";
    public static final String COLUMNNAME_COPYMOVE_POLICY      		="copymove_policy";
    public static final String COLUMNNAME_UPLOAD_POLICY      		="upload_policy";
    public static final String COLUMNNAME_DOWNLOAD_POLICY      		="download_policy";
    public static final String COLUMNNAME_TIMEUSED					="time_used";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME_SERVER_EXTRAINFO_TABLE+" (" +
                                                                                        "_id INTEGER primary key autoincrement, "+
                                                                                        COLUMNNAME_SERVERUNIQUEID +" text not null, "+
                                                                                        COLUMNNAME_COPYMOVE_POLICY + "  INTEGER not null, "+
                                                                                        COLUMNNAME_UPLOAD_POLICY + "  INTEGER not null, "+
                                                                                        COLUMNNAME_DOWNLOAD_POLICY +"  INTEGER not null, "+
                                                                                       COLUMNNAME_TIMEUSED+" DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db,Context context , ArrayList<HashMap<String , Object>> holder,int version, int newVersion )
    {
        if( db != null && holder != null)
        {
            // copy information
            Cursor pCursor = null;
            try
            {
                // A null column list returns whatever columns the old table has, which is why each
                // column below is checked with getColumnIndex before it is read. A missing table
                // throws here, so the method returns false and nothing is dropped.
                pCursor = db.query(TABLENAME_SERVER_EXTRAINFO_TABLE, null, null, null, null, null,COLUMNNAME_TIMEUSED+" DESC");
                if( pCursor != null && pCursor.moveToFirst() )
                {
                    do
                    {
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        // serverid stays empty when the old table has no _id column, and it is the
                        // fallback for unique_id below.
                        String serverid = "";
                        if( pCursor.getColumnIndex(COLUMNNAME_ID) != -1)
                        {
                            serverid = pCursor.getString( pCursor.getColumnIndex(COLUMNNAME_ID));
                            map.put( COLUMNNAME_ID , serverid );
                        }

                        // An old table without a unique_id column uses its _id text instead, so a
                        // row with _id 7 is restored with unique_id "7".
                        if( pCursor.getColumnIndex(COLUMNNAME_SERVERUNIQUEID) != -1 )
                            map.put( COLUMNNAME_SERVERUNIQUEID , pCursor.getString( pCursor.getColumnIndex(COLUMNNAME_SERVERUNIQUEID) ) );
                        else
                            map.put( COLUMNNAME_SERVERUNIQUEID , serverid );

                        // A policy column missing from the old table is left out of the map, and
                        // afterUpgradeVersion then supplies its default.
                        if( pCursor.getColumnIndex(COLUMNNAME_COPYMOVE_POLICY) != -1)
                            map.put( COLUMNNAME_COPYMOVE_POLICY , pCursor.getInt( pCursor.getColumnIndex(COLUMNNAME_COPYMOVE_POLICY) ) );

                        if( pCursor.getColumnIndex(COLUMNNAME_UPLOAD_POLICY) != -1)
                            map.put( COLUMNNAME_UPLOAD_POLICY , pCursor.getInt( pCursor.getColumnIndex(COLUMNNAME_UPLOAD_POLICY) ) );

                        if( pCursor.getColumnIndex(COLUMNNAME_DOWNLOAD_POLICY) != -1)
                            map.put( COLUMNNAME_DOWNLOAD_POLICY , pCursor.getInt( pCursor.getColumnIndex(COLUMNNAME_DOWNLOAD_POLICY) ) );

                        if( pCursor.getColumnIndex(COLUMNNAME_TIMEUSED) != -1)
                            map.put(COLUMNNAME_TIMEUSED, pCursor.getString(pCursor.getColumnIndex(COLUMNNAME_TIMEUSED)) );

                        holder.add(map);

                        // isAfterLast is tested after advancing, so with three rows the loop adds
                        // three maps and stops once the cursor moves past the third.
                        pCursor.moveToNext();
                    } while ( !pCursor.isAfterLast() );
                }

                // The drop runs only after every row has been copied. If reading throws, control
                // goes to the catch and the table is kept.
                db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_SERVER_EXTRAINFO_TABLE);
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
     * Inserts one row per map in holder order. Returns true only when the list had at least one
     * entry and no exception occurred. An empty list, a null db or holder, or an exception gives
     * false, and rows inserted before an exception stay in the table.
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
                        // Fallbacks for missing entries: unique_id and time_used become an empty
                        // string, copymove_policy becomes 999, upload_policy 1 and download_policy
                        // 0. All of these satisfy the not null constraints in CREATE_TABLE_SQL.
                        values.put(COLUMNNAME_SERVERUNIQUEID, msg.get(COLUMNNAME_SERVERUNIQUEID) != null?(String)msg.get(COLUMNNAME_SERVERUNIQUEID):"");
                        values.put(COLUMNNAME_COPYMOVE_POLICY, msg.get(COLUMNNAME_COPYMOVE_POLICY)!= null?((Integer)msg.get(COLUMNNAME_COPYMOVE_POLICY)).intValue():999);
                        values.put(COLUMNNAME_UPLOAD_POLICY, msg.get(COLUMNNAME_UPLOAD_POLICY)!= null?((Integer)msg.get(COLUMNNAME_UPLOAD_POLICY)).intValue():1);
                        values.put(COLUMNNAME_DOWNLOAD_POLICY, msg.get(COLUMNNAME_DOWNLOAD_POLICY)!= null?((Integer)msg.get(COLUMNNAME_DOWNLOAD_POLICY)).intValue():0);
                        values.put(COLUMNNAME_TIMEUSED, msg.get(COLUMNNAME_TIMEUSED)!= null?(String)msg.get(COLUMNNAME_TIMEUSED):"");

                        // _id is not restored, so rows get new autoincrement ids in holder order,
                        // and the most recently used server receives the lowest new _id.
                        db.insert(TABLENAME_SERVER_EXTRAINFO_TABLE, null, values);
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
