// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): handles each server packet on the client thread.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class class_634 extends class_8673 {
    private final class_310 client;
    private final class_642 serverInfo;
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    public class_634(class_310 client, class_642 serverInfo) {
        this.client = client;
        this.serverInfo = serverInfo;
    }

    public class_640 method_2871(UUID uuid) {
        return players.get(uuid);
    }

    public Collection<class_640> method_2880() {
        return players.values();
    }

    public class_642 method_45734() {
        return serverInfo;
    }

    public void method_45730(String command) {
        method_52787(new class_7472(command));
    }

    // A reply from another thread is handed to the client thread, as the game does.
    public void method_11081(class_2639 packet) {
        if (!client.method_18854()) {
            client.execute(() -> method_11081(packet));
            return;
        }
        System.out.println("suggestions " + packet.id() + ": " + String.join(", ", packet.suggestions().list()));
    }

    public void method_43596(class_7439 packet) {
        client.method_44714().method_44736(packet.comp_763(), false);
    }

    public void method_17587(class_3944 packet) {
        client.method_1507(new class_437(packet.method_17594()));
    }

    public void method_11153(class_2649 packet) {
        System.out.println("inventory " + packet.syncId() + ": "
            + packet.contents().stream().map(class_1799::toString).collect(Collectors.joining("|")));
    }

    public void method_11113(class_2703 packet) {
        for (class_2703.class_2705 entry : packet.entries()) {
            // An already listed player is replaced, losing its display name, while Minecraft keeps
            // the existing entry.
            if (packet.actions().contains(class_2703.class_5893.field_29136)) {
                players.put(entry.comp_1106(), new class_640(entry.comp_1107(), false));
            }
            class_640 current = players.get(entry.comp_1106());
            if (current == null) continue;
            for (class_2703.class_5893 action : packet.actions()) method_45726(action, entry, current);
        }
    }

    private void method_45726(class_2703.class_5893 action, class_2703.class_2705 received, class_640 current) {
        // Only this one action is applied, while Minecraft also applies game mode, latency and
        // listing.
        if (action == class_2703.class_5893.field_29139) current.method_2970(received.comp_1111());
    }
}
