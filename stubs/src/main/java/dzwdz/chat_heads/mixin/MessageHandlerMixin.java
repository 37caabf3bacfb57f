// Stand-in for the Chat Heads mod's part in chat: prints whose head it draws beside each chat message.
package dzwdz.chat_heads.mixin;

import com.mojang.authlib.GameProfile;

import dzwdz.chat_heads.ChatHeads;
import dzwdz.chat_heads.mixinterface.PlayerChatMessageAccessor;

import net.minecraft.class_2556;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_7471;
import net.minecraft.class_7594;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7594.class)
public abstract class MessageHandlerMixin {
    // The entry set on the message, else lastSender, else the sender's entry in the player list.
    @Inject(method = "method_45748", at = @At("HEAD"))
    private void chatheads$showHead(class_7471 message, GameProfile sender, class_2556.class_7602 params, CallbackInfo ci) {
        class_640 head = ((PlayerChatMessageAccessor) (Object) message).getPlayerInfo();
        if (head == null) head = ChatHeads.lastSender;
        if (head == null && sender != null) head = class_310.method_1551().method_1562().method_2871(sender.getId());
        ChatHeads.lastSender = null;
        System.out.println(head == null ? "head none" : "head " + head.method_2966().getName() + " skin "
            + head.method_2966().getProperties().get("textures").stream().map(p -> p.value()).toList());
    }
}
