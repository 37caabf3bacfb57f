// Stand-in for YACL's ConfigClassHandler: keeps the one instance of a config class, and loads, saves and
// shows it.
package dev.isxander.yacl3.config.v2.api;

import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_2960;

public class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final class_2960 id;
    private final T instance;
    private final ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass, class_2960 id, Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
        this.configClass = configClass;
        this.id = id;
        try {
            this.instance = configClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        this.serializer = serializer.apply(this);
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    public T instance() {
        return instance;
    }

    public class_2960 id() {
        return id;
    }

    // The @SerialEntry fields, in the order the class declares them.
    public List<Field> fields() {
        return Arrays.stream(configClass.getFields()).filter(field -> field.isAnnotationPresent(SerialEntry.class)).toList();
    }

    public void load() {
        serializer.deserialize();
    }

    public void save() {
        serializer.serialize();
    }

    public YetAnotherConfigLib generateGui() {
        return new YetAnotherConfigLib(this);
    }

    public static class Builder<T> {
        private final Class<T> configClass;
        private class_2960 id;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        public Builder<T> id(class_2960 id) {
            this.id = id;
            return this;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            return new ConfigClassHandler<>(configClass, id, serializer);
        }
    }
}
