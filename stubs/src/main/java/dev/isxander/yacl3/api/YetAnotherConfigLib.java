// Stand-in for YACL's YetAnotherConfigLib: the settings screen generated from a config's @AutoGen fields.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.autogen.AutoGen;
import dev.isxander.yacl3.config.v2.api.autogen.CustomDescription;
import dev.isxander.yacl3.config.v2.api.autogen.CustomName;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import java.lang.reflect.Field;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class YetAnotherConfigLib {
    private final ConfigClassHandler<?> handler;

    public YetAnotherConfigLib(ConfigClassHandler<?> handler) {
        this.handler = handler;
    }

    private static String translate(String key) {
        return class_2561.method_43471(key).getString();
    }

    /**
     * YACL returns its own screen of option widgets; this stub's screen instead prints each
     * category, group and option when initialised, and takes new values through set.
     */
    public class_437 generateScreen(class_437 parent) {
        String key = "yacl3.config." + handler.id() + ".";
        return new class_437(class_2561.method_43471(key + "title")) {
            // Each category and group as it begins, then its options: name, value and description.
            @Override
            protected void method_25426() {
                super.method_25426();
                String category = null;
                String group = null;
                for (Field field : handler.fields()) {
                    AutoGen autoGen = field.getAnnotation(AutoGen.class);
                    if (autoGen == null) continue;
                    String fieldCategory = key + "category." + autoGen.category();
                    String fieldGroup = autoGen.group().isEmpty() ? "" : fieldCategory + ".group." + autoGen.group();
                    if (!fieldCategory.equals(category)) System.out.println("category " + translate(category = fieldCategory));
                    if (!fieldGroup.equals(group) && !fieldGroup.isEmpty()) System.out.println("group " + translate(fieldGroup));
                    group = fieldGroup;
                    CustomDescription description = field.getAnnotation(CustomDescription.class);
                    System.out.println("option " + translate(field.getAnnotation(CustomName.class).value()) + " = " + shown(field)
                        + (description == null ? "" : " | " + translate(description.value())));
                }
            }

            @Override
            public void set(String option, String value) throws Exception {
                Field field = handler.fields().stream().filter(f -> f.getName().equals(option)).findFirst().orElseThrow();
                field.set(handler.instance(), GsonConfigSerializerBuilder.parse(value, field));
                // Unlike YACL, which writes changes only when the user saves, each set here saves
                // the file at once.
                handler.save();
                System.out.println("setting " + option + " = " + shown(field));
            }
        };
    }

    // Enums by their display name, on/off options as the game shows them, colours as #rrggbb.
    private String shown(Field field) {
        Object value;
        try {
            value = field.get(handler.instance());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (value instanceof NameableEnum nameable) return nameable.getDisplayName().getString();
        if (value instanceof Boolean on) return translate(on ? "options.on" : "options.off");
        return GsonConfigSerializerBuilder.GSON.toJsonTree(value).getAsString();
    }
}
