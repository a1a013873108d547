// Stand-in host: plays the Paper server's part for the plug-in. It loads the plug-in as a server
// does (plugin.yml from the classpath, the main class by reflection, after the optional stand-in
// plug-ins named at start) and turns typed lines into player actions and events. See README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.destroystokyo.paper.entity.ai.MobGoals;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.plugin.DecentHologramsPlugin;
import net.milkbowl.vault.Vault;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    // a vanilla spawner's default delay, for spawners the plug-in does not take over
    private static final int VANILLA_SPAWN_DELAY = 200;
    // a killed mob's own drops, so that kept and replaced drops can be told apart
    private static final Map<EntityType, Material> DEFAULT_DROPS = new EnumMap<>(Map.of(
            EntityType.ZOMBIE, Material.ROTTEN_FLESH, EntityType.SKELETON, Material.BONE,
            EntityType.SPIDER, Material.STRING, EntityType.CREEPER, Material.GUNPOWDER,
            EntityType.COW, Material.BEEF, EntityType.PIG, Material.PORKCHOP,
            EntityType.CHICKEN, Material.FEATHER, EntityType.BLAZE, Material.BLAZE_ROD));

    private final Server server;
    private final World world;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender consoleSender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            for (String line : message.split("\n")) {
                server.print("[CONSOLE] " + ChatColor.stripColor(line));
            }
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private Player player;
    private boolean stopped;

    public Console(File folder, boolean echo, String... optionalPlugins) throws Exception {
        server = new Server(folder, echo);
        Bukkit.setServer(server);
        world = server.getWorlds().get(0);
        DHAPI.HOLOGRAMS.clear();
        for (String name : optionalPlugins) {
            JavaPlugin plugin = switch (name) {
                case "Vault" -> new Vault();
                case "WorldGuard" -> new WorldGuardPlugin();
                case "DecentHolograms" -> new DecentHologramsPlugin();
                default -> throw new IllegalArgumentException("No stand-in plug-in " + name);
            };
            enable(plugin, name, null);
        }
        // the plug-in under test, found as a server finds it: by its plugin.yml
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml is not on the classpath");
            }
            YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            JavaPlugin main = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
            // The depend and softdepend lists are not read, so the optional plug-ins are always
            // enabled first and a missing hard dependency does not stop loading, unlike a server.
            enable(main, description.getString("name"), description);
        }
    }

    private void enable(JavaPlugin plugin, String name, YamlConfiguration description) {
        plugin.init(server, name, description);
        server.getPluginManager().addPlugin(plugin);
        plugins.add(plugin);
        server.print("Enabling " + name);
        plugin.setEnabled(true);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: Console <server folder> [DecentHolograms] [WorldGuard] [Vault]");
            return;
        }
        Console console = new Console(new File(args[0]), true, Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped && (line = in.readLine()) != null) {
            System.out.println("> " + line);
            console.run(line);
        }
        console.stop();
    }

    public Server getServer() {
        return server;
    }

    // runs one line, then one server tick, and waits for background work; returns what it printed
    public String run(String line) {
        int start = server.transcriptLength();
        String[] words = line.trim().split("\\s+");
        try {
            if (!execute(line.trim(), words)) {
                server.print("Unknown line: " + line);
            }
        } catch (RuntimeException ex) {
            server.print("Error: " + ex);
        }
        if (!stopped && !words[0].equals("tick")) {
            tick(1);
        }
        return server.transcriptFrom(start);
    }

    private boolean execute(String line, String[] words) {
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "console" -> command(consoleSender, line.substring("console".length()).trim());
            case "tab" -> tab(line.substring("tab".length()).trim());
            case "click" -> click(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
            case "give" -> give(Material.valueOf(words[1].toUpperCase()), words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "hold" -> player().getInventory().setHeldItemSlot(Integer.parseInt(words[1]));
            case "chat" -> chat(line.length() > 5 ? line.substring(5) : "");
            case "tp" -> teleport(block(words).getLocation().add(0.5, 0, 0.5));
            case "place" -> place(block(words));
            case "break" -> breakBlock(block(words));
            case "use" -> use(block(words), words.length > 4 && words[4].equals("sneak"));
            case "block" -> describe(block(words));
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "kill" -> kill(words.length > 1 ? words[1] : "all");
            case "look" -> look();
            case "money" -> money(words);
            case "region" -> region(words);
            case "stop" -> stop();
            default -> {
                if (!line.startsWith("/")) {
                    return false;
                }
                command(player(), line.substring(1));
            }
        }
        return true;
    }

    private Player player() {
        if (player == null) {
            throw new IllegalStateException("no player has joined");
        }
        return player;
    }

    private Block block(String[] words) {
        // a player has to close any open menu before it can reach a block
        if (player != null && !words[0].equals("block")) {
            player.closeInventory();
        }
        return world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private void join(String name, boolean op) {
        for (Player online : world.getPlayers()) {
            if (online.getName().equals(name)) {
                player = online;
                server.print(name + " is now acting");
                return;
            }
        }
        // No PlayerJoinEvent is fired, unlike a server, which fires one for each player that
        // joins.
        player = new Player(world, name, new Location(world, 0.5, 64, 0.5), op);
        world.addEntity(player);
        server.print(name + " joined" + (op ? " (op)" : ""));
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.split("\\s+");
        PluginCommand command = server.getPluginCommand(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(String text) {
        // a command followed by a space completes its first argument, as the chat box does
        String[] parts = (text.contains(" ") ? text : text + " ").split(" ", -1);
        PluginCommand command = server.getPluginCommand(parts[0].toLowerCase());
        if (command == null) {
            server.print("No completions");
            return;
        }
        List<String> completions = command.tabComplete(player == null ? consoleSender : player, parts[0],
                Arrays.copyOfRange(parts, 1, parts.length));
        server.print("Completions: " + String.join(", ", completions));
    }

    private void click(int slot, String kind) {
        InventoryView view = player().getOpenInventory();
        if (slot < 0 || slot >= view.countSlots()) {
            server.print("No slot " + slot + " in \"" + ChatColor.stripColor(view.getTitle()) + "\"");
            return;
        }
        // Every kind of click only swaps cursor and slot, while a server's right click takes half
        // a stack and a shift click moves the item to the other inventory.
        ClickType click = switch (kind) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, slot, click);
        server.getPluginManager().callEvent(event);
        // not cancelled: the cursor and the slot change places, as a plain click does
        if (!event.isCancelled()) {
            ItemStack cursor = view.getCursor();
            view.setCursor(view.getItem(slot));
            view.setItem(slot, cursor);
        }
    }

    private void give(Material material, int amount) {
        for (ItemStack left : player().getInventory().addItem(new ItemStack(material, amount)).values()) {
            world.dropItemNaturally(player.getLocation(), left);
        }
        server.print("Gave " + amount + " " + material + " to " + player.getName());
    }

    private void chat(String message) {
        Player who = player();
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, who, message);
        // fired off the main thread, as a server fires chat
        Thread thread = new Thread(() -> server.getPluginManager().callEvent(event), "Async Chat Thread");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        if (!event.isCancelled()) {
            // The typed message is printed as is, so a handler's setMessage or setFormat has no
            // effect here, unlike a server, which prints with the event's format and message.
            server.print("<" + who.getName() + "> " + message);
        }
    }

    private void teleport(Location to) {
        player().teleport(to);
        server.print(player.getName() + " is at " + to);
        int chunkX = to.getBlockX() >> 4;
        int chunkZ = to.getBlockZ() >> 4;
        for (int x = chunkX - World.VIEW_DISTANCE; x <= chunkX + World.VIEW_DISTANCE; x++) {
            for (int z = chunkZ - World.VIEW_DISTANCE; z <= chunkZ + World.VIEW_DISTANCE; z++) {
                world.loadChunk(x, z);
            }
        }
    }

    private void place(Block block) {
        ItemStack held = player().getInventory().getItemInMainHand();
        if (held.getType() == Material.AIR) {
            server.print("Nothing in hand");
            return;
        }
        Material before = block.getType();
        block.setType(held.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, held, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
            server.print("Placing was cancelled");
            return;
        }
        held.setAmount(held.getAmount() - 1);
        server.print("Placed " + block.getType() + " at " + block.getLocation());
    }

    private void breakBlock(Block block) {
        if (block.getType() == Material.AIR) {
            server.print("Nothing to break");
            return;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("Breaking was cancelled");
            return;
        }
        Material type = block.getType();
        block.setType(Material.AIR);
        // a spawner drops nothing by itself; other blocks drop themselves
        if (event.isDropItems() && type != Material.SPAWNER) {
            world.dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        server.print("Broke " + type + " at " + block.getLocation());
    }

    private void use(Block block, boolean sneak) {
        Player who = player();
        ItemStack held = who.getInventory().getItemInMainHand();
        who.setSneaking(sneak);
        PlayerInteractEvent event = new PlayerInteractEvent(who, Action.RIGHT_CLICK_BLOCK,
                held.getType() == Material.AIR ? null : held, block, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        who.setSneaking(false);
    }

    private void describe(Block block) {
        BlockState state = block.getState();
        server.print("Block at " + block.getLocation() + ": " + block.getType()
                + (state instanceof CreatureSpawner ? " spawning " + ((CreatureSpawner) state).getSpawnedType() : ""));
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
            // Each stored spawner spawns exactly one mob every 200 ticks, while a vanilla spawner
            // waits a random 200 to 800 ticks and may spawn up to four mobs.
            if (server.getScheduler().getCurrentTick() % VANILLA_SPAWN_DELAY == 0) {
                vanillaSpawners();
            }
            pickUpItems();
            server.getScheduler().awaitAsync();
        }
    }

    // each spawner block near a player tries to spawn its mob; the plug-in may cancel that
    private void vanillaSpawners() {
        for (Block block : world.getStoredBlocks()) {
            if (block.getType() != Material.SPAWNER || block.getStoredSpawnedType() == null
                    || !world.isChunkLoaded(block.getX() >> 4, block.getZ() >> 4) || !playerNear(block.getLocation(), 16)) {
                continue;
            }
            CreatureSpawner state = (CreatureSpawner) block.getState();
            Entity mob = world.spawnEntity(block.getLocation().add(0.5, 1, 0.5), state.getSpawnedType());
            SpawnerSpawnEvent event = new SpawnerSpawnEvent(mob, state);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                mob.remove();
            }
        }
    }

    private boolean playerNear(Location location, double range) {
        for (Player online : world.getPlayers()) {
            if (online.getLocation().distanceSquared(location) <= range * range) {
                return true;
            }
        }
        return false;
    }

    // a player walking over an item picks it up
    private void pickUpItems() {
        for (Player online : world.getPlayers()) {
            // Items are taken at once and with no pickup event, unlike a server, which waits out
            // each item's pickup delay and fires EntityPickupItemEvent first.
            for (Entity entity : world.getNearbyEntities(online.getLocation(), 1.5, 1.5, 1.5)) {
                if (entity instanceof Item) {
                    ItemStack stack = ((Item) entity).getItemStack();
                    entity.remove();
                    for (ItemStack left : online.getInventory().addItem(stack).values()) {
                        world.dropItemNaturally(entity.getLocation(), left);
                    }
                    server.print(online.getName() + " picked up " + describe(stack));
                }
            }
        }
    }

    private void kill(String which) {
        for (Entity entity : world.getEntities()) {
            if (!(entity instanceof LivingEntity) || entity instanceof Player
                    || !(which.equals("all") || which.equals(String.valueOf(entity.getEntityId())))) {
                continue;
            }
            List<ItemStack> drops = new ArrayList<>();
            // At most one item of the mob's own drop is given, while vanilla drops random amounts
            // and sometimes more kinds, such as arrows from a skeleton or leather from a cow.
            Material own = DEFAULT_DROPS.get(entity.getType());
            if (own != null) {
                drops.add(new ItemStack(own));
            }
            entity.remove();
            server.getPluginManager().callEvent(new EntityDeathEvent((LivingEntity) entity, drops));
            List<String> dropped = new ArrayList<>();
            for (ItemStack drop : drops) {
                world.dropItemNaturally(entity.getLocation(), drop);
                dropped.add(describe(drop));
            }
            server.print("#" + entity.getEntityId() + " " + entity.getType() + " died, dropping "
                    + (dropped.isEmpty() ? "nothing" : String.join(", ", dropped)));
        }
    }

    private void look() {
        if (player != null) {
            InventoryView view = player.getOpenInventory();
            server.print("View \"" + ChatColor.stripColor(view.getTitle()) + "\":");
            for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
                ItemStack item = view.getItem(slot);
                // the blank filler panes are left out
                if (item != null && !(item.getType().name().endsWith("_STAINED_GLASS_PANE")
                        && ChatColor.stripColor(item.getItemMeta().getDisplayName()).isBlank())) {
                    server.print("  " + slot + ": " + describe(item));
                }
            }
            server.print("Inventory of " + player.getName() + " (holding slot " + player.getInventory().getHeldItemSlot() + "):");
            for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
                ItemStack item = player.getInventory().getItem(slot);
                if (item != null) {
                    server.print("  " + slot + ": " + describe(item));
                }
            }
            server.print("Cursor: " + (view.getCursor() == null ? "empty" : describe(view.getCursor())));
        }
        server.print("Entities:");
        MobGoals goals = Bukkit.getMobGoals();
        for (Entity entity : world.getEntities()) {
            server.print("  #" + entity.getEntityId() + " " + entity.getType() + " at " + entity.getLocation()
                    + (entity instanceof Player ? " " + ((Player) entity).getName() : "")
                    + (entity instanceof Item ? " " + describe(((Item) entity).getItemStack()) : "")
                    + (entity instanceof Mob ? " goals " + goals.goalTypes((Mob) entity) : ""));
        }
        server.print("Holograms:");
        DHAPI.HOLOGRAMS.forEach((name, hologram) -> server.print("  " + name + " at " + hologram.location + ": "
                + ChatColor.stripColor(String.join(" | ", hologram.lines))));
    }

    private String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" [").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
        }
        return text.toString();
    }

    private void money(String[] words) {
        Vault vault = (Vault) server.getPluginManager().getPlugin("Vault");
        if (vault == null) {
            server.print("Vault is not running");
            return;
        }
        if (words.length > 2) {
            vault.setBalance(words[1], Double.parseDouble(words[2]));
        }
        server.print("Balance of " + words[1] + ": " + vault.getBalance(words[1]));
    }

    private void region(String[] words) {
        WorldGuardPlugin worldGuard = (WorldGuardPlugin) server.getPluginManager().getPlugin("WorldGuard");
        if (worldGuard == null) {
            server.print("WorldGuard is not running");
            return;
        }
        int[] corners = new int[6];
        for (int i = 0; i < 6; i++) {
            corners[i] = Integer.parseInt(words[i + 2]);
        }
        worldGuard.addRegion(words[1], corners, Arrays.copyOfRange(words, 8, words.length));
        server.print("Region " + words[1] + " added");
    }

    // disables the plug-ins (the last loaded first), saves the world
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (player != null) {
            player.closeInventory();
        }
        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.print("Disabling " + plugins.get(i).getName());
            plugins.get(i).setEnabled(false);
        }
        server.getScheduler().awaitAsync();
        world.save();
        server.print("Stopped");
    }
}
