/*
 * A revision is pending after a put or update, and approved after review.
 */
package bd.kb.domain;

public enum ApprovalStatus {
    PENDING, APPROVED
}
