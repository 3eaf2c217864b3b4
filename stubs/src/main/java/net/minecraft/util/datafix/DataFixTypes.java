// Stand-in for the host (Minecraft): the kinds of saved data that data fixing knows.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
