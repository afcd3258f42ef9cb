// Stand-in for the maker's messager library: one index entry, a method of a class that takes the messages of a route.
package com.jalnelix.android.messager.core;

import com.jalnelix.android.messager_annotation.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

public class Subscriber {
    private final Class<?> subscriberClass;
    private String methodName;
    private Class<?>[] parameterTypes;
    private String route;
    private ThreadMode threadMode;

    private Subscriber(Class<?> subscriberClass) {
        this.subscriberClass = subscriberClass;
    }

    public static Subscriber create(Class<?> subscriberClass) {
        return new Subscriber(subscriberClass);
    }

    public Subscriber setMethodSubscriber(String methodName, Class<?>[] parameterTypes, String route, ThreadMode threadMode) {
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.route = route;
        this.threadMode = threadMode;
        return this;
    }

    public boolean accepts(Object target) {
        return subscriberClass.isInstance(target);
    }

    /** Calls the method on target (ThreadMode.POST: on this thread); its exceptions pass through. */
    public void deliver(Object target, WDMessage message) {
        try {
            Method method = subscriberClass.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(target, message);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("subscriber " + subscriberClass.getName() + "." + methodName, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Subscriber)) {
            return false;
        }
        Subscriber other = (Subscriber) o;
        return subscriberClass == other.subscriberClass && Objects.equals(methodName, other.methodName)
                && Arrays.equals(parameterTypes, other.parameterTypes) && Objects.equals(route, other.route)
                && threadMode == other.threadMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(subscriberClass, methodName, route);
    }
}
