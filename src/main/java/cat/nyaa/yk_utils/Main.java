/*
 * Common-side entry point whose startup does nothing; it provides only the shared logger named
 * nyaacat_utils.
 */
package cat.nyaa.yk_utils;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("nyaacat_utils");
    @Override
    public void onInitialize() {
    }
}
