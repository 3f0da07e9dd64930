// Stand-in for Minecraft's net.minecraft.world.food.FoodData: a player's hunger bar.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }
}
