// Stand-in for YACL's ConfigSerializer: writes and reads the instance of a ConfigClassHandler.
package dev.isxander.yacl3.config.v2.api;

public interface ConfigSerializer<T> {
    void serialize();

    void deserialize();
}
