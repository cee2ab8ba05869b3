/*
 * Sets up the plugin. onLoad fills the shared gift pool before onEnable binds the two commands,
 * registers the block listener and writes the config file with its defaults copied in. The static
 * fields let the commands and the listener read shared text and the gift pool without holding a
 * plugin reference.
 */
package de.Torrotor;

import de.Torrotor.commands.CMD_AddGift;
import de.Torrotor.commands.CMD_GiftBlock;
import de.Torrotor.events.EVENT_All;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main 
extends JavaPlugin
{

	public static String Prefix = "§8| §2GiftBlock §8| §7";
	public static String NameB = "§2Gift§2§lBlock";
	/**
	 * Pool that sponge breaks draw from. It is held only in memory, and nothing in the plugin
	 * writes it to the config.
	 */
	public static ArrayList<ItemStack> Gifts = new ArrayList<>();

	@Override
	public void onEnable()
	{
		registerCommands();
		registerEvents();
		loadConfig();
		saveConfig();

		Bukkit.getServer().getConsoleSender().sendMessage(Prefix+"Thanks for downloading the plugin.");
	}

	@Override
	public void onLoad(){
		// Runs before onEnable, so the pool is full before the listener is registered.
		Manager.loadGifts();
	}

	public void registerCommands()
	{
		this.getCommand("giftblock").setExecutor(new CMD_GiftBlock());
		this.getCommand("addgift").setExecutor(new CMD_AddGift());
	}
	public void registerEvents()
	{
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new EVENT_All(), this);
	}
	public void loadConfig()
	{
		FileConfiguration cfg = getConfig();
		// With copyDefaults on, the saveConfig call in onEnable writes any missing default keys
		// into the file.
		cfg.options().copyDefaults(true);
	}
}
