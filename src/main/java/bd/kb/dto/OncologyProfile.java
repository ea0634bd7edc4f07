/*
 * An immutable named profile of one build. The KB keeps its revisions under a KbId, and
 * searchOncologyProfile looks it up by build and exact name.
 */
package bd.kb.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named oncology profile of one build.
 */
public class OncologyProfile {
    private final String name;
    private final String build;

    @JsonCreator
    public OncologyProfile(@JsonProperty("name") String name, @JsonProperty("build") String build) {
        this.name = name;
        this.build = build;
    }

    public String getName() {
        return name;
    }

    public String getBuild() {
        return build;
    }
}
