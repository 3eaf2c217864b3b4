// Stand-in for the host (Mojang's codecs): a record codec built from its fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            record.field.encode(value, json);
            return json;
        }, json -> record.field.decode(json.getAsJsonObject()));
    }

    private static <O> RecordCodecBuilder<O, O> whole(Function<JsonObject, O> decoder, BiConsumer<O, JsonObject> encoder) {
        return new RecordCodecBuilder<>(MapCodec.of(decoder, encoder), Function.identity());
    }

    private void write(O value, JsonObject json) {
        field.encode(getter.apply(value), json);
    }

    public static final class Instance<O> {
        /**
         * group takes only one or two fields in this stub, whereas Mojang's
         * RecordCodecBuilder.Instance offers group overloads for up to sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return whole(json -> constructor.apply(f1.field.decode(json)), f1::write);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return whole(json -> constructor.apply(f1.field.decode(json), f2.field.decode(json)), (value, json) -> {
                f1.write(value, json);
                f2.write(value, json);
            });
        }
    }
}
