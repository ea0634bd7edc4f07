/*
 * Serves knowledge-base regions as valued genomes, keyed by event kind and then by classification,
 * for the scoring code. On the first request for an event kind, every approved region of that kind
 * is fetched through the loader, grouped by classification and turned into one genome per group.
 * The result stays cached for the life of the object. A classification with no regions gets a
 * shared empty genome.
 */
package bd.kb;

import bd.dnacomputation.score.KbRegionsProducer;
import bd.kb.domain.ApprovalStatus;
import bd.kb.domain.EventKind;
import bd.kb.dto.BasicRegionInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import legacy.bd.cgh.ValuedGenome;
import legacy.bd.cgh.model.OrganismInfo;
import legacy.bd.cgh.model.ValuedRegionLists;

public class CachingKbRegionsProducer implements KbRegionsProducer {
    /**
     * Filled once per event kind and never refreshed, so later changes in the knowledge base are
     * not seen by this instance.
     */
    private final Map<EventKind, Map<String, ValuedGenome<?>>> cache;
    private final KbRegionsLoader regionsLoader;
    private final ValuedGenome<BasicRegionInfo> emptyVG;

    public CachingKbRegionsProducer(OrganismInfo info, KbRegionsLoader regionsLoader) {
        this.regionsLoader = regionsLoader;
        this.cache = new HashMap<>();
        // One empty genome built for the organism and returned for every unknown classification,
        // rather than a new one per call.
        this.emptyVG = new ValuedGenome<>(info, ValuedRegionLists.createEmpty(info));
    }

    private ValuedGenome<?> getKbRegions(EventKind eventKind, String classification) {
        // computeIfAbsent runs the remote load only when this event kind has not been requested
        // before.
        Map<String, ValuedGenome<?>> approved = this.cache.computeIfAbsent(
                eventKind, this::getApprovedRegionsByClassification);
        // Return empty VG in case there is no info for the given classification.
        return approved.getOrDefault(classification, emptyVG);
    }

    public ValuedGenome<?> getCnvKbRegions(String classification) {
        return getKbRegions(EventKind.CNV, classification);
    }

    public ValuedGenome<?> getSnpKbRegions(String classification) {
        return getKbRegions(EventKind.ZYGOSITY, classification);
    }

    /**
     * An empty cancer-type map means no explicit sources are passed. groupingBy throws if any
     * region has a null classification.
     */
    private Map<String, ValuedGenome<?>> getApprovedRegionsByClassification(EventKind eventKind) {
        return regionsLoader.retrieveTestTypeEvents(eventKind, ApprovalStatus.APPROVED, Collections.emptyMap())
                .stream()
                .collect(Collectors.groupingBy(BasicRegionInfo::getClassification))
                .entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> regionsLoader.createVgFromKbList(entry.getValue())));
    }

}
