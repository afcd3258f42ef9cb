// Stand-in for the maker's network protocol library (Thor): marks a service method with the API it calls.
package com.jalnelix.android.lib.protocol.thor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ThorApi {
    String name();

    String scope();

    String version();
}
