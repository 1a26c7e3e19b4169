// Stand-in for Google auth's token exception (shortened name a_2).
package com.google.android.gms.a;

public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
