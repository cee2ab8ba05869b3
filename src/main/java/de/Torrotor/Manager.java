/*
 * Builds item stacks for the plugin. addGlow makes a named stack with lore that shows the
 * enchanted glint, and CMD_GiftBlock uses it for gift sponges. loadGifts appends a fixed set of 35
 * stacks to Main.Gifts. Because it appends rather than replaces, a second call would list every
 * item twice. That would not change each item's odds, but it would double the pool size.
 */
package de.Torrotor;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Manager
{
	/**
	 * subid is cast to short and becomes the stack's damage or data value. CMD_GiftBlock passes 0
	 * for a plain sponge.
	 */
	public static ItemStack addGlow(Material mat, int amount, int subid, String name, ArrayList<String>lore)
	{
		ItemStack glow = new ItemStack(mat, amount, (short) subid);
		ItemMeta meta = glow.getItemMeta();
		// The level-0 enchantment is allowed only because the third argument ignores level limits.
		// It exists to give the item the enchanted glint, and HIDE_ENCHANTS keeps it out of the
		// tooltip.
		meta.addEnchant(Enchantment.DURABILITY, 0, true);
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.setDisplayName(name);
		meta.setLore(lore);
		glow.setItemMeta(meta);
		return glow;
	}
	/**
	 * Draws are uniform by index, so each entry has equal weight. With these 35 entries, each item
	 * has a 1/35 chance per gift drop.
	 */
	public static void loadGifts()
	{
		Main.Gifts.add(new ItemStack(Material.DIAMOND,2));
		Main.Gifts.add(new ItemStack(Material.STICK,4));
		Main.Gifts.add(new ItemStack(Material.GOLDEN_APPLE,1));
		Main.Gifts.add(new ItemStack(Material.IRON_HELMET,1));
		Main.Gifts.add(new ItemStack(Material.DIAMOND_HOE,1));
		Main.Gifts.add(new ItemStack(Material.APPLE,5));
		Main.Gifts.add(new ItemStack(Material.EYE_OF_ENDER,1));
		Main.Gifts.add(new ItemStack(Material.EXP_BOTTLE, 7));
		Main.Gifts.add(new ItemStack(Material.ENDER_PEARL,1));
		Main.Gifts.add(new ItemStack(Material.BOOKSHELF,4));
		Main.Gifts.add(new ItemStack(Material.RAW_CHICKEN,3));
		Main.Gifts.add(new ItemStack(Material.CAKE,1));
		Main.Gifts.add(new ItemStack(Material.BOOK,4));
		Main.Gifts.add(new ItemStack(Material.GOLD_BOOTS,1));
		Main.Gifts.add(new ItemStack(Material.WOOD_PICKAXE,1));
		Main.Gifts.add(new ItemStack(Material.GOLD_INGOT, 5));
		Main.Gifts.add(new ItemStack(Material.IRON_BLOCK, 2));
		Main.Gifts.add(new ItemStack(Material.EMERALD, 3));
		Main.Gifts.add(new ItemStack(Material.GLASS_BOTTLE, 2));
		Main.Gifts.add(new ItemStack(Material.BOW, 1));
		Main.Gifts.add(new ItemStack(Material.BRICK, 3));
		Main.Gifts.add(new ItemStack(Material.COAL, 2));
		Main.Gifts.add(new ItemStack(Material.SNOW_BALL, 6));
		Main.Gifts.add(new ItemStack(Material.FIREBALL, 2));
		Main.Gifts.add(new ItemStack(Material.FIREWORK, 1));
		Main.Gifts.add(new ItemStack(Material.BOWL,1));
		Main.Gifts.add(new ItemStack(Material.ARROW,9));
		Main.Gifts.add(new ItemStack(Material.BEDROCK,2));
		Main.Gifts.add(new ItemStack(Material.BLAZE_ROD,2));
		Main.Gifts.add(new ItemStack(Material.MINECART,1));
		Main.Gifts.add(new ItemStack(Material.ACACIA_DOOR_ITEM,1));
		Main.Gifts.add(new ItemStack(Material.BONE,7));
		Main.Gifts.add(new ItemStack(Material.CLAY_BALL,2));
		Main.Gifts.add(new ItemStack(Material.COBBLESTONE,4));
		Main.Gifts.add(new ItemStack(Material.DIRT,5));
	}
}
