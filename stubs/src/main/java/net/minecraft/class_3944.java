// Stand-in for Minecraft's OpenScreenS2CPacket (class_3944).
package net.minecraft;

public record class_3944(int syncId, class_2561 name) implements class_2596<class_634> {
    public class_2561 method_17594() {
        return name;
    }
}
