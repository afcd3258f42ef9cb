// Stand-in for the maker's network protocol library (Thor): turns an @ThorApi interface into a proxy
// that sends the request as JSON to the in-process server stand-in (server.BuyerTipsServer) and
// delivers the parsed answer to the callback on the main looper.
package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import server.BuyerTipsServer;

public class ThorManager {
    private static final ThorManager INSTANCE = new ThorManager();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ThorManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> service) {
        Object proxy = services.get(service);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                    (self, method, args) -> method.getDeclaringClass() == Object.class
                            ? objectMethod(self, method, args) : call(method, args));
            services.put(service, proxy);
        }
        return (T) proxy;
    }

    private static Object objectMethod(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return self == args[0];
            case "hashCode":
                return System.identityHashCode(self);
            default:
                return "ThorService@" + Integer.toHexString(System.identityHashCode(self));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object call(Method method, Object[] args) {
        ThorApi api = method.getAnnotation(ThorApi.class);
        if (api == null) {
            throw new UnsupportedOperationException(method + " has no @ThorApi");
        }
        Object request = null;
        ThorCallback callback = null;
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof ThorCallback) {
                    callback = (ThorCallback) arg;
                } else {
                    request = arg;
                }
            }
        }
        ThorStatus status = new ThorStatus(api.scope(), api.name(), api.version());
        Object result = null;
        ThorException error = null;
        if (Boolean.parseBoolean(System.getProperty("buyertip.server.unreachable"))) {
            error = new ThorException(ThorException.CODE_NETWORK_ERROR, "网络不给力，请稍后重试");
        } else {
            try {
                String answer = BuyerTipsServer.call(api.scope(), api.name(),
                        request == null ? "{}" : JSON.toJSONString(request));
                result = parse(answer, resultType(callback, method));
            } catch (BuyerTipsServer.Failure e) {
                error = new ThorException(e.code, e.getMessage());
            }
        }
        if (callback != null) {
            final ThorCallback target = callback;
            final Object value = result;
            final ThorException failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    target.onFailure(failure);
                } else {
                    target.onSuccess(status, value);
                }
            });
        }
        return null;
    }

    /**
     * The type argument of ThorCallback/ThorLifecycleCallback in the callback's class (an anonymous
     * subclass), else the one declared by the service method's callback parameter.
     */
    private static Type resultType(ThorCallback<?> callback, Method method) {
        for (Class<?> c = callback == null ? null : callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ThorCallback.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
            }
        }
        for (Type type : method.getGenericParameterTypes()) {
            if (type instanceof ParameterizedType
                    && ThorCallback.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

    private static Object parse(String answer, Type type) {
        if (answer == null || "null".equals(answer.trim())) {
            return null;
        }
        if (type == Object.class) {
            return JSON.parse(answer);
        }
        return JSON.parseObject(answer, type);
    }
}
