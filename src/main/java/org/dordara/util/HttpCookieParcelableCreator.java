/*
 * Parcelable.Creator for HttpCookieParcelable. createFromParcel forwards to newCookie, which uses
 * the cookie's Parcel constructor, and newArray forwards to newCookieArray.
 */
package org.dordara.util;

import android.os.Parcel;
import android.os.Parcelable;

class HttpCookieParcelableCreator implements Parcelable.Creator {

	@Override
	public org.dordara.net.cookie.HttpCookieParcelable createFromParcel(Parcel source) {
		return newCookie(source);
	}
	
	public org.dordara.net.cookie.HttpCookieParcelable newCookie(Parcel source) {
		return new org.dordara.net.cookie.HttpCookieParcelable(source);
	}

	@Override
	public org.dordara.net.cookie.HttpCookieParcelable[] newArray(int size) {
		return newCookieArray(size);
	}
	
	/**
	 * Every slot starts null, and a negative size throws NegativeArraySizeException.
	 */
	public org.dordara.net.cookie.HttpCookieParcelable[] newCookieArray(int size) {
		return new org.dordara.net.cookie.HttpCookieParcelable[size];
	}

}
