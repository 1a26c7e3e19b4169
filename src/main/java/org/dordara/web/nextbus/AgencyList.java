/*
 * Return type of NextBusInterface.listAgencies, which Gson fills from the agencyList reply.
 */
package org.dordara.web.nextbus;

public class AgencyList {
}
