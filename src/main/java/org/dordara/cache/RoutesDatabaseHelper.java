/*
 * Second SQLiteOpenHelper over the same dordara.sqlite file at version 3. It reads places and the
 * latest trips through its own connection, turning each row into a Place or DirectionsLoader that
 * gets the given listener. Writes go through the LocationDatabase singleton instead. Each query
 * method closes its connection when done, and the next call reopens it.
 */
package org.dordara.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;
import org.dordara.Config;
import org.dordara.journal.DirectionsListener;
import org.dordara.journal.DirectionsLoader;
import org.dordara.journal.LocationStore;
import org.dordara.journal.Place;
import org.dordara.journal.PlaceListener;

public final class RoutesDatabaseHelper extends SQLiteOpenHelper {
	
	protected SQLiteDatabase database;	
	protected Context context;

	public RoutesDatabaseHelper(Context context) {
		super(context, "dordara.sqlite", null, 3);
		
		this.context = context;
	}

	public long deleteById(String table, long localId) {
		return LocationDatabase.getInstance(context).deleteById(table, localId);
	}

	/**
	 * classification stores the place address; accuracy -1 and last_visit 0 are the starting
	 * values. The place gets the new row id, which is -1 if the insert failed.
	 */
	public long insertPlace(Place place) {
		String datetime = DateUtils.getCurrentDateTime();
		
		ContentValues  values = new ContentValues();
		// Links the place to the last stored location id that LocationStore reports.
		values.put("location_id", LocationStore.getLastLocationId(context));
		values.put("longitude", place.getLatLng().longitude);
		values.put("latitude", place.getLatLng().latitude);
		values.put("accuracy", -1);
		values.put("name", place.getName());
		values.put("classification", place.getAddress());
		values.put("last_visit", 0);
		values.put("created_at", datetime);
		values.put("updated_at", datetime);
		long localId = LocationDatabase.getInstance(context).insert("place", values);
		
		place.setId(localId);
		return localId;
	}

    public synchronized SQLiteDatabase getDatabase() {
    	if (database != null && database.isOpen()){
            return database;
        }

        database = getWritableDatabase();
        return database;
    }

	/**
	 * Returns null if the database cannot be opened, otherwise a list that may be empty. Cursor
	 * indexes follow the projection, so index 3 is latitude and 4 is longitude, matching LatLng's
	 * latitude-first constructor.
	 */
	public List<Place> queryPlaces(PlaceListener listener) {
		SQLiteDatabase database;
		try {
			database = getDatabase();
		} catch (Exception ex) {
			Log.e("RoutesDatabaseHelper", "Cannot open writable DB", ex);
			return null;
		}
		
		Cursor cursor = database.query("place", new String[] { "id",
				"name", "classification", "latitude", "longitude" }, null, null, null, null, null);
		
		List<Place> result = new ArrayList<Place>(cursor.getCount());
		
		Place place;
		while( cursor.moveToNext() ) {
			place = new Place(cursor.getLong(0), cursor.getString(1), cursor.getString(2), new LatLng(cursor.getDouble(3), cursor.getDouble(4)));
			place.setListener(listener);
			result.add(place);
		}
		cursor.close();
		// Closing here means the next getDatabase call opens a fresh connection, since isOpen is
		// then false.
		database.close();
		
		return result;
	}

	/**
	 * Returns at most five trips, newest created_at first, skipping rows whose from or to latitude
	 * is -1 and trips shorter than Config.getTripMinDuration. The minimum is passed as a bound
	 * string argument.
	 */
	public List<DirectionsLoader> queryTrips(DirectionsListener listener) {
		SQLiteDatabase database;
		try {
			database = getDatabase();
		} catch (Exception ex) {
			Log.e("RoutesDatabaseHelper", "Cannot open writable DB", ex);
			return null;
		}
		
		Cursor cursor = database.query("trip", new String[] { "distance", "duration", "fuel_consumption",
				"start_time", "from_longitude", "from_latitude", "to_longitude", "to_latitude" }, 
				"from_latitude != -1 AND to_latitude != -1 AND duration >= ?", new String[] {
				String.valueOf(Config.getTripMinDuration())
				}, null, null, "created_at desc", "5");
		
		List<DirectionsLoader> result = new ArrayList<DirectionsLoader>(cursor.getCount());
		
		DirectionsLoader directionsLoader;
		while( cursor.moveToNext() ) {
			// Arguments follow the projection order: distance, duration, fuel consumption, start
			// time, then longitude before latitude for each end, the reverse of the place query.
			directionsLoader = new DirectionsLoader(cursor.getDouble(0), cursor.getLong(1), cursor.getDouble(2),
					cursor.getString(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7));
			directionsLoader.setListener(listener);
			result.add(directionsLoader);
		}
		cursor.close();
		database.close();
		
		return result;
	}
	
	public long updatePlaceDetails(Place place) {
		String datetime = DateUtils.getCurrentDateTime();
		
		ContentValues values = new ContentValues();
		values.put("name", place.getName());
		values.put("classification", place.getAddress());
		values.put("updated_at", datetime);
	
		// Returns rows changed: 0 if no place has this id, -1 on error.
		return LocationDatabase.getInstance(context).update("place", values, "id="+place.getId());
	}
	
	/**
	 * Moves the place to its current LatLng and refreshes updated_at; the name and address are
	 * left as they are.
	 */
	public long updatePlaceLocation(Place place) {
		String datetime = DateUtils.getCurrentDateTime();
		
		ContentValues values = new ContentValues();
		values.put("latitude", place.getLatLng().latitude);
		values.put("longitude", place.getLatLng().longitude);
		values.put("updated_at", datetime);
	
		return LocationDatabase.getInstance(context).update("place", values, "id="+place.getId());
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs the same create script as BaseDatabaseHelper but ignores the result and posts no
		// event.
		BaseDatabaseHelper.runSqlScript(context, database, "db/create.sql");
	}

	/**
	 * Does nothing, so if this helper opens an older file, SQLiteOpenHelper still records version
	 * 3 and the update scripts run by BaseDatabaseHelper are skipped for that file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
