// Stand-in for YACL's EnumCycler: an enum option.
package dev.isxander.yacl3.config.v2.api.autogen;

public @interface EnumCycler {
}
