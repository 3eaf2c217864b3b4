// Stand-in for the host (the Fabric API): makes creative tab builders.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }
}
