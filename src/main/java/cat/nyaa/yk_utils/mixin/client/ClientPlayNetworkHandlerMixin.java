/*
 * Hooks incoming play packets and two outgoing actions. onGameMessage rewrites chat lines. When
 * the chat_heads mod and its fix are on, lines that parseMessageOwner ties to a player are shown
 * again as from that player. With betterBridgedChat, relayed lines get a colored source tag and,
 * when bound to a PlayerInfo, that player's cached name. onOpenScreen and onInventory take the
 * screen packets after "town select" and turn the offered items into clickable chat entries that
 * call back through fake commands. handlePlayerListAction refreshes PlayersCache, and
 * sendChatCommand holds an mvtp command until the teleport text arrives.
 */
package cat.nyaa.yk_utils.mixin.client;

import cat.nyaa.yk_utils.ClientMain;
import cat.nyaa.yk_utils.Config;
import cat.nyaa.yk_utils.Main;
import cat.nyaa.yk_utils.PlayersCache;
import cat.nyaa.yk_utils.TextUtils;

import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2556;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2649;
import net.minecraft.class_2703;
import net.minecraft.class_2813;
import net.minecraft.class_310;
import net.minecraft.class_3944;
import net.minecraft.class_408;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_7439;
import net.minecraft.class_7463;
import net.minecraft.class_7471;
import net.minecraft.class_7608;
import net.minecraft.class_7649;
import net.minecraft.class_7826;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
    @Shadow
    @Nullable
    public abstract class_640 method_2871(UUID uuid);

    /**
     * Read once when the class loads; every chat_heads path checks it.
     */
    @Unique
    private static final boolean ChatHeadsInstalled = FabricLoader.getInstance().isModLoaded("chat_heads");

    /**
     * Two identical "%s" formats with one parameter and the field_24360 style. Every message this
     * handler posts itself uses this as its type.
     */
    @Unique
    private static final class_2556 CHAT_MESSAGE = new class_2556(
        new class_7463("%s", List.of(class_7463.class_7464.field_39222), class_2583.field_24360),
        new class_7463("%s", List.of(class_7463.class_7464.field_39222), class_2583.field_24360)
    );

    /**
     * Reflection handles into chat_heads, looked up on first use by patchChatHeaders.
     */
    @Unique
    private static Method reflect_setPlayerInfo;
    @Unique
    private static Class<?> reflect_ChatHeads;
    @Unique
    private static Field reflect_lastSender;
    /**
     * 0 means not yet looked up, 1 means ready, and 2 means failed. Once it is 2, the patch is
     * skipped from then on.
     */
    @Unique
    private static int reflect = 0;

    @Inject(at = @At("HEAD"), method = "onGameMessage", cancellable = true)
    private void onGameMessage(class_7439 packet, CallbackInfo ci) {
        Config config = Config.HANDLER.instance();
        // Pairs with sendChatCommand, which sent "espawn" first. The first message starting with
        // the teleport text releases the held command, and it is cleared so it is sent only once.
        // Only on the client thread, which sets it; the handler is first entered on the network one.
        if (class_310.method_1551().method_18854() && ClientMain.mvtpFixPendingCommand != null && TextUtils.toString(packet.comp_763()).startsWith("正在传送")) {
            class_310.method_1551().method_1562().method_45730(ClientMain.mvtpFixPendingCommand);
            ClientMain.mvtpFixPendingCommand = null;
        }
        // The fix needs both the config switch and the mod. If neither feature applies, the packet
        // is left to the game.
        boolean chatHeadsFixEnabled = config.chatHeadsFix && ChatHeadsInstalled;
        if (!config.betterBridgedChat && !chatHeadsFixEnabled) return;
        class_310 game = class_310.method_1551();
        if (!game.method_18854()) return; // only handle on the client thread
        String stringText = TextUtils.toString(packet.comp_763());

        // Owner matching runs first, so a line it claims is never parsed as a bridged message.
        if (chatHeadsFixEnabled) {
            GameProfile messageOwner = TextUtils.parseMessageOwner(stringText,
                game.method_1562().method_2880(),
                game.method_53462());
            if (messageOwner != null) {
                @Nullable class_640 inGamePlayer = this.method_2871(messageOwner.getId());
                // If the owner has no method_2871 entry, the packet is left untouched and the
                // bridged path is skipped as well.
                if (inGamePlayer == null) return;
                showChatAsFromPlayer(inGamePlayer.method_2971(), inGamePlayer.method_2966().getId(), packet.comp_763());
                ci.cancel();
                return;
            }
        }

        if (!config.betterBridgedChat) return;

        var bridgedMessage = TextUtils.parseBridgedChatMessage(
            stringText, packet.comp_763(),
            ClientMain.Players
        );
        if (bridgedMessage == null) return;

        // The tag text is fixed, and its color comes from the config for each source.
        class_5250 sourceText = bridgedMessage.source() == TextUtils.MessageSource.Telegram ?
            class_2561.method_30163("[telegram]").method_27661().method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(config.betterBridgedChatTelegramPrefixColor.getRGB()))) :
            class_2561.method_30163("[discord]").method_27661().method_27696(class_2583.field_24360.method_27703(class_5251.method_27717(config.betterBridgedChatDiscordPrefixColor.getRGB())));

        // With binding on, the name comes from the current server's cache for this uuid if there
        // is one, otherwise from the relayed name.
        if (config.betterBridgedChatBindPlayer && bridgedMessage.player() != null) {
            var chatPlayer = bridgedMessage.player();
            UUID uuid = chatPlayer.uuid();
            class_2561 displayName = Optional.ofNullable(ClientMain.currentServer)
                    .map(server -> server.cache.get(uuid))
                    .map(PlayersCache.CacheItem::displayName)
                    .orElseGet(() -> class_2561.method_30163(bridgedMessage.name()));
            var chatMessage = class_2561.method_43473()
                .method_10852(sourceText)
                .method_27693(" <")
                .method_10852(displayName)
                .method_27693("> ")
                .method_10852(bridgedMessage.restText());
            showChatAsFromPlayer(displayName, uuid, chatMessage);
        } else {
            // An unbound message is posted through method_45746 with only the relayed name
            // attached, not a profile.
            class_2556.class_7602 messageType = new class_2556.class_7602(
                class_6880.method_40223(CHAT_MESSAGE),
                class_2561.method_30163(bridgedMessage.name()),
                null
            );
            game.method_44714().method_45746(
                class_2561.method_43473()
                    .method_10852(sourceText)
                    .method_27693(" <" + bridgedMessage.name() + "> ")
                    .method_10852(bridgedMessage.restText()),
                messageType
            );
        }
        // Reached only when this handler has shown the message itself, so the original is dropped.
        ci.cancel();
    }

    /**
     * Posts message as a chat entry from uuid. If method_2871 has no entry, the current server's
     * mock entry is tried, and mockProfile records that case so patchChatHeaders also sets
     * lastSender. With no entry at all, a null profile is passed and no head patch happens.
     */
    @Unique
    private void showChatAsFromPlayer(class_2561 displayName, UUID uuid, class_2561 message) {
        @Nullable class_640 inGamePlayer = this.method_2871(uuid);
        boolean mockProfile = false;
        if (inGamePlayer == null && ClientMain.currentServer != null) {
            inGamePlayer = ClientMain.currentServer.getMockPlayer(uuid);
            mockProfile = inGamePlayer != null;
        }
        class_2556.class_7602 messageType = new class_2556.class_7602(
            class_6880.method_40223(CHAT_MESSAGE),
            displayName,
            null
        );
        // Only the sender uuid, through method_46319, and the message vary here; the other
        // arguments are empty or fixed.
        var signedMessage = new class_7471(
            class_7826.method_46319(uuid),
            null,
            class_7608.method_46305(""),
            message,
            class_7649.field_39942
        );
        patchChatHeaders(signedMessage, inGamePlayer, mockProfile);

        class_310.method_1551().method_44714().
                method_45748(signedMessage, inGamePlayer == null ? null : inGamePlayer.method_2966(), messageType);
    }

    /**
     * Attaches the player to the message for chat_heads by reflection. The first call looks up the
     * handles. Any failure then or later logs the error and sets reflect to 2, so it logs at most
     * once.
     */
    @Unique
    private void patchChatHeaders(class_7471 signedMessage, @Nullable class_640 player, boolean mockProfile) {
        if (!ChatHeadsInstalled || player == null) return;
        if (reflect == 0) {
            try {
                // Set to 1 before the lookups, so a failure below can overwrite it with 2.
                reflect = 1;
                Class<?> PlayerChatMessageAccessor = Class.forName("dzwdz.chat_heads.mixinterface.PlayerChatMessageAccessor");
                reflect_setPlayerInfo = PlayerChatMessageAccessor.getMethod("setPlayerInfo", class_640.class);
                reflect_ChatHeads = Class.forName("dzwdz.chat_heads.ChatHeads");
                reflect_lastSender = reflect_ChatHeads.getDeclaredField("lastSender");
            } catch (Exception e) {
                reflect = 2;
                Main.LOGGER.error("nyaacat_utils => ChatHeads fix failed", e);
            }
        }
        if (reflect == 1) {
            try {
                reflect_setPlayerInfo.invoke(signedMessage, player);
                if (mockProfile) {
                    reflect_lastSender.set(reflect_ChatHeads, player);
                }
            } catch (Exception e) {
                reflect = 2;
                Main.LOGGER.error("nyaacat_utils => ChatHeads fix failed", e);
            }
        }
    }

    /**
     * Orders item names by Simplified Chinese collation rather than by char value.
     */
    @Unique
    private static final Collator compare = Collator.getInstance(ULocale.SIMPLIFIED_CHINESE);

    /**
     * Runs only while town select is armed. It records the index and name of each non-empty slot
     * before the first empty one and registers a one-shot callback under a random UUID. It then
     * prints a hint with the items sorted by name, each one clickable to run the fake command. The
     * packet is cancelled and method_1507 opens a class_408 with empty text instead.
     */
    @Inject(at = @At("HEAD"), cancellable = true, method = "onInventory")
    private void onInventory(class_2649 packet, CallbackInfo ci) {
        if (ClientMain.TownSelectPacketsLeft == 0) return;
        class_310 game = class_310.method_1551();
        if (!game.method_18854()) return;
        HashMap<class_1799, Integer> order = new HashMap<>();
        HashMap<String, class_1799> byName = new HashMap<>();

        // Items after the first empty slot are ignored, so the recorded indexes follow the
        // packet's list.
        List<class_1799> acceptedItems = packet.method_11441()
            .stream()
            .takeWhile(item -> !item.method_7960()).toList();

        int count = 0;
        for (class_1799 item : acceptedItems) {
            if (item.method_7960()) {
                break;
            }
            order.put(item, count);
            // If two items share a name, the later stack replaces the earlier one in byName, so
            // clicking that name picks the later stack.
            byName.put(item.method_7964().getString(), item);
            count++;
        }

        // The hint starts from the text onOpenScreen stored from the earlier packet.
        var hint = ClientMain.ServerSpawnName.method_27661();
        final String uuid = UUID.randomUUID().toString();
        // ClientCommonNetworkHandlerMixin runs this when the clicked command is sent, with target
        // set to the item name. An unknown name prints command.failed. Otherwise, a class_2813 for
        // this window is sent with the recorded index and mode field_7790.
        ClientMain.FakeCommandCallbacks.put(uuid, target -> {
            class_1799 item = byName.get(target);
            if (!byName.containsKey(target) || !order.containsKey(item)) {
                game.method_44714().method_44736(
                    class_2561.method_43471("command.failed").method_27692(class_124.field_1061),
                    false
                );
                return;
            }
            class_2813 clickPacket = new class_2813(
                packet.method_11440(),
                packet.method_37438(),
                order.get(item),
                0,
                class_1713.field_7790,
                item,
                new Int2ObjectOpenHashMap<>()
            );
            Objects.requireNonNull(game.method_1562()).method_52787(clickPacket);
        });
        // Names are trimmed only for sorting. The click command carries the untrimmed name, which
        // is what byName is keyed on.
        acceptedItems.stream().sorted((a, b) -> compare.compare(a.method_7964().getString().trim(), b.method_7964().getString().trim())).forEach(item -> {
            hint.method_10852(class_2561.method_43470("  "));
            class_2558 clickEvent = new class_2558(
                    class_2558.class_2559.field_11750,
                    "/" + ClientMain.FAKE_COMMAND_PREFIX + " " + uuid + " " + item.method_7964().getString()
            );
            hint.method_10852(TextUtils.showItemStack(item, clickEvent));
        });
        game.method_44714().method_44736(hint, false);
        game.method_1507(new class_408(""));
        // Together with the decrement in onOpenScreen, two screen packets use up the value set by
        // "town select".
        ClientMain.TownSelectPacketsLeft--;
        ci.cancel();
    }

    @Inject(at = @At("HEAD"), cancellable = true, method = "onOpenScreen")
    private void onOpenScreen(class_3944 packet, CallbackInfo ci) {
        if (ClientMain.TownSelectPacketsLeft == 0) return;
        ClientMain.TownSelectPacketsLeft--;
        ClientMain.ServerSpawnName = packet.method_17594();
        ci.cancel();
    }
    
    /**
     * Acts only on field_29139 actions while a current server is set. It merges the entry's
     * comp_1111 value, profile name and "textures" properties into the cache through
     * CacheItem.withCurrent, passing the previous item, which may be null. A null profile stores
     * null for both the name and the properties.
     */
    @Inject(at = @At("HEAD"), method = "handlePlayerListAction")
    private void handlePlayerListAction(class_2703.class_5893 action, class_2703.class_2705 receivedEntry, class_640 currentEntry, CallbackInfo ci) {
        if (action == class_2703.class_5893.field_29139 && ClientMain.currentServer != null) {
            PlayersCache.CacheItem old = ClientMain.currentServer.cache.get(receivedEntry.comp_1106());
            ClientMain.currentServer.cache.put(receivedEntry.comp_1106(), PlayersCache.CacheItem.withCurrent(
                    old,
                    receivedEntry.comp_1111(),
                    receivedEntry.comp_1107() == null ? null : receivedEntry.comp_1107().getName(),
                    receivedEntry.comp_1107() == null ? null : receivedEntry.comp_1107().getProperties().get("textures").stream().toList()
            ));
        }
    }

    /**
     * When the mvtp fix is on and nothing is pending yet, the command is cancelled, "espawn" is
     * sent in its place, and the command is held for onGameMessage. An mvtp sent while another is
     * still pending goes through directly.
     */
    @Inject(method = "sendChatCommand", at = @At("HEAD"), cancellable = true)
    private void sendChatCommand(String command, CallbackInfo ci) {
        if (ClientMain.mvtpFixPendingCommand == null && Config.HANDLER.instance().mvtpBackFix && command.startsWith("mvtp ")) {
            ci.cancel();
            class_310.method_1551().method_1562().method_45730("espawn");
            ClientMain.mvtpFixPendingCommand = command;
        }
    }
}
