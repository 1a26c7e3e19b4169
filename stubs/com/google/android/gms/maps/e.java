// Stand-in for Play Services Maps' marker drag listener (shortened name e).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.i;

public interface e {
	/** Drag start. */
	void a(i marker);

	/** Dragging. */
	void b(i marker);

	/** Drag end. */
	void c(i marker);
}
