// Stand-in for Minecraft's MutableText (class_5250): literal or translatable content, a style and siblings.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;
    final String content;
    final boolean translatable;
    class_2583 style = class_2583.field_24360;
    final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    // The game's en_us.json, then each loaded mod's; a missing key shows as itself, as in the game.
    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            List<String> namespaces = new ArrayList<>(List.of("minecraft"));
            FabricLoader.getInstance().getAllMods().forEach(mod -> namespaces.add(mod.id()));
            try {
                for (String namespace : namespaces) {
                    for (URL url : Collections.list(class_5250.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
        }
        return language.getOrDefault(key, key);
    }

    // Visits each code point with its own style: this text's style over the parent's.
    boolean visit(class_5224 visitor, class_2583 parent) {
        class_2583 own = style.withParent(parent);
        String text = translatable ? translate(content) : content;
        // Code points go out as stored, while Minecraft's OrderedText also turns § formatting
        // codes into styles.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            if (!visitor.accept(i, own, text.codePointAt(i))) return false;
        }
        for (class_2561 sibling : siblings) {
            if (!((class_5250) sibling).visit(visitor, own)) return false;
        }
        return true;
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> visit(visitor, class_2583.field_24360);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        visit((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        }, class_2583.field_24360);
        return builder.toString();
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content, translatable).method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27696(class_2583 style) {
        return method_10862(style.withParent(this.style));
    }

    public class_5250 method_27692(class_124 formatting) {
        // Only the formatting's color is set, while Minecraft's formatted also applies bold,
        // italic, reset and the like.
        return method_10862(style.method_27703(class_5251.method_27717(formatting.color)));
    }
}
