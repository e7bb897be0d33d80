// Stand-in for a chest or player inventory (see README); it is also the view that a player opens.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Chest implements PlayerInventory, InventoryView {
    private final ItemStack[] items;
    private final String title;

    public Chest(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Inventory getTopInventory() {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    /** Each stack takes the first empty slot. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int slot = Arrays.asList(items).indexOf(null);
            if (slot < 0) {
                leftover.put(i, stacks[i]);
            } else {
                // Unlike Bukkit, never tops up matching stacks or splits past the max stack size;
                // the whole stack is cloned into one slot.
                items[slot] = stacks[i].clone();
            }
        }
        return leftover;
    }

    /** The title, then every slot that is not glass filler. */
    public String describe() {
        StringBuilder out = new StringBuilder(ChatColor.stripColor(title)).append('\n');
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null && items[slot].getType() != Material.BLACK_STAINED_GLASS_PANE) {
                out.append("  ").append(slot).append(": ").append(ChatColor.stripColor(items[slot].toString())).append('\n');
            }
        }
        return out.toString();
    }
}
