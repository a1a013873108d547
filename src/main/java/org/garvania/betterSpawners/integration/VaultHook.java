package org.garvania.betterSpawners.integration;

import java.lang.reflect.Method;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Calls Vault's economy through reflection so there is no compile-time dependency. Without Vault
 * or a registered economy, isEnabled is false.
 */
public class VaultHook {
    private final JavaPlugin plugin;
    private Object provider;
    private Method getBalanceMethod;
    private Method withdrawMethod;
    private Method transactionSuccessMethod;

    public VaultHook(JavaPlugin plugin) {
        this.plugin = plugin;
        if (!plugin.getServer().getPluginManager().isPluginEnabled("Vault")) {
            return;
        }
        try {
            Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
            RegisteredServiceProvider<?> registration = plugin.getServer().getServicesManager().getRegistration(economyClass);
            // Vault without an economy plug-in registers no provider.
            if (registration == null) {
                return;
            }
            // Looked up on the interface and the declared response type rather than on the
            // provider's own classes, which need not be public.
            getBalanceMethod = economyClass.getMethod("getBalance", String.class);
            withdrawMethod = economyClass.getMethod("withdrawPlayer", String.class, double.class);
            transactionSuccessMethod = withdrawMethod.getReturnType().getMethod("transactionSuccess");
            // Set last, so isEnabled is true only when every method was found.
            provider = registration.getProvider();
        } catch (Exception ex) {
            plugin.getLogger().warning("[BetterSpawners] Vault economy hook failed: " + ex.getMessage());
        }
    }

    public boolean isEnabled() {
        return provider != null;
    }

    public double getBalance(String playerName) {
        if (!isEnabled()) {
            return 0.0;
        }
        try {
            Object result = getBalanceMethod.invoke(provider, playerName);
            if (!(result instanceof Number)) {
                return 0.0;
            }
            return ((Number) result).doubleValue();
        } catch (Exception ex) {
            plugin.getLogger().warning("[BetterSpawners] Vault balance check failed: " + ex.getMessage());
            return 0.0;
        }
    }

    /**
     * False unless the economy reports success, so a failed call never unlocks anything.
     */
    public boolean withdraw(String playerName, double amount) {
        if (!isEnabled()) {
            return false;
        }
        try {
            Object response = withdrawMethod.invoke(provider, playerName, amount);
            if (response == null) {
                return false;
            }
            return Boolean.TRUE.equals(transactionSuccessMethod.invoke(response));
        } catch (Exception ex) {
            plugin.getLogger().warning("[BetterSpawners] Vault withdrawal failed: " + ex.getMessage());
            return false;
        }
    }
}
