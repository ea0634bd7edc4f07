/*
 * An immutable constitutional event as sent to and read from the KB. It adds an id, a build, an
 * event kind and a call type to the location and classification in BasicRegionInfo. Jackson maps
 * all eight JSON properties through the constructor.
 */
package bd.kb.dto;

import bd.kb.cache.KbId;
import bd.kb.domain.EventKind;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A constitutional event of the knowledge base.
 */
public class ConstitutionalDto extends BasicRegionInfo {
    /**
     * Null for an event not yet stored. putConstitutionalEvent returns the KbId, and later updates
     * and revisions carry that id inside the DTO.
     */
    private final KbId id;
    private final String build;
    private final EventKind eventKind;
    private final String callType;

    @JsonCreator
    public ConstitutionalDto(@JsonProperty("id") KbId id, @JsonProperty("build") String build,
                             @JsonProperty("eventKind") EventKind eventKind, @JsonProperty("callType") String callType,
                             @JsonProperty("chr") String chr, @JsonProperty("start") int start,
                             @JsonProperty("end") int end, @JsonProperty("classification") String classification) {
        super(chr, start, end, classification);
        this.id = id;
        this.build = build;
        this.eventKind = eventKind;
        this.callType = callType;
    }

    public KbId getId() {
        return id;
    }

    public String getBuild() {
        return build;
    }

    public EventKind getEventKind() {
        return eventKind;
    }

    public String getCallType() {
        return callType;
    }
}
