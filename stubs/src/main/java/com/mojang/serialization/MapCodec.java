// Stand-in for the host (Mojang's codecs): fields read from and written to a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Function<JsonObject, A> decoder;
    private final BiConsumer<A, JsonObject> encoder;

    private MapCodec(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>(decoder, encoder);
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec, A defaultValue, boolean optional) {
        return of(json -> {
            if (!json.has(name)) {
                if (optional) {
                    return defaultValue;
                }
                // A missing key throws here, where Mojang's codecs return an error result; the
                // encoder also always writes the field, while Mojang's optionalFieldOf leaves out
                // a value equal to its default.
                throw new IllegalArgumentException("No key " + name + " in " + json);
            }
            return codec.decode(json.get(name));
        }, (value, json) -> json.add(name, codec.encode(value)));
    }

    /** A codec with no fields that always decodes to a new value. */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return of(json -> factory.get(), (value, json) -> {});
    }

    public A decode(JsonObject json) {
        return decoder.apply(json);
    }

    public void encode(A value, JsonObject json) {
        encoder.accept(value, json);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
