// Stand-in for Fabric API's ResourceManagerHelper: the built-in resource packs that mods register.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public interface ResourceManagerHelper {
    List<Pack> PACKS = new ArrayList<>();

    record Pack(class_2960 id, class_2561 name, ResourcePackActivationType type) {
    }

    // A pack is registered only when the mod holds resourcepacks/<path>.
    static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 name, ResourcePackActivationType type) {
        return container.findPath("resourcepacks/" + id.path()).isPresent() && PACKS.add(new Pack(id, name, type));
    }
}
