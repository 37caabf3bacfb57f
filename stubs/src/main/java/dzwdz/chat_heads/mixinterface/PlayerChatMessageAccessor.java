// Stand-in for the Chat Heads mod's accessor, which its mixin makes part of SignedMessage (class_7471).
package dzwdz.chat_heads.mixinterface;

import net.minecraft.class_640;

public interface PlayerChatMessageAccessor {
    void setPlayerInfo(class_640 playerInfo);

    class_640 getPlayerInfo();
}
