// Stand-in for Play Services' connection-failed listener (shortened name d).
package com.google.android.gms.common;

public interface d {
	void a(a_2 result);
}
