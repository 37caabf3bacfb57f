// Stand-in for Minecraft's FilterMask (class_7649).
package net.minecraft;

public enum class_7649 {
    field_39942
}
