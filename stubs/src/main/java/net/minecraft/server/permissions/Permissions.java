// Stand-in for Minecraft's Permissions: the permission that game masters (operators) hold.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {
    }
}
