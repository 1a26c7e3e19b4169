package org.dordara.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.dordara.Config;
import org.dordara.DordaraUtils;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;
import org.dordara.database.FileExporter;
import org.dordara.database.SchemaUtils;

/**
 * Exports the rows added since the last sync (of the tables in "sync_tables", else of every table)
 * to a JSON file, posts it to the server's /sync and, once it is accepted, deletes the sent rows
 * of the tables that Config names to clean.
 */
public class DataSyncService extends IntentService {
	private static final String TAG = DataSyncService.class.getSimpleName();

	public DataSyncService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent without "sync_tables" syncs every table.
		String[] tables = intent == null ? null : intent.getStringArrayExtra("sync_tables");
		if (tables == null) {
			tables = SchemaUtils.getTableNamesSafe(this);
		}
		// With no table list at all, there is nothing to export.
		if (tables == null) {
			return;
		}

		SQLiteDatabase dbase = LocationDatabase.getInstance(this).getDatabase();
		// Per table: the last id sent before, and the last id this export sends.
		HashMap<String, Integer> lastIds = new HashMap<String, Integer>();
		HashMap<String, Integer> sentIds = new HashMap<String, Integer>();
		for (String table : tables) {
			// "sync.<table>" holds the highest id the server has accepted, and is 0 for a table
			// never synced.
			int lastId = (int) StateStore.getLongPref("sync." + table, 0L);
			int sentId = lastIdToSend(dbase, table, lastId);
			// Tables with no new rows are left out, and with none left, nothing is exported.
			if (sentId > lastId) {
				lastIds.put(table, lastId);
				sentIds.put(table, sentId);
			}
		}
		if (lastIds.isEmpty()) {
			return;
		}

		// The exporter starts each table after its lastId, so it writes the same rows lastIdToSend
		// counted.
		File file = FileExporter.exportTables(this, new File(getCacheDir(), "sync"), lastIds);
		if (file == null) {
			return;
		}
		try {
			// Progress moves and rows are deleted only after the server accepts the file.
			// Otherwise the same rows are sent again next time.
			if (DordaraUtils.uploadSyncFile(file)) {
				List<String> toClean = Arrays.asList(Config.getTablesToClean());
				for (String table : sentIds.keySet()) {
					StateStore.putLong("sync." + table, sentIds.get(table), 0);
					if (toClean.contains(table)) {
						// Rows are deleted only in tables that Config lists, up to the id that was
						// sent.
						SchemaUtils.deleteRows(this, table, sentIds.get(table));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "data sync failed", e);
		} finally {
			// The export file is removed whether the upload succeeded, failed or threw.
			file.delete();
		}
	}

	/**
	 * The highest id among the rows the exporter writes for the table (the same rows and sync
	 * limit), or lastId when there are none.
	 */
	private static int lastIdToSend(SQLiteDatabase dbase, String table, int lastId) {
		Cursor cursor = null;
		try {
			// A limit of 0 or less becomes -1, which SQLite takes as no limit. E.g. with no limit,
			// lastId 40 and rows 41 to 57, 57 is returned.
			int limit = Config.getSyncLimit() > 0 ? Config.getSyncLimit() : -1;
			cursor = dbase.rawQuery(String.format(Locale.US,
					"select max(id) from (select id from %s where id > ? limit ?)", table),
					new String[] {String.valueOf(lastId), String.valueOf(limit)});
			// max() over no rows still gives one row holding NULL, hence the isNull check.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			// A missing table or failed query is only logged. lastId comes back, so the table is
			// skipped.
			Log.w(TAG, "cannot sync table " + table, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastId;
	}
}
