/*
 * Wraps a java.net.HttpCookie so it can travel through an Android Parcel. writeToParcel flattens
 * the cookie's fields in a fixed order, and the Parcel constructor reads them back in that same
 * order into a new HttpCookie. The CREATOR field hands incoming parcels to
 * HttpCookieParcelableCreator, which calls that constructor.
 */
package org.dordara.net.cookie;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.HttpCookie;

public class HttpCookieParcelable implements android.os.Parcelable {

    private HttpCookie cookie;

    /**
     * Reads must mirror writeToParcel exactly: name, value, comment, comment URL, discard byte,
     * domain, max-age long, path, port list, secure byte, version int. Adding or reordering a
     * field on one side only shifts every later read.
     */
    public HttpCookieParcelable(Parcel in) {
        String createdName = in.readString();
        String createdValue = in.readString();
        cookie = new HttpCookie(createdName, createdValue);
        cookie.setComment(in.readString());
        cookie.setCommentURL(in.readString());
        // Booleans travel as bytes written as 1 or 0, so any non-zero byte reads back as true.
        cookie.setDiscard(in.readByte() != 0);
        cookie.setDomain(in.readString());
        cookie.setMaxAge(in.readLong());
        cookie.setPath(in.readString());
        cookie.setPortlist(in.readString());
        cookie.setSecure(in.readByte() != 0);
        cookie.setVersion(in.readInt());
    }

    public HttpCookieParcelable(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Gives only name, value, domain and secure; the other fields are left out of the text.
        StringBuilder b = new StringBuilder();
        b.append("name:");
        b.append(cookie.getName());
        b.append(", value: ");
        b.append(cookie.getValue());
        b.append(", domain: ");
        b.append(cookie.getDomain());
        b.append(", secure: ");
        b.append(cookie.getSecure());
        return b.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cookie.getName());
        out.writeString(cookie.getValue());
        out.writeString(cookie.getComment());
        out.writeString(cookie.getCommentURL());
        out.writeByte((byte) (cookie.getDiscard() ? 1 : 0));
        out.writeString(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeString(cookie.getPath());
        out.writeString(cookie.getPortlist());
        out.writeByte((byte) (cookie.getSecure() ? 1 : 0));
        out.writeInt(cookie.getVersion());
    }

    public static final Parcelable.Creator<HttpCookieParcelable> CREATOR = new HttpCookieParcelableCreator();
}
