// Stand-in for Minecraft's GameMessageS2CPacket (class_7439).
package net.minecraft;

public record class_7439(class_2561 comp_763) implements class_2596<class_634> {
}
