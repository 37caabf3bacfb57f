// Stand-in for YACL's ColorField: a colour option.
package dev.isxander.yacl3.config.v2.api.autogen;

public @interface ColorField {
}
