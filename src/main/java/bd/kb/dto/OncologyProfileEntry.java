package bd.kb.dto;

import bd.kb.cache.KbId;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An oncology profile as the knowledge base stores it, under its id.
 */
public class OncologyProfileEntry {
    /**
     * Holds the revision's id, which a profile lacks; the tests read the uuid from here after a
     * search.
     */
    private final KbId id;
    private final OncologyProfile profile;

    @JsonCreator
    public OncologyProfileEntry(@JsonProperty("id") KbId id, @JsonProperty("profile") OncologyProfile profile) {
        this.id = id;
        this.profile = profile;
    }

    public KbId getId() {
        return id;
    }

    public OncologyProfile getProfile() {
        return profile;
    }
}
