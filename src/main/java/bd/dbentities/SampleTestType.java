/*
 * Sample test kinds; each KbRegionsLoader in the tests is given one.
 */
package bd.dbentities;

public enum SampleTestType {
    ONCOLOGY, CONSTITUTIONAL
}
