/*
 * Return type of NextBusInterface.listRoutes, which Gson fills from the routeList reply.
 */
package org.dordara.web.nextbus;

public class RouteList {
}
