/*
 * Two client-only record types: one pairs a zero-based line index with an equipment slot, and the
 * other pairs a list of text lines with a list of slots.
 */
package cat.nyaa.yk_utils;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class ItemTooltipMixinUtils {
    /**
     * @param line Start from 0
     */
    @Environment(EnvType.CLIENT)
    public record Line(int line, class_1304 equipmentSlot) {
    }

    @Environment(EnvType.CLIENT)
    public record ReplaceSpan(List<class_5250> description, List<class_1304> headers) {
    }
}
