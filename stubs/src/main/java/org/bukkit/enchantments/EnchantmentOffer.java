// Stand-in for the Bukkit API type org.bukkit.enchantments.EnchantmentOffer.
package org.bukkit.enchantments;

public class EnchantmentOffer {
    private Enchantment enchantment;
    private int enchantmentLevel;
    private int cost;
    public EnchantmentOffer(Enchantment enchantment, int enchantmentLevel, int cost) {
        this.enchantment = enchantment; this.enchantmentLevel = enchantmentLevel; this.cost = cost;
    }
    public Enchantment getEnchantment() { return enchantment; }
    public void setEnchantment(Enchantment enchantment) { this.enchantment = enchantment; }
    public int getEnchantmentLevel() { return enchantmentLevel; }
    /**
     * Unlike Bukkit, neither this nor setCost rejects values below 1.
     */
    public void setEnchantmentLevel(int level) { this.enchantmentLevel = level; }
    public int getCost() { return cost; }
    public void setCost(int cost) { this.cost = cost; }
}
