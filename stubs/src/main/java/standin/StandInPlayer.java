// Stand-in for a player (see README); ops have every permission.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Chest inventory = new Chest(36, "Inventory");
    final Set<String> permissions = new HashSet<>();
    boolean online;
    boolean op;
    long lastPlayed;
    Chest open;
    Player killer;

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    public Player getPlayer() {
        return online ? this : null;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public boolean hasPlayedBefore() {
        // True from the first join on, even inside that join's event, where Bukkit still gives
        // false on a first join.
        return lastPlayed > 0;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public World getWorld() {
        return server.world;
    }

    public Location getLocation() {
        // Always 0, 64, 0 in the one world, not where the player is.
        return new Location(getWorld(), 0, 64, 0);
    }

    public Player getKiller() {
        return killer;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return open;
    }

    public InventoryView openInventory(Inventory menu) {
        closeInventory();
        open = (Chest) menu;
        System.out.print("[" + name + "] opens " + open.describe());
        return open;
    }

    public void closeInventory() {
        Chest closed = open;
        if (closed != null) {
            open = null;
            server.callEvent(new InventoryCloseEvent(closed, this));
        }
    }
}
