/*
 * Queues database writes onto a static pool of two worker threads, so callers such as the sensor
 * service never block on the provider. Single sample rows go through InsertTask and buffered
 * batches through BatchInsertTask.
 */
package com.tortatec.insert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InsertScheduler {

    /**
     * Shared by every caller for the life of the process; with two threads, queued tasks can run
     * at the same time and finish in any order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void insertSample(final ContentResolver resolver, boolean isSynced) {
        executor.execute(new InsertTask(isSynced, resolver));
    }

    public static void insertBatch(final ContentResolver resolver,
                                   ContentValues[] values,
                                   final Uri uri) {

        //copy the elements into a new array - the caller reuses the passed array as a buffer
        final ContentValues[] innerValues = Arrays.copyOf(values, values.length);
        // The copy holds the same ContentValues references, so only the array slots are kept apart
        // from the caller's buffer.
        executor.execute(new BatchInsertTask(resolver, innerValues, uri));
    }
}
