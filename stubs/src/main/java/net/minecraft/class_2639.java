// Stand-in for Minecraft's CommandSuggestionsS2CPacket (class_2639).
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;

public record class_2639(int id, Suggestions suggestions) implements class_2596<class_634> {
}
