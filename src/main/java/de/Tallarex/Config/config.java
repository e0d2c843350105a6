package de.Tallarex.Config;

import de.Tallarex.main.TeamChat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

public class config {
	static Properties p = new Properties();
	/**
	 * Resolved once, when the class first loads, so TeamChat.getPlugin() must already be set. The
	 * file sits beside the data folder, not inside it: "plugins/TeamChat" gives
	 * "plugins/TeamChat-config.txt".
	 */
	static File file = new File(TeamChat.getPlugin().getDataFolder()+"-config.txt");
	public static String prefix;
	public static String command;
	public static String permission;
	public static String nachricht;
	public static String keinerechte;

	
	
	public static String auftragloadprefix = "loadprefix";
	public static String auftragloadcommand = "loadcommand";
	public static String auftragloadpermission = "loadpermission";
	public static String auftragloadnachricht = "loadnachricht";
	public static String auftragloadkeinerechte = "loadkeinerechte";
	
	
	static String TeamChatPrefix = "TeamChat-Prefix";
	static String TeamChatcommand = "TeamChat-Command";
	static String TeamChatpermission = "TeamChat-Permission";
	static String TeamChatNachricht = "TeamChat-Nachricht";
	static String TeamChatkeinerechte = "TeamChat-Keine-Rechte";

	
	

	
	
	
	
	
	
	
	/**
	 * Fills the fields with raw values. Unlike the single-key loaders, it does not turn & into §.
	 */
	public static void loadconfig() {
		checkexistconfig();
		try {
			// load merges into the shared Properties, so a key deleted from the file keeps its
			// earlier loaded value.
			p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
		}
		prefix = p.getProperty(TeamChatPrefix);
		command = p.getProperty(TeamChatcommand);
		permission = p.getProperty(TeamChatpermission);
		nachricht = p.getProperty(TeamChatNachricht);
		keinerechte = p.getProperty(TeamChatkeinerechte);
	}
	
	/**
	 * Defaults are written only when the file is missing. An existing file that lacks a key is
	 * left as it is.
	 */
	public static void checkexistconfig() {
		try {
			if (!file.exists()) {
				file.createNewFile();
				p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));

				p.setProperty(TeamChatPrefix, p.getProperty(TeamChatPrefix, "&2&l[TeamChat]&8&l "));
				p.setProperty(TeamChatcommand, p.getProperty(TeamChatcommand, "/tc"));
				p.setProperty(TeamChatpermission, p.getProperty(TeamChatpermission, "server.team"));
				p.setProperty(TeamChatNachricht, p.getProperty(TeamChatNachricht, " &8&l>> "));
				p.setProperty(TeamChatkeinerechte, p.getProperty(TeamChatkeinerechte, "&4&lDu hast keine Rechte!"));
				


				try (FileOutputStream out = new FileOutputStream(file)) {
					p.store(out, TeamChat.getPlugin().getDataFolder() + "-config.txt");
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Orders match case-insensitively, and an unknown order is ignored.
	 */
	public static void manager(String auftrag) {
		
		if (auftrag.equalsIgnoreCase("load")) {
			loadconfig();
		} else if (auftrag.equalsIgnoreCase(auftragloadprefix)) {
			loadprefix();
		} else if (auftrag.equalsIgnoreCase(auftragloadcommand)) {
			loadcommand();
		} else if (auftrag.equalsIgnoreCase(auftragloadpermission)) {
			loadpermission();
		} else if (auftrag.equalsIgnoreCase(auftragloadkeinerechte)) {
			loadkeinerechte();
		} else if (auftrag.equalsIgnoreCase(auftragloadnachricht)) {
			loadmessage();
		}	
		
	}
	
	
	public static void loadprefix() {
		checkexistconfig();
		try {
			p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
		}
		// A key missing from the file takes its default.
		prefix = (p.getProperty(TeamChatPrefix, "&2&l[TeamChat]&8&l ")).replaceAll("&", "§");
	}
	
	public static void loadcommand() {
		checkexistconfig();
		try {
			p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
		}
		command = (p.getProperty(TeamChatcommand, "/tc")).replaceAll("&", "§");
	}
	
	public static void loadpermission() {
		checkexistconfig();
		try {
			p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
		}
		permission = (p.getProperty(TeamChatpermission, "server.team")).replaceAll("&", "§");
	}
	
	public static void loadkeinerechte() {
		checkexistconfig();
		try {
			p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
		}
		keinerechte = (p.getProperty(TeamChatkeinerechte, "&4&lDu hast keine Rechte!")).replaceAll("&", "§");
	}
	
	public static void loadmessage() {
		checkexistconfig();
		try {
			p.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (Exception e) {
		}
		nachricht = (p.getProperty(TeamChatNachricht, " &8&l>> ")).replaceAll("&", "§");
	}
	
}
