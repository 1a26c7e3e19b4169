/*
 * Base for UI helpers that load a content URI into a Cursor through the activity's support
 * LoaderManager. A subclass implements onCursorLoaded, and startLoader registers this object as
 * the callbacks. The manager then calls onCreateLoader to build a CursorLoader for the URI, and
 * each finished load flows through onLoadFinished and deliverResult to onCursorLoaded. stopLoader
 * must be called on the same instance so the loader id matches.
 */
package com.tortatec.loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

public abstract class CursorLoaderBase implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = CursorLoaderBase.class.getSimpleName();

    private FragmentActivity activity;
    private LoaderManager loaderManager;
    private Uri uri;

    public CursorLoaderBase(Uri uri, FragmentActivity activity) {
        this.activity = activity;
        this.uri = uri;
        this.loaderManager = activity.getSupportLoaderManager();
    }

    public void startLoader() {
        // The identity hash serves as the loader id, giving each instance its own loader; if a
        // loader with that id already exists, it is reused rather than recreated.
        loaderManager.initLoader(this.hashCode(), null, this);
    }

    public abstract void onCursorLoaded(Cursor cursor);

    /**
     * The cursor stays owned by the CursorLoader, which closes it on reset, so onCursorLoaded
     * should not close it.
     */
    public void deliverResult(Loader<Cursor> loader,
                              Cursor cursor) {
        Log.d(LOG_TAG, "onLoadFinished: " + this);
        onCursorLoaded(cursor);
    }

    public void stopLoader() {
        loaderManager.destroyLoader(this.hashCode());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(LOG_TAG, "onCreateLoader: " + this);
        // No projection, selection or sort order is sent; the provider reads any filter from the
        // URI's query string.
        return new CursorLoader(activity, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        deliverResult(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(LOG_TAG, "onLoaderReset: " + this);
    }

    @Override
    public String toString() {
        return String.format("[%s]:%s", super.toString(), uri);
    }
}
