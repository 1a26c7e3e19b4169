/*
 * Return type of the routeConfig queries in NextBusInterface, filled by Gson.
 */
package org.dordara.web.nextbus;

public class RouteConfig {
}
