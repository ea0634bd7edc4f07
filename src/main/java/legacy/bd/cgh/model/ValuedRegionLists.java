/*
 * Holds one region list per chromosome index. The package-private constructor means only this
 * package builds it, through the builder or createEmpty.
 */
package legacy.bd.cgh.model;

import java.util.List;

import legacy.bd.cgh.ObjectValuedRegion;

/**
 * The valued regions of a genome, one list per chromosome index.
 */
public class ValuedRegionLists<T> {
    private final List<List<ObjectValuedRegion<T>>> lists;

    ValuedRegionLists(List<List<ObjectValuedRegion<T>>> lists) {
        this.lists = lists;
    }

    /**
     * Gives one empty list for each chromosome of the organism.
     */
    public static <T> ValuedRegionLists<T> createEmpty(OrganismInfo organism) {
        return new DefaultValuedRegionListBuilder<T>(organism).extract();
    }

    public List<ObjectValuedRegion<T>> get(int chromosome) {
        return lists.get(chromosome);
    }
}
