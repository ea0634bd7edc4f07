/*
 * The immutable location and classification of a KB event, which Jackson fills through the
 * constructor from the chr, start, end and classification properties. Both event DTOs extend it,
 * and the test helpers read classifications through it.
 */
package bd.kb.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where a knowledge base event lies and how it is classified.
 */
public class BasicRegionInfo {
    private final String chr;
    private final int start;
    private final int end;
    /**
     * Free text; the tests use it as the key by which CachingKbRegionsProducer splits regions.
     */
    private final String classification;

    @JsonCreator
    public BasicRegionInfo(@JsonProperty("chr") String chr, @JsonProperty("start") int start,
                           @JsonProperty("end") int end, @JsonProperty("classification") String classification) {
        this.chr = chr;
        this.start = start;
        this.end = end;
        this.classification = classification;
    }

    public String getChr() {
        return chr;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getClassification() {
        return classification;
    }
}
