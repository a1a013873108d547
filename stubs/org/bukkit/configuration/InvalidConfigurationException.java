// Stand-in for the Paper API's org.bukkit.configuration.InvalidConfigurationException (written from the plug-in's calls; see README).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
