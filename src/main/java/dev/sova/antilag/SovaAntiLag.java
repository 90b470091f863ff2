/*
 * Runs the plugin's lifecycle and its admin command. On enable it loads the typed config and
 * language, builds the scheduler adapter, webhook sender and managers, registers four listeners,
 * then starts the heuristic manager and entity capping. On disable it stops those two, unregisters
 * listeners and clears the static handle. The command offers status, top and reload, with every
 * reply text taken from the language manager. Listeners and modules fetch shared components
 * through the getters, mostly in their constructors, which is why construction order matters.
 */
package dev.sova.antilag;

import dev.sova.antilag.config.PluginConfig;
import dev.sova.antilag.i18n.LanguageManager;
import dev.sova.antilag.listener.MetricsListener;
import dev.sova.antilag.listener.RedstoneControlListener;
import dev.sova.antilag.manager.ActionManager;
import dev.sova.antilag.manager.HeuristicManager;
import dev.sova.antilag.model.ChunkData;
import dev.sova.antilag.module.EntityPhysicsCapping;
import dev.sova.antilag.module.IdleLoopDetector;
import dev.sova.antilag.module.LightSpamLimiter;
import dev.sova.antilag.util.DiscordWebhook;
import dev.sova.antilag.util.SchedulerAdapter;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Wires together config/i18n, the scheduler adapter, every manager,
 * every listener and every anti-lag module.
 */
public final class SovaAntiLag extends JavaPlugin {

    /**
     * Set first in onEnable and cleared last in onDisable, so getInstance returns null outside the
     * enabled window.
     */
    private static SovaAntiLag instance;

    private PluginConfig pluginConfig;
    private LanguageManager languageManager;
    private SchedulerAdapter scheduler;

    private DiscordWebhook discordWebhook;
    private ActionManager actionManager;
    private HeuristicManager heuristicManager;
    private EntityPhysicsCapping entityPhysicsCapping;

    @Override
    public void onEnable() {
        instance = this;
        // Copies the bundled config.yml into the data folder only when none exists there, so
        // getConfig reads the admin's file or the defaults.
        saveDefaultConfig();

        this.pluginConfig = new PluginConfig();
        this.pluginConfig.load(getConfig());
        this.languageManager = new LanguageManager(this);
        // The language code comes from the config just loaded, so the config must load first.
        this.languageManager.load(pluginConfig.getLanguage());

        this.scheduler = new SchedulerAdapter(this);
        this.discordWebhook = new DiscordWebhook(this);
        // Each component takes the ones built before it: ActionManager needs the webhook sender
        // and HeuristicManager needs ActionManager.
        this.actionManager = new ActionManager(this, discordWebhook);
        this.heuristicManager = new HeuristicManager(this, actionManager);
        this.entityPhysicsCapping = new EntityPhysicsCapping(this, discordWebhook);

        // Listener constructors copy manager references from this plugin, so every manager must
        // exist before these registrations.
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new MetricsListener(this), this);
        pm.registerEvents(new RedstoneControlListener(this), this);
        pm.registerEvents(new IdleLoopDetector(this), this);
        pm.registerEvents(new LightSpamLimiter(this), this);

        // Listeners are already registered here, so events are being counted by the time the
        // periodic work starts.
        heuristicManager.start();
        entityPhysicsCapping.start();

        getLogger().info("SovaAntiLag enabled. Core: " + scheduler.describe()
                + ", language: " + languageManager.activeCode()
                + ", MSPT threshold: " + pluginConfig.getMsptThreshold() + " ms.");
    }

    @Override
    public void onDisable() {
        // Null checks cover an onEnable that threw before these fields were assigned.
        if (heuristicManager != null) {
            heuristicManager.stop();
        }
        if (entityPhysicsCapping != null) {
            entityPhysicsCapping.stop();
        }
        // Removes every listener this plugin registered in one call.
        HandlerList.unregisterAll(this);
        getLogger().info("SovaAntiLag disabled.");
        instance = null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before any argument parsing, so a sender without it gets only
        // the no-permission message, even for unknown subcommands.
        if (!sender.hasPermission("sovaantilag.admin")) {
            sender.sendMessage(languageManager.get("no-permission"));
            return true;
        }

        if (args.length == 0) {
            languageManager.getList("usage").forEach(sender::sendMessage);
            return true;
        }

        // Matching is case-insensitive: "STATUS" and "status" take the same branch.
        switch (args[0].toLowerCase()) {
            case "status": {
                double mspt = heuristicManager.currentMspt();
                sender.sendMessage(languageManager.get("status-core", scheduler.describe()));
                // MSPT is shown with two decimals, e.g. 38.456 becomes "38.46", next to the
                // configured threshold.
                sender.sendMessage(languageManager.get("status-mspt",
                        String.format("%.2f", mspt), pluginConfig.getMsptThreshold()));
                sender.sendMessage(languageManager.get("status-tracked", heuristicManager.trackedChunks()));
                break;
            }
            case "top": {
                // Asks for the 10 highest-scoring chunks; an empty result gets its own message and
                // returns before the header is sent.
                List<ChunkData> top = heuristicManager.topByScore(10);
                if (top.isEmpty()) {
                    sender.sendMessage(languageManager.get("top-empty"));
                    return true;
                }
                sender.sendMessage(languageManager.get("top-header"));
                for (ChunkData data : top) {
                    sender.sendMessage(languageManager.get("top-entry",
                            data.getWorldName(), data.getChunkX(), data.getChunkZ(),
                            String.format("%.2f", data.getLastScore()), data.getState()));
                }
                break;
            }
            case "reload": {
                // Rereads the file from disk, then fills the existing PluginConfig instance that
                // other components already hold, then reloads the language because its code may
                // have changed.
                reloadConfig();
                pluginConfig.load(getConfig());
                languageManager.load(pluginConfig.getLanguage());
                sender.sendMessage(languageManager.get("reload-success"));
                break;
            }
            default:
                sender.sendMessage(languageManager.get("unknown-subcommand"));
                break;
        }
        // Returning true keeps Bukkit from printing the plugin.yml usage string; usage text comes
        // from the language file instead.
        return true;
    }

    /**
     * These accessors return null until onEnable assigns the fields.
     */
    public static SovaAntiLag getInstance() { return instance; }
    public PluginConfig getPluginConfig() { return pluginConfig; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public SchedulerAdapter getScheduler() { return scheduler; }
    public DiscordWebhook getDiscordWebhook() { return discordWebhook; }
    public ActionManager getActionManager() { return actionManager; }
    public HeuristicManager getHeuristicManager() { return heuristicManager; }
    public EntityPhysicsCapping getEntityPhysicsCapping() { return entityPhysicsCapping; }
}
