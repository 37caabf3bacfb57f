// Stand-in for Minecraft's PlayerListEntry (class_640).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private class_2561 displayName;

    public class_640(GameProfile profile, boolean secureChatEnforced) {
        // The secure-chat flag is ignored, while Minecraft uses it to choose how messages are
        // verified.
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_2561 method_2971() {
        return displayName;
    }

    public void method_2970(class_2561 displayName) {
        this.displayName = displayName;
    }
}
