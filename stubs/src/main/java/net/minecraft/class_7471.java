// Stand-in for Minecraft's SignedMessage (class_7471).
package net.minecraft;

public record class_7471(class_7826 link, Object signature, class_7608 signedBody, class_2561 unsignedContent,
        class_7649 filterMask) {
}
