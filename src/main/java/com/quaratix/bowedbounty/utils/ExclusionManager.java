/*
 * Decides whether a player matches the exclusions section of the plugin config, by UUID, by name
 * ignoring case, or, when online, by any listed permission. loadExclusions fills the three lists
 * at construction and can be called again to refill them from the current config. isExcluded only
 * reads those lists and checks them in that order, returning on the first match.
 */
package com.quaratix.bowedbounty.utils;

import com.quaratix.bowedbounty.BowedsBounty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ExclusionManager {
    private final BowedsBounty plugin;
    private List<String> excludedPlayerNames;
    private List<UUID> excludedPlayerUUIDs;
    private List<String> excludedPermissions;

    public ExclusionManager(BowedsBounty plugin) {
        this.plugin = plugin;
        this.excludedPlayerNames = new ArrayList<>();
        this.excludedPlayerUUIDs = new ArrayList<>();
        this.excludedPermissions = new ArrayList<>();
        loadExclusions();
    }

    public void loadExclusions() {
        excludedPlayerNames.clear();
        excludedPlayerUUIDs.clear();
        excludedPermissions.clear();
        
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("exclusions");
        // Without the section all lists stay empty, so isExcluded returns false for every player.
        if (config == null) return;

        // Load player exclusions
        for (String entry : config.getStringList("players")) {
            // An entry that parses as a UUID is matched by id; anything else, such as a plain
            // player name, falls through to the name list.
            try {
                excludedPlayerUUIDs.add(UUID.fromString(entry));
            } catch (IllegalArgumentException e) {
                // Stored lowercased so that "Steve" in the config matches a player named "steve"
                // in isExcluded.
                excludedPlayerNames.add(entry.toLowerCase());
            }
        }

        // Load permission exclusions
        excludedPermissions.addAll(config.getStringList("permissions"));
    }

    public boolean isExcluded(OfflinePlayer player) {
        // Check UUID exclusions
        if (excludedPlayerUUIDs.contains(player.getUniqueId())) {
            return true;
        }

        // Check player name exclusions (offline players may have no known name)
        if (player.getName() != null && excludedPlayerNames.contains(player.getName().toLowerCase())) {
            return true;
        }

        // Check permission exclusions
        if (player.isOnline() && player.getPlayer() != null) {
            Player onlinePlayer = player.getPlayer();
            for (String permission : excludedPermissions) {
                if (onlinePlayer.hasPermission(permission)) {
                    return true;
                }
            }
        }

        return false;
    }
}
