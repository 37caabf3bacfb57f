// Stand-in for YACL's Boolean: an on/off option and how its value is shown.
package dev.isxander.yacl3.config.v2.api.autogen;

public @interface Boolean {
    Formatter formatter();

    enum Formatter {
        ON_OFF
    }
}
