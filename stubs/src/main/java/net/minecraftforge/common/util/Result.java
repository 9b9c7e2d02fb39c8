// Stand-in for Forge's Result: an event's allow, default or deny answer.
package net.minecraftforge.common.util;

public enum Result { ALLOW, DEFAULT, DENY }
