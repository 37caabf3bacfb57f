// Stand-in for YACL's Gson serializer: the config as JSON5, each @SerialEntry field under its comment, enums
// by constant name and colours as #rrggbb.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.ConfigSerializer;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.LoggerFactory;

public class GsonConfigSerializerBuilder<T> implements ConfigSerializer<T> {
    public static final Gson GSON = new GsonBuilder()
        .registerTypeAdapter(Color.class, (JsonSerializer<Color>) (color, type, context) ->
            new JsonPrimitive("#%06x".formatted(color.getRGB() & 0xFFFFFF)))
        .registerTypeAdapter(Color.class, (JsonDeserializer<Color>) (json, type, context) -> Color.decode(json.getAsString()))
        .create();
    private final ConfigClassHandler<T> handler;
    private Path path;
    private boolean json5;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> handler) {
        this.handler = handler;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> handler) {
        return new GsonConfigSerializerBuilder<>(handler);
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    public GsonConfigSerializerBuilder<T> setJson5(boolean json5) {
        this.json5 = json5;
        return this;
    }

    public ConfigSerializer<T> build() {
        return this;
    }

    @Override
    public void serialize() {
        StringBuilder out = new StringBuilder("{\n");
        List<Field> fields = handler.fields();
        try {
            for (Field field : fields) {
                if (json5) out.append("  // ").append(field.getAnnotation(SerialEntry.class).comment()).append('\n');
                out.append("  ").append(GSON.toJson(field.getName())).append(": ").append(GSON.toJson(field.get(handler.instance())))
                    .append(field == fields.get(fields.size() - 1) ? "\n" : ",\n");
            }
            Files.createDirectories(path.getParent());
            Files.writeString(path, out.append("}\n"));
        } catch (Exception e) {
            LoggerFactory.getLogger("YACL").error("Cannot write " + path, e);
        }
    }

    // With no file yet, the defaults are written; a file that does not parse leaves them as they are.
    @Override
    public void deserialize() {
        if (!Files.exists(path)) {
            serialize();
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (Field field : handler.fields()) {
                if (json.has(field.getName())) field.set(handler.instance(), GSON.fromJson(json.get(field.getName()), field.getGenericType()));
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("YACL").error("Cannot read " + path, e);
        }
    }

    // A value as the settings screen takes it from the user.
    public static Object parse(String value, Field field) {
        // The screen here takes typed text, which is wrapped as a JSON string and read with the
        // same adapters, so "false" gives a Boolean and "#123456" a Color; YACL's screen takes
        // values from its widgets.
        return GSON.fromJson(new JsonPrimitive(value), field.getGenericType());
    }
}
