// Stand-in for the Chat Heads mod's main class: the sender whose head goes with the next chat line.
package dzwdz.chat_heads;

import net.minecraft.class_640;

public class ChatHeads {
    public static class_640 lastSender;
}
