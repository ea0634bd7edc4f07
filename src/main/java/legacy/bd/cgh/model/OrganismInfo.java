package legacy.bd.cgh.model;

import java.util.List;

/**
 * A genome build and the names of its chromosomes; a chromosome's index is its place in that list.
 */
public class OrganismInfo {
    private final String build;
    private final List<String> chromosomeNames;

    public OrganismInfo(String build, List<String> chromosomeNames) {
        this.build = build;
        // Copied, so later changes to the caller's list can't shift indexes; List.copyOf also
        // rejects null names.
        this.chromosomeNames = List.copyOf(chromosomeNames);
    }

    public String build() {
        return build;
    }

    public int getChromosomeCount() {
        return chromosomeNames.size();
    }

    public boolean isValidChromosomeName(String name) {
        return chromosomeNames.contains(name);
    }

    /**
     * Returns -1 for an unknown name.
     */
    public int getChromosomeIndex(String name) {
        return chromosomeNames.indexOf(name);
    }
}
