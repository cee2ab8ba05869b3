/*
 * Handles /giftblock. After a permission check whose node comes from the config, "add <Name>
 * <Amount>" gives the named online player a glowing sponge stack. The stack's name and lore come
 * from the config. Every other argument shape prints the usage line.
 */
package de.Torrotor.commands;

import de.Torrotor.Main;
import de.Torrotor.Manager;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMD_GiftBlock
implements CommandExecutor
{
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		ArrayList<String> lore =new ArrayList<>();
		// The lore is built on every call, before the permission check.
		lore.add(Main.getPlugin(Main.class).getConfig().getString("SettingsBlock.GiftLore").replace("&", "§"));
		if(sender.hasPermission(Main.getPlugin(Main.class).getConfig().getString("Settings.Permission")))
		{
			if(args.length == 0)
			{
				sender.sendMessage(Main.Prefix+"Use /gb add <Name> <Amount>");
			}
			else
			{
				if(args.length == 3) 

				{
					if(args[0].equalsIgnoreCase("add"))
					{
						Player target = Bukkit.getPlayer(args[1]); 
						Integer amount;
						try
						{
							// Only non-numeric text fails here, so a value such as "0" or "-3"
							// still goes on to addGlow.
							amount = Integer.valueOf(args[2]);
						}
						catch(NumberFormatException ex)
						{
							sender.sendMessage(Main.Prefix+"Use /gb add <Name> <Amount>");
							return true;
						}
						// getPlayer returns null when no online player matches the name.
						if(target == null)
						{
							sender.sendMessage(Main.getPlugin(Main.class).getConfig().getString("Settings.notOnline").replace("&", "§"));
						}else{
							// The gift is a sponge because EVENT_All reacts to sponge blocks.
							target.getInventory().addItem(Manager.addGlow(Material.SPONGE, amount, 0, Main.getPlugin(Main.class).getConfig().getString("SettingsBlock.GiftBlock").replace("&", "§"),lore));
						
						}
						
					}else{
						sender.sendMessage(Main.Prefix+"Use /gb add <Name> <Amount>");
					}
				}else{
					sender.sendMessage(Main.Prefix+"Use /gb add <Name> <Amount>");
				}
			}
		}else{
			sender.sendMessage(Main.getPlugin(Main.class).getConfig().getString("Settings.noPermission").replace("&", "§"));
		}
	// Returning true in every case stops Bukkit from also printing the plugin.yml usage.
	return true;
	}
}
