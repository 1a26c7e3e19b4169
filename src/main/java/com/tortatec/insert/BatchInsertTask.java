package com.tortatec.insert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Inserts a batch of rows in one call on an executor thread.
 */
class BatchInsertTask implements Runnable {

    private final ContentResolver resolver;
    private final ContentValues[] values;
    private final Uri uri;

    BatchInsertTask(ContentResolver resolver, ContentValues[] values, Uri uri) {
        this.resolver = resolver;
        this.values = values;
        this.uri = uri;
    }

    @Override
    public void run() {
        // All rows go to the provider in a single bulkInsert call.
        resolver.bulkInsert(uri, values);
        // Observers are told once, after the whole batch, rather than once per row.
        resolver.notifyChange(uri, null);
    }
}
