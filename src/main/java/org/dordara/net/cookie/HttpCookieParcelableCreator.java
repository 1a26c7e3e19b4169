/*
 * Acts as the Android Parcelable.Creator for HttpCookieParcelable. createFromParcel builds one
 * through its Parcel constructor, and newArray returns a typed HttpCookieParcelable array of the
 * requested size whose slots are null.
 */
package org.dordara.net.cookie;

import android.os.Parcel;
import android.os.Parcelable;

class HttpCookieParcelableCreator implements Parcelable.Creator {

    public HttpCookieParcelableCreator() {
        super();
    }

    public HttpCookieParcelable createCookie(Parcel in) {
        return new HttpCookieParcelable(in);
    }

    @Override
    public Object createFromParcel(Parcel i) {
        return createCookie(i);
    }

    public HttpCookieParcelable[] createCookieArray(int size) {
        return new HttpCookieParcelable[size];
    }

    @Override
    public Object[] newArray(int size) {
        return createCookieArray(size);
    }
}
