package com.quaratix.bowedbounty.tasks;

import com.quaratix.bowedbounty.BowedsBounty;
import com.quaratix.bowedbounty.listeners.BountyListener;
import com.quaratix.bowedbounty.models.Bounty;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BountyExpirationTask extends BukkitRunnable {
    private final BowedsBounty plugin;

    public BountyExpirationTask(BowedsBounty plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        List<Bounty> expiredBounties = new ArrayList<>();
        long currentTime = System.currentTimeMillis();

        // Find expired bounties
        for (Bounty bounty : plugin.getStorageManager().getAllBounties()) {
            // An expiration time of zero or less means the bounty never expires.
            if (bounty.getExpirationTime() > 0 && bounty.getExpirationTime() <= currentTime) {
                // Expired bounties are collected first because removeBounty changes the map being
                // iterated, which would break a direct loop.
                expiredBounties.add(bounty);
            }
        }

        // Process expired bounties
        for (Bounty bounty : expiredBounties) {
            // Only an online placer gets the items back; if the placer is offline, the bounty stays
            // until a later run finds them online.
            Player placer = Bukkit.getPlayer(bounty.getPlacerId());
            OfflinePlayer target = Bukkit.getOfflinePlayer(bounty.getTargetId());

            if (placer != null) {
                // Return items to the placer; what does not fit drops at the player's feet.
                BountyListener.giveItems(placer, bounty.getItems());
                // target.getName() can be null for a player the server has never seen, and that
                // would print as "null".
                placer.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.prefix") +
                    "&cYour bounty on &e" + target.getName() + " &chas expired!"));

                // Remove the bounty
                plugin.getStorageManager().removeBounty(bounty.getTargetId());
            }
        }
    }
}
