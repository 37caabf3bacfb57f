// Stand-in for YACL's NameableEnum: an enum option shown by its display name.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public interface NameableEnum {
    class_2561 getDisplayName();
}
