// Stand-in for Fabric Loader's FabricLoader: answers from the mods that the launcher found.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("");
    private List<ModContainer> mods = List.of();
    private ClassLoader classLoader = FabricLoader.class.getClassLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setup(Path gameDir, List<ModContainer> mods, ClassLoader classLoader) {
        this.gameDir = gameDir;
        this.mods = mods;
        this.classLoader = classLoader;
    }

    /**
     * Unlike Fabric Loader, which creates the config directory when it is missing, this only
     * resolves the path.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public List<ModContainer> getAllMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.id().equals(id)).findFirst();
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    // A new instance of each class that the mods name under "entrypoints" for key.
    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods) {
            var declared = mod.metadata().getAsJsonObject("entrypoints");
            if (declared == null || !declared.has(key)) continue;
            for (var name : declared.getAsJsonArray(key)) {
                // Each entry must be a plain class name string here, unlike Fabric Loader, which
                // also accepts objects with an adapter and a value.
                entrypoints.add(type.cast(Class.forName(name.getAsString(), true, classLoader).getConstructor().newInstance()));
            }
        }
        return entrypoints;
    }
}
