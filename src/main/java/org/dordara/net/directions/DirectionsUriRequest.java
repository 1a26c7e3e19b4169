/*
 * Parses the URL string into a Uri and passes it, the RouteResponse class and the handler to the
 * superclass.
 */
package org.dordara.net.directions;

import android.net.Uri;

import org.dordara.journal.RouteResponse;

public final class DirectionsUriRequest extends com.c.a.a.a_2<RouteResponse> {

    public DirectionsUriRequest(String url, com.c.a.a.b_2<RouteResponse> responseHandler) {
        super(Uri.parse(url), RouteResponse.class, responseHandler);
    }

}
