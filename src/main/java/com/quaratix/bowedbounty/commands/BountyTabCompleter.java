/*
 * Suggests reload for the first argument of /bounty, and only to senders holding
 * bowedsbounty.admin.
 */
package com.quaratix.bowedbounty.commands;

import com.quaratix.bowedbounty.BowedsBounty;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Offers reload to those allowed to use it, and nothing to anyone else.
 */
public class BountyTabCompleter implements TabCompleter {
    public BountyTabCompleter(BowedsBounty plugin) {
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The typed prefix is lowercased, so RE and an empty argument both match reload, while x
        // or a second argument gives the empty list.
        if (args.length == 1 && sender.hasPermission("bowedsbounty.admin")
                && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }
}
