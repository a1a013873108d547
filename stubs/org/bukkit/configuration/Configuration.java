// Stand-in for the Paper API's org.bukkit.configuration.Configuration (written from the plug-in's calls; see README).
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
    private Configuration defaults;

    // Consulted by every getter of this root and its sub-sections for missing paths.
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    public Configuration getDefaults() {
        return defaults;
    }
}
