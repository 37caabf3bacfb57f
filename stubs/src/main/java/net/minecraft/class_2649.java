// Stand-in for Minecraft's InventoryS2CPacket (class_2649).
package net.minecraft;

import java.util.List;

public record class_2649(int syncId, int revision, List<class_1799> contents) implements class_2596<class_634> {
    public int method_11440() {
        return syncId;
    }

    public int method_37438() {
        return revision;
    }

    public List<class_1799> method_11441() {
        return contents;
    }
}
