// Stand-in for the event bus library's bus (shortened name b): delivers each posted event to the
// registered objects' @l methods whose one parameter is the event's class or a supertype of it.
package com.b.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();
    private final String name;

    public b_2(m threadRule, String name) {
        this.name = name;
    }

    public void a(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void b(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(l.class) && params.length == 1 && params[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(name + ": could not dispatch " + event + " to " + method, e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
