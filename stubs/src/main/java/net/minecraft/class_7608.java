// Stand-in for Minecraft's MessageBody (class_7608).
package net.minecraft;

public record class_7608(String content) {
    public static class_7608 method_46305(String content) {
        return new class_7608(content);
    }
}
