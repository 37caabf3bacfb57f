// Stand-in for Minecraft's Style (class_2583): colour, click and hover event.
package net.minecraft;

public record class_2583(class_5251 color, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    // Each part this style leaves unset comes from the parent.
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, clickEvent != null ? clickEvent : parent.clickEvent,
            hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    // How the stand-in client prints a styled part: {#rrggbb click <command> hover <item>}
    @Override
    public String toString() {
        String parts = (color != null ? " " + color : "") + (clickEvent != null ? " click " + clickEvent.value() : "")
            + (hoverEvent != null ? " hover " + ((class_2568.class_5249) hoverEvent.contents()).stack() : "");
        return parts.isEmpty() ? "" : "{" + parts.substring(1) + "}";
    }
}
