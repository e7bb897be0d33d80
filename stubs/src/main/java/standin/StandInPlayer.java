// Stand-in for a player (see README), online or offline: permissions (ops have all), printed
// messages, a 36-slot inventory and the open menu.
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

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    @Override
    public boolean hasPlayedBefore() {
        return lastPlayed > 0;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return open;
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        closeInventory();
        open = (Chest) menu;
        System.out.print("[" + name + "] opens " + open.describe());
        return open;
    }

    @Override
    public void closeInventory() {
        Chest closed = open;
        if (closed != null) {
            open = null;
            server.callEvent(new InventoryCloseEvent(closed, this));
        }
    }

    void quit() {
        closeInventory();
        online = false;
        lastPlayed = System.currentTimeMillis();
    }
}
