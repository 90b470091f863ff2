// Stand-in for the Paper API: the base of a plug-in; it reads its name from the plugin.yml of its own jar,
// and its data folder is plugins/<name>.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final String name;
    private final File dataFolder;
    private final Logger logger;
    private FileConfiguration config;

    /**
     * Any subclass can be built here; Paper's constructor throws unless its plugin class loader
     * loaded it.
     */
    protected JavaPlugin() {
        this.name = YamlConfiguration.loadConfiguration(
            new InputStreamReader(getResource("plugin.yml"), StandardCharsets.UTF_8)).getString("name", null);
        this.dataFolder = new File("plugins", name);
        this.logger = Logger.getLogger(name);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public final Server getServer() { return Bukkit.getServer(); }

    @Override
    public final Logger getLogger() { return logger; }

    public final File getDataFolder() { return dataFolder; }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Copies a resource of the jar into the data folder; one that the jar lacks is an IllegalArgumentException. */
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // Returns silently where Paper logs a warning that the file already exists.
            if (out.exists() && !replace) return;
            Files.createDirectories(out.getParentFile().toPath());
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Reads only the file: unlike Paper, the jar's config.yml gives no defaults for keys it
        // lacks.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
