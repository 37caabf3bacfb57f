/*
 * Keeps, for one server entry, a map from player UUID to a cached display name, player name and
 * skin properties, stored as gzip-compressed JSON in the config folder. The constructor loads any
 * saved file, save writes the map back, and getMockPlayer builds a player entry with a game
 * profile from a cached name and skin. A custom Gson adapter reads the map from a JSON object
 * keyed by UUID strings and skips bad entries. If the address holds path-like characters, nothing
 * is read and save does nothing.
 */
package cat.nyaa.yk_utils;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_5455;
import net.minecraft.class_640;
import net.minecraft.class_642;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class PlayersCache {
    /**
     * Assigned before the address check, so it is set even when badFilename turns out true.
     */
    private final Path cacheFileName;
    /**
     * Once set, both loading and saving are turned off for this instance.
     */
    private boolean badFilename = false;

    private PlayersCache(class_642 server) {
        // Windows refuses ":" in file names, so there the port's colon becomes "_"; elsewhere the
        // name is kept, so caches already saved are still found.
        this.cacheFileName = FabricLoader.getInstance().getConfigDir()
            .resolve("yk_nyaacat_utils/players_" + (File.separatorChar == '\\' ? server.field_3761.replace(':', '_') : server.field_3761));
        // Checked on the raw address; for example "a/b" or "..x" sets the flag, and returning here
        // leaves cache as the empty map from its field initializer.
        if (server.field_3761.contains("..") || server.field_3761.contains("/") || server.field_3761.contains("\\")) {
            this.badFilename = true;
            return;
        }
        try {
            if (Files.exists(this.cacheFileName)) {
                // An unreadable file comes back as "", which Gson parses to null, so the null
                // check below keeps the empty map.
                String previousCache = readFromGzipString();
                HashMap<UUID, CacheItem> loaded = GSON.fromJson(previousCache, new TypeToken<HashMap<UUID, CacheItem>>() {
                }.getType());
                if (loaded != null) this.cache = loaded;
            }
        } catch (Exception e) {
            // Malformed JSON or any other failure is only logged; the cache starts empty, and a
            // later save that has entries overwrites the file.
            Main.LOGGER.error("Read DisplayNameCache failed", e);
        }
    }

    @Nullable
    public static PlayersCache of(@Nullable class_642 server) {
        // A null entry yields no cache instead of an exception.
        if (server == null) return null;
        return new PlayersCache(server);
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when the
     * constructor swaps in loaded data.
     */
    public HashMap<UUID, CacheItem> cache = new HashMap<>();
    public HashMap<UUID, class_640> mockPlayerCache = new HashMap<>();

    @Nullable
    public class_640 getMockPlayer(UUID uuid) {
        // Checked before cache; an entry found here is returned as it is, even a stored null.
        if (mockPlayerCache.containsKey(uuid)) return mockPlayerCache.get(uuid);
        if (!cache.containsKey(uuid)) return null;
        var item = cache.get(uuid);
        // Needs both a name and a skin: an entry with a name but a null skin returns null, as does
        // an unknown UUID.
        if (item.skin != null && item.name != null) {
            var profile = new GameProfile(uuid, item.name);
            var player = new class_640(profile, false);
            // Every property is added under the same textures key of the profile's property map.
            for (Property entry : item.skin) {
                profile.getProperties().put("textures", entry);
            }
            return player;
        }
        return null;
    }

    public void save() {
        // Writes nothing if the name was rejected, if nothing is cached, or if no server is
        // current; the last check reads the global ClientMain field, not this instance.
        if (this.badFilename) return;
        if (cache.isEmpty()) return;
        if (ClientMain.currentServer == null) return;
        try {
            String content = GSON.toJson(cache);
            saveAsGzipString(content);
        } catch (Exception e) {
            Main.LOGGER.error("Store failed", e);
        }
    }

    /**
     * Reads the whole decompressed file into memory and decodes it with the platform default
     * charset, which matches getBytes in saveAsGzipString.
     */
    private String readFromGzipString() {
        try (
            var file = Files.newInputStream(cacheFileName);
            var gzipStream = new GzipCompressorInputStream(file)
        ) {
            var content = gzipStream.readAllBytes();
            return new String(content);
        } catch (Exception e) {
            Main.LOGGER.error("Read cache failed", e);
        }
        // Reached only after a logged failure; the caller then ends up with an empty cache.
        return "";
    }

    private void saveAsGzipString(String string) throws IOException {
        var config = FabricLoader.getInstance().getConfigDir();
        var target = config.resolve("yk_nyaacat_utils");
        // The folder may not exist yet on the first save.
        if (!Files.exists(target)) Files.createDirectories(target);
        // newOutputStream with no options creates or truncates the file, so each save replaces the
        // whole previous cache.
        try (
            var file = Files.newOutputStream(cacheFileName);
            var gzipStream = new GzipCompressorOutputStream(file)
        ) {
            gzipStream.write(string.getBytes());
        } catch (Exception e) {
            // Errors opening or writing the file are logged and swallowed here; only a failure to
            // create the folder reaches save's handler.
            Main.LOGGER.error("Read cache failed", e);
        }
    }


    /**
     * Shared by all instances. HTML escaping is off so that characters such as < and = stay
     * literal in stored text, and Serializer is bound to the exact parameterized map type used
     * when loading.
     */
    private final static Gson GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(class_2561.class, new class_2561.class_8822(class_5455.field_40585))
        .registerTypeAdapter(new TypeToken<HashMap<UUID, CacheItem>>() {
        }.getType(), new Serializer())
        .create();

    @Environment(EnvType.CLIENT)
    private static class Serializer implements JsonSerializer<HashMap<UUID, CacheItem>>, JsonDeserializer<HashMap<UUID, CacheItem>> {
        @Override
        public JsonElement serialize(HashMap<UUID, CacheItem> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject root = new JsonObject();
            for (var entry : src.entrySet()) {
                root.add(entry.getKey().toString(), context.serialize(entry.getValue()));
            }
            return root;
        }

        @Override
        public HashMap<UUID, CacheItem> deserialize(JsonElement rootJSON, Type type, JsonDeserializationContext context) {
            HashMap<UUID, CacheItem> cache = new HashMap<>();
            // A root that is not an object, such as an array, gives an empty map.
            if (rootJSON.isJsonObject()) {
                var root = rootJSON.getAsJsonObject();
                for (var player : root.entrySet()) {
                    try {
                        // A bad key such as "abc" makes fromString throw; that entry is logged and
                        // skipped, and the loop goes on with the rest.
                        UUID uuid = UUID.fromString(player.getKey());
                        JsonElement record = player.getValue();
                        cache.put(uuid, context.deserialize(record, CacheItem.class));
                    } catch (Exception e) {
                        Main.LOGGER.error("Invalid item in display name cache: " + player.getKey(), e);
                    }
                }
            }
            return cache;
        }
    }

    /**
     * Cached display name, player name and skin properties of a player.
     */
    @Environment(EnvType.CLIENT)
    public record CacheItem(
        @SerializedName("name")
        @Nullable
        class_2561 displayName,
        @SerializedName("id")
        @Nullable String name,
        @Nullable
        @SerializedName("skin") List<Property> skin) {
        /**
         * Merges new data into an old entry, with each null argument keeping the old value, so
         * this can't clear a field. For example, old (A, "x", S) merged with (null, "y", null)
         * gives (A, "y", S).
         */
        public static CacheItem withCurrent(@Nullable CacheItem old, @Nullable class_2561 displayName, @Nullable String name, @Nullable List<Property> skin) {
            // With no old entry the arguments are used as given, nulls included.
            if (old == null) return new CacheItem(displayName, name, skin);
            if (displayName == null) displayName = old.displayName;
            if (name == null) name = old.name;
            if (skin == null) skin = old.skin;
            return new CacheItem(displayName, name, skin);
        }
    }
}
