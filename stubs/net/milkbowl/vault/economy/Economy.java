// Stand-in for Vault's net.milkbowl.vault.economy.Economy: only the two calls the plug-in makes.
package net.milkbowl.vault.economy;

public interface Economy {
    double getBalance(String playerName);

    EconomyResponse withdrawPlayer(String playerName, double amount);
}
