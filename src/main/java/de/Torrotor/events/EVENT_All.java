/*
 * Treats every sponge block as a gift block. Placing one shows a title, plays a sound and plays
 * particles for the placer. Breaking one triggers one of several random outcomes at the block, and
 * then the block is set to air. Gift outcomes pick from Main.Gifts, so the pool must hold at least
 * one item, because nextInt rejects a bound of zero.
 */
package de.Torrotor.events;

import de.Torrotor.Main;
import de.Torrotor.MatHelper;

import java.util.Random;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class EVENT_All implements

Listener
{
	@EventHandler
	public void onBreak(BlockBreakEvent e)
	{
		// Only the block type is checked, so a sponge counts whether or not it came from
		// /giftblock.
		if(e.getBlock().getType() == Material.SPONGE){
			Random rnd = new Random();
			// nextInt(6) yields 0 to 5, each with 1/6 odds. Cases 1 and 4 both drop a gift, so a
			// drop happens 2/6 = 1/3 of the time. With the default 35 items, each item's chance is
			// 1/3 × 1/35 = 1/105.
			int zufall = rnd.nextInt(6);
			switch(zufall){
			case 0:
				e.getBlock().getWorld().spawnCreature(e.getBlock().getLocation(), CreatureType.RABBIT);
				e.getBlock().getWorld().spawnCreature(e.getBlock().getLocation(), CreatureType.RABBIT);
				e.getBlock().getWorld().spawnCreature(e.getBlock().getLocation(), CreatureType.RABBIT);
				break;
			case 1:
				int zahl = rnd.nextInt(Main.Gifts.size());  
				ItemStack itemstack = Main.Gifts.get(zahl);
				e.getBlock().getWorld().dropItem(e.getBlock().getLocation(), itemstack);
				break;
			case 2:
				e.getBlock().getWorld().spawnCreature(e.getBlock().getLocation(), CreatureType.GIANT);
				break;
			case 3:
				 // Power 1.5, and true means the explosion also sets fires.
				 e.getBlock().getWorld().createExplosion(e.getBlock().getLocation(), 1.5F, true);
				break;
			case 4:
				int zahl1= rnd.nextInt(Main.Gifts.size());
				ItemStack itemstack1= Main.Gifts.get(zahl1);
				e.getBlock().getWorld().dropItem(e.getBlock().getLocation(), itemstack1);
				break;
			case 5:
				e.getBlock().getWorld().strikeLightning(e.getBlock().getLocation());
				break;
			case 6:
				int zahl2= rnd.nextInt(Main.Gifts.size());
				ItemStack itemstack2= Main.Gifts.get(zahl2);
				e.getBlock().getWorld().dropItem(e.getBlock().getLocation(), itemstack2);
				break;
			}
			// The block is cleared at once, whatever the outcome was.
			e.getBlock().setType(Material.AIR);
		}
		
		
		
	}
	@EventHandler
	public void onPlace(BlockPlaceEvent e)
	{
		Player p = e.getPlayer();
		Block b = e.getBlock();
		if(e.getBlock().getType() == Material.SPONGE)
		{
			// The title text comes from the config, with & turned into § colour codes.
			MatHelper.sendTitle(p, 0, 18, 5, Main.getPlugin(Main.class).getConfig().getString("SettingsBlock.GiftTitle").replace("&", "§"), null);
			p.getWorld().playSound(p.getLocation(), Sound.LEVEL_UP, 1F, 1F); 
			// Subtracting -1 on y raises the location one block, so the hearts appear just above
			// the sponge. The next two calls also shift it one block along +x and along +z.
			p.getWorld().playEffect(b.getLocation().subtract(0, -1D, 0), Effect.HEART, 5);
			p.getWorld().playEffect(b.getLocation().subtract(-1, -1D, 0), Effect.WITCH_MAGIC, 5);
			p.getWorld().playEffect(b.getLocation().subtract(0, -1D, -1), Effect.WATERDRIP, 5);
			e.getBlock().getDrops().remove(true);
		}
	}
}
