package bd.kb.cache;

import java.util.UUID;

/**
 * Token that a caller hands in to change a pending revision.
 */
public class RevToken {
    private final UUID uuid;

    /**
     * The tests reuse one random token for every update and review.
     */
    public RevToken(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
