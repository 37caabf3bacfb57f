// Stand-in for YACL's CustomDescription: the translation key of an option's description.
package dev.isxander.yacl3.config.v2.api.autogen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CustomDescription {
    String value();
}
