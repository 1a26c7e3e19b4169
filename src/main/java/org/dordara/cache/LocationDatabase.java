/*
 * Keeps one shared BaseDatabaseHelper for dordara.sqlite and reads the newest row of the location
 * table into a LocationStore.
 */
package org.dordara.cache;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import org.dordara.journal.LocationStore;

/**
 * Singleton over dordara.sqlite at schema version 3; the name and version must stay in step with
 * RoutesDatabaseHelper, which opens the same file.
 */
public class LocationDatabase extends BaseDatabaseHelper {

	/**
	 * Also set by the constructor; after the first getInstance, the Context passed to later calls
	 * is ignored.
	 */
	private static LocationDatabase instance;

	protected Context context;

	private LocationDatabase(Context context, String databaseName) {
		super(context, databaseName, 3);

		this.context = context;

		instance = this;
	}

	public static LocationDatabase getInstance(Context context) {
		if( instance == null ) {
			instance = new LocationDatabase(context, "dordara.sqlite");
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		if( instance != null ) {
			instance.close();
		}
		super.finalize();
	}

	/**
	 * When the table is empty or the query fails, the returned store holds no location, so callers
	 * must check it.
	 */
	public LocationStore getLastLocation() {
		LocationStore store = new LocationStore();
		// Newest row by id; queryLimited returns null on error.
		Cursor cursor = queryLimited("location", null, "id desc" , 1);
		if (cursor != null && cursor.moveToFirst()) {
			Location location = new Location(cursor.getString(cursor.getColumnIndex("provider")));
			location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			location.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
			// Location.setTime expects epoch milliseconds, so fix_time must be stored in that
			// unit.
			location.setTime(cursor.getLong(cursor.getColumnIndex("fix_time")));
			store.setLocalId(cursor.getLong(cursor.getColumnIndex("id")));
			store.setLocation(location);
		}
		if (cursor != null) {
			cursor.close();
		}
		return store;
	}

}
