// Stand-in for the Bukkit API type org.bukkit.block.Sign.
package org.bukkit.block;

/**
 * Declares fewer members than Bukkit's Sign.
 */
public interface Sign extends BlockState {
    String getLine(int index);
    void setLine(int index, String line);
    String[] getLines();
    void setEditable(boolean editable);
    net.kyori.adventure.text.Component line(int index);
    void line(int index, net.kyori.adventure.text.Component line);
    boolean isEditable();
}
