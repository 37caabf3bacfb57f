// Stand-in for YACL's CustomName: the translation key of an option's name.
package dev.isxander.yacl3.config.v2.api.autogen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CustomName {
    String value();
}
