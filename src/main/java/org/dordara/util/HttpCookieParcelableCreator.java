package org.dordara.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for HttpCookieParcelable. Each object is rebuilt from the parcel by its Parcel
 * constructor, and arrays are created empty at the requested size.
 */
class HttpCookieParcelableCreator implements Parcelable.Creator {

	@Override
	public SerializeUtils.TestSerializeUtils.HttpCookieParcelable createFromParcel(Parcel source) {
		return newCookie(source);
	}
	
	public SerializeUtils.TestSerializeUtils.HttpCookieParcelable newCookie(Parcel source) {
		return new SerializeUtils.TestSerializeUtils.HttpCookieParcelable(source);
	}

	@Override
	public SerializeUtils.TestSerializeUtils.HttpCookieParcelable[] newArray(int size) {
		return newCookieArray(size);
	}
	
	public SerializeUtils.TestSerializeUtils.HttpCookieParcelable[] newCookieArray(int size) {
		return new SerializeUtils.TestSerializeUtils.HttpCookieParcelable[size];
	}

}
