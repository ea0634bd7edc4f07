package bd.kb.stub;

import bd.kb.cache.KbId;
import bd.kb.domain.ApprovalStatus;
import bd.kb.domain.ReviewOperation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Stand-in for the KB service, which can't be had here: an in-memory KB server on 127.0.0.1 that
 * answers the paths RemoteKb calls and keeps each entry's revisions and their approval status.
 */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class KbStub {
    private static final String KINDS = "{kind: oncology|constitutional}";
    private static final String TYPES = "{type: oncologyevent|constitutionalevent|oncologyprofile}";
    private static final String PROFILE = "oncologyprofile";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<Revision> revisions = new ArrayList<>();

    public static HttpServer start(int port, String user, String password) {
        ResourceConfig config = new ResourceConfig()
                .register(new KbStub())
                .register(new BasicAuth(user + ":" + password));
        return JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), config);
    }

    public static void main(String[] args) {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("KB stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @POST
    @Path(KINDS + "event")
    @Consumes(MediaType.APPLICATION_JSON)
    public synchronized KbId putEvent(@PathParam("kind") String kind, ObjectNode event) {
        return add(kind + "event", new KbId(UUID.randomUUID(), 1), event);
    }

    @POST
    @Path(PROFILE)
    @Consumes(MediaType.APPLICATION_JSON)
    public synchronized KbId putProfile(ObjectNode profile) {
        return add(PROFILE, new KbId(UUID.randomUUID(), 1), profile);
    }

    @GET
    @Path(KINDS + "event/{status}/{uuid}/{rev}")
    public synchronized JsonNode getEvent(@PathParam("kind") String kind, @PathParam("status") ApprovalStatus status,
                                          @PathParam("uuid") UUID uuid, @PathParam("rev") int rev) {
        return find(kind + "event", new KbId(uuid, rev), status).event();
    }

    @POST
    @Path(KINDS + "event/updatepending")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public synchronized Response updatePendingEvent(@PathParam("kind") String kind, @FormDataParam("token") String token,
                                                    @FormDataParam("event") ObjectNode event) {
        return updatePending(kind + "event", idOf(event), token, event);
    }

    @POST
    @Path(PROFILE + "/updatepending")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public synchronized Response updatePendingProfile(@FormDataParam("id") KbId id, @FormDataParam("token") String token,
                                                      @FormDataParam("profile") ObjectNode profile) {
        return updatePending(PROFILE, id, token, profile);
    }

    @POST
    @Path(KINDS + "event/createrevision")
    @Consumes(MediaType.APPLICATION_JSON)
    public synchronized KbId createEventRevision(@PathParam("kind") String kind, ObjectNode event) {
        return createRevision(kind + "event", idOf(event), event);
    }

    @POST
    @Path(PROFILE + "/createrevision")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public synchronized KbId createProfileRevision(@FormDataParam("id") KbId id, @FormDataParam("profile") ObjectNode profile) {
        return createRevision(PROFILE, id, profile);
    }

    @POST
    @Path(TYPES + "/review")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public synchronized Response review(@PathParam("type") String type, @FormParam("id") UUID uuid, @FormParam("rev") int rev,
                                        @FormParam("reviewOperation") ReviewOperation operation, @FormParam("token") String token) {
        requireToken(token);
        Revision pending = find(type, new KbId(uuid, rev), ApprovalStatus.PENDING);
        revisions.remove(pending);
        if (operation == ReviewOperation.APPROVE) {
            revisions.removeIf(r -> r.type.equals(type) && r.id.getUuid().equals(uuid) && r.status == ApprovalStatus.APPROVED);
            revisions.add(new Revision(type, pending.id, pending.content, ApprovalStatus.APPROVED));
        }
        return Response.ok().build();
    }

    @POST
    @Path(TYPES + "/archive")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public synchronized Response archive(@PathParam("type") String type, @FormParam("id") UUID uuid, @FormParam("rev") int rev) {
        revisions.remove(find(type, new KbId(uuid, rev), ApprovalStatus.APPROVED));
        return Response.ok().build();
    }

    @POST
    @Path(KINDS + "events/search")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public synchronized List<JsonNode> searchEvents(@PathParam("kind") String kind, @FormParam("eventKind") String eventKind,
                                                    @FormParam("build") String build, @FormParam("approvalStatus") ApprovalStatus status,
                                                    @FormParam("cancerTypes") String cancerTypes) throws IOException {
        Map<String, List<String>> wanted = cancerTypes == null ? Map.of() : MAPPER.readValue(cancerTypes, new TypeReference<>() {
        });
        return events(kind, eventKind, build, status)
                .filter(r -> wanted.isEmpty() || wanted.entrySet().stream()
                        .anyMatch(source -> sharesType(r.content.path("cancerTypes").path(source.getKey()), source.getValue())))
                .map(r -> (JsonNode) r.content.deepCopy().retain("chr", "start", "end", "classification"))
                .collect(Collectors.toList());
    }

    @POST
    @Path(KINDS + "events/search/overlapping")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public synchronized List<JsonNode> searchOverlapping(@PathParam("kind") String kind, @FormParam("eventKind") String eventKind,
                                                         @FormParam("build") String build, @FormParam("chr") String chr,
                                                         @FormParam("start") int start, @FormParam("end") int end,
                                                         @FormParam("callTypes") String callTypes) throws IOException {
        List<String> wanted = callTypes == null ? null : MAPPER.readValue(callTypes, new TypeReference<List<String>>() {
        });
        return events(kind, eventKind, build, ApprovalStatus.APPROVED)
                .filter(r -> r.content.path("chr").asText().equals(chr)
                        && r.content.path("start").asInt() <= end && r.content.path("end").asInt() >= start)
                .filter(r -> wanted == null || wanted.contains(r.content.path("callType").asText()))
                .map(Revision::event)
                .collect(Collectors.toList());
    }

    @GET
    @Path(PROFILE + "/{uuid}/{rev}")
    public synchronized JsonNode getProfile(@PathParam("uuid") UUID uuid, @PathParam("rev") int rev) {
        return find(PROFILE, new KbId(uuid, rev), null).entry();
    }

    @GET
    @Path(PROFILE)
    public synchronized JsonNode getProfileByUuid(@QueryParam("uuid") UUID uuid, @QueryParam("approvalStatus") ApprovalStatus status) {
        return select(PROFILE, status).filter(r -> r.id.getUuid().equals(uuid))
                .findFirst().orElseThrow(NotFoundException::new).entry();
    }

    @GET
    @Path("oncologyprofiles")
    public synchronized List<JsonNode> getProfiles(@QueryParam("build") String build, @QueryParam("approvalStatus") ApprovalStatus status) {
        return profiles(build, status).map(Revision::entry).collect(Collectors.toList());
    }

    @POST
    @Path("oncologyprofiles/search")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public synchronized JsonNode searchProfile(@FormParam("build") String build, @FormParam("name") String name,
                                               @FormParam("approvalStatus") ApprovalStatus status) {
        return profiles(build, status).filter(r -> r.content.path("name").asText().equals(name))
                .findFirst().orElseThrow(NotFoundException::new).entry();
    }

    private KbId add(String type, KbId id, ObjectNode content) {
        revisions.add(new Revision(type, id, content, ApprovalStatus.PENDING));
        return id;
    }

    private Response updatePending(String type, KbId id, String token, ObjectNode content) {
        requireToken(token);
        Revision pending = find(type, id, ApprovalStatus.PENDING);
        revisions.set(revisions.indexOf(pending), new Revision(type, pending.id, content, ApprovalStatus.PENDING));
        return Response.ok().build();
    }

    private KbId createRevision(String type, KbId id, ObjectNode content) {
        find(type, id, ApprovalStatus.APPROVED);
        int newest = select(type, null).filter(r -> r.id.getUuid().equals(id.getUuid()))
                .mapToInt(r -> r.id.getRevision()).max().orElseThrow();
        return add(type, new KbId(id.getUuid(), newest + 1), content);
    }

    private Revision find(String type, KbId id, ApprovalStatus status) {
        return select(type, status)
                .filter(r -> r.id.getUuid().equals(id.getUuid()) && r.id.getRevision() == id.getRevision())
                .findFirst().orElseThrow(NotFoundException::new);
    }

    private Stream<Revision> select(String type, ApprovalStatus status) {
        return revisions.stream().filter(r -> r.type.equals(type) && (status == null || r.status == status));
    }

    private Stream<Revision> events(String kind, String eventKind, String build, ApprovalStatus status) {
        return select(kind + "event", status).filter(r -> r.content.path("eventKind").asText().equals(eventKind)
                && r.content.path("build").asText().equals(build));
    }

    private Stream<Revision> profiles(String build, ApprovalStatus status) {
        return select(PROFILE, status).filter(r -> r.content.path("build").asText().equals(build));
    }

    private static KbId idOf(ObjectNode event) {
        if (!event.hasNonNull("id")) {
            throw new BadRequestException();
        }
        return MAPPER.convertValue(event.get("id"), KbId.class);
    }

    private static void requireToken(String token) {
        if (token == null || token.isBlank()) {
            throw new BadRequestException();
        }
    }

    private static boolean sharesType(JsonNode types, List<String> wanted) {
        for (JsonNode type : types) {
            if (wanted.contains(type.asText())) {
                return true;
            }
        }
        return false;
    }

    private static final class Revision {
        private final String type;
        private final KbId id;
        private final ObjectNode content;
        private final ApprovalStatus status;

        private Revision(String type, KbId id, ObjectNode content, ApprovalStatus status) {
            this.type = type;
            this.id = id;
            this.content = content;
            this.status = status;
        }

        private JsonNode event() {
            return content.deepCopy().set("id", MAPPER.valueToTree(id));
        }

        private JsonNode entry() {
            ObjectNode entry = MAPPER.createObjectNode();
            entry.set("id", MAPPER.valueToTree(id));
            entry.set("profile", content);
            return entry;
        }
    }

    private static final class BasicAuth implements ContainerRequestFilter {
        private final String credentials;

        private BasicAuth(String credentials) {
            this.credentials = credentials;
        }

        @Override
        public void filter(ContainerRequestContext request) {
            String header = request.getHeaderString(HttpHeaders.AUTHORIZATION);
            if (header == null || !header.startsWith("Basic ") || !credentials.equals(
                    new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8))) {
                request.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
            }
        }
    }
}
