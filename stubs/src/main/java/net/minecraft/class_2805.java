// Stand-in for Minecraft's RequestCommandCompletionsC2SPacket (class_2805).
package net.minecraft;

public record class_2805(int completionId, String partialCommand) implements class_2596<class_8673> {
    public int method_12149() {
        return completionId;
    }

    public String method_12148() {
        return partialCommand;
    }
}
