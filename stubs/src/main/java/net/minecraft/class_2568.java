// Stand-in for Minecraft's HoverEvent (class_2568).
package net.minecraft;

public record class_2568(class_5247 action, Object contents) {
    public enum class_5247 {
        field_24343
    }

    public record class_5249(class_1799 stack) {
    }
}
