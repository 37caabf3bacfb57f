// Stand-in for Minecraft's Decoration (class_7463) and its Parameter.
package net.minecraft;

import java.util.List;

public record class_7463(String translationKey, List<class_7464> parameters, class_2583 style) {
    public enum class_7464 {
        field_39222 // CONTENT
    }

    // Each %s of the translated key takes the message, the one parameter there is.
    public class_2561 apply(class_2561 content) {
        String[] parts = class_2561.method_43471(translationKey).getString().split("%s", -1);
        class_5250 text = class_2561.method_43470(parts[0]).method_10862(style);
        for (int i = 1; i < parts.length; i++) text.method_10852(content).method_27693(parts[i]);
        return text;
    }
}
