// Stand-in for Fabric Loader's launcher (Knot): finds every mod on the class path by its fabric.mod.json,
// applies their mixins through the real Mixin library, calls their entrypoints and starts the client.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class Knot extends ClassLoader {
    // The JDK, the libraries, Mixin and the loader itself stay with the parent; game and mod classes are loaded here.
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.",
        "com.google.", "com.ibm.", "it.unimi.", "net.fabricmc.loader.", "net.fabricmc.api.");
    static Knot loader;
    private final IMixinTransformer transformer;

    private Knot(IMixinTransformer transformer) {
        super(Knot.class.getClassLoader());
        this.transformer = transformer;
    }

    static byte[] classBytes(String name) throws IOException {
        try (InputStream in = Knot.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            byte[] bytes;
            try {
                bytes = classBytes(name);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            // Mixin generates the classes that a mixin holds, such as an anonymous class, and none is on the class path.
            bytes = transformer.transformClassBytes(name, name, bytes);
            if (bytes == null) throw new ClassNotFoundException(name);
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    public static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) return args[i + 1];
        }
        return fallback;
    }

    public static void main(String[] args) throws Exception {
        List<ModContainer> mods = new ArrayList<>();
        for (URL url : Collections.list(Knot.class.getClassLoader().getResources("fabric.mod.json"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
            Path file = Path.of(uri);
            JsonObject metadata = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            // Dependencies, the environment field and nested jars are ignored here, unlike Fabric
            // Loader, which checks them before any mod loads.
            mods.add(new ModContainer(metadata.get("id").getAsString(), file.getParent(), metadata));
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (ModContainer mod : mods) {
            if (!mod.metadata().has("mixins")) continue;
            // Only string entries are read here; Fabric Loader also accepts objects that name a
            // config and an environment.
            for (JsonElement config : mod.metadata().getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        }
        // Mixin applies nothing before the DEFAULT phase, and the way there is not public.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader = new Knot(KnotMixinService.transformerFactory().createTransformer());
        FabricLoader.getInstance().setup(Path.of(option(args, "--gameDir", ".")), mods, loader);
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        Class.forName("net.minecraft.class_310", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
