/*
 * Shows a title, and a subtitle if one is given, to a single player by writing title packets
 * directly to that player's server connection instead of going through the Bukkit API.
 */
package de.Torrotor;

import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle.EnumTitleAction;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;

public class MatHelper
{
	public static void sendTitle(Player p, int fadeIn, int stay, int fadeOut, String title, String subtitle)
	{
		PlayerConnection connection = ((CraftPlayer) p).getHandle().playerConnection;
		connection.sendPacket(new PacketPlayOutTitle(fadeIn, stay, fadeOut));
		if(subtitle != null)
		{
			// The subtitle is sent before the title and after the times. Only the first component
			// that fromString produces is used.
			connection.sendPacket(new PacketPlayOutTitle(EnumTitleAction.SUBTITLE, CraftChatMessage.fromString(subtitle)[0]));
		}
		connection.sendPacket(new PacketPlayOutTitle(EnumTitleAction.TITLE, CraftChatMessage.fromString(title)[0]));
	}
}
