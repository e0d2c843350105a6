/*
 * Integration test that copies the built plug-in jar into a folder, starts a proxy on it and joins
 * players with or without the server.team permission. It then fires chat lines and checks what
 * each sender got by reading back everything printed to System.out. All tests share one proxy, one
 * settings file and one output buffer. Each output() call drains that buffer, so an assertion sees
 * only the text printed since the previous call.
 */
package de.Tallarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.md_5.bungee.api.ProxyServer;
import proxy.StandInProxy;

public class TeamChatIT {

	static final File plugins = new File("target/it-plugins");
	static final File settings = new File(plugins, "TeamChat-config.txt");
	/**
	 * Collects all that the proxy and plug-in print once enable() has redirected System.out here.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static final PrintStream stdout = System.out;
	static StandInProxy proxy;

	@BeforeClass
	public static void enable() throws Exception {
		// Deleting the settings first makes the plug-in write its defaults on enable, which
		// enableWritesTheDefaultSettings then reads.
		settings.delete();
		// The redirect must come before start so the plug-in's load message lands in the buffer;
		// autoflush keeps each println visible at once.
		System.setOut(new PrintStream(out, true));
		proxy = start(plugins);
		// Bob holds server.team like Alice (joined in start), while Eve holds no permission, so
		// she is the one outsider.
		proxy.join("Bob=server.team");
		proxy.join("Eve");
		assertTrue(output().contains("TeamChat Erfolgreich Geladen"));
	}

	@AfterClass
	public static void disable() {
		proxy.stop();
		// stop has run onDisable already, so the shutdown message sits in the buffer even after
		// stdout is restored.
		System.setOut(stdout);
		assertTrue(output().contains("TeamChat Erfolgreich Beendet"));
	}

	static StandInProxy start(File folder) throws Exception {
		folder.mkdirs();
		Files.copy(new File("target/TeamChat-1.0.jar").toPath(), new File(folder, "TeamChat-1.0.jar").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		StandInProxy proxy = new StandInProxy(folder);
		proxy.start();
		proxy.join("Alice=server.team");
		return proxy;
	}

	static String output() {
		String text = out.toString();
		out.reset();
		return text;
	}

	@Test
	public void enableWritesTheDefaultSettings() throws Exception {
		String text = new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1");
		assertTrue(text.contains("TeamChat-Prefix=&2&l[TeamChat]&8&l \n"));
		assertTrue(text.contains("TeamChat-Command=/tc\n"));
		assertTrue(text.contains("TeamChat-Permission=server.team\n"));
		assertTrue(text.contains("TeamChat-Nachricht=\\ &8&l>> \n"));
		assertTrue(text.contains("TeamChat-Keine-Rechte=&4&lDu hast keine Rechte\\!\n"));
	}

	@Test
	public void teamChatReachesTheTeamAndTheConsole() {
		// Counting the entries of /proc/self/fd (Linux only) before and after one message checks
		// that handling it leaves no file handle open.
		int handles = new File("/proc/self/fd").list().length;
		assertTrue(proxy.chat("Alice: /tc hallo &czusammen"));
		assertEquals(handles, new File("/proc/self/fd").list().length);
		// The & codes of the settings come out as §, e.g. &2&l becomes §2§l, followed by the
		// sender, the separator, the text and a trailing space.
		String line = "§2§l[TeamChat]§8§l Alice §8§l>> hallo §czusammen \n";
		String text = output();
		assertTrue(text.contains("Alice <- " + line));
		assertTrue(text.contains("Bob <- " + line));
		assertTrue(text.contains("CONSOLE <- " + line));
		assertFalse(text.contains("Eve <-"));

		// Plain chat is not cancelled and nobody is sent anything.
		assertFalse(proxy.chat("Eve: hello all"));
		assertFalse(output().contains("<-"));
	}

	@Test
	public void commandWithoutTextGivesTheHint() {
		assertTrue(proxy.chat("Bob: /tc"));
		// The bare command is cancelled and only the sender gets "/tc" back.
		assertEquals("Bob <- /tc\n(kept on the proxy)\n", output());
	}

	@Test
	public void withoutPermissionOnlyTheSenderHearsOfIt() {
		assertFalse(proxy.chat("Eve: /tc hi"));
		// The escaped \! of the settings arrives as !, and the event is not cancelled, so the text
		// goes on to the server.
		assertEquals("Eve <- §4§lDu hast keine Rechte!\n(passed on to the server)\n", output());
	}

	@Test
	public void missingSettingsTakeTheirDefaults() throws Exception {
		File folder = new File("target/it-empty-settings");
		folder.mkdirs();
		// An empty file, so every key must fall back to its default, as the expected prefix shows.
		Files.write(new File(folder, "TeamChat-config.txt").toPath(), new byte[0]);
		// ProxyServer.setInstance rejects a second instance while one is set, so the static field
		// is cleared before start builds a second proxy.
		Field instance = ProxyServer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertTrue(start(folder).chat("Alice: /tc hi"));
		assertTrue(output().contains("Alice <- §2§l[TeamChat]§8§l Alice §8§l>> hi \n"));
	}

	@Test
	public void editedSettingsApplyOnTheNextMessage() throws Exception {
		// The shared settings are restored in finally, so later tests still see /tc and the
		// default prefix.
		byte[] original = Files.readAllBytes(settings.toPath());
		try {
			String text = new String(original, "ISO-8859-1").replace("Command=/tc", "Command=/team")
					.replace("Prefix=&2&l[TeamChat]", "Prefix=&6[Team]");
			Files.write(settings.toPath(), text.getBytes("ISO-8859-1"));
			// With the command renamed, /tc no longer triggers and /team does, both without a
			// restart.
			assertFalse(proxy.chat("Alice: /tc hi"));
			assertTrue(proxy.chat("Alice: /team hi"));
			assertTrue(output().contains("Bob <- §6[Team]§8§l Alice §8§l>> hi \n"));
		} finally {
			Files.write(settings.toPath(), original);
		}
	}
}
