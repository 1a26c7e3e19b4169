// Stand-in for Play Services' connection callbacks (shortened name c).
package com.google.android.gms.common;

import android.os.Bundle;

public interface c {
	/** Connected. */
	void a(Bundle connectionHint);

	/** Disconnected. */
	void a();
}
