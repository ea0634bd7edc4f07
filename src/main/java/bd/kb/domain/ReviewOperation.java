/*
 * A review outcome: approve publishes a pending revision, and reject removes it.
 */
package bd.kb.domain;

public enum ReviewOperation {
    APPROVE, REJECT
}
