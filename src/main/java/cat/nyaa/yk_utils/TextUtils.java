/*
 * Works out who sent a chat line from its plain text. parseMessageOwner finds a sender's
 * GameProfile from fixed prefixes and texts, then uses matchPlayer to find a listed player's shown
 * name or game ID at a known offset. parseBridgedChatMessage splits a relayed "[#ingame] ..." line
 * into its source, the sender name, a matching PlayerInfo and the styled remainder. toString
 * flattens a class_2561 into its code points, and clipLength rebuilds one without its first code
 * points while keeping each one's style, so an offset counted on the flat string also holds for
 * the styled text.
 */
package cat.nyaa.yk_utils;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class TextUtils {
    /**
     * Marks relayed lines. Its 10 characters are always the first part of clipLength in
     * parseBridgedChatMessage.
     */
    private static final String ingamePrefix = "[#ingame] ";
    /**
     * Follows the sender name on lines not from Telegram. Its 7 characters are added as one block
     * after the name's own count.
     */
    private static final String discordUselessSuffix = "#0000: ";
    private static final String TelegramPrefix = "nyaacat_tg#0000: ";

    /**
     * Returns the profile of the line's sender, or null if no rule fits. A line starting with '['
     * needs a ']' and, unless the bracket holds #ingame, a '<' after it; the name is then read
     * just past that '<'. "#ingame" lines fall through to null. Other lines go by fixed texts:
     * exact matches and some prefixes mean self, and the other endings and prefixes give the
     * offset where a name starts.
     */
    @Nullable
    public static GameProfile parseMessageOwner(String message, Iterable<class_640> players, GameProfile self) {
        if (message.startsWith("[")) {
            int endOfWorld = message.indexOf("]");
            if (endOfWorld == -1) {
                return null;
            }
            // For "[w] <Al> hi", endOfWorld is 2 and world is "w"; startOfAngle is 4, so the name
            // is matched from index 5.
            String world = message.substring(1, endOfWorld);
            if (!world.equals("#ingame")) {
                int startOfAngle = message.indexOf("<", endOfWorld);
                if (startOfAngle == -1) {
                    return null;
                }
                return matchPlayer(message, startOfAngle + 1, players, MatchType.DisplayName);
            }
        } else {
            // These exact texts and prefixes concern the local player, so self is returned without
            // a lookup.
            if (message.equals("你暂时离开了。") || message.equals("你回来了。") || message.equals("已接受传送请求。")
                    || message.startsWith("请求已发送给") || message.startsWith("已自动接受了") || message.equals("你已不再自动同意传送请求。")
                    || message.equals("你现在会自动同意传送请求。")) {
                return self;
            }
            // Lines with these endings start with the other player's name, so matching begins at
            // offset 0.
            if (message.endsWith("请求传送到你这里。") || message.endsWith("接受了你的传送请求。") || message.endsWith("拒绝了你的传送请求。")) {
                return matchPlayer(message, 0, players, MatchType.DisplayName);
            } else if (message.startsWith("* ")) {
                return matchPlayer(message, 2, players, MatchType.DisplayName);
            } else if (message.startsWith(">> ") || message.startsWith("<< ")) {
                return matchPlayer(message, 3, players, MatchType.DisplayName);
            } else if (message.startsWith("+> ")) {
                // Only "+> " lines are matched on the GameProfile name rather than the shown name.
                return matchPlayer(message, 3, players, MatchType.GameID);
            }
        }
        return null;
    }

    @Environment(EnvType.CLIENT)
    private enum MatchType {
        DisplayName, GameID
    }

    /**
     * Returns the first player, in iteration order, whose name appears in text exactly at
     * startFrom. This is a prefix test, so a shorter name that comes earlier wins over a longer
     * one that starts the same way. In DisplayName mode, players with no method_2971 text are
     * skipped, and everything from the first " (" on is ignored, so "Al (Admin)" is matched as
     * "Al".
     */
    @Nullable
    private static GameProfile matchPlayer(String text, int startFrom, Iterable<class_640> players, MatchType matchType) {
        for (class_640 player : players) {
            if (matchType == MatchType.DisplayName) {
                var playerNameText = player.method_2971();
                if (playerNameText == null) {
                    continue;
                }
                String playerName = toString(playerNameText);
                int parenIndex = playerName.indexOf(" (");
                if (text.startsWith(parenIndex == -1 ? playerName : playerName.substring(0, parenIndex), startFrom)) {
                    return player.method_2966();
                }
            } else {
                String gameID = player.method_2966().getName();
                if (text.startsWith(gameID, startFrom)) {
                    return player.method_2966();
                }
            }
        }
        return null;
    }

    /**
     * One player's names on the relayed services. Any of them may be null, and a null name is
     * never matched.
     */
    @Environment(EnvType.CLIENT)
    public record PlayerInfo(UUID uuid, @Nullable String telegramName, @Nullable String discordName, @Nullable String telegramName2) {
    }

    @Environment(EnvType.CLIENT)
    public enum MessageSource {
        Telegram, Discord
    }

    /**
     * player is null when no candidate name matched. name is then the text read up to the
     * separator.
     */
    @Environment(EnvType.CLIENT)
    public record ParsedBridgedResult(MessageSource source, String name, @Nullable PlayerInfo player, class_2561 restText) {
    }

    /**
     * Strips "[#ingame] " and the sender part, returning the source, sender name, matched
     * candidate (may be null) and the styled remainder. Returns null when the prefix is missing,
     * or for Telegram when no ": " follows. clipLength counts the code points to drop from text.
     * For example, "[#ingame] nyaacat_tg#0000: Bob: hi" gives 10 + 17 + 5 = 32, leaving "hi".
     */
    @Nullable
    public static ParsedBridgedResult parseBridgedChatMessage(String message, class_2561 text, PlayerInfo[] candidates) {
        if (!message.startsWith(ingamePrefix)) {
            return null;
        }
        // The prefixes are ASCII, so their char length equals their code-point count. Names use
        // codePointCount because clipLength(text, n) steps over code points and counts a surrogate
        // pair as one.
        int clipLength = ingamePrefix.length();
        message = message.substring(clipLength);
        String bridgedChatName = null;
        PlayerInfo player = null;
        MessageSource source;
        if (message.startsWith(TelegramPrefix)) {
            source = MessageSource.Telegram;
            clipLength += TelegramPrefix.length();
            message = message.substring(TelegramPrefix.length());
            // Candidates are tried in array order and the first hit wins. Each name must be
            // followed by ": " to match.
            for (PlayerInfo candidate : candidates) {
                String col = candidate.telegramName == null ? null : (candidate.telegramName + ": ");
                String col2 = candidate.telegramName2 == null ? null : (candidate.telegramName2 + ": ");
                if (col == null && col2 == null) {
                    continue;
                }
                if (col != null && message.startsWith(col)) {
                    clipLength += col.codePointCount(0, col.length());
                    player = candidate;
                    bridgedChatName = candidate.telegramName;
                    break;
                }
                if (col2 != null && message.startsWith(col2)) {
                    clipLength += col2.codePointCount(0, col2.length());
                    player = candidate;
                    bridgedChatName = candidate.telegramName;
                    break;
                }
            }
            // Fallback: the name runs up to the first ": ", so a name that itself contains ": " is
            // cut short. The +2 covers the separator; for example, "Bob: hi" gives "Bob" and 3 + 2
            // = 5.
            if (player == null) {
                int end = message.indexOf(": ");
                if (end == -1) {
                    return null;
                }
                bridgedChatName = message.substring(0, end);
                clipLength += bridgedChatName.codePointCount(0, bridgedChatName.length()) + 2;
            }
        } else {
            // Anything after the ingame prefix that lacks the Telegram prefix is taken as Discord,
            // with no further check.
            source = MessageSource.Discord;
            for (PlayerInfo candidate : candidates) {
                if (candidate.discordName == null) {
                    continue;
                }
                String col = candidate.discordName + discordUselessSuffix;
                if (message.startsWith(col)) {
                    clipLength += col.codePointCount(0, col.length());
                    player = candidate;
                    bridgedChatName = candidate.discordName;
                    break;
                }
            }
            // Without the suffix, the whole rest becomes the name but 7 is still added. For
            // example, "[#ingame] Al: hi" gives a clip of 10 + 6 + 7 = 23, which is past the end
            // of the 16 code points, so restText comes out empty.
            if (player == null) {
                int discordUselessSuffixIndex = message.indexOf(discordUselessSuffix);
                bridgedChatName = discordUselessSuffixIndex == -1 ? message : message.substring(0, discordUselessSuffixIndex);
                clipLength += bridgedChatName.codePointCount(0, bridgedChatName.length()) + discordUselessSuffix.length();
            }
        }
        return new ParsedBridgedResult(source, bridgedChatName, player, clipLength(text, clipLength));
    }

    /**
     * Appends each code point in visit order and drops the styles. Returning true keeps the visit
     * going to the end.
     */
    public static String toString(class_2561 text) {
        StringBuilder builder = new StringBuilder();
        text.method_30937().accept((ignoredIndex, style, codepoint) -> {
            builder.appendCodePoint(codepoint);
            return true;
        });
        return builder.toString();
    }

    /**
     * Used for the town-select hint, so each item shows its stack on hover and fires clickEvent
     * when clicked.
     */
    public static class_5250 showItemStack(class_1799 itemStack, class_2558 clickEvent) {
        var text = itemStack.method_7964().method_27661();
        class_2568 hoverEvent = new class_2568(
            class_2568.class_5247.field_24343,
                new class_2568.class_5249(itemStack)
        );
        text.method_10862(class_2583.field_24360.method_10949(hoverEvent).method_10958(clickEvent));
        return text;
    }

    /**
     * Skips the first length code points, then appends each later one as its own one-character
     * text with its original style, so formatting survives the cut. A length of 0 keeps
     * everything, and a length at or past the end gives an empty result; for example, length 2 on
     * "hi!" keeps only "!".
     */
    public static class_2561 clipLength(class_2561 text, int length) {
        var rest = class_2561.method_43473();
        Counter counter = new Counter();
        text.method_30937().accept((ignoredIndex, style, codepoint) -> {
            int index = counter.count;
            counter.count++;
            if (index < length) {
                return true;
            } else {
                class_5250 styled = class_2561.method_43470(Character.toString(codepoint));
                styled.method_10862(style);
                rest.method_10852(styled);
                return true;
            }
        });
        return rest;
    }

    /**
     * A mutable holder, because the visiting lambda can only capture effectively final locals.
     */
    @Environment(EnvType.CLIENT)
    private static class Counter {
        public int count = 0;
    }
}
