/*
 * An immutable key for one revision of an entry: the entry's UUID plus a revision number. Jackson
 * builds it from the uuid and revision JSON properties, and the two getters read them back.
 */
package bd.kb.cache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * Identifies one revision of a knowledge base entry.
 */
public class KbId {
    private final UUID uuid;
    private final int revision;

    @JsonCreator
    public KbId(@JsonProperty("uuid") UUID uuid, @JsonProperty("revision") int revision) {
        this.uuid = uuid;
        this.revision = revision;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getRevision() {
        return revision;
    }
}
