/*
 * Wraps SQLiteOpenHelper with one cached writable connection and simple insert, update, delete and
 * query calls that catch every exception, print its stack trace and return -1, null or false
 * instead. Each data method goes through getConnection, which reuses the open database field or
 * reopens it through the synchronized getDatabase and openWritableDatabase pair. Schema creation
 * and upgrades run SQL scripts from the app assets one line at a time, and onCreate posts the
 * outcome on the EventBus. Transactions are split over beginTransaction, setTransactionSuccessful
 * and endTransaction, which callers must call in that order.
 */
package org.dordara.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.dordara.EventBus;
import org.dordara.trip.DatabaseHandle;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Cached connection, null until first use; close() closes it and getConnection then reopens it
     * because isOpen turns false.
     */
    private SQLiteDatabase database;
    private String databaseName;

    public BaseDatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);

        // Runs after super() because Java requires the super call first, so SQLiteOpenHelper is
        // already built when bad arguments throw.
        if (context == null || databaseName == null || databaseName.length() <= 0) {
            throw new IllegalArgumentException("Parameters cannot be NULL");
        }

        this.context = context;
        this.databaseName = databaseName;
    }
    
    /**
     * Renders one value as an SQL literal: a Number stays bare (42 gives 42), anything else is
     * quoted, so O'Brien gives 'O''Brien' and a null value gives the text 'null', not SQL NULL.
     */
    private String formatValue(Object value) {
		String valueStr;
		if( value instanceof Number ) {
			valueStr = String.valueOf(value);
		} else {
			// Quotes inside the value are doubled so they stay part of the SQL literal
			valueStr = "'"+String.valueOf(value).replace("'", "''")+"'";
		}
		return valueStr;
	}

    /**
     * Each non-blank line not starting with # is executed as one whole statement, so a statement
     * cannot span lines. Returns true only if every line ran; the first failing line stops the
     * script, and statements before it stay applied.
     */
    public static boolean runSqlScript(Context context, SQLiteDatabase database, String file, Object ... params) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                	// Every line goes through String.format, so a literal percent sign must be
                	// written %% and placeholders take params; a %d with no params throws, is
                	// caught, and the script returns false. Locale.US keeps a dot as decimal
                	// separator.
                	String sql = String.format(Locale.US, line, params);
                    database.execSQL(sql);
                }
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns the number of rows removed (0 when no row has that id) or -1 on error; the key
     * column must be named id.
     */
    public long deleteById(String table, long localId) {
        long result = -1;
        try {
            result = getConnection().delete(table, "id="+localId, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public long insert(String table, ContentValues values) {
    	long rowId = -1;
    	try {
    		rowId = getConnection().insert(table, null, values);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return rowId;
    }

    /**
     * The where clause is raw SQL with no bind arguments; a null clause updates every row. Returns
     * rows changed or -1.
     */
    public long update(String table, ContentValues values, String whereClause) {
        long result = -1;
        try {
            result = getConnection().update(table, values, whereClause, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * All columns are returned; the caller owns the cursor and must close it. Returns null on
     * error.
     */
    public Cursor query(String table, String whereClause) {
   		Cursor cursor = null;
        try {
            cursor = getConnection().query(table, null, whereClause, null, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    public Cursor queryLimited(String table, String whereClause, String orderBy, int limit) {
    	return queryOrdered(table, whereClause, orderBy, String.valueOf(limit));
    }
    
    public Cursor queryOrdered(String table, String whereClause, String orderBy, String limit) {
   		Cursor cursor = null;
        try {
            cursor = getConnection().query(table, null, whereClause, null, null, null, orderBy, limit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    /**
     * Both this and openWritableDatabase lock the same monitor; the lock is reentrant, so the
     * nested call does not block.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return openWritableDatabase();
    }

    /**
     * Builds key=value pairs joined by AND; an empty ContentValues yields an empty string, which
     * query treats as no filter.
     */
    protected String toWhereClause(ContentValues contentValues) {
    	
    	Set<Map.Entry<String,Object>> valueSet = contentValues.valueSet();
    	boolean first = true;
    	StringBuilder sb = new StringBuilder(); 
    	// Example: name "Home" and id 5 give name='Home' AND id=5, in the order valueSet yields
    	// them; keys go in unquoted.
    	for( Map.Entry<String,Object> entry : valueSet ) {
    		if( first ) {
    			sb.append(entry.getKey()+"="+formatValue(entry.getValue()));
    			first = false;
    		} else {
    			sb.append(" AND "+entry.getKey()+"="+formatValue(entry.getValue()));
    		}
    	}
		return sb.toString();
	}

	public long insertOrReplace(String table, ContentValues values) {
		long rowId = -1;
		try {
			// On a constraint conflict the existing row stays as it is and the new values are
			// dropped.
			rowId = getConnection().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rowId;
	}

    public synchronized SQLiteDatabase openWritableDatabase() {
        if (database != null && database.isOpen()){
            return database;
        }

        // The first open may run onCreate or onUpgrade inside getWritableDatabase.
        database = getWritableDatabase();
        return database;
    }

    public boolean setupSequence(String table, long initValue) {
    	boolean result = false;
        try {
        	// The script is formatted with the table name as first argument and initValue as
        	// second.
        	result = runSqlScript(context, getConnection(), "db/setup_sequence.sql", table, initValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
     }

    protected SQLiteDatabase getConnection() {
        // Reads the field without the lock; only when it is null or closed does it take the
        // synchronized path.
        return database != null && database.isOpen() ? database : getDatabase();
    }
    
    /**
     * True when at least one row matches; an empty filter matches any row, and a failed query
     * gives false.
     */
    public boolean exists(String table, ContentValues filter) {
    	boolean result = false;
    	Cursor cursor = null;
    	try {
    		cursor = query(table, toWhereClause(filter));
    		result = (cursor != null && cursor.moveToFirst());
    	} finally {
    		if( cursor != null ) {
    			cursor.close();
    		}
    	}
		return result;
	}

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Callers should call endTransaction in a finally block; without setTransactionSuccessful
     * before it, the work is rolled back.
     */
    public boolean beginTransaction() {
    	boolean result = false;
        try {
            getConnection().beginTransaction();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean setTransactionSuccessful() {
    	boolean result = false;
        try {
            getConnection().setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean endTransaction() {
    	boolean result = false;
        try {
            getConnection().endTransaction();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses the db argument, not getConnection, because asking the helper for a database while
        // it is opening throws. The event carries the database and whether the script succeeded.
        boolean result = runSqlScript(context, db, "db/create.sql");
        EventBus.post(new DatabaseHandle(db, result));
    }

    @SuppressLint("NewApi")
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Applies one script per version step: going from 1 to 3 runs update_2.sql then
            // update_3.sql. runSqlScript reports failure by returning false, which is ignored
            // here, so a failed step does not stop later ones.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                try {
                    runSqlScript(context, db, "db/update_" + i + ".sql");
                } catch (Exception ex) {
                	Log.e("ONE-ITS", ex.getMessage() , ex);
                }
            }
        } else if (newVersion < oldVersion) {
            onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Overrides the SQLiteOpenHelper default, which throws on a downgrade; here the schema is left
     * as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Does nothing!!!
    }

}
