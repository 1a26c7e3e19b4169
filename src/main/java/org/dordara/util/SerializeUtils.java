package org.dordara.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Turns a Parcelable into a Base64 string of its parcel bytes and back; the string holds no ','
 * so several can be joined with it.
 */
public class SerializeUtils {

    public static String serialize(Parcelable parcelable) {
        if (parcelable == null) {
            return "";
        }
        // recycle in finally returns the parcel even when writeToParcel throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // NO_WRAP keeps the Base64 text on one line with no breaks.
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T deserialize(String value, Parcelable.Creator<T> creator) {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end; without the rewind the creator would read
            // past the data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
