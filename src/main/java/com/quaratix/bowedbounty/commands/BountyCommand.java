/*
 * Handles /bounty. A first argument of reload, from a sender holding bowedsbounty.admin, rereads
 * the config and the stored bounties. Any other use opens the main menu for a player, and the
 * console gets a players-only message.
 */
package com.quaratix.bowedbounty.commands;

import com.quaratix.bowedbounty.BowedsBounty;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /bounty opens the main menu for a player; /bounty reload is for bowedsbounty.admin.
 */
public class BountyCommand implements CommandExecutor {
    private final BowedsBounty plugin;

    public BountyCommand(BowedsBounty plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is checked, ignoring case, so /bounty RELOAD extra still
        // reloads; any other argument falls through to the menu.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("bowedsbounty.admin")) {
                sender.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }
            plugin.reloadConfig();
            plugin.getStorageManager().loadBounties();
            sender.sendMessage(plugin.getMessage("reloaded"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("players-only"));
            return true;
        }

        plugin.getGuiManager().openMainMenu(player);
        return true;
    }
}
