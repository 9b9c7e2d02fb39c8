// Stand-in for Minecraft's ClientInformation: the options a client reports; only the language is kept.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
