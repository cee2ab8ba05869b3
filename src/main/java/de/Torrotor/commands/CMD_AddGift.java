/*
 * Handles /addgift by cloning the player's held item into the shared gift pool, so later sponge
 * breaks can drop it.
 */
package de.Torrotor.commands;

import de.Torrotor.Main;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMD_AddGift 
implements CommandExecutor
{
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		if(!(sender instanceof Player))
		{
			sender.sendMessage(Main.getPlugin(Main.class).getConfig().getString("Settings.noItem").replace("&", "§"));
			return true;
		}
		Player p = (Player)sender;
		// An empty hand is reported as AIR, so nothing is added in that case.
		if(p.getItemInHand().getType() == Material.AIR){
			p.sendMessage(Main.getPlugin(Main.class).getConfig().getString("Settings.noItem").replace("&", "§"));
		}else{
			// The clone keeps later changes to the player's own stack from altering the pool
			// entry.
			Main.Gifts.add(p.getItemInHand().clone());
			p.sendMessage(Main.getPlugin(Main.class).getConfig().getString("Settings.ItemAdded").replace("&", "§"));
		}
		return true;
	}
}
