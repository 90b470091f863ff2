// Stand-in for the Paper API: the few materials that the plug-in and the stand-in console use.
package org.bukkit;

public enum Material {
    AIR, STONE, COBBLESTONE, WHEAT, PISTON, REDSTONE_WIRE, REDSTONE_LAMP, DISPENSER, DROPPER, HOPPER, CHEST
}
