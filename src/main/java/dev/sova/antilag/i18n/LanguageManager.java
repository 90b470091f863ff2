package dev.sova.antilag.i18n;

import dev.sova.antilag.SovaAntiLag;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages of the command, read from lang/&lt;code&gt;.yml in the data folder. A bundled file is saved
 * there the first time, so that an admin can edit it.
 */
public final class LanguageManager {

    private final SovaAntiLag plugin;
    private FileConfiguration messages;
    private String activeCode;

    public LanguageManager(SovaAntiLag plugin) {
        this.plugin = plugin;
    }

    /** A code with no file, saved or bundled, falls back to en. */
    public void load(String code) {
        String path = "lang/" + code + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try {
                plugin.saveResource(path, false);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("No messages for language '" + code + "', using en.");
                load("en");
                return;
            }
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
        this.activeCode = code;
    }

    public String activeCode() {
        return activeCode;
    }

    /** The message with {0}, {1}, ... replaced by the arguments; a missing key gives the key itself. */
    public String get(String key, Object... args) {
        String message = messages.getString(key, key);
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }

    public List<String> getList(String key) {
        return messages.getStringList(key);
    }
}
