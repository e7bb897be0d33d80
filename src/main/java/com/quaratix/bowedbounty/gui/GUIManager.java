/*
 * Builds the plugin's chest-style menus: a 27-slot main menu, plus 54-slot screens for choosing a
 * target, depositing reward items, listing all bounties, cancelling one's own bounties and viewing
 * one bounty's items. Each open method builds a fresh inventory, fills unused slots with black
 * glass panes and opens it for the player. The paged menus share one layout: 28 head slots in the
 * inner grid, Previous at 45, Back at 49 and Next at 53. Bounty data comes from the plugin's
 * storage manager and protection checks from its exclusion manager. openBountyCreator records the
 * chosen target per player UUID in selectedTarget, which other code reads and clears through
 * getSelectedTarget and clearSelectedTarget.
 */
package com.quaratix.bowedbounty.gui;

import com.quaratix.bowedbounty.BowedsBounty;
import com.quaratix.bowedbounty.models.Bounty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GUIManager {
    private final BowedsBounty plugin;
    /**
     * Set by the constructor, so getInstance returns the most recently constructed manager, or
     * null before one exists.
     */
    private static GUIManager instance;
    /**
     * Maps a player UUID to the target they opened the bounty creator for. Entries stay until
     * clearSelectedTarget removes them.
     */
    private final Map<UUID, OfflinePlayer> selectedTarget = new HashMap<>();
    private final Map<UUID, List<ItemStack>> pendingBounties = new HashMap<>();

    public GUIManager(BowedsBounty plugin) {
        this.plugin = plugin;
        instance = this;
    }

    public void openMainMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27,
                ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui.title")));

        ItemStack placeBounty = createGuiItem(Material.DIAMOND_SWORD, "&aPlace Bounty",
                "&7Click to place a bounty on a player");
        ItemStack viewBounties = createGuiItem(Material.BOOK, "&eView Bounties",
                "&7Click to view all active bounties");
        ItemStack cancelBounty = createGuiItem(Material.BARRIER, "&cCancel Bounty",
                "&7Click to cancel your placed bounties");

        // Slots 11, 13 and 15 sit in the middle row of the 3x9 menu, one slot apart.
        inv.setItem(11, placeBounty);
        inv.setItem(13, viewBounties);
        inv.setItem(15, cancelBounty);

        // This filler gets one blank lore line, unlike the one in fillEmptySlots, which gets an
        // empty lore list.
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ", "");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }

        player.openInventory(inv);
    }

    public void openPlayerSelector(Player player, int page) {
        List<OfflinePlayer> players = new ArrayList<>(Arrays.asList(Bukkit.getOfflinePlayers()));
        // Online players sort first, and within each group the most recent lastPlayed comes first.
        players.sort((p1, p2) -> {
            if (p1.isOnline() && !p2.isOnline()) {
                return -1;
            } else if (!p1.isOnline() && p2.isOnline()) {
                return 1;
            }
            return Long.compare(p2.getLastPlayed(), p1.getLastPlayed());
        });

        // Players with no stored name, or who never joined, are dropped after sorting, so page
        // counts cover only listed players.
        players = players.stream()
                .filter(p -> p.getName() != null && p.hasPlayedBefore())
                .collect(Collectors.toList());

        // Example: 30 players give ceil(30 / 28.0) = 2 pages, so a request for page 5 is clamped
        // to 2 and page 0 to 1. With no players maxPages is 0 and page becomes 1, which shows an
        // empty page with no Next arrow.
        int maxPages = (int) Math.ceil(players.size() / 28.0);
        page = Math.min(Math.max(1, page), Math.max(1, maxPages));

        Inventory inv = Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', "&8Select Target - Page " + page));

        // Page 2 of 30 players covers indices 28 and 29 only.
        int startIndex = (page - 1) * 28;
        int endIndex = Math.min(startIndex + 28, players.size());
        int slot = 10;

        for (int i = startIndex; i < endIndex; i++) {
            OfflinePlayer target = players.get(i);
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(target);

            List<String> lore = new ArrayList<>();
            if (target.isOnline()) {
                lore.add(ChatColor.GREEN + "Online");
            } else {
                lore.add(ChatColor.GRAY + "Last seen: " + formatTimeAgo(target.getLastPlayed()));
            }
            if (plugin.getStorageManager().hasBounty(target.getUniqueId())) {
                lore.add(ChatColor.RED + "Already has a bounty");
            }
            if (plugin.getExclusionManager().isExcluded(target)) {
                lore.add(ChatColor.RED + "Protected - Cannot place bounty");
            }
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click to select");

            meta.setDisplayName(ChatColor.YELLOW + target.getName());
            meta.setLore(lore);
            head.setItemMeta(meta);
            inv.setItem(slot, head);

            slot++;
            // Heads fill slots 10-16, then 17 jumps to 19. This gives rows 10-16, 19-25, 28-34 and
            // 37-43: exactly the 28 slots of one page, inside a one-slot glass border.
            if (slot % 9 == 8) {
                slot += 2;
            }
        }

        if (page > 1) {
            inv.setItem(45, createGuiItem(Material.ARROW, "&ePrevious Page"));
        }

        if (page < maxPages) {
            inv.setItem(53, createGuiItem(Material.ARROW, "&eNext Page"));
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "&cBack to Main Menu"));

        fillEmptySlots(inv);
        player.openInventory(inv);
    }

    private String formatTimeAgo(long time) {
        // Each unit is truncated by integer division. A difference of 90,000,000 ms is 90,000 s,
        // 1,500 min, 25 h and 1 day, so the result is "1 day ago". Under a minute, or a time in
        // the future, gives "moments ago".
        long diff = System.currentTimeMillis() - time;
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 0) {
            return days + " day" + (days == 1 ? "" : "s") + " ago";
        } else if (hours > 0) {
            return hours + " hour" + (hours == 1 ? "" : "s") + " ago";
        } else if (minutes > 0) {
            return minutes + " minute" + (minutes == 1 ? "" : "s") + " ago";
        } else {
            return "moments ago";
        }
    }

    public void openBountyCreator(Player player, OfflinePlayer target) {
        // Both rejections send the configured message and return the player to page 1 of the
        // selector without recording a target.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            String message = ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.prefix") + plugin.getConfig().getString("messages.self-bounty"));
            player.sendMessage(message);
            openPlayerSelector(player, 1);
            return;
        }

        if (plugin.getExclusionManager().isExcluded(target)) {
            String message = ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.prefix") + plugin.getConfig().getString("messages.excluded-player"));
            player.sendMessage(message);
            openPlayerSelector(player, 1);
            return;
        }

        Inventory inv = Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', "&8Place Bounty on " + target.getName()));

        ItemStack info = createGuiItem(Material.PAPER, "&ePlace your items below",
                "&7Place the items you want to offer",
                "&7as a bounty in the slots below");
        inv.setItem(4, info);

        ItemStack targetHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) targetHead.getItemMeta();
        meta.setOwningPlayer(target);
        meta.setDisplayName(ChatColor.YELLOW + "Target: " + target.getName());
        targetHead.setItemMeta(meta);
        inv.setItem(13, targetHead);

        ItemStack confirm = createGuiItem(Material.LIME_WOOL, "&aConfirm Bounty",
                "&7Click to confirm the bounty");
        inv.setItem(49, confirm);

        ItemStack cancel = createGuiItem(Material.RED_WOOL, "&cCancel",
                "&7Click to cancel");
        inv.setItem(45, cancel);

        // Slots 27-44, the two rows above the control row, are kept empty as the 18-slot deposit
        // area for reward items.
        for (int i = 27; i < 45; i++) {
            inv.setItem(i, null);
        }

        for (int i = 0; i < inv.getSize(); i++) {
            // Glass fills only what lies outside the deposit band, so slots 0-26 and 45-53 hold
            // the info paper, target head, buttons and filler.
            if ((i < 27 || i >= 45) && inv.getItem(i) == null) {
                inv.setItem(i, createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " "));
            }
        }

        player.openInventory(inv);
        // A target is recorded only when the creator actually opens. A rejected target above
        // leaves any earlier entry for this player unchanged.
        selectedTarget.put(player.getUniqueId(), target);
    }

    public void openBountyList(Player player, int page) {
        // Copied into an ArrayList so pages can index whatever collection storage returns.
        List<Bounty> bounties = new ArrayList<>(plugin.getStorageManager().getAllBounties());
        int maxPages = (int) Math.ceil(bounties.size() / 28.0);
        page = Math.min(Math.max(1, page), Math.max(1, maxPages));

        Inventory inv = Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui.bounty-list-title") + " - Page " + page));

        int startIndex = (page - 1) * 28;
        int endIndex = Math.min(startIndex + 28, bounties.size());
        int slot = 10;

        for (int i = startIndex; i < endIndex; i++) {
            Bounty bounty = bounties.get(i);
            OfflinePlayer target = Bukkit.getOfflinePlayer(bounty.getTargetId());
            OfflinePlayer placer = Bukkit.getOfflinePlayer(bounty.getPlacerId());

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(target);

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Placed by: " + ChatColor.YELLOW + placer.getName());
            lore.add(ChatColor.GRAY + "Items offered:");
            for (ItemStack item : bounty.getItems()) {
                // Example: a stack of 3 DIAMOND_SWORD becomes "diamond sword", and
                // WordUtils.capitalize turns it into the lore line "- 3x Diamond Sword".
                String itemName = item.getType().toString().toLowerCase().replace("_", " ");
                lore.add(ChatColor.GRAY + "- " + ChatColor.WHITE + item.getAmount() + "x " + WordUtils.capitalize(itemName));
            }

            // An expiration time of 0 or less means no expiry. A positive time that has already
            // passed gives timeLeft of 0 or below, so no line is shown.
            if (bounty.getExpirationTime() > 0) {
                long timeLeft = (bounty.getExpirationTime() - System.currentTimeMillis()) / 1000;
                if (timeLeft > 0) {
                    lore.add(ChatColor.GRAY + "Expires in: " + ChatColor.YELLOW + formatTime(timeLeft));
                }
            }

            lore.add("");
            lore.add(ChatColor.YELLOW + "Click to view details");

            meta.setDisplayName(ChatColor.YELLOW + "Bounty on " + target.getName());
            meta.setLore(lore);
            head.setItemMeta(meta);
            inv.setItem(slot, head);

            slot++;
            if (slot % 9 == 8) {
                slot += 2;
            }
        }

        if (page > 1) {
            inv.setItem(45, createGuiItem(Material.ARROW, "&ePrevious Page"));
        }

        if (page < maxPages) {
            inv.setItem(53, createGuiItem(Material.ARROW, "&eNext Page"));
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "&cBack to Main Menu"));

        fillEmptySlots(inv);
        player.openInventory(inv);
    }

    public void openCancelMenu(Player player, int page) {
        // Only bounties this player placed are listed. toList gives an unmodifiable list, which is
        // read here only by index.
        List<Bounty> playerBounties = plugin.getStorageManager().getAllBounties().stream()
                .filter(bounty -> bounty.getPlacerId().equals(player.getUniqueId()))
                .toList();

        int maxPages = (int) Math.ceil(playerBounties.size() / 28.0);
        page = Math.min(Math.max(1, page), Math.max(1, maxPages));

        Inventory inv = Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', "&8Cancel Bounty - Page " + page));

        int startIndex = (page - 1) * 28;
        int endIndex = Math.min(startIndex + 28, playerBounties.size());
        int slot = 10;

        for (int i = startIndex; i < endIndex; i++) {
            Bounty bounty = playerBounties.get(i);
            OfflinePlayer target = Bukkit.getOfflinePlayer(bounty.getTargetId());

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(target);

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Items offered:");
            for (ItemStack item : bounty.getItems()) {
                String itemName = item.getType().toString().toLowerCase().replace("_", " ");
                lore.add(ChatColor.GRAY + "- " + ChatColor.WHITE + item.getAmount() + "x " + WordUtils.capitalize(itemName));
            }

            if (bounty.getExpirationTime() > 0) {
                long timeLeft = (bounty.getExpirationTime() - System.currentTimeMillis()) / 1000;
                if (timeLeft > 0) {
                    lore.add(ChatColor.GRAY + "Expires in: " + ChatColor.YELLOW + formatTime(timeLeft));
                }
            }

            lore.add("");
            lore.add(ChatColor.RED + "Click to cancel this bounty");
            lore.add(ChatColor.GRAY + "Items will be returned to you");

            meta.setDisplayName(ChatColor.YELLOW + "Bounty on " + target.getName());
            meta.setLore(lore);
            head.setItemMeta(meta);
            inv.setItem(slot, head);

            slot++;
            if (slot % 9 == 8) {
                slot += 2;
            }
        }

        if (page > 1) {
            inv.setItem(45, createGuiItem(Material.ARROW, "&ePrevious Page"));
        }

        if (page < maxPages) {
            inv.setItem(53, createGuiItem(Material.ARROW, "&eNext Page"));
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "&cBack to Main Menu"));

        fillEmptySlots(inv);
        player.openInventory(inv);
    }

    public void openBountyDetails(Player player, Bounty bounty) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(bounty.getTargetId());
        OfflinePlayer placer = Bukkit.getOfflinePlayer(bounty.getPlacerId());

        Inventory inv = Bukkit.createInventory(null, 54,
                ChatColor.translateAlternateColorCodes('&', "&8Bounty Details - " + target.getName()));

        ItemStack targetHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta targetMeta = (SkullMeta) targetHead.getItemMeta();
        targetMeta.setOwningPlayer(target);
        targetMeta.setDisplayName(ChatColor.YELLOW + "Target: " + target.getName());

        List<String> targetLore = new ArrayList<>();
        targetLore.add(ChatColor.GRAY + "Placed by: " + ChatColor.YELLOW + placer.getName());
        if (bounty.getExpirationTime() > 0) {
            long timeLeft = (bounty.getExpirationTime() - System.currentTimeMillis()) / 1000;
            if (timeLeft > 0) {
                targetLore.add(ChatColor.GRAY + "Expires in: " + ChatColor.YELLOW + formatTime(timeLeft));
            }
        }
        targetMeta.setLore(targetLore);
        targetHead.setItemMeta(targetMeta);
        inv.setItem(4, targetHead);

        // Reward items fill columns 1-6 from slot 19. 24 moves to 25, and 25 skips to 28, so the
        // grid is 19-24, 28-33, 37-42: the 18 stacks the deposit band holds, clear of the Back
        // button at 49.
        int slot = 19;
        for (ItemStack item : bounty.getItems()) {
            // Each slot receives a clone, so the displayed stacks are separate objects from those
            // held by the Bounty.
            inv.setItem(slot, item.clone());
            slot++;
            if (slot % 9 == 7) {
                slot += 3;
            }
        }

        inv.setItem(49, createGuiItem(Material.BARRIER, "&cBack to Bounty List"));

        fillEmptySlots(inv);
        player.openInventory(inv);
    }

    private String formatTime(long seconds) {
        // Only the two largest units are shown: 125 gives "2m 5s", 3725 gives "1h 2m" and 90061
        // gives "1d 1h".
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        } else {
            return (seconds / 86400) + "d " + ((seconds % 86400) / 3600) + "h";
        }
    }

    private void fillEmptySlots(Inventory inv) {
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Only null slots are filled, so anything set earlier is never overwritten, and the same
        // filler stack is passed for every empty slot.
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }
    }

    public OfflinePlayer getSelectedTarget(UUID playerId) {
        return selectedTarget.get(playerId);
    }

    public void clearSelectedTarget(UUID playerId) {
        selectedTarget.remove(playerId);
    }

    /**
     * With no lore arguments, lore is an empty array rather than null, so an empty lore list is
     * set. & colour codes are translated in the name and in every lore line.
     */
    private ItemStack createGuiItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        if (lore != null) {
            meta.setLore(Arrays.stream(lore)
                    .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                    .toList());
        }
        item.setItemMeta(meta);
        return item;
    }

    public static GUIManager getInstance() {
        return instance;
    }
}
