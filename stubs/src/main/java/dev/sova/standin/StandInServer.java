// Stand-in server: no Paper, only what lets a plug-in's code run. It loads the plug-in jar named on its
// command line (data folder plugins/<name>), ticks 20 times a second and runs each console line of
// standard input on the tick thread.
package dev.sova.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    private static final String USAGE = "Console lines: sovaantilag [args] | player sovaantilag [args] | reload"
        + " | mspt <ms> | setblock <x> <y> <z> <MATERIAL> | redstone <x> <y> <z> <old> <new>"
        + " | piston|dispense|grow|break <x> <y> <z> | move <x1> <y1> <z1> <x2> <y2> <z2> <MATERIAL>"
        + " | spawn <x> <y> <z> <count> [vehicle] | kill <x> <y> <z> | collision <x> <y> <z> | stop";

    /** The console has every permission; the player has none. */
    private record Sender(String prefix, boolean admin) implements CommandSender {
        /**
         * The player here refuses every permission, even those that a real server grants to all
         * players by default.
         */
        @Override
        public boolean hasPermission(String name) { return admin; }

        @Override
        public void sendMessage(String message) { System.out.println(prefix + message); }
    }

    private final File jar;
    private final Server server = new Server();
    private final World world = server.getWorlds().get(0);
    private JavaPlugin plugin;
    private Set<?> commands;

    private StandInServer(File jar) {
        this.jar = jar;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        new StandInServer(new File(args[0])).run();
    }

    private void run() throws Exception {
        Bukkit.setServer(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        enable();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                String[] args = line.trim().split("\\s+");
                if (args[0].equals("stop")) {
                    plugin.onDisable();
                    System.exit(0);
                }
                try {
                    handle(args);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
            try {
                server.getGlobalRegionScheduler().tick();
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
            // A fixed 50 ms sleep follows each tick's work, so ticks run slower than 20 a second
            // when that work takes time, whereas a real server shortens the wait by the time
            // spent.
            Thread.sleep(50);
        }
    }

    /** Loads the plug-in from its jar anew, as a server's start and reload do, and enables it. */
    private void enable() throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
            new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        commands = ((Map<?, ?>) description.get("commands")).keySet();
        plugin = (JavaPlugin) loader.loadClass(description.getString("main", null))
            .getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    private void handle(String[] a) throws Exception {
        switch (a[0]) {
            case "player" -> command(new Sender("[to player] ", false), Arrays.copyOfRange(a, 1, a.length));
            case "reload" -> {
                plugin.onDisable();
                enable();
            }
            // MSPT is whatever the console last set, not measured from the ticks as it is in
            // Paper.
            case "mspt" -> server.setAverageTickTime(Double.parseDouble(a[1]));
            case "setblock" -> block(a, 1).setType(Material.valueOf(a[4].toUpperCase()));
            case "redstone" -> {
                BlockRedstoneEvent event = new BlockRedstoneEvent(block(a, 1),
                    Integer.parseInt(a[4]), Integer.parseInt(a[5]));
                server.getPluginManager().callEvent(event);
                System.out.println("New current: " + event.getNewCurrent());
            }
            case "piston" -> {
                fire(new BlockPistonExtendEvent(block(a, 1)));
                fire(new BlockPistonRetractEvent(block(a, 1)));
            }
            case "dispense" -> fire(new BlockDispenseEvent(block(a, 1)));
            case "grow" -> fire(new BlockGrowEvent(block(a, 1)));
            case "break" -> fire(new BlockBreakEvent(block(a, 1)));
            case "move" -> {
                Inventory destination = ((Container) block(a, 4).getState()).getInventory();
                if (!fire(new InventoryMoveItemEvent(((Container) block(a, 1).getState()).getInventory(), destination))) {
                    destination.setItem(destination.firstEmpty(), new ItemStack(Material.valueOf(a[7].toUpperCase())));
                }
            }
            case "spawn" -> {
                Block block = block(a, 1);
                Location at = new Location(world, block.getX() + 0.5, block.getY(), block.getZ() + 0.5);
                for (int i = Integer.parseInt(a[4]); i > 0; i--) {
                    world.getEntities().add(a.length > 5 && a[5].equals("vehicle") ? new Vehicle(at) : new LivingEntity(at));
                }
                at.getChunk();
            }
            case "kill" -> {
                LivingEntity victim = livingAt(block(a, 1)).findFirst().orElseThrow();
                server.getPluginManager().callEvent(new EntityDeathEvent(victim));
                victim.remove();
            }
            case "collision" -> {
                List<LivingEntity> living = livingAt(block(a, 1)).toList();
                System.out.println(living.size() + " living entities, "
                    + living.stream().filter(LivingEntity::isCollidable).count() + " collidable");
            }
            default -> command(new Sender("", true), a);
        }
    }

    private void command(CommandSender sender, String[] a) {
        // Only the names listed under commands in plugin.yml are accepted here, not their aliases
        // as in Bukkit.
        if (a.length == 0 || !commands.contains(a[0])) {
            System.out.println(USAGE);
            return;
        }
        plugin.onCommand(sender, new Command(), a[0], Arrays.copyOfRange(a, 1, a.length));
    }

    /** Fires an event and prints whether it was cancelled. */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        System.out.println(event.getClass().getSimpleName() + " cancelled: " + cancelled);
        return cancelled;
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private Stream<LivingEntity> livingAt(Block block) {
        return world.getEntities().stream()
            .filter(e -> e instanceof LivingEntity && e.getLocation().getBlockX() == block.getX()
                && e.getLocation().getBlockY() == block.getY() && e.getLocation().getBlockZ() == block.getZ())
            .map(LivingEntity.class::cast);
    }
}
