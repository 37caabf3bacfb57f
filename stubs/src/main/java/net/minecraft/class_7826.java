// Stand-in for Minecraft's MessageLink (class_7826).
package net.minecraft;

import java.util.UUID;

public record class_7826(UUID sender) {
    public static class_7826 method_46319(UUID sender) {
        return new class_7826(sender);
    }
}
