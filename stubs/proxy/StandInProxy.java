/*
 * A stand-in for the BungeeCord proxy, not a part of the plug-in: it loads the plug-ins of a folder with the API's
 * real PluginManager, fires lines "NAME: MESSAGE" as chat and prints what senders get as "NAME <- MESSAGE".
 */
package proxy;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("Proxy");
	private final File pluginsFolder;
	private final PluginManager pluginManager;
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final CommandSender console = sender(CommandSender.class, "CONSOLE", Collections.<String>emptyList());

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		this.pluginManager = new PluginManager(this);
	}

	public static void main(String[] args) throws IOException {
		StandInProxy proxy = new StandInProxy(new File("plugins"));
		proxy.start();
		for (String player : args) {
			proxy.join(player);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			proxy.chat(line);
		}
		proxy.stop();
	}

	public void start() {
		setInstance(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public void join(String player) {
		String[] parts = player.split("=", 2);
		Collection<String> permissions = parts.length > 1 ? Arrays.asList(parts[1].split(",")) : Collections.<String>emptyList();
		players.put(parts[0], sender(ProxiedPlayer.class, parts[0], permissions));
	}

	public boolean chat(String line) {
		int colon = line.indexOf(": ");
		// The event gets null as receiver, where the real proxy passes the server connection the
		// message goes to.
		ChatEvent event = pluginManager.callEvent(new ChatEvent(players.get(line.substring(0, colon)), null, line.substring(colon + 2)));
		System.out.println(event.isCancelled() ? "(kept on the proxy)" : "(passed on to the server)");
		return event.isCancelled();
	}

	private static <T> T sender(Class<T> type, String name, Collection<String> permissions) {
		// Players and console answer only getName, toString, hasPermission and
		// sendMessage(String); any other call, even sendMessage with components, throws, unlike
		// real BungeeCord connections.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
			case "toString":
				return name;
			case "hasPermission":
				return permissions.contains(args[0]);
			case "sendMessage":
				if (method.getParameterTypes()[0] == String.class) {
					System.out.println(name + " <- " + args[0]);
					return null;
				}
			default:
				throw new UnsupportedOperationException(method.toString());
			}
		}));
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public void stop() {
		// This only calls onDisable on each plug-in, unlike BungeeCord's own stop, which also
		// disconnects players and closes the proxy's listeners.
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	private static <T> T no() {
		throw new UnsupportedOperationException();
	}

	/**
	 * These members all throw, where the real proxy returns values such as its name and version.
	 */
	public String getName() { return no(); }
	public String getVersion() { return no(); }
	public String getTranslation(String name, Object... args) { return no(); }
	public ProxiedPlayer getPlayer(String name) { return no(); }
	public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
	public Map<String, ServerInfo> getServers() { return no(); }
	public ServerInfo getServerInfo(String name) { return no(); }
	public ConfigurationAdapter getConfigurationAdapter() { return no(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
	public ReconnectHandler getReconnectHandler() { return no(); }
	public void setReconnectHandler(ReconnectHandler handler) { no(); }
	public void stop(String reason) { no(); }
	public void registerChannel(String channel) { no(); }
	public void unregisterChannel(String channel) { no(); }
	public Collection<String> getChannels() { return no(); }
	public String getGameVersion() { return no(); }
	public int getProtocolVersion() { return no(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
	public TaskScheduler getScheduler() { return no(); }
	public int getOnlineCount() { return no(); }
	public void broadcast(String message) { no(); }
	public void broadcast(BaseComponent... message) { no(); }
	public void broadcast(BaseComponent message) { no(); }
	public Collection<String> getDisabledCommands() { return no(); }
	public ProxyConfig getConfig() { return no(); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return no(); }
	public Title createTitle() { return no(); }
	public Unsafe unsafe() { return no(); }
}
