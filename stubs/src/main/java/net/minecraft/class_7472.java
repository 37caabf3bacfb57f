// Stand-in for Minecraft's CommandExecutionC2SPacket (class_7472).
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<class_8673> {
}
