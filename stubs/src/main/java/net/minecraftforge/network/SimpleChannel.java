// Stand-in for Forge's SimpleChannel: each message is encoded into a buffer, decoded on the receiving side and
// handed to its consumer there. Client and server share this process, so delivery is a direct call; a message to
// a player is handled by this process's client only when it is that player's client.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class SimpleChannel {
    private final Identifier name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new LinkedHashMap<>();

    SimpleChannel(Identifier name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, direction);
    }

    /** The other end has this channel once it is registered and the connection is open. */
    public boolean isRemotePresent(Connection connection) {
        return connection != null && connection.isConnected() && !messages.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public <M> void send(M message, PacketDistributor.PacketTarget target) {
        MessageBuilder<M> builder = (MessageBuilder<M>) messages.get(message.getClass());
        if (builder == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        Connection connection = target.connection();
        if (connection == null || !connection.isConnected()
                || target.toServer() != (builder.direction == NetworkDirection.PLAY_TO_SERVER)) {
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        builder.encoder.accept(message, buffer);
        M received = builder.decoder.apply(buffer);
        if (target.toServer()) {
            builder.consumer.accept(received, new CustomPayloadEvent.Context(connection.getServerPlayer()));
            return;
        }
        connection.received().add(received);
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.getConnection() != null && client.getConnection().getConnection() == connection) {
            builder.consumer.accept(received, new CustomPayloadEvent.Context(null));
        }
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<M> type, NetworkDirection direction) {
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            messages.put(type, this);
        }
    }
}
