// Stand-in for the DecentHolograms plug-in: while it runs, DHAPI keeps holograms.
package eu.decentsoftware.holograms.plugin;

import eu.decentsoftware.holograms.api.DHAPI;
import org.bukkit.plugin.java.JavaPlugin;

public class DecentHologramsPlugin extends JavaPlugin {
    @Override
    public void onDisable() {
        DHAPI.HOLOGRAMS.clear();
    }
}
