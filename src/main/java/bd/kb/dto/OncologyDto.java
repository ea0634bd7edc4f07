/*
 * An immutable oncology event as exchanged with the KB. It adds an id, a build, an event kind, a
 * call type and the cancer types it is known in to the location and classification in
 * BasicRegionInfo. Jackson fills all nine properties through the constructor.
 */
package bd.kb.dto;

import bd.kb.cache.KbId;
import bd.kb.domain.CancerTypeSource;
import bd.kb.domain.EventKind;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * An oncology event of the knowledge base, with the cancer types it is known in.
 */
public class OncologyDto extends BasicRegionInfo {
    /**
     * Null on a new event. putOncologyEvent returns the id, which updates and new revisions then
     * carry here.
     */
    private final KbId id;
    private final String build;
    private final EventKind eventKind;
    private final String callType;
    /**
     * Codes grouped by source. The test searches expect a match when any code under any source is
     * shared, and an empty filter map matches every event.
     */
    private final Map<CancerTypeSource, List<String>> cancerTypes;

    @JsonCreator
    public OncologyDto(@JsonProperty("id") KbId id, @JsonProperty("build") String build,
                       @JsonProperty("eventKind") EventKind eventKind, @JsonProperty("callType") String callType,
                       @JsonProperty("cancerTypes") Map<CancerTypeSource, List<String>> cancerTypes,
                       @JsonProperty("chr") String chr, @JsonProperty("start") int start,
                       @JsonProperty("end") int end, @JsonProperty("classification") String classification) {
        super(chr, start, end, classification);
        this.id = id;
        this.build = build;
        this.eventKind = eventKind;
        this.callType = callType;
        this.cancerTypes = cancerTypes;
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

    public Map<CancerTypeSource, List<String>> getCancerTypes() {
        return cancerTypes;
    }
}
