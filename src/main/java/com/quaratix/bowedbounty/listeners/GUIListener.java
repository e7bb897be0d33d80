/*
 * Sends clicks in the plugin's menus to GUIManager's openers, recognizing each menu by its
 * color-stripped view title, and turns items left in the creator menu into a bounty. Paged menus
 * carry their page number as the title's last word, which is read back to step between pages.
 * confirm and onInventoryClose share the creator's deposit band through takeDeposit. confirm
 * empties the band into the bounty before closing, and the close handler returns whatever remains
 * and clears the selected target that confirm reads.
 */
package com.quaratix.bowedbounty.listeners;

import com.quaratix.bowedbounty.BowedsBounty;
import com.quaratix.bowedbounty.gui.GUIManager;
import com.quaratix.bowedbounty.models.Bounty;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Handles the menus that GUIManager opens, each known by its title; a paged one ends in its page.
 */
public class GUIListener implements Listener {
    private static final String CREATOR = "Place Bounty on ";
    private final BowedsBounty plugin;

    public GUIListener(BowedsBounty plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = ChatColor.stripColor(event.getView().getTitle());
        boolean creator = title.startsWith(CREATOR);
        boolean details = title.startsWith("Bounty Details - ");
        boolean selector = title.startsWith("Select Target - Page ");
        boolean cancelMenu = title.startsWith("Cancel Bounty - Page ");
        // The list title comes from the config, so it gets the same translation and stripping
        // before it is compared.
        boolean paged = selector || cancelMenu || title.startsWith(configTitle("gui.bounty-list-title") + " - Page ");
        if (!paged && !creator && !details && !title.equals(configTitle("gui.title"))) {
            return;
        }
        int slot = event.getRawSlot();
        // In the creator, the deposit band and the player's own inventory below it take items.
        if (creator && (slot >= 27 && slot < 45 || slot >= event.getInventory().getSize())) {
            return;
        }
        // All other clicks are cancelled so that icons cannot be taken, and buttons act only
        // through the branches below.
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        GUIManager gui = plugin.getGuiManager();
        ItemStack item = event.getCurrentItem();
        // Reads the page from the title's last word: Select Target - Page 2 gives 2, and menus
        // without pages use 1.
        int page = paged ? Integer.parseInt(title.substring(title.lastIndexOf(' ') + 1)) : 1;
        if (creator) {
            if (slot == 49) {
                confirm(player, event.getInventory());
            } else if (slot == 45) {
                // Closing gives the deposited items back.
                player.closeInventory();
            }
        } else if (details) {
            if (slot == 49) {
                gui.openBountyList(player, 1);
            }
        } else if (!paged) {
            switch (slot) {
                case 11 -> gui.openPlayerSelector(player, 1);
                case 13 -> gui.openBountyList(player, 1);
                case 15 -> gui.openCancelMenu(player, 1);
            }
        } else if (slot == 49) {
            gui.openMainMenu(player);
        } else if (slot == 45 || slot == 53) {
            // Slot 45 steps back and slot 53 forward, reopening the same kind of menu; from page
            // 2, slot 45 asks for page 1.
            page += slot == 45 ? -1 : 1;
            if (selector) {
                gui.openPlayerSelector(player, page);
            } else if (cancelMenu) {
                gui.openCancelMenu(player, page);
            } else {
                gui.openBountyList(player, page);
            }
        } else if (item != null && item.getType() == Material.PLAYER_HEAD) {
            // In the selector, any head opens the creator for its owner, whether or not that owner
            // has a bounty; in the other menus, the owner's bounty is looked up.
            OfflinePlayer target = ((SkullMeta) item.getItemMeta()).getOwningPlayer();
            Bounty bounty = plugin.getStorageManager().getBounty(target.getUniqueId());
            if (selector) {
                gui.openBountyCreator(player, target);
            } else if (!cancelMenu && bounty != null) {
                gui.openBountyDetails(player, bounty);
            } else if (bounty != null && bounty.getPlacerId().equals(player.getUniqueId())) {
                plugin.getStorageManager().removeBounty(target.getUniqueId());
                BountyListener.giveItems(player, bounty.getItems());
                player.sendMessage(plugin.getMessage("bounty-cancelled").replace("{target}", target.getName()));
                gui.openCancelMenu(player, page);
            }
        }
    }

    /**
     * Takes the deposit first, so the close at the end finds the band empty. With nothing
     * deposited the menu stays open. The target is the one GUIManager recorded for this player,
     * and if that target already has a bounty the items go straight back.
     */
    private void confirm(Player player, Inventory inventory) {
        List<ItemStack> items = takeDeposit(inventory);
        if (items.isEmpty()) {
            player.sendMessage(plugin.getMessage("no-items"));
            return;
        }

        OfflinePlayer target = plugin.getGuiManager().getSelectedTarget(player.getUniqueId());
        if (plugin.getStorageManager().hasBounty(target.getUniqueId())) {
            player.sendMessage(plugin.getMessage("already-has-bounty"));
            BountyListener.giveItems(player, items);
        } else {
            long now = System.currentTimeMillis();
            long hours = plugin.getConfig().getLong("settings.bounty-duration");
            Bounty bounty = new Bounty();
            bounty.setPlacerId(player.getUniqueId());
            bounty.setTargetId(target.getUniqueId());
            bounty.setItems(items);
            bounty.setPlacedTime(now);
            // The duration is in hours: 72 gives now plus 259,200,000 ms, while 0 or less stores
            // 0, which Bounty reads as never expiring.
            bounty.setExpirationTime(hours > 0 ? now + hours * 60 * 60 * 1000 : 0);
            bounty.setActive(true);
            plugin.getStorageManager().addBounty(bounty);
            Bukkit.broadcastMessage(plugin.getMessage("bounty-placed")
                    .replace("{player}", player.getName()).replace("{target}", target.getName()));
        }
        // The band is empty now, so closing only clears the selected target.
        player.closeInventory();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Runs for each close of a creator menu, including the closes that confirm and slot 45
        // trigger, and hands back whatever is still in the band.
        if (ChatColor.stripColor(event.getView().getTitle()).startsWith(CREATOR)) {
            Player player = (Player) event.getPlayer();
            BountyListener.giveItems(player, takeDeposit(event.getInventory()));
            plugin.getGuiManager().clearSelectedTarget(player.getUniqueId());
        }
    }

    /** Empties the creator's deposit band (slots 27-44) and returns what it held. */
    private List<ItemStack> takeDeposit(Inventory inventory) {
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 27; slot < 45; slot++) {
            if (inventory.getItem(slot) != null) {
                items.add(inventory.getItem(slot));
                // Clearing each taken slot is what stops onInventoryClose from giving the same
                // items back after confirm.
                inventory.setItem(slot, null);
            }
        }
        return items;
    }

    private String configTitle(String path) {
        // Translated and then stripped, so config codes written with & compare equal to a stripped
        // view title.
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path)));
    }
}
