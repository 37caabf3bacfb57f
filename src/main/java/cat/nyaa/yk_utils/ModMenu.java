/*
 * Gives the mod menu a factory that builds the config screen generated from Config's annotated
 * fields.
 */
package cat.nyaa.yk_utils;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Generates a new screen on each call, passing the given parent through.
        return parent -> {
            return Config.HANDLER.generateGui().generateScreen(parent);
        };
    }
}
