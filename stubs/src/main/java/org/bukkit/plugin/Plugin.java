// Stand-in for the Paper API: a plug-in as the server sees it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    Logger getLogger();

    void onEnable();

    void onDisable();
}
