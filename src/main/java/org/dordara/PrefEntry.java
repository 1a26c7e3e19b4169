package org.dordara;

import com.google.gson.Gson;

/**
 * One cache value as JSON: absolute expiry in ms, a type name, the value as a string, and bit
 * flags.
 */
class PrefEntry {
    private long expiryMillis;
    private String type;
    String value;
    /**
     * Bit flags, checked by {@link #isFlagOneSet()} and {@link #isFlagTwoSet()}.
     */
    private int flags;

    public PrefEntry(long expiry, String type, String value, int flags) {
        // Any negative expiry becomes -1, which means the entry never expires.
        this.expiryMillis = Math.max(-1, expiry);
        this.type = type;
        this.value = value;
        this.flags = flags;
    }

    public PrefEntry(String value) {
        // Parses the whole record with Gson; malformed JSON throws and callers treat it as
        // invalid.
        PrefEntry entry = new Gson().fromJson(value, PrefEntry.class);
        this.expiryMillis = entry.expiryMillis;
        this.type = entry.type;
        this.value = entry.value;
        this.flags = entry.flags;
    }

    /**
     * Checks if the entry is expired.
     *
     * @return true if has expired
     */
    public boolean isExpired() {
        // An expiry of 0 or less means no expiry; otherwise the entry expires once now is past the
        // expiry time.
        return (expiryMillis > 0L && System.currentTimeMillis() > expiryMillis);
    }

    /**
     * Checks if bit 1 of the flags is set.
     *
     * @return true if bit 1 is set
     */
    public boolean isFlagOneSet() {
        return (flags & 1) == 1;
    }

    /**
     * Checks if bit 2 of the flags is set.
     *
     * @return true if bit 2 is set
     */
    public boolean isFlagTwoSet() {
        return (flags & 2) == 2;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
