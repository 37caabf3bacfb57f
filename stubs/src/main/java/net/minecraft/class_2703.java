// Stand-in for Minecraft's PlayerListS2CPacket (class_2703), its Action and its Entry.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public record class_2703(EnumSet<class_5893> actions, List<class_2705> entries) implements class_2596<class_634> {
    public enum class_5893 {
        field_29136, // ADD_PLAYER
        field_29139 // UPDATE_DISPLAY_NAME
    }

    public record class_2705(UUID comp_1106, GameProfile comp_1107, class_2561 comp_1111) {
    }
}
