/*
 * Exercises RemoteKb against the stub server that StubbedKbTest starts fresh for each test. It
 * covers Basic credentials with non-ASCII characters and the put, update, review, revision and
 * archive cycle of oncology events, constitutional events and profiles. It also covers searches by
 * cancer type, call type and overlap. A refused request, whether caused by bad credentials or by
 * an entry in the wrong state, is expected to surface as UserInputException.
 */
package bd.kb;

import bd.dbentities.io.UserInputException;
import bd.kb.cache.KbId;
import bd.kb.domain.ApprovalStatus;
import bd.kb.domain.CancerTypeSource;
import bd.kb.domain.EventKind;
import bd.kb.domain.ReviewOperation;
import bd.kb.dto.ConstitutionalDto;
import bd.kb.dto.OncologyDto;
import bd.kb.dto.OncologyProfile;
import bd.kb.stub.KbStub;

import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteKbTest extends StubbedKbTest {

    @Test
    void signsRequestsWithUtf8CredentialsAndIsRefusedAWrongPassword() {
        OncologyProfile profile = new OncologyProfile("Breast", BUILD);
        // The right credentials succeed, and a new profile gets revision 1.
        assertEquals(1, kb.putOncologyProfile(profile).getRevision());
        try (Client other = ClientBuilder.newClient()) {
            // This password differs from PASSWORD, so the server answers 401, and the client must
            // raise UserInputException.
            RemoteKb refused = new RemoteKb(other, baseUri(server), USER, "pässwort");
            assertThrows(UserInputException.class, () -> refused.putOncologyProfile(profile));
        }
        // A second server that expects an empty password for USER.
        HttpServer open = KbStub.start(0, USER, "");
        try (Client other = ClientBuilder.newClient()) {
            // Passes only if a null password goes out as user and colon with nothing after, which
            // is the credential this server compares against.
            assertEquals(1, new RemoteKb(other, baseUri(open), USER, null).putOncologyProfile(profile).getRevision());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the extra server
            // running.
            open.stop(0);
        }
    }

    @Test
    void oncologyEventGoesThroughItsLifeCycle() {
        KbId id = kb.putOncologyEvent(oncology(null, "pathogenic"));
        // A fresh put is only pending: it reads as PENDING and is absent as APPROVED.
        assertEquals("pathogenic", kb.getOncologyEvent(id, ApprovalStatus.PENDING).orElseThrow().getClassification());
        assertTrue(kb.getOncologyEvent(id, ApprovalStatus.APPROVED).isEmpty());

        // While the revision is pending, it can be changed with the token before review.
        kb.updatePendingOncologyEvent(oncology(id, "likely pathogenic"), TOKEN);
        kb.reviewOncologyEvent(id, TOKEN, ReviewOperation.APPROVE);
        OncologyDto approved = kb.getOncologyEvent(id, ApprovalStatus.APPROVED).orElseThrow();
        // The approved content is the updated one, and the cancer types survive the round trip.
        assertEquals("likely pathogenic", approved.getClassification());
        assertEquals(BREAST, approved.getCancerTypes());
        // After approval there is no pending revision left to update, so the update is refused.
        assertThrows(UserInputException.class, () -> kb.updatePendingOncologyEvent(oncology(id, "benign"), TOKEN));

        // A new revision keeps the UUID and takes the next number, here 2.
        KbId revision = kb.createRevisionOncologyEntry(oncology(id, "benign"));
        assertEquals(id.getUuid(), revision.getUuid());
        assertEquals(2, revision.getRevision());
        // Rejecting removes the pending revision, so it can no longer be read as pending or
        // reviewed again.
        kb.reviewOncologyEvent(revision, TOKEN, ReviewOperation.REJECT);
        assertTrue(kb.getOncologyEvent(revision, ApprovalStatus.PENDING).isEmpty());
        assertThrows(UserInputException.class, () -> kb.reviewOncologyEvent(revision, TOKEN, ReviewOperation.APPROVE));

        // Archiving removes the approved revision; a second archive and a new revision built from
        // it are then refused.
        kb.archiveOncologyEvent(id);
        assertTrue(kb.getOncologyEvent(id, ApprovalStatus.APPROVED).isEmpty());
        assertThrows(UserInputException.class, () -> kb.archiveOncologyEvent(id));
        assertThrows(UserInputException.class, () -> kb.createRevisionOncologyEntry(oncology(id, "benign")));
    }

    @Test
    void searchesOncologyEventsByCancerTypesAndOverlap() {
        approvedOncology(EventKind.CNV, "gain", BREAST, "chr1", 100, 200, "breast");
        approvedOncology(EventKind.CNV, "loss", Map.of(CancerTypeSource.ICD_O, List.of("8140/3")), "chr1", 150, 300, "adenocarcinoma");
        approvedOncology(EventKind.ZYGOSITY, "loh", BREAST, "chr1", 100, 200, "zygosity");

        // The BREAST event shares one ONCOTREE code with the filter. The ICD_O event's code is not
        // among those asked for, so only the breast event comes back.
        assertEquals(List.of("breast"), classifications(kb.searchOncologyEvents(BUILD, EventKind.CNV, ApprovalStatus.APPROVED,
                Map.of(CancerTypeSource.ONCOTREE, List.of("LUAD", "BRCA"), CancerTypeSource.ICD_O, List.of("8500/3")))));
        // An empty cancer-type map filters nothing. Results keep their storing order, and the
        // zygosity event is excluded by kind.
        assertEquals(List.of("breast", "adenocarcinoma"),
                classifications(kb.searchOncologyEvents(BUILD, EventKind.CNV, ApprovalStatus.APPROVED, Map.of())));
        // The range 180 to 190 lies inside both 100 to 200 and 150 to 300.
        assertEquals(List.of("breast", "adenocarcinoma"),
                classifications(kb.searchOverlappingOncologyEvents(BUILD, EventKind.CNV, "chr1", 180, 190)));
        // The call-type list keeps only the loss.
        assertEquals(List.of("adenocarcinoma"),
                classifications(kb.searchOverlappingOncologyEvents(BUILD, EventKind.CNV, List.of("loss"), "chr1", 180, 190)));
        // The range 301 to 400 starts after the 150 to 300 event ends, so the result is empty.
        assertEquals(List.of(), kb.searchOverlappingOncologyEvents(BUILD, EventKind.CNV, "chr1", 301, 400));
    }

    @Test
    void constitutionalEventGoesThroughItsLifeCycle() {
        KbId id = kb.putConstitutionalEvent(constitutional(null, "pathogenic"));
        // The event is updated while it is pending, before approval.
        kb.updatePendingConstitutionalEvent(constitutional(id, "benign"), TOKEN);
        kb.reviewConstitutionalEvent(id, TOKEN, ReviewOperation.APPROVE);
        assertEquals("benign", kb.getConstitutionalEvent(id, ApprovalStatus.APPROVED).orElseThrow().getClassification());
        // Approval moves the revision out of PENDING.
        assertTrue(kb.getConstitutionalEvent(id, ApprovalStatus.PENDING).isEmpty());
        assertThrows(UserInputException.class, () -> kb.updatePendingConstitutionalEvent(constitutional(id, "vus"), TOKEN));

        // Revision 2 is made from the approved revision 1 and is then approved as well.
        KbId revision = kb.createRevisionConstitutionalEntry(constitutional(id, "vus"));
        kb.reviewConstitutionalEvent(revision, TOKEN, ReviewOperation.APPROVE);
        assertEquals("vus", kb.getConstitutionalEvent(revision, ApprovalStatus.APPROVED).orElseThrow().getClassification());
        // Approving revision 2 replaced revision 1 as the approved one, so the old id no longer
        // reads.
        assertTrue(kb.getConstitutionalEvent(id, ApprovalStatus.APPROVED).isEmpty());

        // The archive targets the revision that is currently approved.
        kb.archiveConstitutionalEvent(revision);
        assertTrue(kb.getConstitutionalEvent(revision, ApprovalStatus.APPROVED).isEmpty());
        assertThrows(UserInputException.class, () -> kb.archiveConstitutionalEvent(revision));
    }

    @Test
    void searchesConstitutionalEventsAndOverlap() {
        approvedConstitutional(EventKind.ZYGOSITY, "loh", "chr2", 100, 200, "loh");
        approvedConstitutional(EventKind.ZYGOSITY, "het", "chr2", 150, 300, "het");
        approvedConstitutional(EventKind.CNV, "gain", "chr2", 100, 200, "gain");
        // This event is pending and overlaps the chr2 queries below, yet it must be absent from
        // both results, since the searches return only approved events.
        kb.putConstitutionalEvent(constitutional(null, "pending"));

        assertEquals(List.of("loh", "het"),
                classifications(kb.searchConstitutionalEvents(BUILD, EventKind.ZYGOSITY, ApprovalStatus.APPROVED)));
        // The range 190 to 210 overlaps both 100 to 200 and 150 to 300; the CNV event is excluded
        // by kind.
        assertEquals(List.of("loh", "het"),
                classifications(kb.searchOverlappingConstitutionalEvents(BUILD, EventKind.ZYGOSITY, "chr2", 190, 210)));
        // Only the het call type is asked for, so the loh event drops out.
        assertEquals(List.of("het"),
                classifications(kb.searchOverlappingConstitutionalEvents(BUILD, EventKind.ZYGOSITY, List.of("het"), "chr2", 190, 210)));
    }

    @Test
    void oncologyProfileGoesThroughItsLifeCycle() {
        KbId id = kb.putOncologyProfile(new OncologyProfile("Breast", BUILD));
        // Reading by KbId returns the pending revision, while reading by UUID with APPROVED finds
        // nothing yet.
        assertEquals("Breast", kb.getOncologyProfile(id).orElseThrow().getProfile().getName());
        assertTrue(kb.getOncologyProfileByUuid(id.getUuid(), ApprovalStatus.APPROVED).isEmpty());

        // Unlike the event updates, which carry the id inside the DTO, the profile update takes
        // the id and the new content as separate arguments.
        kb.updatePendingProfile(id, TOKEN, new OncologyProfile("Breast panel", BUILD));
        kb.reviewOncologyProfile(id, TOKEN, ReviewOperation.APPROVE);
        assertEquals("Breast panel",
                kb.getOncologyProfileByUuid(id.getUuid(), ApprovalStatus.APPROVED).orElseThrow().getProfile().getName());
        // The search matches by build and exact name, and gives back the same UUID.
        assertEquals(id.getUuid(), kb.searchOncologyProfile(BUILD, "Breast panel", ApprovalStatus.APPROVED).orElseThrow().getId().getUuid());
        assertTrue(kb.searchOncologyProfile(BUILD, "Lung panel", ApprovalStatus.APPROVED).isEmpty());
        assertThrows(UserInputException.class, () -> kb.updatePendingProfile(id, TOKEN, new OncologyProfile("Lung", BUILD)));

        // A revision made from the approved profile gets number 2.
        KbId revision = kb.createRevisionProfileEntry(id, new OncologyProfile("Breast panel v2", BUILD));
        assertEquals(2, revision.getRevision());
        kb.reviewOncologyProfile(revision, TOKEN, ReviewOperation.REJECT);
        // The rejected revision 2 is gone, while revision 1 stays the single approved profile of
        // the build.
        assertTrue(kb.getOncologyProfile(revision).isEmpty());
        assertEquals(1, kb.getAllOncologyProfiles(BUILD, ApprovalStatus.APPROVED).size());

        // Archiving revision 1 leaves no approved profile for the build, and a second archive is
        // refused.
        kb.archiveOncologyProfile(id);
        assertTrue(kb.getAllOncologyProfiles(BUILD, ApprovalStatus.APPROVED).isEmpty());
        assertThrows(UserInputException.class, () -> kb.archiveOncologyProfile(id));
    }

    /**
     * The shared shape of the oncology test events; only the id and the classification vary.
     */
    private static OncologyDto oncology(KbId id, String classification) {
        return new OncologyDto(id, BUILD, EventKind.CNV, "gain", BREAST, "chr1", 100, 200, classification);
    }

    /**
     * The shared shape of the constitutional test events: a zygosity loh event on chr2 from 100 to
     * 200.
     */
    private static ConstitutionalDto constitutional(KbId id, String classification) {
        return new ConstitutionalDto(id, BUILD, EventKind.ZYGOSITY, "loh", "chr2", 100, 200, classification);
    }
}
