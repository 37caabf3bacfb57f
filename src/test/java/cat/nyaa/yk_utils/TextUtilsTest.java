/*
 * Checks TextUtils' two chat parsers, its text clipping and PlayersCache.CacheItem merging
 * in-process, on objects built directly rather than through a running client. parseMessageOwner
 * resolves a line's sender from a player list or falls back to the local profile.
 * parseBridgedChatMessage splits a relayed line into source, name and remaining text, and matches
 * the name against PlayerInfo candidates.
 */
package cat.nyaa.yk_utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_640;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class TextUtilsTest {
    /**
     * For lines about the local player's own actions, the parser returns this very profile, so
     * those cases are checked by identity.
     */
    private static final GameProfile SELF = new GameProfile(UUID.randomUUID(), "me");

    /**
     * Each entry gets a random UUID. A null display name leaves it unset, so such an entry can
     * match only by its account name.
     */
    private static class_640 player(String name, String displayName) {
        class_640 entry = new class_640(new GameProfile(UUID.randomUUID(), name), false);
        entry.method_2970(displayName == null ? null : class_2561.method_43470(displayName));
        return entry;
    }

    @Test
    void parseMessageOwner() {
        class_640 hidden = player("hidden", null);
        class_640 alice = player("alice", "Alice (AFK)");
        class_640 bob = player("bob_mc", "Bob");
        List<class_640> players = List.of(hidden, alice, bob);
        // Lines about the local player resolve to SELF, even one that names Bob.
        for (String self : List.of("你暂时离开了。", "请求已发送给Bob", "你现在会自动同意传送请求。")) {
            assertSame(SELF, TextUtils.parseMessageOwner(self, players, SELF), self);
        }
        // By display name, compared without what follows " (".
        assertSame(alice.method_2966(), TextUtils.parseMessageOwner("Alice请求传送到你这里。", players, SELF));
        assertSame(bob.method_2966(), TextUtils.parseMessageOwner("Bob拒绝了你的传送请求。", players, SELF));
        assertSame(bob.method_2966(), TextUtils.parseMessageOwner("* Bob waves", players, SELF));
        assertSame(alice.method_2966(), TextUtils.parseMessageOwner(">> Alice: hi", players, SELF));
        assertSame(bob.method_2966(), TextUtils.parseMessageOwner("<< Bob: hi", players, SELF));
        assertSame(bob.method_2966(), TextUtils.parseMessageOwner("[world] <Bob> hi", players, SELF));
        // "+> " is matched by account name only.
        assertSame(bob.method_2966(), TextUtils.parseMessageOwner("+> bob_mc joined", players, SELF));
        // Bob is only a display name, so this line finds nobody.
        assertNull(TextUtils.parseMessageOwner("+> Bob joined", players, SELF));
        // Each one breaks one rule: an unclosed bracket, no angle brackets, a bridge channel, an
        // unknown name, or no known prefix.
        for (String none : List.of("[world <Bob> hi", "[world] Bob hi", "[#ingame] Bob: hi", "* Carol waves", "Bob hi")) {
            assertNull(TextUtils.parseMessageOwner(none, players, SELF), none);
        }
    }

    private static TextUtils.ParsedBridgedResult bridged(String message, TextUtils.PlayerInfo... candidates) {
        // The plain string and a component made from it are passed together, so that restText can
        // be compared through getString.
        return TextUtils.parseBridgedChatMessage(message, class_2561.method_43470(message), candidates);
    }

    private static void assertBridged(TextUtils.MessageSource source, String name, TextUtils.PlayerInfo player, String rest,
            TextUtils.ParsedBridgedResult result) {
        // Source, name and rest are compared as one list so that a failure shows all three; the
        // player is compared by identity.
        assertEquals(List.of(source, name, rest), List.of(result.source(), result.name(), result.restText().getString()));
        assertSame(player, result.player());
    }

    @Test
    void parseBridgedChatMessage() {
        var nameless = new TextUtils.PlayerInfo(UUID.randomUUID(), null, null, null);
        var alder = new TextUtils.PlayerInfo(UUID.randomUUID(), "Alder Quill", "alderquill", "AlderQuill");
        var telegram = TextUtils.MessageSource.Telegram;
        var discord = TextUtils.MessageSource.Discord;
        // The name ends at the first ": " after the relay prefix, so a later colon stays in the
        // text; the candidate with null names is passed over.
        assertBridged(telegram, "Alder Quill", alder, "hi: there", bridged("[#ingame] nyaacat_tg#0000: Alder Quill: hi: there", nameless, alder));
        // By the second name, the name reported is the first one.
        assertBridged(telegram, "Alder Quill", alder, "hi", bridged("[#ingame] nyaacat_tg#0000: AlderQuill: hi", nameless, alder));
        // An unmatched Telegram name is still reported, just with no player.
        assertBridged(telegram, "Someone", null, "hi", bridged("[#ingame] nyaacat_tg#0000: Someone: hi", alder));
        assertNull(bridged("[#ingame] nyaacat_tg#0000: no separator", alder));
        // A name outside the Basic Multilingual Plane is clipped by code points, as the text is.
        assertBridged(telegram, "Bob\uD83D\uDE00", null, "hi", bridged("[#ingame] nyaacat_tg#0000: Bob\uD83D\uDE00: hi", alder));
        assertBridged(discord, "Bob\uD83D\uDE00", null, "yo", bridged("[#ingame] Bob\uD83D\uDE00#0000: yo", alder));
        // A Discord match reports the name as written in the line, alderquill, and not the
        // candidate's first name.
        assertBridged(discord, "alderquill", alder, "yo", bridged("[#ingame] alderquill#0000: yo", nameless, alder));
        assertBridged(discord, "stranger", null, "yo", bridged("[#ingame] stranger#0000: yo", alder));
        // With no #tag the whole rest of the line becomes the name and the text is empty.
        assertBridged(discord, "stranger: yo", null, "", bridged("[#ingame] stranger: yo", alder));
        // A channel other than [#ingame] is not parsed as bridged.
        assertNull(bridged("[world] alderquill#0000: yo", alder));
    }

    @Test
    void clipLengthKeepsEachStyle() {
        // Red "ab" followed by unstyled "cd", so that each remaining code point can be checked
        // together with its style.
        class_2561 text = class_2561.method_43473().method_10852(class_2561.method_43470("ab").method_27692(class_124.field_1061))
            .method_27693("cd");
        List<String> styled = new ArrayList<>();
        // Clipping one leading code point leaves "b" still red. A clip of 0 keeps everything, and
        // a clip longer than the text leaves it empty.
        TextUtils.clipLength(text, 1).method_30937().accept((index, style, codePoint) -> styled.add(Character.toString(codePoint) + style));
        assertEquals(List.of("b{#ff5555}", "c", "d"), styled);
        assertEquals("abcd", TextUtils.clipLength(text, 0).getString());
        assertEquals("", TextUtils.clipLength(text, 9).getString());
    }

    @Test
    void cacheItemWithCurrentKeepsKnownData() {
        var skin = List.of(new Property("textures", "skin"));
        // Null arguments keep the previous item's values and non-null ones replace them; with no
        // previous item, whatever is missing stays null.
        var first = PlayersCache.CacheItem.withCurrent(null, null, "alder", null);
        assertEquals(new PlayersCache.CacheItem(null, "alder", null), first);
        var second = PlayersCache.CacheItem.withCurrent(first, null, null, skin);
        assertEquals(new PlayersCache.CacheItem(null, "alder", skin), second);
        var third = PlayersCache.CacheItem.withCurrent(second, null, "alder2", null);
        assertEquals(new PlayersCache.CacheItem(null, "alder2", skin), third);
    }
}
