// Stand-in for Play Services' API client connection-failed listener (shortened name d).
package com.google.android.gms.common.api;

public interface d extends com.google.android.gms.common.d {
}
