/*
 * An immutable region on one chromosome, given by index, with start, end and a value of any type.
 * The KB tests cast that value to BasicRegionInfo.
 */
package legacy.bd.cgh;

import legacy.bd.cgh.model.OrganismInfo;

/**
 * A region of one chromosome of an organism that carries a value.
 */
public class ObjectValuedRegion<T> {
    private final OrganismInfo organism;
    /**
     * The builder uses this directly as a list index, so it must be below the organism's
     * chromosome count.
     */
    private final int chromosome;
    private final int start;
    private final int end;
    private final T value;

    public ObjectValuedRegion(OrganismInfo organism, int chromosome, int start, int end, T value) {
        this.organism = organism;
        this.chromosome = chromosome;
        this.start = start;
        this.end = end;
        this.value = value;
    }

    public int getChromosome() {
        return chromosome;
    }

    public int getStart() {
        return start;
    }

    public T getValue() {
        return value;
    }
}
