// Stand-in for the Chat Heads mod's mixin that keeps a player entry on each SignedMessage (class_7471).
package dzwdz.chat_heads.mixin;

import dzwdz.chat_heads.mixinterface.PlayerChatMessageAccessor;

import net.minecraft.class_640;
import net.minecraft.class_7471;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_7471.class)
public abstract class SignedMessageMixin implements PlayerChatMessageAccessor {
    @Unique
    private class_640 playerInfo;

    @Override
    public void setPlayerInfo(class_640 playerInfo) {
        this.playerInfo = playerInfo;
    }

    @Override
    public class_640 getPlayerInfo() {
        return playerInfo;
    }
}
