package bd.kb;

import bd.dbentities.SampleTestType;
import bd.kb.domain.ApprovalStatus;
import bd.kb.domain.CancerTypeSource;
import bd.kb.domain.EventKind;
import bd.kb.dto.BasicRegionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import legacy.bd.cgh.ValuedGenome;
import legacy.bd.cgh.model.OrganismInfo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class KbRegionsLoaderTest extends StubbedKbTest {
    private final OrganismInfo organism = new OrganismInfo(BUILD, List.of("chr1", "chr2"));

    @Test
    void oncologyEventsOfTheCancerTypesLandOnTheirChromosomesInStartOrderAndUnknownChromosomesAreSkipped() {
        approvedOncology(EventKind.CNV, "gain", BREAST, "chr2", 500, 600, "late");
        // chrUn is not among the organism's chromosomes, so the loader skips it and logs the skip.
        approvedOncology(EventKind.CNV, "gain", BREAST, "chrUn", 50, 60, "unplaced");
        // Added after the chr2 region at 500, to show that the loader sorts by start.
        approvedOncology(EventKind.CNV, "gain", BREAST, "chr2", 100, 200, "early");
        approvedOncology(EventKind.CNV, "gain", BREAST, "chr1", 100, 200, "first");
        // A different cancer type, so it is filtered out even though its start would sort first.
        approvedOncology(EventKind.CNV, "gain", Map.of(CancerTypeSource.ONCOTREE, List.of("LUAD")), "chr1", 50, 60, "lung");
        // A constitutional event, which an ONCOLOGY loader must ignore.
        approvedConstitutional(EventKind.CNV, "gain", "chr1", 10, 20, "constitutional");
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Collects what is logged under "bd.kb"; removed in finally so that later tests don't add
        // to this list.
        Logger.getLogger("bd.kb").addHandler(handler);
        try {
            ValuedGenome<BasicRegionInfo> genome = new KbRegionsLoader(kb, organism, SampleTestType.ONCOLOGY)
                    .retrieveEvents(EventKind.CNV, ApprovalStatus.APPROVED, BREAST);
            assertEquals(List.of("first"), regionClassifications(genome.getRegions(0)));
            assertEquals(List.of("early", "late"), regionClassifications(genome.getRegions(1)));
            // Exactly one message, so nothing else is logged there during the load.
            assertEquals(List.of("Skipped regions located on chromosome 'chrUn'"), logged);
        } finally {
            Logger.getLogger("bd.kb").removeHandler(handler);
        }
    }

    @Test
    void constitutionalTestTypeReadsConstitutionalEvents() {
        // An oncology event on chr1 must not come back. The constitutional one is returned even
        // though the BREAST filter is passed.
        approvedOncology(EventKind.ZYGOSITY, "loh", BREAST, "chr1", 100, 200, "oncology");
        approvedConstitutional(EventKind.ZYGOSITY, "loh", "chr1", 300, 400, "constitutional");

        ValuedGenome<BasicRegionInfo> genome = new KbRegionsLoader(kb, organism, SampleTestType.CONSTITUTIONAL)
                .retrieveEvents(EventKind.ZYGOSITY, ApprovalStatus.APPROVED, BREAST);
        assertEquals(List.of("constitutional"), regionClassifications(genome.getRegions(0)));
    }
}
