/*
 * Wraps one SharedPreferences file, opened once in the constructor and private by default. Getters
 * forward the caller's default for absent keys; each put opens its own editor, writes one key and
 * calls commit, which writes to disk synchronously, so a series of puts means a series of separate
 * writes.
 */
package org.dordara;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps a SharedPreferences file.
 */
public class PrefsStore
{
    private SharedPreferences prefs;

    public PrefsStore(Context ctx, String file)
    {
        this(ctx, file, Context.MODE_PRIVATE);
    }

    public PrefsStore(Context ctx, String file, int mode)
    {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(file, mode);
        }
    }

    public float getFloat(String key, float defValue)
    {
        return getPrefs().getFloat(key, defValue);
    }

    public int getInt(String key, int defValue)
    {
        return getPrefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue)
    {
        return getPrefs().getLong(key, defValue);
    }

    public SharedPreferences getPrefs()
    {
        // Exposes the raw preferences for operations without a wrapper here, such as StateStore's
        // getAll and remove.
        return prefs;
    }

    public String getString(String key, String defValue)
    {
        return getPrefs().getString(key, defValue);
    }

    public boolean contains(String key)
    {
        return getPrefs().contains(key);
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return getPrefs().getBoolean(key, defValue);
    }

    public void putFloat(String key, float value)
    {
        // commit returns only after the write finishes, so this runs at disk speed on the calling
        // thread.
        getPrefs().edit().putFloat(key, value).commit();
    }

    public void putInt(String key, int value)
    {
        getPrefs().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value)
    {
        getPrefs().edit().putLong(key, value).commit();
    }

    public void putString(String key, String value)
    {
        getPrefs().edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value)
    {
        getPrefs().edit().putBoolean(key, value).commit();
    }
}
