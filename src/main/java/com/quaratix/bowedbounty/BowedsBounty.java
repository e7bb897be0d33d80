/*
 * Bootstraps the bounty plugin and owns its shared managers. onEnable records the static instance,
 * starts bStats metrics and writes the default config. It then builds the exclusion, storage and
 * GUI managers, wires the bounty command and the two listeners, and schedules an expiration task
 * every 1200 ticks (one minute at 20 ticks per second). Other classes reach the managers through
 * getInstance and the getters. reloadConfig is overridden so every config reload also reloads
 * exclusions and reschedules or removes the async update-check timer, and onDisable cancels that
 * timer after storage cleanup.
 */
package com.quaratix.bowedbounty;

import com.quaratix.bowedbounty.commands.BountyCommand;
import com.quaratix.bowedbounty.commands.BountyTabCompleter;
import com.quaratix.bowedbounty.gui.GUIManager;
import com.quaratix.bowedbounty.listeners.BountyListener;
import com.quaratix.bowedbounty.listeners.GUIListener;
import com.quaratix.bowedbounty.storage.StorageManager;
import com.quaratix.bowedbounty.tasks.BountyExpirationTask;
import com.quaratix.bowedbounty.utils.ExclusionManager;
import com.quaratix.bowedbounty.utils.UpdateChecker;

import org.bstats.bukkit.Metrics;
import org.bukkit.ChatColor;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * The manager fields stay null until onEnable builds them, and live for the plugin's lifetime.
 */
public class BowedsBounty extends JavaPlugin {
    /**
     * Set first in onEnable so objects constructed later in the same call can already reach the
     * plugin through getInstance.
     */
    private static BowedsBounty instance;
    private StorageManager storageManager;
    private GUIManager guiManager;
    private UpdateChecker updateChecker;
    private ExclusionManager exclusionManager;
    /**
     * Handle to the repeating async update check. Null means no check is scheduled, which both
     * onEnable and reloadConfig test before scheduling.
     */
    private BukkitTask updateCheckerTask;

    @Override
    public void onEnable() {
        instance = this;

        // Initialize bStats
        int pluginId = 0;
        new Metrics(this, pluginId);

        // Show startup message
        getLogger().info("BowedsBounty - A bounty plugin based on trading instead of economy");
        getLogger().info("Version: " + getDescription().getVersion());
        getLogger().info("Author: Tamsin Reed");
        getLogger().info("");

        // Save default config
        saveDefaultConfig();

        // Initialize managers
        exclusionManager = new ExclusionManager(this);
        // exclusionManager is built outside initializeManagers and earlier, so a reloadConfig
        // triggered by a later getConfig call finds it non-null and loads its exclusions.
        initializeManagers();

        // Register commands
        registerCommands();

        // Register events
        registerEvents();

        // Start expiration checker
        new BountyExpirationTask(this).runTaskTimer(this, 1200L, 1200L);

        // Initialize update checker if enabled in config. The first getConfig() call above runs
        // reloadConfig(), which may have scheduled it already.
        if (updateCheckerTask == null && getConfig().getBoolean("settings.check-updates", true)) {
            updateChecker = new UpdateChecker(this);
            getServer().getPluginManager().registerEvents(updateChecker, this);

            // Get check interval in hours from config (default 24 hours)
            int checkInterval = getConfig().getInt("settings.update-check-interval", 24);
            // Convert hours to ticks (1 hour = 60 * 60 * 20 ticks)
            long intervalTicks = checkInterval * 60 * 60 * 20L;

            // Example: the default of 24 hours gives 24 * 3600 * 20 = 1,728,000 ticks. That value
            // serves as both the first delay and the period, so the first check comes one interval
            // after enable rather than at startup, and it runs off the main thread.
            updateCheckerTask = getServer().getScheduler().runTaskTimerAsynchronously(this,
                    () -> updateChecker.checkForUpdates(),
                    intervalTicks, // Initial delay
                    intervalTicks  // Repeat delay
            );
        }

        getLogger().info("Plugin has been enabled successfully!");
        getLogger().info("");
    }

    @Override
    public void onDisable() {
        // storageManager is still null if enabling stopped before initializeManagers ran, so the
        // guard keeps shutdown from throwing.
        if (storageManager != null) {
            storageManager.cleanup();
        }

        // Cancel update checker task if it exists
        if (updateCheckerTask != null) {
            updateCheckerTask.cancel();
        }

        getLogger().info("BowedsBounty has been disabled!");
    }

    private void initializeManagers() {
        storageManager = new StorageManager(this);
        guiManager = new GUIManager(this);
    }

    private void registerCommands() {
        // getCommand returns null when bounty is not declared in the plugin descriptor, so these
        // lines depend on that declaration.
        getCommand("bounty").setExecutor(new BountyCommand(this));
        getCommand("bounty").setTabCompleter(new BountyTabCompleter(this));
    }

    private void registerEvents() {
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new BountyListener(this), this);
    }

    @Override
    public void reloadConfig() {
        // Runs on every config reload, including the first lazy load from getConfig, so these side
        // effects can also happen during onEnable.
        super.reloadConfig();
        if (exclusionManager != null) {
            exclusionManager.loadExclusions();
        }

        // Reload update checker settings if enabled
        if (updateCheckerTask != null) {
            // The old timer is cancelled first so a changed interval or a disabled check takes
            // effect. It is rescheduled below only while checks stay enabled.
            updateCheckerTask.cancel();
            updateCheckerTask = null;
        }

        if (getConfig().getBoolean("settings.check-updates", true)) {
            // The listener is registered only when a new checker is created, so repeated reloads
            // with checks on keep a single registration.
            if (updateChecker == null) {
                updateChecker = new UpdateChecker(this);
                getServer().getPluginManager().registerEvents(updateChecker, this);
            }

            int checkInterval = getConfig().getInt("settings.update-check-interval", 24);
            long intervalTicks = checkInterval * 60 * 60 * 20L;

            updateCheckerTask = getServer().getScheduler().runTaskTimerAsynchronously(this,
                    () -> updateChecker.checkForUpdates(),
                    intervalTicks,
                    intervalTicks
            );
        } else {
            // Unregister the listener too, so a later re-enable does not add a second one.
            HandlerList.unregisterAll(updateChecker);
            updateChecker = null;
        }
    }

    /**
     * The prefix and messages.KEY, colour codes translated.
     */
    public String getMessage(String key) {
        // The prefix and the keyed message are joined first, then every &-code in the combined
        // text becomes a colour code, so the prefix's colours can carry into the message.
        return ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("messages.prefix") + getConfig().getString("messages." + key));
    }

    public static BowedsBounty getInstance() {
        return instance;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public ExclusionManager getExclusionManager() {
        return exclusionManager;
    }
}
