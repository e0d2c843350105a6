package de.Tallarex.main;

import de.Tallarex.Config.config;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.event.EventHandler;

public class TeamChat extends Plugin implements Listener {

	private static TeamChat plugin;

	@Override
	public void onEnable() {
		// Must come before loading the config, whose file path is resolved from getPlugin() on
		// first use.
		plugin = this;
		config.manager("load");

		PluginManager pm = ProxyServer.getInstance().getPluginManager();
		pm.registerListener(this, this);

		System.out.println("TeamChat Erfolgreich Geladen");
	}

	@Override
	public void onDisable() {
		System.out.println("TeamChat Erfolgreich Beendet");
	}

	public static TeamChat getPlugin() {
		return plugin;
	}
	@EventHandler
	public void onChat(ChatEvent e) {
		ProxiedPlayer p = (ProxiedPlayer) e.getSender();
		String[] args = e.getMessage().split(" ");
		// Settings are re-read from disk on every chat message, so edits to the file apply without
		// a restart.
		config.manager(config.auftragloadcommand);
			if (args[0].equalsIgnoreCase(config.command)) {
				config.manager(config.auftragloadpermission);
				if (p.hasPermission(config.permission)) {
					config.manager(config.auftragloadprefix);
					config.manager(config.auftragloadnachricht);
					// Cancelled so the team message is not forwarded to the backend server.
					e.setCancelled(true);
					if (args.length > 1) {
						String msg = "";

						for (int i = 1; i < args.length; i++) {
							// Words are joined again with a trailing space: "/tc hi all" gives "hi
							// all ".
							msg = msg + args[i] + " ";

						}
						for (ProxiedPlayer all : getProxy().getPlayers()) {
							if (all.hasPermission(config.permission)) {

								all.sendMessage(
										config.prefix + p.getName().replaceAll("&", "§") + config.nachricht + msg.replaceAll("&", "§"));
								config.manager("save");
							}
						}
						plugin.getProxy().getConsole()
						.sendMessage(
								config.prefix.replaceAll("&", "§") + p.getName().replaceAll("&", "§") + config.nachricht.replaceAll("&", "§")+ msg.replaceAll("&", "§") );

					} else
						p.sendMessage(config.command);
				} else {
					config.manager(config.auftragloadkeinerechte);
					p.sendMessage(config.keinerechte);
				}
			}

		}
}
