/*
 * Pairs an organism with its per-chromosome region lists. getRegions(i) returns the list for
 * chromosome index i, which is in start order when built by DefaultValuedRegionListBuilder.
 */
package legacy.bd.cgh;

import java.util.List;

import legacy.bd.cgh.model.OrganismInfo;
import legacy.bd.cgh.model.ValuedRegionLists;

/**
 * Valued regions laid out on the chromosomes of an organism.
 */
public class ValuedGenome<T> {
    private final OrganismInfo organism;
    private final ValuedRegionLists<T> regions;

    public ValuedGenome(OrganismInfo organism, ValuedRegionLists<T> regions) {
        this.organism = organism;
        this.regions = regions;
    }

    public List<ObjectValuedRegion<T>> getRegions(int chromosome) {
        return regions.get(chromosome);
    }
}
