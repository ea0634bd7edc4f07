/*
 * Event kinds; in the tests, CNV events reach getCnvKbRegions and zygosity events reach
 * getSnpKbRegions.
 */
package bd.kb.domain;

public enum EventKind {
    CNV, ZYGOSITY
}
