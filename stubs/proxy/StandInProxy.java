/*
 * A stand-in for the BungeeCord proxy, not a part of the plug-in. It loads the plug-ins of a folder with the API's
 * real PluginManager, fires each line of standard input, "NAME: MESSAGE", as a ChatEvent from that player, and
 * prints what players and the console are sent as "NAME <- MESSAGE".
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
		ChatEvent event = pluginManager.callEvent(new ChatEvent(players.get(line.substring(0, colon)), null, line.substring(colon + 2)));
		System.out.println(event.isCancelled() ? "(kept on the proxy)" : "(passed on to the server)");
		return event.isCancelled();
	}

	private static <T> T sender(Class<T> type, String name, Collection<String> permissions) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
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
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	public String getName() { throw new UnsupportedOperationException(); }
	public String getVersion() { throw new UnsupportedOperationException(); }
	public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
	public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
	public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
	public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	public void stop(String reason) { throw new UnsupportedOperationException(); }
	public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	public String getGameVersion() { throw new UnsupportedOperationException(); }
	public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
	public int getOnlineCount() { throw new UnsupportedOperationException(); }
	public void broadcast(String message) { throw new UnsupportedOperationException(); }
	public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	public Collection<String> getDisabledCommands() { throw new UnsupportedOperationException(); }
	public ProxyConfig getConfig() { throw new UnsupportedOperationException(); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { throw new UnsupportedOperationException(); }
	public Title createTitle() { throw new UnsupportedOperationException(); }
	public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
