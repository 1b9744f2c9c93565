// Stand-in for a Minecraft (Paper) server, written from what CynovikLogin calls; its console lines are in the README.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.*;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private final File folder;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Map<Integer, Map.Entry<Long, Runnable>> tasks = new TreeMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private long ticks;
    private int lastTaskId;

    private final Sender console = new Sender(null);

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("."), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        }).start();
        for (String line; !"stop".equals(line = lines.poll(50, TimeUnit.MILLISECONDS)); ) {
            try {
                if (line == null) {
                    server.tick();
                } else {
                    server.console(line.trim());
                }
            } catch (RuntimeException e) {
                server.out.println("Error: " + e.getMessage());
            }
        }
        server.disable();
        System.exit(0);
    }

    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"),
                yml.get("version").toString(), (String) yml.get("main"), (Map<?, ?>) yml.get("commands"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.getName()), description);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    public void console(String line) {
        String[] words = line.split(" ", 3);
        String name = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> players.computeIfAbsent(name, StandInPlayer::new).join();
            case "quit" -> online(name).quit();
            case "chat" -> online(name).chat(words.length > 2 ? words[2] : "");
            case "move" -> out.println(name + (fire(new PlayerMoveEvent(online(name), true)).isCancelled()
                    ? "'s move was cancelled" : " moved"));
            case "op" -> online(name).op = true;
            case "effect" -> online(name).addPotionEffect(
                    new PotionEffect(new PotionEffectType(words[2].toUpperCase()), PotionEffect.INFINITE_DURATION, 0));
            case "effects" -> out.println(name + "'s effects: "
                    + online(name).effects.keySet().stream().map(PotionEffectType::getName).toList());
            default -> dispatch(console, line);
        }
    }

    public void tick() {
        ticks++;
        for (Map.Entry<Integer, Map.Entry<Long, Runnable>> task : List.copyOf(tasks.entrySet())) {
            if (task.getValue().getKey() <= ticks && tasks.remove(task.getKey()) != null) {
                task.getValue().getValue().run();
            }
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        plugins.stream().map(plugin -> plugin.getCommand(words[0])).filter(Objects::nonNull).findFirst().ifPresentOrElse(
                command -> command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)),
                () -> sender.sendMessage(Component.text("Unknown command")));
    }

    /**
     * A handler that throws stops the remaining handlers and the error reaches the caller; Bukkit
     * logs it and goes on to the next handler.
     */
    private <E> E fire(E event) {
        handlers.forEach((method, listener) -> {
            try {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        });
        return event;
    }

    private StandInPlayer online(String name) {
        return (StandInPlayer) Optional.ofNullable(getPlayerExact(name))
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name);
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getOfflinePlayer(String name) { return players.getOrDefault(name, new StandInPlayer(name)); }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.put(++lastTaskId, Map.entry(ticks + delay, task));
        return lastTaskId;
    }

    @Override
    public void cancelTask(int taskId) { tasks.remove(taskId); }

    /** The console (no name) or a player. */
    private class Sender implements CommandSender {

        final String name;
        boolean op;

        Sender(String name) {
            this.name = name;
            this.op = name == null;
        }

        @Override
        public void sendMessage(Component message) {
            out.println((name == null ? "" : "[" + name + "] ") + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) { return op; }
    }

    /** An offline-mode player, who keeps his effects between visits. */
    private final class StandInPlayer extends Sender implements Player {

        private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
        private boolean online;

        StandInPlayer(String name) { super(name); }

        void join() {
            online = true;
            fire(new PlayerJoinEvent(this));
        }

        void quit() {
            online = false;
            fire(new PlayerQuitEvent(this));
        }

        void chat(String text) {
            if (!text.startsWith("/")) {
                // Fired on the calling thread, whereas Paper fires player chat events off the main
                // server thread.
                if (!fire(new AsyncChatEvent(this)).isCancelled()) {
                    players.values().stream().filter(p -> p.online).forEach(p -> p.sendMessage(Component.text("<" + name + "> " + text)));
                }
            } else if (!fire(new PlayerCommandPreprocessEvent(this, text)).isCancelled()) {
                dispatch(this, text.substring(1));
            }
        }

        @Override
        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }

        @Override
        public void kick(Component message) {
            if (online) {
                out.println(name + " was kicked: " + plain(message));
                quit();
            }
        }

        @Override
        public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

        @Override
        public boolean addPotionEffect(PotionEffect effect) { return effects.put(effect.getType(), effect) != effect; }

        @Override
        public boolean clearActivePotionEffects() {
            effects.clear();
            return true;
        }
    }
}
