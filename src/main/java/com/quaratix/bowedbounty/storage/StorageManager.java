/*
 * Keeps bounties in a map keyed by target UUID and mirrors them to bounties.yml in the plugin data
 * folder. The constructor loads the file once. Each addBounty or removeBounty rewrites the whole
 * file through saveBounties. Reads come only from the map, never from the file.
 */
package com.quaratix.bowedbounty.storage;

import com.quaratix.bowedbounty.BowedsBounty;
import com.quaratix.bowedbounty.models.Bounty;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StorageManager {
    private final BowedsBounty plugin;
    private final File bountyFile;
    private FileConfiguration bountyConfig;
    /**
     * Keyed by target UUID, so a target has at most one bounty and putting a second one replaces
     * the first.
     */
    private final Map<UUID, Bounty> activeBounties;

    public StorageManager(BowedsBounty plugin) {
        this.plugin = plugin;
        this.bountyFile = new File(plugin.getDataFolder(), "bounties.yml");
        this.activeBounties = new HashMap<>();
        loadBounties();
    }

    public void loadBounties() {
        // First, ensure the file exists
        if (!bountyFile.exists()) {
            plugin.saveResource("bounties.yml", false);
        }
        
        // Load the configuration
        bountyConfig = YamlConfiguration.loadConfiguration(bountyFile);
        // Clearing first means a reload throws away any map entry that was never saved.
        activeBounties.clear();

        if (bountyConfig.contains("bounties")) {
            for (String key : bountyConfig.getConfigurationSection("bounties").getKeys(false)) {
                String path = "bounties." + key;
                Bounty bounty = new Bounty();
                // A missing or malformed id makes UUID.fromString throw, which stops loading of
                // all later entries.
                bounty.setTargetId(UUID.fromString(bountyConfig.getString(path + ".targetId")));
                bounty.setPlacerId(UUID.fromString(bountyConfig.getString(path + ".placerId")));
                bounty.setItems((List) bountyConfig.get(path + ".items"));
                bounty.setPlacedTime(bountyConfig.getLong(path + ".placedTime"));
                bounty.setExpirationTime(bountyConfig.getLong(path + ".expirationTime"));
                bounty.setActive(bountyConfig.getBoolean(path + ".active"));
                
                // Inactive entries are read but not kept, and because saving writes only the map,
                // the next save drops them from the file.
                if (bounty.isActive()) {
                    activeBounties.put(bounty.getTargetId(), bounty);
                }
            }
        }
    }

    public void saveBounties() {
        // Clear existing data
        bountyConfig.set("bounties", null);
        
        // Save each active bounty
        for (Bounty bounty : activeBounties.values()) {
            // The section key is the target UUID string, matching the key the map uses.
            String path = "bounties." + bounty.getTargetId().toString();
            bountyConfig.set(path + ".targetId", bounty.getTargetId().toString());
            bountyConfig.set(path + ".placerId", bounty.getPlacerId().toString());
            // Store items directly as a list
            bountyConfig.set(path + ".items", bounty.getItems());
            bountyConfig.set(path + ".placedTime", bounty.getPlacedTime());
            bountyConfig.set(path + ".expirationTime", bounty.getExpirationTime());
            bountyConfig.set(path + ".active", bounty.isActive());
        }
        
        try {
            // On failure the map keeps its changes, so memory and file differ until a later save
            // succeeds.
            bountyConfig.save(bountyFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save bounties to file!");
            e.printStackTrace();
        }
    }

    public void addBounty(Bounty bounty) {
        activeBounties.put(bounty.getTargetId(), bounty);
        // Every change rewrites the complete file at once, so the file reflects the map after each
        // call.
        saveBounties();
    }

    public void removeBounty(UUID targetId) {
        activeBounties.remove(targetId);
        saveBounties();
    }

    public Bounty getBounty(UUID targetId) {
        return activeBounties.get(targetId);
    }

    public boolean hasBounty(UUID targetId) {
        return activeBounties.containsKey(targetId);
    }

    public Collection<Bounty> getAllBounties() {
        // This is the map's live values view, so a caller must not call removeBounty while
        // iterating it; the expiration task copies matches into a list first.
        return activeBounties.values();
    }

    public void cleanup() {
        saveBounties();
    }

    public FileConfiguration getBountyConfig() {
        return bountyConfig;
    }
}
