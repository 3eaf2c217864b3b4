// Stand-in for the host (Minecraft): a player, with an item per hand and the system messages it received.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class Player extends LivingEntity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final List<Component> systemMessages = new ArrayList<>();

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    /**
     * The message is only stored in the list, unlike the host, which sends it to the player.
     */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public List<Component> getSystemMessages() {
        return systemMessages;
    }

    /** The host's use of the held item on a block: Fabric's UseBlockCallback is asked first. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        return UseBlockCallback.EVENT.invoker().interact(this, level(), hand, hit);
    }
}
