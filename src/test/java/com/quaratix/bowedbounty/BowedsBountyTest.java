package com.quaratix.bowedbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Plays each job as console lines in the stand-in server, the plug-in loaded from its plugin.yml. */
class BowedsBountyTest {
    private static final PrintStream STDOUT = System.out;
    @TempDir
    File dir;
    private File config;
    private StandInServer server;
    private BowedsBounty plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void start(String settings) throws Exception {
        config = new File(dir, "plugins/BowedsBounty/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), settings);
        System.setOut(new PrintStream(out, true));
        server = new StandInServer(dir);
        plugin = (BowedsBounty) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
        System.setOut(STDOUT);
    }

    /** Runs console lines, "head VIEWER OWNER" clicking OWNER's head in VIEWER's menu; returns what they print. */
    private String play(String... lines) {
        out.reset();
        for (String line : lines) {
            String[] words = line.split(" ");
            if (words[0].equals("head")) {
                Inventory menu = server.players.get(words[1]).getOpenInventory().getTopInventory();
                line = "click " + words[1] + " " + IntStream.range(0, menu.getSize())
                        .filter(slot -> menu.getItem(slot).getType() == Material.PLAYER_HEAD && words[2].equals(
                                ((SkullMeta) menu.getItem(slot).getItemMeta()).getOwningPlayer().getName())).findFirst().getAsInt();
            }
            server.run(line);
        }
        return out.toString();
    }

    private String place(String placer, String target, int... stacks) {
        List<String> lines = new ArrayList<>(List.of("give " + placer + " DIAMOND " + IntStream.of(stacks).sum(),
                placer + " /bounty", "click " + placer + " 11", "head " + placer + " " + target));
        for (int i = 0; i < stacks.length; i++) {
            lines.add("put " + placer + " " + (27 + i) + " DIAMOND " + stacks[i]);
        }
        lines.add("click " + placer + " 49");
        return play(lines.toArray(String[]::new));
    }

    private int diamonds(String name) {
        return play("inv " + name).lines().filter(line -> line.contains("DIAMOND x"))
                .mapToInt(line -> Integer.parseInt(line.substring(line.indexOf(" x") + 2))).sum();
    }

    private boolean hasBounty(String target) {
        return plugin.getStorageManager().hasBounty(server.players.get(target).getUniqueId());
    }

    @Test
    void enablesAndOpensTheMainMenu() throws Exception {
        start("");
        assertTrue(new File(dir, "plugins/BowedsBounty/bounties.yml").exists());
        assertTrue(new File(dir, "plugins/bStats/config.yml").exists());
        assertTrue(play("join alice", "alice /bounty", "console bounty").matches("(?s)\\[alice] opens Bowed's Bounty\n"
                + "  11: DIAMOND_SWORD x1 Place Bounty.*13: BOOK x1 View Bounties.*15: BARRIER x1 Cancel Bounty.*"
                + "\\[console] \\[Bounty] Only players can use this command.\n"));
    }

    @Test
    void reloadAndTabCompletionAreForAdmins() throws Exception {
        start("");
        assertEquals("[alice] [Bounty] You don't have permission to do that.\n[]\n",
                play("join alice", "join bob", "alice /bounty reload", "tab alice bounty "));
        Files.writeString(config.toPath(), "exclusions:\n  players: [bob]\n");
        assertEquals("[alice] [Bounty] BowedsBounty has been reloaded.\n[reload]\n[]\n",
                play("op alice", "alice /bounty reload", "tab alice bounty RE", "tab alice bounty x"));
        assertTrue(plugin.getExclusionManager().isExcluded(server.players.get("bob")));
    }

    @Test
    void protectedAndSelfTargetsAreRefused() throws Exception {
        start("exclusions:\n  players: [Bob, " + UUID.nameUUIDFromBytes("OfflinePlayer:carol".getBytes())
                + "]\n  permissions: [bounty.exempt]\n");
        String selector = play("join alice", "join bob", "join carol", "join dave", "perm dave bounty.exempt",
                "alice /bounty", "click alice 11");
        assertEquals(4, selector.split("PLAYER_HEAD").length - 1);
        assertEquals(3, selector.split("Protected - Cannot place bounty").length - 1);
        assertTrue(play("head alice bob").startsWith(
                "[alice] [Bounty] This player is protected from bounties!\n[alice] opens Select Target - Page 1"));
        assertTrue(play("head alice alice").startsWith("[alice] [Bounty] You cannot place a bounty on yourself!"));
    }

    @Test
    void placesABountyThatSurvivesARestart() throws Exception {
        start("");
        play("join alice", "join bob", "give alice DIAMOND 4", "alice /bounty", "click alice 11", "head alice bob");
        assertEquals("[alice] [Bounty] Put the items you offer in the slots below first.\n", play("click alice 49"));
        play("put alice 30 DIAMOND 3", "put alice 20 DIAMOND 1", "close alice");
        assertEquals(4, diamonds("alice"));

        assertTrue(place("alice", "bob", 5, 3).endsWith("[bob] [Bounty] alice placed a bounty on bob!\n"));
        assertTrue(place("alice", "bob", 2).contains("[alice] [Bounty] That player already has a bounty."));
        assertEquals(6, diamonds("alice"));

        server.stop();
        start("");
        var bounty = plugin.getStorageManager().getAllBounties().iterator().next();
        assertEquals("[DIAMOND x5, DIAMOND x3]", bounty.getItems().toString());
        assertEquals(72 * 3600_000L, bounty.getExpirationTime() - bounty.getPlacedTime());
    }

    @Test
    void detailsShowAFullBountyAndCancellingGivesItBack() throws Exception {
        start("");
        play("join alice", "join bob");
        place("alice", "bob", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        String details = play("alice /bounty", "click alice 13", "head alice bob");
        assertEquals(18, details.split(": DIAMOND x1\n").length - 1, details);
        assertTrue(details.endsWith("  49: BARRIER x1 Back to Bounty List []\n"));
        assertTrue(play("click alice 49", "click alice 49", "click alice 15", "head alice bob")
                .startsWith("[alice] opens Active Bounties - Page 1"));
        assertFalse(hasBounty("bob"));
        assertEquals(18, diamonds("alice"));
    }

    @Test
    void selectorPagesTwentyNinePlayers() throws Exception {
        start("");
        play(IntStream.range(0, 29).mapToObj(i -> "join p" + i).toArray(String[]::new));
        assertEquals(28, play("p0 /bounty", "click p0 11").split("PLAYER_HEAD").length - 1);
        assertTrue(play("click p0 53").matches("(?s).*Page 2\n  10: PLAYER_HEAD[^\n]*\n  45: ARROW x1 Previous Page.*"));
    }

    @Test
    void killingTheTargetClaimsTheBounty() throws Exception {
        start("");
        play("join alice", "join bob", "join carol");
        place("alice", "bob", 5, 3);
        assertEquals("", play("kill bob"));
        play(IntStream.range(0, 35).mapToObj(i -> "give carol EMERALD 1").toArray(String[]::new));
        assertTrue(play("kill bob carol").startsWith("[world] dropped DIAMOND x3\n[console] [Bounty] carol claimed"));
        assertEquals(5, diamonds("carol"));
        assertFalse(Files.readString(new File(dir, "plugins/BowedsBounty/bounties.yml").toPath()).contains("DIAMOND"));
    }

    @Test
    void expiredBountiesGoBackToAnOnlinePlacer() throws Exception {
        start("");
        play("join alice", "join bob", "join carol");
        place("alice", "bob", 5);
        place("alice", "carol", 2);
        plugin.getStorageManager().getBounty(server.players.get("bob").getUniqueId()).setExpirationTime(1);
        plugin.getStorageManager().getBounty(server.players.get("carol").getUniqueId()).setExpirationTime(0);
        assertEquals("", play("tick 1199"));
        assertEquals("[alice] [Bounty] Your bounty on bob has expired!\n", play("tick 1"));
        assertTrue(hasBounty("carol"));
        assertEquals(5, diamonds("alice"));
    }

    @Test
    void updateCheckTellsAdminsOfANewerVersionOnly() throws Exception {
        List<String> served = new ArrayList<>(List.of("1.0.0", "9.9.9"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(served.remove(0).getBytes());
            exchange.close();
        });
        http.start();
        List<String> logged = new ArrayList<>();
        Logger.getLogger("BowedsBounty").setFilter(record -> logged.add(record.getLevel() + " " + record.getMessage()));
        start("settings:\n  update-check-interval: 1\n  update-url: http://127.0.0.1:" + http.getAddress().getPort());
        assertEquals("", play("join admin", "op admin", "join bob", "tick 72000", "quit admin", "join admin"));
        assertEquals("[admin] [Bounty] A new version of BowedsBounty is out: 9.9.9\n",
                play("tick 72000", "quit admin", "join admin", "quit bob", "join bob"));

        http.stop(0);
        play("tick 72000");
        assertTrue(logged.get(logged.size() - 1).startsWith("WARNING Could not check for updates"), logged.toString());
        Files.writeString(config.toPath(), "settings:\n  check-updates: false\n");
        int count = logged.size();
        play("admin /bounty reload", "tick 144000");
        assertEquals(count, logged.size());
    }
}
