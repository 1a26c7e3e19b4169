/*
 * Routes events through one static Otto bus that accepts any thread, with posting and registration
 * synchronized on the class.
 */
package org.dordara;

public class EventBus {
  protected static com.squareup.otto.Bus broker = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY, "EventBroker.main");

  public static synchronized void post(Object event) {
    broker.post(event);
  }

  public static synchronized void register(Object component) {
    broker.register(component);
  }
}
