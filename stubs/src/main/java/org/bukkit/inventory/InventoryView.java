// Stand-in (see README).
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();

    String getTitle();
}
