/*
 * Callback through which the activity picker hands the user's choice, packed in a Bundle, to its
 * target.
 */
package org.dordara.ui.fragment;

import android.os.Bundle;

public interface ActivityPickedListener {
    void onActivityPicked(Bundle result);
}
