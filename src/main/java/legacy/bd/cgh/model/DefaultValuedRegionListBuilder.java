/*
 * Collects regions into one list per chromosome index of the organism, then sorts each list by
 * start when extract is called. An organism with no chromosomes gives no lists.
 */
package legacy.bd.cgh.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import legacy.bd.cgh.ObjectValuedRegion;

/**
 * Groups the regions it is given per chromosome of the organism, each chromosome's in start order.
 */
public class DefaultValuedRegionListBuilder<T> implements ValuedRegionListBuilder<T> {
    private final List<List<ObjectValuedRegion<T>>> lists = new ArrayList<>();

    public DefaultValuedRegionListBuilder(OrganismInfo organism) {
        for (int chromosome = 0; chromosome < organism.getChromosomeCount(); chromosome++) {
            lists.add(new ArrayList<>());
        }
    }

    @Override
    public void add(ObjectValuedRegion<T> region) {
        // An index outside 0 to count-1 makes List.get throw IndexOutOfBoundsException.
        lists.get(region.getChromosome()).add(region);
    }

    @Override
    public ValuedRegionLists<T> extract() {
        // Sorts in place. List.sort is stable, so regions with equal starts keep the order in
        // which they were added.
        lists.forEach(list -> list.sort(Comparator.comparingInt(ObjectValuedRegion::getStart)));
        return new ValuedRegionLists<>(lists);
    }
}
