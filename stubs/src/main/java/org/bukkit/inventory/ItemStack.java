// Stand-in (see README).
package org.bukkit.inventory;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy: changes count once setItemMeta takes it back. */
    public ItemMeta getItemMeta() {
        // Any type gets a meta here, where Bukkit gives null for air, and every meta here is a
        // SkullMeta.
        Meta copy = new Meta();
        if (meta != null) {
            copy.setDisplayName(meta.name);
            copy.setLore(meta.lore);
            copy.setOwningPlayer(meta.owner);
        }
        return copy;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = (Meta) itemMeta;
        return true;
    }

    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        // The clone shares the meta object with the original, where Bukkit's clone copies it.
        copy.meta = meta;
        return copy;
    }

    public Map<String, Object> serialize() {
        // Always writes the amount and never the meta, so name and lore are lost on a round trip,
        // unlike Bukkit.
        return Map.of("type", type.name(), "amount", amount);
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        return new ItemStack(Material.valueOf((String) args.get("type")), ((Number) args.get("amount")).intValue());
    }

    public String toString() {
        return type + " x" + amount + (meta == null ? "" : " " + meta.name + (meta.lore == null ? "" : " " + meta.lore));
    }

    private static class Meta implements SkullMeta {
        private String name;
        private List<String> lore;
        private OfflinePlayer owner;

        public String getDisplayName() {
            return name;
        }

        public void setDisplayName(String name) {
            this.name = name;
        }

        public List<String> getLore() {
            return lore;
        }

        public void setLore(List<String> lore) {
            this.lore = lore;
        }

        public OfflinePlayer getOwningPlayer() {
            return owner;
        }

        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }
    }
}
