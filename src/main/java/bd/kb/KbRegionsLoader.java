/*
 * Fetches regions from the remote knowledge base for one organism and sample test type, and turns
 * region lists into valued genomes. The search used depends on the test type fixed at
 * construction. Genome building keeps only regions whose chromosome name the organism recognises,
 * and logs the names it drops.
 */
package bd.kb;

import bd.dbentities.SampleTestType;
import bd.kb.domain.ApprovalStatus;
import bd.kb.domain.CancerTypeSource;
import bd.kb.domain.EventKind;
import bd.kb.dto.BasicRegionInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import legacy.bd.cgh.ObjectValuedRegion;
import legacy.bd.cgh.ValuedGenome;
import legacy.bd.cgh.model.DefaultValuedRegionListBuilder;
import legacy.bd.cgh.model.OrganismInfo;
import legacy.bd.cgh.model.ValuedRegionListBuilder;

public class KbRegionsLoader {

    protected final OrganismInfo organism;
    private final SampleTestType testType;
    private final RemoteKb kb;

    public KbRegionsLoader(RemoteKb kb, OrganismInfo organism, SampleTestType testType){
        this.kb = kb;
        this.organism = organism;
        this.testType = testType;
    }

    public ValuedGenome<BasicRegionInfo> retrieveEvents(EventKind eventKind, ApprovalStatus approvalStatus,
                                                        Map<CancerTypeSource, List<String>> explicitlyProvidedCancerTypeSources) {

        List<BasicRegionInfo> testTypeEvents = retrieveTestTypeEvents(eventKind, approvalStatus,
                explicitlyProvidedCancerTypeSources);
        return createVgFromKbList(testTypeEvents);
    }

    List<BasicRegionInfo> retrieveTestTypeEvents(EventKind kind, ApprovalStatus approvalStatus,
                                                 Map<CancerTypeSource, List<String>> cancerTypeSources){
        // Only oncology searches take cancer-type sources. Constitutional searches ignore the map,
        // so any sources passed in have no effect for them.
        return testType == SampleTestType.ONCOLOGY ?
                kb.searchOncologyEvents(organism.build(), kind, approvalStatus, cancerTypeSources)
                : kb.searchConstitutionalEvents(organism.build(), kind, approvalStatus);
    }

    ValuedGenome<BasicRegionInfo> createVgFromKbList(List<BasicRegionInfo> regions){
        ValuedRegionListBuilder<BasicRegionInfo> builder = new DefaultValuedRegionListBuilder<>(organism);

        Set<String> skippedChromosomes = new HashSet<>();
        for (BasicRegionInfo region : regions) {
            // A region on a chromosome the organism does not know cannot be given an index, so it
            // is left out of the genome instead of failing the whole build.
            if (organism.isValidChromosomeName(region.getChr())) {
                int chromosome = organism.getChromosomeIndex(region.getChr());
                builder.add(new ObjectValuedRegion<>(organism, chromosome, region.getStart(), region.getEnd(), region));
            } else {
                // Collected in a set, so three skipped regions on the same unknown chromosome lead
                // to only one log line.
                skippedChromosomes.add(region.getChr());
            }
        }

        // Logging runs after the loop, once per distinct skipped name, under a logger named for
        // this package.
        skippedChromosomes.forEach(chrName -> Logger.getLogger(getClass().getPackage().getName())
                .info("Skipped regions located on chromosome '" + chrName + "'"));

        // If every region was skipped, or the list was empty, the result is a genome with no
        // regions.
        return new ValuedGenome<>(organism, builder.extract());
    }
}
