package legacy.bd.cgh.model;

import legacy.bd.cgh.ObjectValuedRegion;

/**
 * Collects valued regions into per-chromosome region lists.
 */
public interface ValuedRegionListBuilder<T> {
    void add(ObjectValuedRegion<T> region);

    /**
     * The default builder sorts its lists here and hands them over.
     */
    ValuedRegionLists<T> extract();
}
