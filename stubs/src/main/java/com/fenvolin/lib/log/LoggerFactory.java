// Stand-in for the host app's logging library: a logger tagged with a class's simple name.
package com.fenvolin.lib.log;

public class LoggerFactory {
    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }
}
