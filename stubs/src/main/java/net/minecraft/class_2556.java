// Stand-in for Minecraft's MessageType (class_2556) and its Parameters.
package net.minecraft;

public record class_2556(class_7463 chat, class_7463 narration) {
    public record class_7602(class_6880<class_2556> type, class_2561 name, class_2561 targetName) {
    }
}
