/*
 * A base class for the KB tests. Before each test it starts a new stub server on port 0, so the
 * system picks a free port, and connects a RemoteKb to it with USER and PASSWORD. After each test
 * it closes the client and stops the server. Its helpers store and approve an event in one call,
 * and pull classifications out of DTO lists or region lists.
 */
package bd.kb;

import bd.kb.cache.KbId;
import bd.kb.cache.RevToken;
import bd.kb.domain.CancerTypeSource;
import bd.kb.domain.EventKind;
import bd.kb.domain.ReviewOperation;
import bd.kb.dto.BasicRegionInfo;
import bd.kb.dto.ConstitutionalDto;
import bd.kb.dto.OncologyDto;
import bd.kb.stub.KbStub;

import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import legacy.bd.cgh.ObjectValuedRegion;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the KB stand-in on a free loopback port for each test and connects a RemoteKb to it.
 */
abstract class StubbedKbTest {
    static final String USER = "Jürgen";
    /**
     * Its non-ASCII characters check that the Basic credentials are encoded as UTF-8.
     */
    static final String PASSWORD = "pässwort€";
    static final String BUILD = "GRCh38";
    /**
     * One random token is shared by every update and review in the tests.
     */
    static final RevToken TOKEN = new RevToken(UUID.randomUUID());
    static final Map<CancerTypeSource, List<String>> BREAST = Map.of(CancerTypeSource.ONCOTREE, List.of("BRCA"));

    HttpServer server;
    Client client;
    RemoteKb kb;

    @BeforeEach
    void startKb() {
        server = KbStub.start(0, USER, PASSWORD);
        client = ClientBuilder.newClient();
        kb = new RemoteKb(client, baseUri(server), USER, PASSWORD);
    }

    @AfterEach
    void stopKb() {
        client.close();
        server.stop(0);
    }

    /**
     * Reads the port the server actually bound, because it was started on port 0.
     */
    static URI baseUri(HttpServer server) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    KbId approvedOncology(EventKind kind, String callType, Map<CancerTypeSource, List<String>> cancerTypes,
                          String chr, int start, int end, String classification) {
        // The event is stored as pending, then approved with TOKEN so that the approved searches
        // see it.
        KbId id = kb.putOncologyEvent(new OncologyDto(null, BUILD, kind, callType, cancerTypes, chr, start, end, classification));
        kb.reviewOncologyEvent(id, TOKEN, ReviewOperation.APPROVE);
        return id;
    }

    KbId approvedConstitutional(EventKind kind, String callType, String chr, int start, int end, String classification) {
        KbId id = kb.putConstitutionalEvent(new ConstitutionalDto(null, BUILD, kind, callType, chr, start, end, classification));
        kb.reviewConstitutionalEvent(id, TOKEN, ReviewOperation.APPROVE);
        return id;
    }

    static List<String> classifications(List<? extends BasicRegionInfo> regions) {
        return regions.stream().map(BasicRegionInfo::getClassification).collect(Collectors.toList());
    }

    /**
     * Region values are cast to BasicRegionInfo; a value of another type throws
     * ClassCastException.
     */
    static List<String> regionClassifications(List<? extends ObjectValuedRegion<?>> regions) {
        return classifications(regions.stream().map(region -> (BasicRegionInfo) region.getValue()).collect(Collectors.toList()));
    }
}
