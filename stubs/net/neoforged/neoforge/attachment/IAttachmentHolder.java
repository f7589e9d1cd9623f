// Stand-in for NeoForge's IAttachmentHolder: data attachments read and written over a map the holder keeps.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.function.Supplier;

/**
 * A null value is stored as given here; NeoForge's setData rejects null data.
 */
public interface IAttachmentHolder {
    /** The holder's attachment values by type (a plain mutable map the implementing class keeps). */
    Map<AttachmentType<?>, Object> attachmentMap();

    default boolean hasData(AttachmentType<?> type) { return attachmentMap().containsKey(type); }

    default <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    /** The value, created from the type's default (and kept) when absent. */
    @SuppressWarnings("unchecked")
    default <T> T getData(AttachmentType<T> type) {
        return (T) attachmentMap().computeIfAbsent(type, t -> type.createDefault());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    /** Sets the value; returns the previous one, or null. */
    @SuppressWarnings("unchecked")
    default <T> T setData(AttachmentType<T> type, T data) { return (T) attachmentMap().put(type, data); }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }
}
