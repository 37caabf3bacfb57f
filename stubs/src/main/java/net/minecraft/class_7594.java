// Stand-in for Minecraft's MessageHandler (class_7594): prints each chat line with its sender and the style of each part.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_7594 {
    class_2561 lastLine;

    public void method_44736(class_2561 message, boolean overlay) {
        // Overlay messages print as chat too, while Minecraft shows them above the hotbar instead.
        show(null, message);
    }

    public void method_45746(class_2561 content, class_2556.class_7602 params) {
        show(null, params.type().value().chat().apply(content));
    }

    public void method_45748(class_7471 message, GameProfile sender, class_2556.class_7602 params) {
        show(sender, params.type().value().chat().apply(message.unsignedContent()));
    }

    private void show(GameProfile sender, class_2561 text) {
        lastLine = text;
        StringBuilder line = new StringBuilder(sender == null ? "chat: " : "chat from " + sender.getName() + ": ");
        class_2583[] last = {null};
        text.method_30937().accept((index, style, codePoint) -> {
            if (last[0] != null && !style.equals(last[0])) line.append(last[0]);
            last[0] = style;
            line.appendCodePoint(codePoint);
            return true;
        });
        System.out.println(last[0] == null ? line : line.append(last[0]));
    }
}
