package org.dordara;

public class EventBus {
  protected static com.b.b.b_2 broker = new com.b.b.b_2(com.b.b.m.a, "EventBroker.main");

  /**
   * Synchronized so posts and registrations from different threads reach the broker one at a time.
   */
  public static synchronized void post(Object event) {
    broker.b(event);
  }

  public static synchronized void register(Object component) {
    broker.a(component);
  }
}
