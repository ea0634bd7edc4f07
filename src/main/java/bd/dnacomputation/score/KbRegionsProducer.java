package bd.dnacomputation.score;

import legacy.bd.cgh.ValuedGenome;

/**
 * Gives the knowledge base regions of one classification.
 */
public interface KbRegionsProducer {
    ValuedGenome<?> getCnvKbRegions(String classification);

    /**
     * In CachingKbRegionsProducer, SNP regions come from ZYGOSITY events, as its test shows.
     */
    ValuedGenome<?> getSnpKbRegions(String classification);
}
