// Stand-in for Minecraft's MinecraftClient (class_310): a client with no window. Each line typed on standard
// input is one action of the user or one packet from the server, handled on the client thread (see README).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Knot;

public class class_310 {
    private static class_310 instance;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = Thread.currentThread();
    private final GameProfile profile;
    private final class_7594 messageHandler = new class_7594();
    private class_634 networkHandler;
    private class_437 screen;
    private int completionId;

    private class_310(GameProfile profile) {
        this.profile = profile;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public GameProfile method_53462() {
        return profile;
    }

    public class_7594 method_44714() {
        return messageHandler;
    }

    public void method_1507(class_437 screen) {
        // Unlike Minecraft, the old screen is not told it was removed, and null stays null, where
        // Minecraft shows the title screen outside a world.
        this.screen = screen;
        if (screen != null) screen.method_25426();
    }

    // Runs a task on the client thread.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public static void main(String[] args) throws InterruptedException {
        instance = new class_310(new GameProfile(UUID.fromString(Knot.option(args, "--uuid", "00000000-0000-0000-0000-000000000001")),
            Knot.option(args, "--username", "Player")));
        Thread input = new Thread(() -> {
            try (var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String typed = line;
                    instance.execute(() -> instance.handle(typed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replies under way, such as a completion answered from a timer, arrive before the client quits.
            instance.execute(() -> new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    instance.execute(() -> System.exit(0));
                }
            }, 200));
        }, "Input");
        input.setDaemon(true);
        input.start();
        while (true) instance.tasks.take().run();
    }

    private void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            switch (words[0]) {
                case "join" -> {
                    networkHandler = new class_634(this, new class_642(rest));
                    // The sender argument is null here, unlike Fabric API, which passes a
                    // PacketSender.
                    ClientPlayConnectionEvents.JOIN.listeners.forEach(l -> l.onPlayReady(networkHandler, null, this));
                }
                case "player" -> {
                    String[] p = rest.split(" ", 4);
                    GameProfile player = new GameProfile(UUID.fromString(p[0]), p[1]);
                    player.getProperties().put("textures", new Property("textures", p[2]));
                    networkHandler.method_11113(new class_2703(EnumSet.allOf(class_2703.class_5893.class), List.of(
                        new class_2703.class_2705(player.getId(), player, p.length > 3 ? class_2561.method_43470(p[3]) : null))));
                }
                case "message" -> networkHandler.method_43596(new class_7439(class_2561.method_43470(rest)));
                case "type" -> runChat(rest);
                case "complete" -> networkHandler.method_52787(new class_2805(++completionId, rest));
                case "screen" -> {
                    String[] p = rest.split(" ", 2);
                    networkHandler.method_17587(new class_3944(Integer.parseInt(p[0]), class_2561.method_43470(p[1])));
                }
                case "inventory" -> {
                    String[] p = rest.split(" ", 3);
                    networkHandler.method_11153(new class_2649(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                        Arrays.stream(p[2].split("\\|", -1)).map(class_1799::new).toList()));
                }
                case "click" -> {
                    List<class_2558> clicks = new ArrayList<>();
                    messageHandler.lastLine.method_30937().accept((index, style, codePoint) -> {
                        class_2558 click = style.clickEvent();
                        if (click != null && (clicks.isEmpty() || clicks.get(clicks.size() - 1) != click)) clicks.add(click);
                        return true;
                    });
                    runChat(clicks.get(Integer.parseInt(rest) - 1).value());
                }
                case "settings" -> FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)
                    .forEach(api -> method_1507(api.getModConfigScreenFactory().create(screen)));
                case "set" -> {
                    String[] p = rest.split(" ", 2);
                    screen.set(p[0], p[1]);
                }
                case "packs" -> ResourceManagerHelper.PACKS.forEach(pack -> System.out.println("pack " + pack.id() + " "
                    + pack.name().getString() + ": " + (pack.type() == ResourcePackActivationType.DEFAULT_ENABLED ? "on" : "off")));
                case "disconnect" -> {
                    ClientPlayConnectionEvents.DISCONNECT.listeners.forEach(l -> l.onPlayDisconnect(networkHandler, this));
                    networkHandler = null;
                }
                default -> System.out.println("unknown action " + words[0]);
            }
        } catch (Exception e) {
            System.out.println("failed " + line + ": " + e);
            e.printStackTrace();
        }
    }

    // What the chat screen does with a line: a command goes to sendChatCommand, other text is said in chat.
    private void runChat(String text) {
        if (text.startsWith("/")) networkHandler.method_45730(text.substring(1));
        else System.out.println("send chat " + text);
    }
}
