/*
 * Checks that CachingKbRegionsProducer, fed by an oncology KbRegionsLoader over the stub server,
 * serves only approved regions. The regions must be split by event kind and classification and
 * sorted by start, and the producer must keep serving the CNV regions it loaded first.
 */
package bd.kb;

import bd.dbentities.SampleTestType;
import bd.kb.domain.EventKind;
import bd.kb.dto.OncologyDto;

import java.util.List;
import java.util.Map;

import legacy.bd.cgh.model.OrganismInfo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CachingKbRegionsProducerTest extends StubbedKbTest {

    @Test
    void servesApprovedRegionsPerKindAndClassificationReadingTheKbOncePerKind() {
        OrganismInfo organism = new OrganismInfo(BUILD, List.of("chr1"));
        approvedOncology(EventKind.CNV, "gain", BREAST, "chr1", 300, 400, "pathogenic");
        approvedOncology(EventKind.CNV, "loss", Map.of(), "chr1", 100, 200, "pathogenic");
        approvedOncology(EventKind.CNV, "loss", BREAST, "chr1", 500, 600, "benign");
        approvedOncology(EventKind.ZYGOSITY, "loh", BREAST, "chr1", 700, 800, "pathogenic");
        // This event is left pending, so the pathogenic gain at 900 must not appear below.
        kb.putOncologyEvent(new OncologyDto(null, BUILD, EventKind.CNV, "gain", BREAST, "chr1", 900, 950, "pathogenic"));
        CachingKbRegionsProducer producer = new CachingKbRegionsProducer(organism,
                new KbRegionsLoader(kb, organism, SampleTestType.ONCOLOGY));

        // Two pathogenic CNV regions are expected: the gain at 300 and the loss at 100. The benign
        // loss and the zygosity event belong to other requests.
        assertEquals(List.of("pathogenic", "pathogenic"), regionClassifications(producer.getCnvKbRegions("pathogenic").getRegions(0)));
        // The loss at 100 was put after the gain at 300, so this checks the sort by start.
        assertEquals(100, producer.getCnvKbRegions("pathogenic").getRegions(0).get(0).getStart());
        assertEquals(List.of("benign"), regionClassifications(producer.getCnvKbRegions("benign").getRegions(0)));
        assertEquals(700, producer.getSnpKbRegions("pathogenic").getRegions(0).get(0).getStart());
        assertTrue(producer.getSnpKbRegions("benign").getRegions(0).isEmpty());

        // This event is approved after the first CNV read. The empty result shows the CNV regions
        // were not read from the KB again.
        approvedOncology(EventKind.CNV, "gain", BREAST, "chr1", 1000, 1100, "vus");
        assertTrue(producer.getCnvKbRegions("vus").getRegions(0).isEmpty());
    }
}
