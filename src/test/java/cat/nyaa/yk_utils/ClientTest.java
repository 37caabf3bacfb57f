/*
 * Runs the client as a separate JVM through Fabric's Knot launcher with the built classes, feeds
 * it typed commands on standard input and checks the lines it prints, with one test per feature.
 * Each test gets a fresh temporary game directory, so the settings file and the per-server players
 * caches under config/yk_nyaacat_utils are absent unless the test writes them first through
 * settings. The two-argument run writes every line, closes the client's input, reads all output
 * and then requires exit code 0. townSelectListsTheTownsInChat instead talks to the process line
 * by line, because it must read a generated command from the output before it can send the next
 * input.
 */
package cat.nyaa.yk_utils;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each feature as a user tries it: the stand-in client started with the mod as the README's start command does,
 * typed lines in, printed lines out.
 */
class ClientTest {
    /**
     * Passed as --uuid at every start; the chat heads test lists a player with this UUID so that a
     * line about the local player can be attributed to it.
     */
    private static final String SELF = "00000000-0000-0000-0000-0000000000aa";
    // Alder Quill, a known bridged sender in ClientMain.Players.
    private static final String ALDER = "c686f6b5-d812-48c5-b2d6-0e233e410c10";
    /**
     * A relayed line as it arrives: the relay account with its #0000 tag, then the sender's name
     * and the text, each ended by ": ".
     */
    private static final String TELEGRAM = "message [#ingame] nyaacat_tg#0000: Alder Quill: hi";

    /**
     * JUnit makes a new directory for each test method, so settings and caches written by one test
     * never reach another.
     */
    @TempDir
    Path gameDir;

    private Process start(String... jvmOptions) throws Exception {
        // The classpath is target/classes plus the one listed in target/classpath, trimmed so that
        // a trailing newline does not end up in the last entry.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath")).trim()));
        // JVM options go before the main class; anything after the class name would reach the
        // program as arguments instead.
        command.addAll(List.of(jvmOptions));
        command.addAll(List.of("net.fabricmc.loader.impl.launch.Knot", "--gameDir", gameDir.toString(), "--username", "Me", "--uuid", SELF));
        // Standard error is discarded so that only what the client prints on standard output is
        // compared.
        return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    private List<String> run(String... lines) throws Exception {
        return run(start(), lines);
    }

    private List<String> run(Process client, String... lines) throws Exception {
        client.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing the input is what tells the client there are no more lines; without it the read
        // below would wait forever.
        client.getOutputStream().close();
        // Output is read to the end before waitFor, so a client that prints a lot never blocks on
        // a full pipe.
        List<String> out = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        // A nonzero exit fails the test even when the printed lines match.
        assertEquals(0, client.waitFor());
        return out;
    }

    private Path file(String name) {
        // Both the config.json5 settings and the players_<server> caches live in this folder.
        return gameDir.resolve("config/yk_nyaacat_utils/" + name);
    }

    private void settings(String json5) throws Exception {
        // The folder has to be created first, because a fresh game directory has nothing in it
        // until a client has run.
        Files.createDirectories(file("config.json5").getParent());
        Files.writeString(file("config.json5"), json5);
    }

    private static List<String> sent(List<String> out) {
        // Keeps only the packets the client sent to the server, dropping chat, screens and
        // suggestions.
        return out.stream().filter(line -> line.startsWith("send ")).toList();
    }

    @Test
    void startWritesDefaultSettingsAndRegistersPacks() throws Exception {
        // packs lists each registered resource pack with its on/off state; the same run writes the
        // default settings file that is checked next.
        List<String> out = run("packs");
        assertEquals(List.of("pack minecraft:arabic Arabic enchantment levels: off", "pack minecraft:roman Roman enchantment levels: on"), out);
        String written = Files.readString(file("config.json5"));
        assertTrue(written.contains("  // Provide /mvtp completion.\n  \"mvtpCompletion\": true,\n"), written);
        assertTrue(written.contains("\"displayRealName\": \"on\"") && written.contains("\"betterBridgedChatTelegramPrefixColor\": \"#39b5f3\""));
        // Checks the packs' own files: pack format 34 and a language file with 20 entries for the
        // Arabic pack and 10 for the Roman one, where level 7 is "7" and level 14 is "XIV".
        for (String pack : List.of("arabic", "roman")) {
            Path root = Path.of("src/main/resources/resourcepacks", pack);
            assertEquals(34, JsonParser.parseString(Files.readString(root.resolve("pack.mcmeta"))).getAsJsonObject()
                .getAsJsonObject("pack").get("pack_format").getAsInt());
            var lang = JsonParser.parseString(Files.readString(root.resolve("assets/minecraft/lang/en_us.json"))).getAsJsonObject();
            assertEquals(pack.equals("arabic") ? "7" : "XIV", lang.get(pack.equals("arabic") ? "enchantment.level.7" : "enchantment.level.14").getAsString());
            assertEquals(pack.equals("arabic") ? 20 : 10, lang.size());
        }
    }

    @Test
    void mvtpCompletionIsAnsweredByTheMod() throws Exception {
        // Completion ids count from 1 in request order. Ids 1 to 3 are answered locally: an empty
        // partial lists every world, and "EPIC" on the namespaced command still matches. Id 4, for
        // /tp, is the only request sent to the server.
        List<String> out = run("join x", "complete /mvtp ep", "complete /mvtp ", "complete /multiverse-core:mvtp EPIC", "complete /tp a");
        assertTrue(out.contains("suggestions 1: epicworld, epicnether, epicend"), out::toString);
        assertTrue(out.contains("suggestions 2: world, world_nether, world_the_end, epicworld, epicnether, epicend, brainhole"), out::toString);
        assertTrue(out.contains("suggestions 3: epicworld, epicnether, epicend"), out::toString);
        assertEquals(List.of("send class_2805[completionId=4, partialCommand=/tp a]"), sent(out));
        // A hand-edited file with a comment and an unquoted key still turns the option off, so the
        // same request then goes to the server.
        settings("{\n  // changed by hand\n  mvtpCompletion: false\n}");
        assertEquals(List.of("send class_2805[completionId=1, partialCommand=/mvtp ep]"), run("join x", "complete /mvtp ep"));
    }

    @Test
    void townSelectListsTheTownsInChat() throws Exception {
        Process client = start();
        PrintStream in = new PrintStream(client.getOutputStream(), true, StandardCharsets.UTF_8);
        BufferedReader out = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // A container with sync id 2 and revision 5 whose slot names are split by "|". The hint
        // lists three towns in its own order and leaves out Hidden, which comes after an empty
        // slot.
        in.println("join x\ntype /town select\nscreen 2 Pick a town\ninventory 2 5 上海|北京|广州||Hidden");
        assertEquals("send class_7472[comp_808=town select]", out.readLine());
        // The click command is generated, so it is taken from the hint and put in place of each C
        // in the expected line.
        String hint = out.readLine();
        Matcher command = Pattern.compile("click (/\\S+ \\S+) 北京 ").matcher(hint);
        assertTrue(command.find(), hint);
        assertEquals(("chat: Pick a town  北京{click C 北京 hover 北京}  广州{click C 广州 hover 广州}  上海{click C 上海 hover 上海}")
            .replace("C", command.group(1)), hint);
        // Sending the hint also opens the chat screen.
        assertEquals("screen Chat screen", out.readLine());
        // A town never offered sends nothing, nor does the hint once used; a click picks the town's own slot.
        String prefix = command.group(1).split(" ")[0];
        in.println("type " + command.group(1) + " Nowhere\nclick 1\ntype /town select\nscreen 3 Again\ninventory 3 6 上海|北京\nclick 1\n"
            + "type " + prefix + " short");
        in.close();
        List<String> rest = out.lines().toList();
        // The unknown town yields the game's red error line instead of a packet.
        assertEquals("chat: An unexpected error occurred trying to execute that command{#ff5555}", rest.get(0));
        // The last packet shows that the generated command's prefix with another argument is sent
        // to the server as typed, without its slash.
        assertEquals(List.of("send class_7472[comp_808=town select]",
            "send class_2813[syncId=3, revision=6, slot=1, button=0, actionType=field_7790, stack=北京, modifiedStacks={}]",
            "send class_7472[comp_808=" + prefix.substring(1) + " short]"), sent(rest));
    }

    @Test
    void mvtpBackFixSendsEspawnFirst() throws Exception {
        settings("{\"mvtpBackFix\": true}");
        // In the expected order only the first /mvtp is preceded by espawn, and it goes out after
        // the second, once a teleport message has arrived.
        List<String> out = run("join x", "type /mvtp world", "type /mvtp other", "message 正在传送…", "message 正在传送…");
        assertEquals(List.of("send class_7472[comp_808=espawn]", "send class_7472[comp_808=mvtp other]", "send class_7472[comp_808=mvtp world]"),
            sent(out));
    }

    @Test
    void settingsFileIsReadAtStart() throws Exception {
        settings("{\n  // read back\n  \"displayRealName\": \"hold_alt\"\n}");
        assertTrue(run("settings").contains("option Display real name = Hold Alt | When to show a player's real name."));
        // The same setting is labelled Hold Option when the JVM reports Mac OS X, so the OS is
        // read inside the client.
        assertTrue(run(start("-Dos.name=Mac OS X"), "settings").contains("option Display real name = Hold Option | When to show a player's real name."));
        // A truncated file does not parse, and townSelect keeps its default, ON.
        settings("{ \"townSelect\": fal");
        assertTrue(run("settings").contains("option Town select = ON | Lists the towns of /town select in chat, each one clickable."));
    }

    @Test
    void settingsScreenShowsAndSavesEachOption() throws Exception {
        // Each set names a field, saves the file at once and prints the new value the way the
        // screen shows it.
        List<String> out = run("settings", "set townSelect false", "set displayRealName hold_shift", "set betterBridgedChatDiscordPrefixColor #123456");
        // The title comes first, then each category and group as it begins, so an option without a
        // group comes before group Nyaacat.
        assertEquals(List.of("screen Nyaacat Utils", "category Main", "option Display real name = ON | When to show a player's real name.",
            "group Nyaacat"), out.subList(0, 4));
        assertTrue(out.contains("group Chat") && out.contains("option /mvtp completion = ON")
            && out.contains("option Telegram prefix colour = #39b5f3"), out::toString);
        assertTrue(out.containsAll(List.of("setting townSelect = OFF", "setting displayRealName = Hold Shift",
            "setting betterBridgedChatDiscordPrefixColor = #123456")), out::toString);
        String written = Files.readString(file("config.json5"));
        assertTrue(written.contains("\"townSelect\": false") && written.contains("\"displayRealName\": \"hold_shift\"")
            && written.contains("\"#123456\""), written);
        // A new client reads the saved values back from the file.
        out = run("settings");
        assertTrue(out.contains("option Town select = OFF | Lists the towns of /town select in chat, each one clickable.")
            && out.contains("option Discord prefix colour = #123456"), out::toString);
    }

    @Test
    void playersAreCachedPerServer() throws Exception {
        // After the UUID a player line gives the account name, the skin value and then the display
        // name; the cache file is checked only after disconnect.
        run("join play.mc-server.example", "player " + ALDER + " alder skinA Alder Display", "disconnect");
        // The cache is gzipped JSON keyed by UUID, with the display name stored as a text
        // component and the skin as a list of properties.
        try (var in = new GZIPInputStream(Files.newInputStream(file("players_play.mc-server.example")))) {
            assertEquals(JsonParser.parseString("{\"" + ALDER + "\": {\"name\": {\"text\": \"Alder Display\"}, \"id\": \"alder\","
                + "\"skin\": [{\"name\": \"textures\", \"value\": \"skinA\"}]}}"), JsonParser.parseString(new String(in.readAllBytes())));
        }
        // Read back at the next join: the offline sender gets the cached name and a head from the cached skin.
        assertEquals(List.of("head alder skin [skinA]", "chat from alder: [telegram]{#39b5f3} <Alder Display> hi"),
            run("join play.mc-server.example", TELEGRAM));
        // This server gets no cache file, so the caching does not apply to every server.
        run("join other.example", "player " + ALDER + " alder skinA Alder Display", "disconnect");
        assertFalse(Files.exists(file("players_other.example")));
        // An unreadable cache starts empty, and an empty cache is not written over it.
        Files.writeString(file("players_mc-mirror.example"), "not gzip");
        assertEquals(List.of("head none", "chat: [telegram]{#39b5f3} <Alder Quill> hi"), run("join mc-mirror.example", TELEGRAM, "disconnect"));
        assertEquals("not gzip", Files.readString(file("players_mc-mirror.example")));
    }

    @Test
    void chatHeadsFixShowsMessagesAsPlayerChat() throws Exception {
        // Bob's display name ends in " (AFK)", yet "* Bobby waves" still finds him, while "Nobody"
        // matches no listed player.
        String[] lines = {"join x", "player 0000000b-0000-0000-0000-000000000000 bob skinB Bobby (AFK)", "player " + SELF + " Me skinMe Me",
            "message * Bobby waves", "message * Nobody waves", "message 你暂时离开了。"};
        assertEquals(List.of("head bob skin [skinB]", "chat from bob: * Bobby waves", "chat: * Nobody waves", "head Me skin [skinMe]",
            "chat from Me: 你暂时离开了。"), run(lines));
        settings("{\"chatHeadsFix\": false}");
        // With chatHeadsFix off every line is plain chat with no head line.
        assertEquals(List.of("chat: * Bobby waves", "chat: * Nobody waves", "chat: 你暂时离开了。"), run(lines));
    }

    @Test
    void bridgedChatIsShownByItsSender() throws Exception {
        // Alder is shown under the name from the relayed text, not under his online display name.
        // doverreed gets a head line with no skin, while stranger gets no head line at all.
        assertEquals(List.of("head alder skin [skinA]", "chat from alder: [telegram]{#39b5f3} <Alder Quill> hi",
            "head none", "chat: [discord]{#4e5af0} <doverreed> yo", "chat: [discord]{#4e5af0} <stranger> yo"),
            run("join x", "player " + ALDER + " alder skinA Alder Online", TELEGRAM, "message [#ingame] doverreed#0000: yo",
                "message [#ingame] stranger#0000: yo"));
        // Without player binding the line keeps its source tag and colour but has no sender and no
        // head.
        settings("{\"betterBridgedChatBindPlayer\": false}");
        assertEquals(List.of("chat: [telegram]{#39b5f3} <Alder Quill> hi"), run("join x", TELEGRAM));
        // With the feature off the relayed line is shown unchanged.
        settings("{\"betterBridgedChat\": false}");
        assertEquals(List.of("chat: [#ingame] nyaacat_tg#0000: Alder Quill: hi"), run("join x", TELEGRAM));
    }
}
