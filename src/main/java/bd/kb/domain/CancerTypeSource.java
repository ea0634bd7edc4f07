/*
 * The coding systems under which an oncology event lists its cancer types.
 */
package bd.kb.domain;

public enum CancerTypeSource {
    ONCOTREE, ICD_O
}
