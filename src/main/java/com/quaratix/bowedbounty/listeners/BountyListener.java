/*
 * When a player dies to another player while carrying a bounty, gives its items to the killer,
 * removes the bounty from storage and broadcasts the claim. giveItems is also used by GUIListener
 * to return items.
 */
package com.quaratix.bowedbounty.listeners;

import com.quaratix.bowedbounty.BowedsBounty;
import com.quaratix.bowedbounty.models.Bounty;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Hands a bounty's items to the player who kills its target.
 */
public class BountyListener implements Listener {
    private final BowedsBounty plugin;

    public BountyListener(BowedsBounty plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player target = event.getEntity();
        Player killer = target.getKiller();
        Bounty bounty = plugin.getStorageManager().getBounty(target.getUniqueId());
        // A death with no player killer, a self-kill or no bounty on the victim leaves storage
        // untouched.
        if (killer == null || killer == target || bounty == null) {
            return;
        }

        giveItems(killer, bounty.getItems());
        plugin.getStorageManager().removeBounty(target.getUniqueId());
        Bukkit.broadcastMessage(plugin.getMessage("bounty-claimed")
                .replace("{killer}", killer.getName()).replace("{target}", target.getName()));
    }

    /**
     * Gives the items to the player; what does not fit drops at the player's feet.
     */
    public static void giveItems(Player player, List<ItemStack> items) {
        for (ItemStack item : items) {
            // addItem returns whatever part of a stack found no room, so a stack that fits gives
            // an empty map and nothing drops; a stack that partly fits drops only its remainder.
            for (ItemStack drop : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }
    }
}
