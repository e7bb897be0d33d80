/*
 * Fetches a version string each time checkForUpdates runs, keeps it when it differs from the
 * plugin's own version, and shows it to players holding bowedsbounty.admin as they join. The check
 * and the join handler share only latestVersion, which stays null until a differing version is
 * read.
 */
package com.quaratix.bowedbounty.utils;

import com.quaratix.bowedbounty.BowedsBounty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Reads the latest version at settings.update-url and tells joining admins when it is another.
 */
public class UpdateChecker implements Listener {
    private final BowedsBounty plugin;
    private String latestVersion;

    public UpdateChecker(BowedsBounty plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdates() {
        String url = plugin.getConfig().getString("settings.update-url");
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            // Only the first line counts, trimmed, and any text unequal to the running version is
            // reported, whether older or newer.
            String version = reader.readLine();
            String running = plugin.getDescription().getVersion();
            if (version != null && !version.trim().equals(running)) {
                latestVersion = version.trim();
                plugin.getLogger().info("A new version is available: " + latestVersion + " (running " + running + ")");
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not check for updates at " + url + ": " + e);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (latestVersion != null && event.getPlayer().hasPermission("bowedsbounty.admin")) {
            event.getPlayer().sendMessage(plugin.getMessage("update-available").replace("{version}", latestVersion));
        }
    }
}
