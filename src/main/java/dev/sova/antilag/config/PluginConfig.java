/*
 * Reads every tunable value from a FileConfiguration into plain fields and exposes them through
 * getters. Until load runs, numbers read as 0, booleans as false and strings as null. Calling load
 * again overwrites every field in place, so components holding this instance see reloaded values
 * without fetching it again. Each key has a fallback that applies when the key is missing.
 */
package dev.sova.antilag.config;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed access to every tunable threshold in config.yml. All fields are cached on
 * load so the hot path never performs YAML lookups.
 */
public final class PluginConfig {

    private String language;
    private double msptThreshold;
    /**
     * Fields named Ticks are server ticks and fields named Seconds are seconds; at 20 ticks per
     * second this default of 20 ticks is one second.
     */
    private int scanIntervalTicks;
    /**
     * Read as a double; the default is 10.0.
     */
    private double suspiciousScore;

    private boolean idleLoopEnabled;
    private int idleMaxEmptyActivationsPerSecond;

    private boolean lightSpamEnabled;
    private int lightMaxTogglesPerSecond;
    private int lightLockDurationSeconds;

    private boolean entityCappingEnabled;
    private int entityMaxPerBlock;
    private int entityDisableDurationSeconds;
    private int entityScanIntervalTicks;

    /**
     * Stored as a double, default 0.8, with no clamping to any range.
     */
    private double throttleSkipChance;
    private int freezeGraceSeconds;
    private int freezeDurationSeconds;

    private boolean discordEnabled;
    private String discordWebhookUrl;

    /**
     * A missing key yields the second argument, e.g. no mspt-threshold gives 40.0. Values are
     * stored as read, with no range or sign checks, so callers see exactly what the YAML holds.
     */
    public void load(FileConfiguration cfg) {
        this.language = cfg.getString("language", "en");
        this.msptThreshold = cfg.getDouble("mspt-threshold", 40.0);
        this.scanIntervalTicks = cfg.getInt("scan-interval-ticks", 20);
        this.suspiciousScore = cfg.getDouble("heuristic.suspicious-score", 10.0);

        this.idleLoopEnabled = cfg.getBoolean("idle-loop.enabled", true);
        // An integer count per second, default 10.
        this.idleMaxEmptyActivationsPerSecond = cfg.getInt("idle-loop.max-empty-activations-per-second", 10);

        this.lightSpamEnabled = cfg.getBoolean("light-spam.enabled", true);
        this.lightMaxTogglesPerSecond = cfg.getInt("light-spam.max-toggles-per-second", 5);
        // Lock time is in seconds, unlike the tick-based scan intervals.
        this.lightLockDurationSeconds = cfg.getInt("light-spam.lock-duration-seconds", 10);

        this.entityCappingEnabled = cfg.getBoolean("entity-capping.enabled", true);
        this.entityMaxPerBlock = cfg.getInt("entity-capping.max-entities-per-block", 20);
        this.entityDisableDurationSeconds = cfg.getInt("entity-capping.disable-duration-seconds", 60);
        // Default 40 ticks, two seconds at 20 ticks per second.
        this.entityScanIntervalTicks = cfg.getInt("entity-capping.scan-interval-ticks", 40);

        this.throttleSkipChance = cfg.getDouble("action.throttle-skip-chance", 0.8);
        this.freezeGraceSeconds = cfg.getInt("action.freeze-grace-seconds", 10);
        // Both action timings are in seconds: 10 for the grace period and 300 for the freeze by
        // default.
        this.freezeDurationSeconds = cfg.getInt("action.freeze-duration-seconds", 300);

        this.discordEnabled = cfg.getBoolean("discord.enabled", false);
        this.discordWebhookUrl = cfg.getString("discord.webhook-url", "");
    }

    /**
     * Getters return cached fields only and never touch the YAML.
     */
    public String getLanguage() { return language; }
    public double getMsptThreshold() { return msptThreshold; }
    public int getScanIntervalTicks() { return scanIntervalTicks; }
    public double getSuspiciousScore() { return suspiciousScore; }

    public boolean isIdleLoopEnabled() { return idleLoopEnabled; }
    public int getIdleMaxEmptyActivationsPerSecond() { return idleMaxEmptyActivationsPerSecond; }

    public boolean isLightSpamEnabled() { return lightSpamEnabled; }
    public int getLightMaxTogglesPerSecond() { return lightMaxTogglesPerSecond; }
    public int getLightLockDurationSeconds() { return lightLockDurationSeconds; }

    public boolean isEntityCappingEnabled() { return entityCappingEnabled; }
    public int getEntityMaxPerBlock() { return entityMaxPerBlock; }
    public int getEntityDisableDurationSeconds() { return entityDisableDurationSeconds; }
    public int getEntityScanIntervalTicks() { return entityScanIntervalTicks; }

    public double getThrottleSkipChance() { return throttleSkipChance; }
    public int getFreezeGraceSeconds() { return freezeGraceSeconds; }
    public int getFreezeDurationSeconds() { return freezeDurationSeconds; }

    public boolean isDiscordEnabled() { return discordEnabled; }
    public String getDiscordWebhookUrl() { return discordWebhookUrl; }
}
