/*
 * Plays the plugin's features through a server run in a temporary directory, typed as lines such
 * as join, click, put, kill and tick, and checks the text printed to System.out. start writes an
 * optional config.yml and loads the plugin. play runs lines and returns their output, place
 * scripts a whole bounty placement, and diamonds counts a player's diamonds. The server stops
 * after each test, and a test that restarts reuses the directory, so saved files carry over.
 */
package com.quaratix.bowedbounty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Chest;
import standin.StandInServer;

/** Plays each feature in the stand-in server, which loads the plug-in from its plugin.yml. */
class BowedsBountyTest {
    @TempDir
    File dir;
    private File config;
    private StandInServer server;
    private BowedsBounty plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void start(String settings) throws Exception {
        config = new File(dir, "plugins/BowedsBounty/config.yml");
        // An empty settings string writes nothing, so the plugin creates its default config.yml
        // itself.
        if (!settings.isEmpty()) {
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), settings);
        }
        // Output is redirected before the server starts, so messages printed while loading are
        // captured too.
        System.setOut(new PrintStream(out, true));
        server = new StandInServer(dir);
        plugin = (BowedsBounty) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs console lines, "head VIEWER OWNER" clicking OWNER's head in VIEWER's menu; returns what they print. */
    private String play(String... lines) {
        out.reset();
        for (String line : lines) {
            String[] words = line.split(" ");
            if (words[0].equals("head")) {
                // The trailing space keeps p1 from matching the head of p10, and the optional
                // group covers list heads, which read Bounty on NAME.
                Matcher head = Pattern.compile("(\\d+): PLAYER_HEAD x1 (Bounty on )?" + words[2] + " ")
                        .matcher(((Chest) server.players.get(words[1]).getOpenInventory()).describe());
                line = "click " + words[1] + " " + (head.find() ? head.group(1) : "-1");
            }
            server.run(line);
        }
        return out.toString();
    }

    private String place(String placer, String target, int... stacks) {
        // Every %1$s becomes the placer. place(alice, bob, 5, 3) gives alice 8 diamonds, opens the
        // selector, clicks bob's head, puts 5 in slot 27 and 3 in slot 28, and confirms with slot
        // 49.
        String lines = "give %1$s DIAMOND " + IntStream.of(stacks).sum() + ";%1$s /bounty;click %1$s 11;head %1$s " + target;
        for (int i = 0; i < stacks.length; i++) {
            lines += ";put %1$s " + (27 + i) + " DIAMOND " + stacks[i];
        }
        return play(String.format(lines + ";click %1$s 49", placer).split(";"));
    }

    private int diamonds(String name) {
        // Sums the counts after DIAMOND x on each line, so stacks of 5 and 3 give 8.
        return play("inv " + name).lines().filter(line -> line.contains("DIAMOND x"))
                .mapToInt(line -> Integer.parseInt(line.substring(line.indexOf(" x") + 2))).sum();
    }

    /**
     * Checks the files made at enable, the main menu's three buttons and the console refusal, and
     * that reload and its tab suggestion need bowedsbounty.admin.
     */
    @Test
    void enablesAndAnswersBountyAndItsReloadForAdmins() throws Exception {
        start("");
        assertTrue(config.exists());
        assertTrue(new File(dir, "plugins/BowedsBounty/bounties.yml").exists());
        assertTrue(new File(dir, "plugins/bStats/config.yml").exists());
        assertTrue(play("join alice", "alice /bounty", "console bounty").matches("(?s)\\[alice] opens Bowed's Bounty\n"
                + "  11: DIAMOND_SWORD x1 Place Bounty.*13: BOOK x1 View Bounties.*15: BARRIER x1 Cancel Bounty.*"
                + "\\[console] \\[Bounty] Only players can use this command.\n"));
        assertEquals("[alice] [Bounty] You don't have permission to do that.\n[]\n",
                play("join bob", "join carol", "join dave", "alice /bounty reload", "tab alice bounty "));
        // Replaces the whole config. Bob is excluded by a capitalized name and carol by a UUID
        // built from her name, and dave is excluded by permission below, giving the three
        // protected heads counted next.
        Files.writeString(config.toPath(), "exclusions:\n  players: [Bob, " + UUID.nameUUIDFromBytes("OfflinePlayer:carol"
                .getBytes()) + "]\n  permissions: [bounty.exempt]\n");
        assertEquals("[alice] [Bounty] BowedsBounty has been reloaded.\n[reload]\n[]\n", play("perm alice bowedsbounty.admin",
                "alice /bounty reload", "tab alice bounty RE", "tab alice bounty x"));

        String selector = play("perm dave bounty.exempt", "alice /bounty", "click alice 11");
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
        // Closing hands back what the band holds, and slot 20 lies outside the band, where clicks
        // are cancelled, so alice still has 4.
        play("put alice 30 DIAMOND 3", "put alice 20 DIAMOND 1", "close alice");
        assertEquals(4, diamonds("alice"));

        assertTrue(place("alice", "bob", 5, 3).endsWith("[bob] [Bounty] alice placed a bounty on bob!\n"));
        assertTrue(place("alice", "bob", 2).contains("[alice] [Bounty] That player already has a bounty."));
        // 4 + 8 + 2 diamonds were given and the bounty holds 8, which leaves 6.
        assertEquals(6, diamonds("alice"));

        server.stop();
        start("");
        var bounty = plugin.getStorageManager().getAllBounties().iterator().next();
        assertEquals("[DIAMOND x5, DIAMOND x3]", bounty.getItems().toString());
        assertEquals(72 * 3600_000L, bounty.getExpirationTime() - bounty.getPlacedTime());
    }

    /**
     * Eighteen one-diamond stacks fill slots 27 to 44, the whole band, and cancelling returns all
     * 18.
     */
    @Test
    void detailsShowAFullBountyAndCancellingGivesItBack() throws Exception {
        start("");
        play("join alice", "join bob");
        place("alice", "bob", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        String details = play("alice /bounty", "click alice 13", "head alice bob");
        assertEquals(18, details.split(": DIAMOND x1\n").length - 1, details);
        assertTrue(details.endsWith("  49: BARRIER x1 Back to Bounty List []\n"));
        // Goes back from the details to the list, back to the main menu, into the cancel menu,
        // then clicks bob's head; the reopened page lists only slot 49, so no heads remain.
        assertTrue(play("click alice 49", "click alice 49", "click alice 15", "head alice bob").matches("(?s)\\[alice] opens "
                + "Active Bounties.*cancelled and its items given back.\n\\[alice] opens Cancel Bounty - Page 1\n  49: [^\n]*\n"));
        assertEquals(18, diamonds("alice"));
    }

    /**
     * Page 1 holds 28 heads, so the 29th player lands on page 2, where the first head sits in slot
     * 10 and slot 45 is the back arrow.
     */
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
        // With no killer, the death claims nothing and prints nothing.
        assertEquals("", play("kill bob"));
        // 35 separate emerald gives leave room for only the 5-stack, so the 3-stack drops before
        // the claim broadcast, and the saved file then loses the bounty.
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
        // An expiry of 1 ms is long past and 0 means never, so only bob's bounty should end.
        plugin.getStorageManager().getBounty(server.players.get("bob").getUniqueId()).setExpirationTime(1);
        plugin.getStorageManager().getBounty(server.players.get("carol").getUniqueId()).setExpirationTime(0);
        // The expiry message appears in the ticks after alice rejoins; carol's bounty remains, and
        // alice gets her 5 diamonds back.
        play("quit alice", "tick 1200", "join alice");
        assertEquals("[alice] [Bounty] Your bounty on bob has expired!\n", play("tick 1200"));
        assertEquals(1, plugin.getStorageManager().getAllBounties().size());
        assertEquals(5, diamonds("alice"));
    }

    /**
     * No admin hears of 1.0.0, so it matches the running version; 9.9.9 reaches only the op on
     * rejoin, not bob.
     */
    @Test
    void updateCheckTellsAdminsOfANewerVersionOnly() throws Exception {
        File latest = new File(dir, "latest.txt");
        Files.writeString(latest.toPath(), "1.0.0\n");
        List<String> logged = new ArrayList<>();
        // The filter records every log line and, by returning true, still lets each line be
        // logged.
        Logger.getLogger("BowedsBounty").setFilter(record -> logged.add(record.getLevel() + " " + record.getMessage()));
        start("settings:\n  update-check-interval: 1\n  update-url: " + latest.toURI());
        assertEquals("", play("join admin", "op admin", "join bob", "tick 72000", "quit admin", "join admin"));
        Files.writeString(latest.toPath(), "9.9.9\n");
        assertEquals("[admin] [Bounty] A new version of BowedsBounty is out: 9.9.9\n",
                play("tick 72000", "quit admin", "join admin", "quit bob", "join bob"));

        // A missing file logs a warning; after a reload with check-updates false, nothing more is
        // logged over 144000 ticks.
        latest.delete();
        play("tick 72000");
        assertTrue(logged.get(logged.size() - 1).startsWith("WARNING Could not check for updates"), logged.toString());
        Files.writeString(config.toPath(), "settings:\n  check-updates: false\n");
        int count = logged.size();
        play("admin /bounty reload", "tick 144000");
        assertEquals(count, logged.size());
    }
}
