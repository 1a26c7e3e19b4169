/*
 * Outcomes a connect attempt reports back for the UI to act on.
 */
package org.dordara.ui;

enum ConnectResult
{

    Success,
    Failure,
    EngineOff,
    InitializationError,
    ConnectionError,
    NoDeviceSelected,
    CannotStartRetry,
    CannotStart,
    NoGPS
}
