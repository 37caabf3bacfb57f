// Stand-in for YACL's SerialEntry: a field written to the config file, under its comment.
package dev.isxander.yacl3.config.v2.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerialEntry {
    String comment() default "";
}
