/*
 * Client entry point that keeps a per-server player cache and some shared client state. When the
 * client joins a server whose address contains one of two host names, it opens a PlayersCache for
 * that server entry and stores it in currentServer; joining any other server clears it. On
 * disconnect the cache is saved first and cleared after, because PlayersCache.save returns early
 * when currentServer is null. Startup also loads Config from disk and registers two built-in
 * resource packs from the mod's own container.
 */
package cat.nyaa.yk_utils;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class ClientMain implements ClientModInitializer {
    // Parses a UUID written without dashes
    private static UUID of(String uuid) {
        // Rebuilds the 8-4-4-4-12 dash layout before parsing, e.g.
        // "c686f6b5d81248c5b2d60e233e410c10" becomes "c686f6b5-d812-48c5-b2d6-0e233e410c10". Input
        // shorter than 20 characters throws StringIndexOutOfBoundsException, and this runs while
        // the Players table is statically initialized, so a bad string there fails loading the
        // class.
        return UUID.fromString("%s-%s-%s-%s-%s".formatted(
            uuid.substring(0, 8),
            uuid.substring(8, 12),
            uuid.substring(12, 16),
            uuid.substring(16, 20),
            uuid.substring(20)));
    }

    // Known players
    public static TextUtils.PlayerInfo[] Players = new TextUtils.PlayerInfo[] {
        new TextUtils.PlayerInfo(of("c686f6b5d81248c5b2d60e233e410c10"), "Alder Quill", "alderquill", "AlderQuill"),
        new TextUtils.PlayerInfo(of("d5b74759c05e47c4b64b642d90033455"), "Birch Lane", null, "birchlane"),
        new TextUtils.PlayerInfo(of("7dd82b5c52cd429caf546a743d2fab8c"), "Cedar Vale", null, null),
        new TextUtils.PlayerInfo(of("10ef1a31708f4e779cb5887d0c7af0b2"), "Dover Reed", "doverreed", "Dover_Reed"),
        new TextUtils.PlayerInfo(of("842b62bb37a14f17a80c1001bf08bf29"), "Elm Harbor", null, "ElmHarbor"),
        new TextUtils.PlayerInfo(of("6761f2b6cbc3490084a5bb6a56b9e8bb"), "Fern Ashby", null, "fernashby"),
        new TextUtils.PlayerInfo(of("35b273b6cde14447b29b11377f6ab27d"), "Glen Moray", null, null),
        new TextUtils.PlayerInfo(of("e3e8680d49e640a2a31095e7dca83280"), null, "hollyburn", "HollyBurn"),
        new TextUtils.PlayerInfo(of("863d05b5cf424d0cbafdbaa6b9a68d93"), "Ivy Crest", null, "IvyCrest"),
        new TextUtils.PlayerInfo(of("c1f82b5dbfae4debb7db603bda672eb9"), "Juniper Holt", null, null),
        new TextUtils.PlayerInfo(of("ae94fdc28733408592830f0321ed6648"), "Kestrel Dawn", null, null),
        new TextUtils.PlayerInfo(of("90e478577a1b4dd69794526ad628ca46"), "Laurel Finch", null, "LaurelFinch"),
        new TextUtils.PlayerInfo(of("b687a4752e204d2bbb43b83e1208c182"), "Maple Stroud", null, null),
        new TextUtils.PlayerInfo(of("eac8b3962e8e4fb88cf3cb249c536ba6"), "Nettle Orme", null, "NettleOrme"),
        new TextUtils.PlayerInfo(of("1bb4c71c95224a7c839e914de3e5912e"), "Oak Pembry", null, null),
        new TextUtils.PlayerInfo(of("f0e8b790853945b0a052dc6b922208c5"), "Pine Quarry", null, null),
        new TextUtils.PlayerInfo(of("c768e57e876c45fd81e9976da744b911"), "Quince Ridley", null, null),
        new TextUtils.PlayerInfo(of("d445b9bbc8fe40e18ed5a0fb4f9d77e7"), "Rowan Sable", "rowansable", "Rowan_Sable"),
        new TextUtils.PlayerInfo(of("d11b39f128eb4bf9ad81b28a53bac845"), "Sorrel Tamsin", "sorrel_tamsin", "sorrel_tamsin"),
        new TextUtils.PlayerInfo(of("ca84d271ae134896b1a3228302c9b43e"), "Thistle Upton", null, "thistleupton"),
        new TextUtils.PlayerInfo(of("9d8af0ba30764b139b00984127751b45"), "Umber Vance", null, "umbervance"),
        new TextUtils.PlayerInfo(of("fad65209948748188affc0fc3cb89683"), "Violet Wren", null, "VioletWren"),
        new TextUtils.PlayerInfo(of("99323be7131543038829edc2dc0c1e96"), "Willow Yates", null, "willowyates"),
        new TextUtils.PlayerInfo(of("c6d41b12651d41e9b6629706c3f12abc"), "Yarrow Zell", null, "YarrowZell"),
        new TextUtils.PlayerInfo(of("98c7a7324414452b97b2400c633fc5f6"), "Aster Brook", null, null),
        new TextUtils.PlayerInfo(of("50d4dde2b2a14cfa96da2caeff9489b9"), "Basil Crane", null, null),
        new TextUtils.PlayerInfo(of("c77c91f987c743eb9485850db139041e"), "Clover Dunn", null, null),
        new TextUtils.PlayerInfo(of("b6d7630720c54985844f6c1738106afe"), "Dahlia Eyre", null, "Dahlia_Eyre"),
        new TextUtils.PlayerInfo(of("f9a159cb9ab046b5b7e07e07997c1b68"), "Ember Frost", "emberfrost", "emberfrost"),
        new TextUtils.PlayerInfo(of("67c7596f40ec446995ab2dc8ae064639"), null, "fennel_gray", null),
    };

    /**
     * Fixed for the life of the process: "_nyaacat_utils_" plus the first 8 hex digits of a random
     * UUID, 23 characters in all, so it differs on each launch.
     */
    public static final String FAKE_COMMAND_PREFIX = "_nyaacat_utils_" + UUID.randomUUID().toString().substring(0,8);

    @SuppressWarnings("SpellCheckingInspection")
    public static class_2561 ServerSpawnName = class_2561.method_43471("dev.alderquill.nyaacat_utils.select_spawn");
    /**
     * Starts at zero; like the other public statics here it is plain shared state with no
     * synchronization.
     */
    public static int TownSelectPacketsLeft = 0;
    @Nullable
    public static String mvtpFixPendingCommand = null;

    /**
     * Plain HashMap with no locking, mapping a string to a callback that takes a string; it starts
     * empty and nothing in this class adds to it.
     */
    public static final HashMap<String, Consumer<String>> FakeCommandCallbacks = new HashMap<>();

    @Override
    public void onInitializeClient() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // requireNonNull throws NullPointerException if the handler has no server entry, and
            // the callback then stops before currentServer is touched.
            var address = Objects.requireNonNull(handler.method_45734()).field_3761;
            // Substring match, so an address such as "play.mc-server.example:25565" also enables
            // the cache; the match is case-sensitive.
            boolean enableChatCache = address.contains("mc-server.example") || address.contains("mc-mirror.example");
            if (enableChatCache) {
                // Reads any saved cache file for this entry synchronously inside the join
                // callback.
                currentServer = PlayersCache.of(handler.method_45734());
            } else {
                // Clearing here keeps a previous server's cache from carrying over into this
                // connection.
                currentServer = null;
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Must run before the clear below: save writes nothing when currentServer is null, so
            // swapping the two steps would drop every entry gathered during the session.
            if (currentServer != null) {
                currentServer.save();
            }
            currentServer = null;
        });
        // Reads the JSON5 config file into the handler's Config instance at client start.
        Config.HANDLER.load();
        // If no container has this id, ifPresent skips both pack registrations silently.
        FabricLoader.getInstance()
                .getModContainer("yk_nyaacat_utils")
                .ifPresent(self -> {
                    // NORMAL leaves this pack off until the player turns it on, while the pack
                    // registered next uses DEFAULT_ENABLED and starts on.
                    ResourceManagerHelper.registerBuiltinResourcePack(
                            class_2960.method_60654("arabic"),
                            self,
                            class_2561.method_43471("resourcePack.arabic.name"),
                            ResourcePackActivationType.NORMAL
                    );
                    ResourceManagerHelper.registerBuiltinResourcePack(
                            class_2960.method_60654("roman"),
                            self,
                            class_2561.method_43471("resourcePack.roman.name"),
                            ResourcePackActivationType.DEFAULT_ENABLED
                    );
                });
    }

    /**
     * Set by the join callback and cleared on disconnect, so it is null while not connected or
     * when connected to a server outside the two host names; PlayersCache.save reads it to decide
     * whether to write.
     */
    @Nullable
    public static PlayersCache currentServer = null;
}
