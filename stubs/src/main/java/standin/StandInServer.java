// Stand-in for a Minecraft server (see README): plug-ins, players, menus, events and ticks in memory.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Also the console, which may do everything. */
public class StandInServer implements Server, PluginManager, BukkitScheduler, CommandSender {
    private final File root;
    public final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;

    final World world = (location, item) -> {
        System.out.println("[world] dropped " + item);
        return new Item() { };
    };

    private record Handler(Listener listener, Method method) { }

    private class Task implements BukkitTask {
        private Runnable runnable;
        private long period;
        private long next;

        public void cancel() {
            tasks.remove(this);
        }
    }

    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    /** Loads and enables the plug-in whose plugin.yml the class loader holds. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()), loader);
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void stop() {
        // Disables in load order and leaves the plug-ins' handlers and tasks in place, where
        // Bukkit goes in reverse order and cancels both.
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    /** One console line, as README lists them. */
    public void run(String line) {
        String[] words = line.stripLeading().split(" ");
        StandInPlayer player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = players.computeIfAbsent(words[1], name -> new StandInPlayer(this, name,
                        UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes())));
                player.online = true;
                player.lastPlayed = System.currentTimeMillis();
                callEvent(new PlayerJoinEvent(player));
            }
            case "console" -> command(this, line.stripLeading().split(" ", 2)[1], false);
            case "tab" -> System.out.println(command(player, line.stripLeading().split(" ", 3)[2], true));
            case "click" -> click(player, Integer.parseInt(words[2]));
            case "put" -> put(player, Integer.parseInt(words[2]), Material.valueOf(words[3]), Integer.parseInt(words[4]));
            case "close" -> player.closeInventory();
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
            case "inv" -> System.out.print(((Chest) player.getInventory()).describe());
            case "op" -> player.op = true;
            case "perm" -> player.permissions.add(words[2]);
            case "kill" -> {
                player.killer = words.length > 2 ? players.get(words[2]) : null;
                callEvent(new PlayerDeathEvent(player));
            }
            case "quit" -> {
                player.closeInventory();
                player.online = false;
                player.lastPlayed = System.currentTimeMillis();
            }
            case "tick" -> tick(Long.parseLong(words[1]));
            default -> command(players.get(words[0]), line.substring(line.indexOf('/') + 1), false);
        }
    }

    /** A raw slot past the menu's size is in the player's inventory; true when no handler cancelled the click. */
    private boolean click(StandInPlayer player, int rawSlot) {
        Chest menu = Objects.requireNonNull(player.open, "no menu open");
        InventoryClickEvent event = new InventoryClickEvent(menu, player, rawSlot);
        callEvent(event);
        return !event.isCancelled();
    }

    /** Moves an amount of a material from the player's inventory into an empty menu slot, if the click goes ahead. */
    private void put(StandInPlayer player, int slot, Material material, int amount) {
        Inventory inventory = player.getInventory();
        for (int from = 0; from < inventory.getSize(); from++) {
            ItemStack stack = inventory.getItem(from);
            if (stack != null && stack.getType() == material && stack.getAmount() >= amount) {
                if (click(player, slot)) {
                    stack.setAmount(stack.getAmount() - amount);
                    inventory.setItem(from, stack.getAmount() == 0 ? null : stack);
                    player.open.setItem(slot, new ItemStack(material, amount));
                }
                return;
            }
        }
        throw new IllegalStateException("Nothing to put");
    }

    /** Runs a command line such as "bounty reload", or with tab, returns its completions. */
    private Object command(CommandSender sender, String commandLine, boolean tab) {
        String[] words = commandLine.split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = plugins.stream().map(plugin -> plugin.getCommand(words[0])).filter(Objects::nonNull)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown command " + words[0]));
        return tab ? command.tabComplete(sender, words[0], args) : command.execute(sender, words[0], args);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, where Bukkit also takes non-public declared ones. The
        // plugin is ignored, and a handler's parameters are not checked until an event reaches it.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    public void unregister(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    /** A handler's failure is thrown on. */
    public void callEvent(Event event) {
        // Handlers run in registration order with no priorities. Each handler whose parameter type
        // matches runs, and an exception thrown inside a handler comes out wrapped in
        // IllegalStateException instead of being logged as Bukkit does.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Async tasks run on the ticks too. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : tasks) {
                if (task.next <= currentTick) {
                    if (task.period < 0) {
                        task.cancel();
                    } else {
                        task.next = currentTick + Math.max(1, task.period);
                    }
                    task.runnable.run();
                }
            }
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.period = period;
        task.next = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    /**
     * Runs on the thread that calls tick, not on a separate thread as Bukkit's asynchronous tasks
     * do.
     */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        return getOfflinePlayer(id).getPlayer();
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, null, id));
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The holder is dropped and the size is not checked, where Bukkit requires a multiple of 9
        // from 9 to 54.
        return new Chest(size, title);
    }

    public int broadcastMessage(String message) {
        sendMessage(message);
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        return getOnlinePlayers().size();
    }

    public void sendMessage(String message) {
        System.out.println("[console] " + ChatColor.stripColor(message));
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public String getName() {
        return "CONSOLE";
    }
}
