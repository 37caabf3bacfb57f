/*
 * Catches outgoing packets at the start of sendPacket. A class_2805 completion request for an mvtp
 * command is answered locally from a fixed world list and never reaches the server. A class_7472
 * command does one of two things. "town select" sets ClientMain.TownSelectPacketsLeft to 2, which
 * the play handler's onOpenScreen and onInventory count down. A command starting with
 * FAKE_COMMAND_PREFIX is kept here: it runs and removes the callback stored under its id.
 */
package cat.nyaa.yk_utils.mixin.client;

import cat.nyaa.yk_utils.ClientMain;
import cat.nyaa.yk_utils.Config;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2596;
import net.minecraft.class_2639;
import net.minecraft.class_2805;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7472;
import net.minecraft.class_8673;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_8673.class)
public abstract class ClientCommonNetworkHandlerMixin {
    /**
     * The names offered for mvtp completion, in this order; they are not read from the server.
     */
    @Unique
    private static final List<String> WorldList = List.of("world", "world_nether", "world_the_end", "epicworld", "epicnether", "epicend", "brainhole");
    @Inject(at = @At("HEAD"), method = "sendPacket", cancellable = true)
    public void sendPacket(class_2596<?> packet, CallbackInfo ci) {
        if (packet instanceof class_2805 suggestionPacket) {
            if (!Config.HANDLER.instance().mvtpCompletion) return;
            String command = suggestionPacket.method_12148();
            if (command.startsWith("/multiverse-core:mvtp ") || command.startsWith("/mvtp ")) { // UGLY HACK
                // The suggestion range starts after the first space, so for "/mvtp ep" the
                // remaining text is "ep".
                SuggestionsBuilder suggestionsBuilder = new SuggestionsBuilder(command, command.indexOf(" ") + 1);
                String rest = suggestionsBuilder.getRemaining().toLowerCase();
                if (rest.isEmpty()) {
                    WorldList.forEach(suggestionsBuilder::suggest);
                } else {
                    // Matches by substring, lowercasing only the typed text; "NETHER" becomes
                    // "nether" and offers world_nether and epicnether.
                    WorldList.forEach((suggestion) -> {
                        if (suggestion.contains(rest)) suggestionsBuilder.suggest(suggestion);
                    });
                }
                final var suggestion = new class_2639(suggestionPacket.method_12149(), suggestionsBuilder.build());
                // The reply arrives 10 ms later from a new Timer thread rather than during this
                // send; the thread ends after it. The request is cancelled, so the server never
                // sees it.
                Timer timer = new Timer("Timer");
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Objects.requireNonNull(class_310.method_1551().method_1562()).method_11081(suggestion);
                    }
                }, 10);
                ci.cancel();
            }
        } else if (packet instanceof class_7472 commandPacket) { // chat command sent by the client
            if (commandPacket.comp_808().equals("town select")) {
                if (!Config.HANDLER.instance().townSelect) return;
                ClientMain.TownSelectPacketsLeft = 2;
            } else if (commandPacket.comp_808().startsWith(ClientMain.FAKE_COMMAND_PREFIX)) {
                // The expected form is prefix, id, then a target that may contain spaces. With
                // fewer than three parts, the packet goes through unchanged.
                String[] parts = commandPacket.comp_808().split(" ");
                if (parts.length < 3) return;
                String id = parts[1];
                // Cuts the target from the original string past the first two words and their two
                // spaces, so "p id Town Hall" yields "Town Hall".
                String target = commandPacket.comp_808().substring(parts[0].length() + parts[1].length() + 2);
                // Each callback runs at most once because it is removed after use. A command with
                // an unknown id is still cancelled, so a fake command never goes out.
                if (ClientMain.FakeCommandCallbacks.containsKey(id)) {
                    ClientMain.FakeCommandCallbacks.get(id).accept(target);
                    ClientMain.FakeCommandCallbacks.remove(id);
                }
                ci.cancel();
            }
        }
    }
}
