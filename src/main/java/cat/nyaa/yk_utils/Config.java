/*
 * Holds the mod's user options; each field carries its default, the comment written into the saved
 * file, and the annotations the YACL library uses to build a settings screen. HANDLER ties the
 * class to a JSON5 file in the config folder; ClientMain loads it at client start and ModMenu
 * opens the screen it generates. The nested enum turns each real-name display mode into a
 * translated label and picks macOS-specific keys from the os.name property.
 */
package cat.nyaa.yk_utils;

import dev.isxander.yacl3.api.NameableEnum;
import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.autogen.AutoGen;
import dev.isxander.yacl3.config.v2.api.autogen.ColorField;
import dev.isxander.yacl3.config.v2.api.autogen.CustomDescription;
import dev.isxander.yacl3.config.v2.api.autogen.CustomName;
import dev.isxander.yacl3.config.v2.api.autogen.EnumCycler;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public class Config {
    /**
     * Built once at class load with id nyaacat_utils:config; the serializer writes config.json5
     * inside the yk_nyaacat_utils folder of the loader's config directory, in JSON5 so the
     * SerialEntry comments can be kept in the file.
     */
    public static ConfigClassHandler<Config> HANDLER = ConfigClassHandler.createBuilder(Config.class)
        .id(class_2960.method_60655("nyaacat_utils", "config"))
        .serializer(config -> GsonConfigSerializerBuilder.create(config)
            .setPath(FabricLoader.getInstance().getConfigDir().resolve("yk_nyaacat_utils/config.json5"))
            .setJson5(true)
            .build())
        .build();

    /**
     * Stored under the enum constant's name, which is why the comment's option list matches the
     * constants on, hold_alt, hold_shift, hold_ctrl and off; the default is on.
     */
    @SerialEntry(comment = "Display player's real name. Possible options: on, hold_alt, hold_shift, hold_ctrl, off.")
    @AutoGen(category = "main")
    @EnumCycler
    @CustomName("dev.alderquill.nyaacat_utils.config.display_real_name")
    @CustomDescription("dev.alderquill.nyaacat_utils.config.display_real_name.description")
    public DisplayRealNameType displayRealName = DisplayRealNameType.on;


    /**
     * Defaults to on and shares the nyaa group with the two mvtp options that follow.
     */
    @SerialEntry(comment = "Optimize /town select.")
    @AutoGen(category = "main", group = "nyaa")
    @dev.isxander.yacl3.config.v2.api.autogen.Boolean(formatter = dev.isxander.yacl3.config.v2.api.autogen.Boolean.Formatter.ON_OFF)
    @CustomName("dev.alderquill.nyaacat_utils.config.town_select")
    @CustomDescription("dev.alderquill.nyaacat_utils.config.town_select.description")
    public boolean townSelect = true;

    @SerialEntry(comment = "Provide /mvtp completion.")
    @AutoGen(category = "main", group = "nyaa")
    @dev.isxander.yacl3.config.v2.api.autogen.Boolean(formatter = dev.isxander.yacl3.config.v2.api.autogen.Boolean.Formatter.ON_OFF)
    @CustomName("dev.alderquill.nyaacat_utils.config.mvtp_completion")
    public boolean mvtpCompletion = true;

    /**
     * The only boolean option here whose default is off.
     */
    @SerialEntry(comment = "A dirty hack for /back fix of /mvtp.")
    @AutoGen(category = "main", group = "nyaa")
    @dev.isxander.yacl3.config.v2.api.autogen.Boolean(formatter = dev.isxander.yacl3.config.v2.api.autogen.Boolean.Formatter.ON_OFF)
    @CustomName("dev.alderquill.nyaacat_utils.config.mvtp_backFix")
    @CustomDescription("dev.alderquill.nyaacat_utils.config.mvtp_backFix.description")
    public boolean mvtpBackFix = false;

    /**
     * This option and the next four share the nyaa_chat group.
     */
    @SerialEntry(comment = "Optimize chat messages for Chat Heads mod.")
    @AutoGen(category = "main", group = "nyaa_chat")
    @dev.isxander.yacl3.config.v2.api.autogen.Boolean(formatter = dev.isxander.yacl3.config.v2.api.autogen.Boolean.Formatter.ON_OFF)
    @CustomName("dev.alderquill.nyaacat_utils.config.chat_heads_fix")
    @CustomDescription("dev.alderquill.nyaacat_utils.config.chat_heads_fix.description")
    public boolean chatHeadsFix = true;

    @SerialEntry(comment = "Optimize bridged chat messages.")
    @AutoGen(category = "main", group = "nyaa_chat")
    @dev.isxander.yacl3.config.v2.api.autogen.Boolean(formatter = dev.isxander.yacl3.config.v2.api.autogen.Boolean.Formatter.ON_OFF)
    @CustomName("dev.alderquill.nyaacat_utils.config.better_bridged_chat")
    @CustomDescription("dev.alderquill.nyaacat_utils.config.better_bridged_chat.description")
    public boolean betterBridgedChat = true;

    @SerialEntry(comment = "Try to bind bridged messages to a player.")
    @AutoGen(category = "main", group = "nyaa_chat")
    @dev.isxander.yacl3.config.v2.api.autogen.Boolean(formatter = dev.isxander.yacl3.config.v2.api.autogen.Boolean.Formatter.ON_OFF)
    @CustomName("dev.alderquill.nyaacat_utils.config.better_bridged_chat.bind_player")
    @CustomDescription("dev.alderquill.nyaacat_utils.config.better_bridged_chat.bind_player.description")
    public boolean betterBridgedChatBindPlayer = true;

    /**
     * Color.decode accepts a 0x, 0X or # prefix, so both defaults parse as hex: 0x39b5f3 gives red
     * 57, green 181, blue 243.
     */
    @SerialEntry(comment = "Prefix color of Telegram bridged messages.")
    @AutoGen(category = "main", group = "nyaa_chat")
    @ColorField
    @CustomName("dev.alderquill.nyaacat_utils.config.better_bridged_chat.telegram_prefix_color")
    public Color betterBridgedChatTelegramPrefixColor = Color.decode("0x39b5f3");

    /**
     * #4e5af0 decodes to red 78, green 90, blue 240.
     */
    @SerialEntry(comment = "Prefix color of Discord bridged messages.")
    @AutoGen(category = "main", group = "nyaa_chat")
    @ColorField
    @CustomName("dev.alderquill.nyaacat_utils.config.better_bridged_chat.discord_prefix_color")
    public Color betterBridgedChatDiscordPrefixColor = Color.decode("#4e5af0");

    /**
     * Constants are lowercase because their names go straight into the saved file and into the
     * translation keys options.on and options.off.
     */
    @Environment(EnvType.CLIENT)
    public enum DisplayRealNameType implements NameableEnum {
        on,
        hold_alt,
        hold_shift,
        hold_ctrl,
        off;

        /**
         * Gives the label for each constant; every constant has its own case, so the switch needs
         * no default branch.
         */
        public class_2561 getDisplayName() {
            return switch (this) {
                case on, off -> class_2561.method_43471("options." + this);
                // Matched case-sensitively against os.name, so a value such as "Mac OS X" selects
                // the _mac key and any other system the plain one.
                case hold_alt -> OS.contains("Mac")
                    ? class_2561.method_43471("dev.alderquill.nyaacat_utils.hold_alt_mac")
                    : class_2561.method_43471("dev.alderquill.nyaacat_utils.hold_alt");
                case hold_shift -> class_2561.method_43471("dev.alderquill.nyaacat_utils.hold_shift");
                case hold_ctrl -> OS.contains("Mac")
                    ? class_2561.method_43471("dev.alderquill.nyaacat_utils.hold_ctrl_mac")
                    : class_2561.method_43471("dev.alderquill.nyaacat_utils.hold_ctrl");
            };
        }
    }

    /**
     * Read once when Config is initialized; the enum reads it only inside getDisplayName, and that
     * access initializes Config first if it hasn't been already.
     */
    private static final String OS = System.getProperty("os.name");
}
