/*
 * Opens the server extra-info database at version 1 through the shared open-helper base class and
 * offers per-server query, insert, update, delete and count calls on its one table. onCreate and
 * onOpen both run CREATE TABLE if not exists under the base class lock, so the table exists
 * whenever a connection opens. Insert and update stamp time_used with the current local time, and
 * both reads order by it newest first. delete, insert, update and getCount close the database
 * handle they open, while query leaves it open and hands its cursor to the caller.
 */
package com.lanmetro.common.library.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Database storing per-server extra information (copy/move, upload and download policies).
 */
public class QCL_QfileServerExtraInfoDatabaseManager  extends QCL_SQLiteOpenHelperManager
{
    
    /**
     * Holds the same name as QCL_QfileServerExtraInfoDatabase.TABLENAME_SERVER_EXTRAINFO_TABLE,
     * written again as a literal, so the two have to change together.
     */
    private static final String TABLE = "serverextrainfo";

    public static final String DATABASENAME_SERVER_EXTRAINFO          = "server_extra_info_db";
    /**
     * Passed to the base class constructor as the schema version; onUpgrade here only forwards to
     * the base class.
     */
    public static final int DATABASEVERSION_SERVER_EXTRAINFO       	= 1;
    
    private static final String SERVER_UNIQUE_ID = QCL_QfileServerExtraInfoDatabase.COLUMNNAME_SERVERUNIQUEID;
    private static final String TIME_USED       = QCL_QfileServerExtraInfoDatabase.COLUMNNAME_TIMEUSED;

    public QCL_QfileServerExtraInfoDatabaseManager(Context context, SQLiteDatabase.CursorFactory factory) 
    {
    	super( context, DATABASENAME_SERVER_EXTRAINFO , factory , DATABASEVERSION_SERVER_EXTRAINFO );
    }
 
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	super.onCreate( db );
    	// The column list matches QCL_QfileServerExtraInfoDatabase.CREATE_TABLE_SQL, so rows that
    	// class restores fit this table.
    	synchronized (mDatabaseLock)
        {
            String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLE+" (" +
            "_id INTEGER primary key autoincrement, "           +
            SERVER_UNIQUE_ID +" text not null, ";
            CREATE_TABLE_SQL += QCL_QfileServerExtraInfoDatabase.COLUMNNAME_COPYMOVE_POLICY + "  INTEGER not null, ";
            CREATE_TABLE_SQL += QCL_QfileServerExtraInfoDatabase.COLUMNNAME_UPLOAD_POLICY + "  INTEGER not null, ";
            CREATE_TABLE_SQL += QCL_QfileServerExtraInfoDatabase.COLUMNNAME_DOWNLOAD_POLICY + "  INTEGER not null, ";
            CREATE_TABLE_SQL += TIME_USED +" DATETIME not null"+ ");";
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // Runs the same if-not-exists statement on every open, so a table dropped while the file
        // kept its version is back before any query runs.
        synchronized (mDatabaseLock)
        {
            String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLE+" (" +
                                                                                "_id INTEGER primary key autoincrement, "           +
                                                                                SERVER_UNIQUE_ID +" text not null, "+
                                                                                QCL_QfileServerExtraInfoDatabase.COLUMNNAME_COPYMOVE_POLICY +"  INTEGER not null, ";
                                                        CREATE_TABLE_SQL += QCL_QfileServerExtraInfoDatabase.COLUMNNAME_UPLOAD_POLICY + "  INTEGER not null, ";
                                                        CREATE_TABLE_SQL += QCL_QfileServerExtraInfoDatabase.COLUMNNAME_DOWNLOAD_POLICY + "  INTEGER not null, ";
                                                        CREATE_TABLE_SQL += TIME_USED +" DATETIME not null"+ ");";
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

     @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	super.onUpgrade(db, oldVersion, newVersion);
    }

     public Cursor query( String serverUniqueID ) 
     { 
          SQLiteDatabase db = getReadableDatabase();
          
          // A null id returns every row. In both branches the rows come newest time_used first,
          // and the caller must close the cursor because the database stays open here.
          if( serverUniqueID == null ) 
          { 
               return db.query(TABLE, null, null, null, null, null,TIME_USED+" DESC");
          } 
          else
          {
               return db.query(TABLE, null, SERVER_UNIQUE_ID+"=?", new String[] {serverUniqueID} , null, null, TIME_USED+" DESC");
          } 
     } 

     public void delete(String serverUniqueID)
     { 
          SQLiteDatabase db = getWritableDatabase();

          // Deletes every row with this unique id, since the column has no unique constraint.
          db.delete(TABLE, SERVER_UNIQUE_ID+"=?", new String[] {serverUniqueID});

          db.close();
     } 

     public void insert(ContentValues values)
     {
          // Changes the caller's ContentValues: any time_used already in it is overwritten with
          // the current time. unique_id and the three policy columns are not null, so they must
          // already be in values or the insert is rejected.
          values.put(TIME_USED, getDateTimeNow());

          SQLiteDatabase db = getWritableDatabase();

          db.insert(TABLE, null, values); 

          db.close();
     } 

     private String getDateTimeNow()
     {
    	 // Zero-padded 24-hour fields give a fixed 19-character string that sorts as text in time
    	 // order, which the ORDER BY time_used DESC queries depend on. It uses the device's
    	 // default time zone.
    	 @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );

    	 return dateFormat.format( new Date());
     }
 
     public void update(ContentValues values,String serverUniqueID ) 
     { 
          values.put(TIME_USED, getDateTimeNow());

          SQLiteDatabase db = getWritableDatabase();

          // Updates every row matching the id and refreshes its time_used, which moves that server
          // to the front of query results.
          db.update(TABLE, values, SERVER_UNIQUE_ID+"=?", new String[] {serverUniqueID}); 
 
          db.close();
     }
  
     
     /**
      * Get the number of stored rows for a server
      * @return the row count, or -1 if serverUniqueID is null or the query fails
      */
     public int getCount( String serverUniqueID) 
     { 
  		SQLiteDatabase db = null;
     	Cursor cursor = null;
         // count stays -1 when serverUniqueID is null, because no query runs and cursor remains
         // null. Otherwise it is the number of matching rows, for example 2 for a server stored
         // twice.
         int count = -1;
         try 
         {
    		// An exception from getReadableDatabase is outside the inner catch, so it reaches the
    		// caller after the finally block runs.
    		db = getReadableDatabase();

    		try 
         	{
	    	    if( serverUniqueID != null )
	        	{
	                cursor = db.query(TABLE, null, SERVER_UNIQUE_ID+"=?", new String[]{serverUniqueID}, null, null, TIME_USED+" DESC");
	        	}  
		        if( cursor != null )
		        {
		            count = cursor.getCount();
		        }
         	}
         	catch( Exception e) 
         	{
         		e.printStackTrace();
         	}
     	}
    	finally
    	{
    	    if( cursor != null )
            {
    	   		cursor.close();
           	}

        	if(db != null )
        		db.close();
    	}
         
    	return count;
          
     } 
}
