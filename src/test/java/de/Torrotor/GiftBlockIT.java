/*
 * Integration tests that start a CraftBukkit server inside the test JVM with the built GiftBlock
 * jar. They add a fake player whose outgoing packets are captured as text, then check the plugin's
 * config, commands and block events. All tests share the static fields that startServer fills
 * once. Game changes are mostly passed to the server's main thread through sync and run. The tests
 * clear sent before an action and read it afterwards: command keeps the chat lines, and breakBlock
 * keeps explosion and lightning packets along with the new entities. Several tests expect exactly
 * 35 gifts in the plugin's pool, so any test that adds a gift removes it again.
 */
package de.Torrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.EnumDirection;
import net.minecraft.server.v1_8_R3.EnumProtocolDirection;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.minecraft.server.v1_8_R3.NetworkManager;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import net.minecraft.server.v1_8_R3.PlayerInteractManager;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs GiftBlock in the real Spigot 1.8.8 server, started in this JVM in target/it-server, with one player logged in inside it. */
public class GiftBlockIT
{
	/**
	 * Set by the polling loop in startServer. It also owns every task that sync schedules.
	 */
	static Plugin plugin;
	/**
	 * The server-side player, used to place and break blocks through the server's own interaction
	 * code rather than through Block.setType.
	 */
	static EntityPlayer handle;
	static Player player;
	static World world;
	/**
	 * Written on the server thread and read on the test thread, hence a copy-on-write list.
	 */
	static List<String> sent = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception
	{
		Files.createDirectories(Paths.get("plugins"));
		Files.copy(Paths.get(System.getProperty("plugin.jar")), Paths.get("plugins/GiftBlock.jar"), StandardCopyOption.REPLACE_EXISTING);
		Files.write(Paths.get("eula.txt"), "eula=true\n".getBytes());
		// Port 0 lets the operating system pick a free port, so runs do not collide with a server
		// already listening.
		Files.write(Paths.get("server.properties"), "level-type=FLAT\nallow-nether=false\nserver-ip=127.0.0.1\nserver-port=0\n".getBytes());
		// Startup continues on other threads, so the loop below has to wait for the plugin.
		org.bukkit.craftbukkit.Main.main(new String[] {"--nojline", "--noconsole"});
		// Gives up after 1200 tries of 100 ms each, which is two minutes.
		for(int i = 0; i < 1200 && (plugin == null || !plugin.isEnabled()); i++)
		{
			Thread.sleep(100);
			// Bukkit.getServer() is null until the server object exists, so the plugin manager is
			// only asked after that.
			plugin = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPlugin("GiftBlock");
		}
		assertNotNull("GiftBlock not enabled", plugin);
		run(() ->
		{
			MinecraftServer server = MinecraftServer.getServer();
			WorldServer worldServer = server.getWorldServer(0);
			handle = new EntityPlayer(server, worldServer, new GameProfile(UUID.randomUUID(), "Tester"), new PlayerInteractManager(worldServer));
			NetworkManager network = new NetworkManager(EnumProtocolDirection.SERVERBOUND);
			server.getPlayerList().a(network, handle);
			// Nothing here keeps the connection. The tests rely on it becoming the player's
			// connection, so every packet sent to the player is recorded in sent rather than
			// written to a socket.
			new PlayerConnection(server, network, handle)
			{
				@Override
				public void sendPacket(Packet packet)
				{
					sent.add(describe(packet));
				}
			};
			player = handle.getBukkitEntity();
			// Operator status lets the permission checks pass. commandBranches revokes it for one
			// check and then restores it.
			player.setOp(true);
			world = player.getWorld();
		});
	}

	static <T> T sync(Callable<T> task) throws Exception
	{
		// Blocks until the main thread has run the task, so calling it from the main thread would
		// hang. An exception thrown by the task comes back as an ExecutionException.
		return Bukkit.getScheduler().callSyncMethod(plugin, task).get();
	}

	static void run(Runnable task) throws Exception
	{
		sync(Executors.callable(task));
	}

	/** The packet's name and its fields, chat components as their plain text. */
	static String describe(Packet packet)
	{
		StringBuilder line = new StringBuilder(packet.getClass().getSimpleName() + ":");
		// Only the packet class's own fields are listed, in the order getDeclaredFields returns
		// them. The exact text that placingSpongeGreetsPlayer expects depends on that order.
		for(Field field : packet.getClass().getDeclaredFields())
		{
			if(Modifier.isStatic(field.getModifiers()))
			{
				continue;
			}
			field.setAccessible(true);
			try
			{
				Object value = field.get(packet);
				// A null field appends "null", and command uses that to find where the chat text
				// ends.
				line.append(' ').append(value instanceof IChatBaseComponent ? ((IChatBaseComponent) value).c() : value);
			}
			catch(IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return line.toString();
	}

	static String config(String key)
	{
		// A missing key makes getString return null, which then fails here with a
		// NullPointerException.
		return plugin.getConfig().getString(key).replace("&", "§");
	}

	/** Runs the command as the player and returns the chat lines it got. */
	static List<String> command(String line) throws Exception
	{
		sent.clear();
		sync(() -> player.performCommand(line));
		List<String> chat = new ArrayList<>();
		for(String packet : sent)
		{
			if(packet.startsWith("PacketPlayOutChat: "))
			{
				// Index 19 is the length of "PacketPlayOutChat: ". The text runs up to the last "
				// null ", which drops the fields that follow. A chat packet without " null " would
				// make substring throw.
				chat.add(packet.substring(19, packet.lastIndexOf(" null ")));
			}
		}
		return chat;
	}

	static List<String> chat(String key)
	{
		// Captured chat is plain text, so the colour codes in the expected line are stripped too.
		return Arrays.asList(ChatColor.stripColor(config(key)));
	}

	@SuppressWarnings("unchecked")
	static List<ItemStack> gifts() throws Exception
	{
		// Reads the public static Gifts list from the plugin's class. Because this is the live
		// list, removing an entry here changes the plugin's pool.
		return (List<ItemStack>) plugin.getClass().getField("Gifts").get(null);
	}

	/** The ground-level block at dx blocks east of the player. */
	static Block spot(int dx)
	{
		int x = player.getLocation().getBlockX() + dx;
		int z = player.getLocation().getBlockZ();
		// The tests treat this block as the free space on top of the ground. Placing targets the
		// block below it with face UP, and the test checks that the sponge lands here.
		return world.getBlockAt(x, world.getHighestBlockYAt(x, z), z);
	}

	/** Breaks the block as the player does and returns what followed: new entities (items by their material) and explosion or lightning packets. */
	static List<String> breakBlock(Block block) throws Exception
	{
		return sync(() ->
		{
			// A snapshot of the entities that existed before, so that only entities appearing
			// during the break are reported.
			Set<Entity> before = new HashSet<>(world.getEntities());
			sent.clear();
			handle.playerInteractManager.breakBlock(new BlockPosition(block.getX(), block.getY(), block.getZ()));
			List<String> after = new ArrayList<>();
			for(Entity entity : world.getEntities())
			{
				if(!before.contains(entity))
				{
					// Dropped items are reported by material (for example SPONGE) and other
					// entities by type (for example RABBIT or GIANT).
					after.add(entity instanceof Item ? ((Item) entity).getItemStack().getType().name() : entity.getType().name());
				}
			}
			for(String packet : sent)
			{
				if(packet.startsWith("PacketPlayOutExplosion") || packet.startsWith("PacketPlayOutSpawnEntityWeather"))
				{
					after.add(packet.substring(0, packet.indexOf(':')));
				}
			}
			return after;
		});
	}

	@Test
	public void startWritesConfigAndFillsGiftPool() throws Exception
	{
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File("plugins/GiftBlock/config.yml"));
		for(String key : new String[] {"Settings.Permission", "Settings.noPermission", "Settings.notOnline", "Settings.noItem", "Settings.ItemAdded", "SettingsBlock.GiftBlock", "SettingsBlock.GiftLore", "SettingsBlock.GiftTitle"})
		{
			assertTrue(key, saved.isString(key));
		}
		// 35 is the default pool. addGiftAddsItemInHand removes its extra gift so that this count
		// holds in any test order.
		assertEquals(35, gifts().size());
		for(ItemStack gift : gifts())
		{
			// A null NMS copy would mean the material cannot exist as an item.
			assertNotNull(gift + " has no item form", CraftItemStack.asNMSCopy(gift));
		}
	}

	@Test
	public void giftBlockGivesGlowingSponges() throws Exception
	{
		run(() -> player.getInventory().clear());
		// A successful add sends no chat to the sender.
		assertEquals(Arrays.asList(), command("giftblock add Tester 2"));
		command("gb add Tester 3");
		sync(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "gb add Tester 1"));
		ItemStack sponge = player.getInventory().getItem(player.getInventory().first(Material.SPONGE));
		// 2 + 3 + 1 = 6 sponges in one stack, counting the add made through the console sender.
		assertEquals(6, sponge.getAmount());
		ItemMeta meta = sponge.getItemMeta();
		assertEquals(config("SettingsBlock.GiftBlock"), meta.getDisplayName());
		assertEquals(Arrays.asList(config("SettingsBlock.GiftLore")), meta.getLore());
		assertTrue(meta.hasEnchant(Enchantment.DURABILITY));
		assertTrue(meta.hasItemFlag(ItemFlag.HIDE_ENCHANTS));
	}

	@Test
	public void addGiftAddsItemInHand() throws Exception
	{
		ItemStack held = new ItemStack(Material.JUKEBOX, 2);
		run(() -> player.setItemInHand(held));
		assertEquals(chat("Settings.ItemAdded"), command("addgift"));
		// Changing the stack still in the hand must leave the stored gift as it was, which is
		// still compared against the two-jukebox stack.
		run(() -> player.getItemInHand().setAmount(1));
		assertEquals(36, gifts().size());
		// Removing the new entry brings the pool back to 35 for the other tests.
		assertEquals(held, gifts().remove(35));
	}

	@Test
	public void commandBranches() throws Exception
	{
		String usage = "| GiftBlock | Use /gb add <Name> <Amount>";
		// No arguments, an unknown subcommand and a missing amount all fall back to the usage
		// line.
		for(String line : new String[] {"gb", "gb give Tester 1", "gb add Tester"})
		{
			assertEquals(line, Arrays.asList(usage), command(line));
		}
		assertEquals(chat("Settings.notOnline"), command("gb add Nobody 1"));
		run(() -> player.setItemInHand(null));
		assertEquals(chat("Settings.noItem"), command("addgift"));
		assertEquals(35, gifts().size());
		run(() -> player.setOp(false));
		try
		{
			assertEquals(chat("Settings.noPermission"), command("gb add Tester 1"));
		}
		finally
		{
			// Restored in finally, so a failed assertion does not leave the player without
			// operator status for later tests.
			run(() -> player.setOp(true));
		}
	}

	@Test
	public void placingSpongeGreetsPlayer() throws Exception
	{
		Block block = spot(4);
		sent.clear();
		sync(() ->
		{
			player.setItemInHand(new ItemStack(Material.SPONGE));
			return handle.playerInteractManager.interact(handle, handle.world, handle.inventory.getItemInHand(), new BlockPosition(block.getX(), block.getY() - 1, block.getZ()), EnumDirection.UP, 0.5F, 1F, 0.5F);
		});
		assertEquals(Material.SPONGE, block.getType());
		String packets = String.join("\n", sent);
		// Expects a times packet of 0, 18 and 5 immediately followed by the title packet, with no
		// subtitle in between. This matches the order sendTitle uses when the subtitle is null.
		assertTrue(packets, packets.contains("PacketPlayOutTitle: TIMES null 0 18 5\nPacketPlayOutTitle: TITLE " + ChatColor.stripColor(config("SettingsBlock.GiftTitle")) + " -1 -1 -1"));
		assertTrue(packets, packets.contains("PacketPlayOutNamedSoundEffect: random.levelup"));
		for(String particle : new String[] {"HEART", "SPELL_WITCH", "DRIP_WATER"})
		{
			assertTrue(particle + " in " + packets, packets.contains("PacketPlayOutWorldParticles: " + particle));
		}
	}

	@Test
	public void breakingSpongeGivesOneSurprise() throws Exception
	{
		Block block = spot(8);
		run(() -> block.setType(Material.SPONGE));
		List<String> after = breakBlock(block);
		assertEquals(Material.AIR, block.getType());
		boolean gift = false;
		for(ItemStack item : gifts())
		{
			gift |= after.contains(item.getType().name());
		}
		// The surprise is random, so any single outcome passes: a drop from the gift pool, exactly
		// three rabbits, a giant, an explosion, or lightning.
		assertTrue(after.toString(), gift || after.equals(Arrays.asList("RABBIT", "RABBIT", "RABBIT")) || after.contains("GIANT") || after.contains("PacketPlayOutExplosion") || after.contains("PacketPlayOutSpawnEntityWeather"));
	}

	@Test
	public void breakingOtherBlockGivesNoSurprise() throws Exception
	{
		Block block = spot(-4);
		// An empty hand means the stone itself drops nothing, so any new entity or packet would
		// have to come from the plugin.
		run(() -> { block.setType(Material.STONE); player.setItemInHand(null); });
		assertEquals(Arrays.asList(), breakBlock(block));
		assertEquals(Material.AIR, block.getType());
	}
}
