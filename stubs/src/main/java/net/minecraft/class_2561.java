// Stand-in for Minecraft's Text (class_2561) and its JSON serializer.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public interface class_2561 {
    String getString();

    class_5481 method_30937();

    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return new class_5250(text, false);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(key, true);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    static class_2561 method_30163(String text) {
        return method_43470(text);
    }

    // Writes "text" or "translate", "color" and "extra", and reads them back.
    class class_8822 implements JsonSerializer<class_2561>, JsonDeserializer<class_2561> {
        public class_8822(class_5455 registries) {
        }

        @Override
        public JsonElement serialize(class_2561 src, Type type, JsonSerializationContext context) {
            class_5250 text = (class_5250) src;
            JsonObject json = new JsonObject();
            json.addProperty(text.translatable ? "translate" : "text", text.content);
            // Click and hover events are neither written nor read here, unlike Minecraft's text
            // JSON, which keeps them.
            if (text.style.color() != null) json.addProperty("color", text.style.color().toString());
            JsonArray extra = new JsonArray();
            text.siblings.forEach(sibling -> extra.add(serialize(sibling, type, context)));
            if (!extra.isEmpty()) json.add("extra", extra);
            return json;
        }

        @Override
        public class_2561 deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json.isJsonPrimitive()) return method_43470(json.getAsString());
            JsonObject object = json.getAsJsonObject();
            class_5250 text = object.has("translate") ? method_43471(object.get("translate").getAsString())
                : method_43470(object.get("text").getAsString());
            if (object.has("color")) {
                // Only "#rrggbb" colours are read; Minecraft also accepts colour names such as
                // "red", on which this throws.
                int rgb = Integer.parseInt(object.get("color").getAsString().substring(1), 16);
                text.method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)));
            }
            if (object.has("extra")) object.getAsJsonArray("extra").forEach(e -> text.method_10852(deserialize(e, type, context)));
            return text;
        }
    }
}
