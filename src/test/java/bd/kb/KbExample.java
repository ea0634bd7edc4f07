/*
 * Runs RemoteKb end to end against a KB whose base URI, user and password come from the command
 * line. It stores one oncology event, one constitutional event and one profile, and approves each
 * with the same random token. It then prints the searches and the regions loaded through
 * KbRegionsLoader and CachingKbRegionsProducer. The Client is closed by try-with-resources on
 * every exit.
 */
package bd.kb;

import bd.dbentities.SampleTestType;
import bd.kb.cache.KbId;
import bd.kb.cache.RevToken;
import bd.kb.domain.ApprovalStatus;
import bd.kb.domain.CancerTypeSource;
import bd.kb.domain.EventKind;
import bd.kb.domain.ReviewOperation;
import bd.kb.dto.BasicRegionInfo;
import bd.kb.dto.ConstitutionalDto;
import bd.kb.dto.OncologyDto;
import bd.kb.dto.OncologyProfile;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import legacy.bd.cgh.ObjectValuedRegion;
import legacy.bd.cgh.model.OrganismInfo;

/**
 * Example: uses the library against a running KB (such as the stand-in, see README).
 * Arguments: the KB's base URI, user and password.
 */
public class KbExample {
    public static void main(String[] args) {
        String build = "GRCh38";
        Map<CancerTypeSource, List<String>> breast = Map.of(CancerTypeSource.ONCOTREE, List.of("BRCA"));
        // A fresh random token for each run, used for all three reviews.
        RevToken token = new RevToken(UUID.randomUUID());
        try (Client client = ClientBuilder.newClient()) {
            // With fewer than three arguments, args[0] to args[2] throw
            // ArrayIndexOutOfBoundsException before any request is made.
            RemoteKb kb = new RemoteKb(client, URI.create(args[0]), args[1], args[2]);
            KbId oncology = kb.putOncologyEvent(new OncologyDto(null, build, EventKind.CNV, "gain", breast,
                    "chr17", 39_700_000, 39_730_000, "pathogenic"));
            // The put leaves the event pending; approving it makes it visible to the APPROVED
            // searches below.
            kb.reviewOncologyEvent(oncology, token, ReviewOperation.APPROVE);
            KbId constitutional = kb.putConstitutionalEvent(new ConstitutionalDto(null, build, EventKind.ZYGOSITY, "loh",
                    "chr11", 2_000_000, 3_000_000, "benign"));
            kb.reviewConstitutionalEvent(constitutional, token, ReviewOperation.APPROVE);
            KbId profile = kb.putOncologyProfile(new OncologyProfile("Breast panel", build));
            kb.reviewOncologyProfile(profile, token, ReviewOperation.APPROVE);

            print("Oncology CNV events of BRCA", kb.searchOncologyEvents(build, EventKind.CNV, ApprovalStatus.APPROVED, breast));
            // The query range lies inside the stored gain at 39,700,000 to 39,730,000, so that
            // event is the one expected.
            print("Oncology gains overlapping chr17:39710000-39720000",
                    kb.searchOverlappingOncologyEvents(build, EventKind.CNV, List.of("gain"), "chr17", 39_710_000, 39_720_000));
            print("Constitutional zygosity events", kb.searchConstitutionalEvents(build, EventKind.ZYGOSITY, ApprovalStatus.APPROVED));
            // An empty Optional prints "not found"; otherwise the line shows the UUID and revision
            // of the profile's id.
            System.out.println("Profile 'Breast panel': " + kb.searchOncologyProfile(build, "Breast panel", ApprovalStatus.APPROVED)
                    .map(entry -> entry.getId().getUuid() + " revision " + entry.getId().getRevision()).orElse("not found"));

            // Chromosome indexes follow this list: chr11 is 0 and chr17 is 1, which the getRegions
            // calls below rely on.
            OrganismInfo organism = new OrganismInfo(build, List.of("chr11", "chr17"));
            // Calls retrieveEvents directly with the breast filter; getRegions(1) picks chr17.
            print("Loaded oncology CNV regions on chr17", values(new KbRegionsLoader(kb, organism, SampleTestType.ONCOLOGY)
                    .retrieveEvents(EventKind.CNV, ApprovalStatus.APPROVED, breast).getRegions(1)));
            // The zygosity event stored above is benign and lies on chr11, which is index 0.
            CachingKbRegionsProducer producer = new CachingKbRegionsProducer(organism,
                    new KbRegionsLoader(kb, organism, SampleTestType.CONSTITUTIONAL));
            print("Benign zygosity regions on chr11", values(producer.getSnpKbRegions("benign").getRegions(0)));
        }
    }

    /**
     * Casts each region's value to BasicRegionInfo; a value of another type throws
     * ClassCastException.
     */
    private static List<BasicRegionInfo> values(List<? extends ObjectValuedRegion<?>> regions) {
        return regions.stream().map(region -> (BasicRegionInfo) region.getValue()).collect(Collectors.toList());
    }

    /**
     * Prints the title, then each region as chr:start-end followed by its classification,
     * separated by commas. An empty list prints nothing after the colon.
     */
    private static void print(String title, List<? extends BasicRegionInfo> regions) {
        System.out.println(title + ": " + regions.stream()
                .map(region -> region.getChr() + ":" + region.getStart() + "-" + region.getEnd() + " " + region.getClassification())
                .collect(Collectors.joining(", ")));
    }
}
