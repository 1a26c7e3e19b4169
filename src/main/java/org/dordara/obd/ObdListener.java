package org.dordara.obd;

/**
 * Receives the decoded readings of the monitorable PIDs from the OBD service, on the service's
 * reading thread.
 */
public interface ObdListener {

    /**
     * @param pid   the mode 01 PID, e.g. 0C for engine RPM
     * @param value the value its formula gives
     */
    void onObdReading(String pid, double value);
}
