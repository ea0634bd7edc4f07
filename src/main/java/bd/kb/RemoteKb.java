/*
 * Wraps a remote knowledge-base REST service for oncology events, constitutional events and
 * oncology profiles behind plain Java calls. The constructor configures the shared JAX-RS client
 * with basic-auth and a Jackson JSON provider, then prebuilds one WebTarget per endpoint. Each
 * public method picks one of those targets and sends a JSON body, a URL-encoded form, a multipart
 * form or a path/query lookup. Reads map 404 to an empty Optional. Most writes turn any non-200
 * status into a UserInputException, and create-style calls parse the response body into a KbId
 * with the same ObjectMapper the provider uses.
 */
package bd.kb;

import bd.dbentities.io.UserInputException;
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
import bd.kb.dto.OncologyProfileEntry;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.glassfish.jersey.internal.util.collection.MultivaluedStringMap;
import org.glassfish.jersey.jackson.internal.jackson.jaxrs.json.JacksonJsonProvider;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartMediaTypes;

public class RemoteKb {
    /**
     * One target per remote endpoint, resolved once in the constructor and reused by every call;
     * they are final, so the base URI cannot change after construction.
     */
    private final WebTarget oncologyEventTarget;
    private final WebTarget oncologyEventsSearchTarget;
    private final WebTarget oncologyOverlappingEventsSearchTarget;
    private final WebTarget oncologyEventUpdatePendingTarget;
    private final WebTarget oncologyEventCreateRevisionTarget;
    private final WebTarget oncologyEventReviewTarget;
    private final WebTarget oncologyEventArchiveTarget;
    private final WebTarget constitutionalEventTarget;
    private final WebTarget constitutionalEventsSearchTarget;
    private final WebTarget constitutionalOverlappingEventsSearchTarget;
    private final WebTarget constitutionalEventUpdatePendingTarget;
    private final WebTarget constitutionalEventCreateRevisionTarget;
    private final WebTarget constitutionalEventReviewTarget;
    private final WebTarget constitutionalEventArchiveTarget;
    private final WebTarget oncologyProfileTarget;
    private final WebTarget oncologyProfilesTarget;
    private final WebTarget oncologyProfilesSearchTarget;
    private final WebTarget oncologyProfileUpdatePendingTarget;
    private final WebTarget oncologyProfileCreateRevisionTarget;
    private final WebTarget oncologyProfileReviewTarget;
    private final WebTarget oncologyProfileArchiveTarget;

    /**
     * Relative endpoint paths resolved against the base URI with URI.resolve; a base path ending
     * in /kb/ gives /kb/oncologyevent, while /kb without the trailing slash replaces the last
     * segment and gives /oncologyevent.
     */
    private static final String ONCOLOGYEVENT = "oncologyevent";
    private static final String ONCOLOGYEVENTS_SEARCH = "oncologyevents/search";
    private static final String ONCOLOGY_OVERLAPPING_EVENTS_SEARCH = "oncologyevents/search/overlapping";
    private static final String ONCOLOGYEVENT_UPDATE_PENDING = "oncologyevent/updatepending";
    private static final String ONCOLOGYEVENT_CREATE_REVISION = "oncologyevent/createrevision";
    private static final String ONCOLOGY_REVIEW = "oncologyevent/review";
    private static final String ONCOLOGY_ARCHIVE = "oncologyevent/archive";

    private static final String CONSTITUTIONALEVENT = "constitutionalevent";
    private static final String CONSTITUTIONALEVENTS_SEARCH = "constitutionalevents/search";
    private static final String CONSTITUTIONAL_OVERLAPPING_EVENTS_SEARCH = "constitutionalevents/search/overlapping";
    private static final String CONSTITUTIONALEVENT_UPDATE_PENDING = "constitutionalevent/updatepending";
    private static final String CONSTITUTIONALEVENT_CREATE_REVISION = "constitutionalevent/createrevision";
    private static final String CONSTITUTIONAL_REVIEW = "constitutionalevent/review";
    private static final String CONSTITUTIONAL_ARCHIVE = "constitutionalevent/archive";
    private static final String ONCOLOGYPROFILE = "oncologyprofile";
    private static final String ONCOLOGYPROFILES = "oncologyprofiles";
    private static final String ONCOLOGYPROFILES_SEARCH = "oncologyprofiles/search";
    private static final String ONCOLOGYPROFILE_UPDATE_PENDING = "oncologyprofile/updatepending";
    private static final String ONCOLOGYPROFILE_CREATE_REVISION = "oncologyprofile/createrevision";
    private static final String ONCOLOGYPROFILE_REVIEW = "oncologyprofile/review";
    private static final String ONCOLOGYPROFILE_ARCHIVE = "oncologyprofile/archive";

    /**
     * Field names shared by form bodies, query parameters and multipart part names; the server
     * side reads requests by these exact names.
     */
    private static final String EVENT_KIND = "eventKind";
    private static final String BUILD = "build";
    private static final String CHR = "chr";
    private static final String START = "start";
    private static final String END = "end";
    private static final String NAME = "name";
    private static final String CALL_TYPES = "callTypes";
    private static final String CANCER_TYPES = "cancerTypes";
    private static final String APPROVAL_STATUS = "approvalStatus";
    /**
     * Used two ways: as a form field holding only the uuid string in review and archive, and as a
     * multipart part holding the whole KbId as JSON in the profile calls.
     */
    private static final String ID = "id";
    private static final String UUID_PARAM = "uuid";
    /**
     * Carries the revision number next to the uuid in review and archive forms, since those forms
     * split a KbId into two plain fields.
     */
    private static final String REVISION = "rev";
    private static final String REVIEW_OPERATION = "reviewOperation";
    /**
     * Part or field name for a RevToken, which is always sent as its uuid string, never as JSON.
     */
    private static final String REV_TOKEN = "token";
    private static final String EVENT = "event";
    private static final String PROFILE = "profile";

    /**
     * Field initialisers run before the constructor body, so this mapper already exists when the
     * constructor hands it to the JacksonJsonProvider; provider bodies and the manual
     * convertToJson and convertToKbId calls thus share one configuration.
     */
    private final ObjectMapper objectMapper = createObjectMapper();

    /**
     * Registers the auth filter and JSON provider on the caller's Client itself, and does so
     * before any target is created, so each target is built from the already configured client.
     */
    public RemoteKb(Client client, URI baseUri, String username, String password) {
        client.register(new Utf8BasicAuthFilter(username, password));
        client.register(new JacksonJsonProvider(objectMapper));
        oncologyEventTarget = client.target(baseUri.resolve(ONCOLOGYEVENT));
        oncologyEventsSearchTarget = client.target(baseUri.resolve(ONCOLOGYEVENTS_SEARCH));
        oncologyOverlappingEventsSearchTarget = client.target(baseUri.resolve(ONCOLOGY_OVERLAPPING_EVENTS_SEARCH));
        oncologyEventUpdatePendingTarget = client.target(baseUri.resolve(ONCOLOGYEVENT_UPDATE_PENDING));
        oncologyEventCreateRevisionTarget = client.target(baseUri.resolve(ONCOLOGYEVENT_CREATE_REVISION));
        oncologyEventReviewTarget = client.target(baseUri.resolve(ONCOLOGY_REVIEW));
        oncologyEventArchiveTarget = client.target(baseUri.resolve(ONCOLOGY_ARCHIVE));

        constitutionalEventTarget = client.target(baseUri.resolve(CONSTITUTIONALEVENT));
        constitutionalEventsSearchTarget = client.target(baseUri.resolve(CONSTITUTIONALEVENTS_SEARCH));
        constitutionalOverlappingEventsSearchTarget = client.target(baseUri.resolve(CONSTITUTIONAL_OVERLAPPING_EVENTS_SEARCH));
        constitutionalEventUpdatePendingTarget = client.target(baseUri.resolve(CONSTITUTIONALEVENT_UPDATE_PENDING));
        constitutionalEventCreateRevisionTarget = client.target(baseUri.resolve(CONSTITUTIONALEVENT_CREATE_REVISION));
        constitutionalEventReviewTarget = client.target(baseUri.resolve(CONSTITUTIONAL_REVIEW));
        constitutionalEventArchiveTarget = client.target(baseUri.resolve(CONSTITUTIONAL_ARCHIVE));

        oncologyProfileTarget = client.target(baseUri.resolve(ONCOLOGYPROFILE));
        oncologyProfilesTarget = client.target(baseUri.resolve(ONCOLOGYPROFILES));
        oncologyProfilesSearchTarget = client.target(baseUri.resolve(ONCOLOGYPROFILES_SEARCH));
        oncologyProfileUpdatePendingTarget = client.target(baseUri.resolve(ONCOLOGYPROFILE_UPDATE_PENDING));
        oncologyProfileCreateRevisionTarget = client.target(baseUri.resolve(ONCOLOGYPROFILE_CREATE_REVISION));
        oncologyProfileReviewTarget = client.target(baseUri.resolve(ONCOLOGYPROFILE_REVIEW));
        oncologyProfileArchiveTarget = client.target(baseUri.resolve(ONCOLOGYPROFILE_ARCHIVE));
    }

    /**
     * Serialises values that travel as a JSON string inside a single form field, such as
     * cancer-type maps and call-type lists; a JsonProcessingException becomes an unchecked
     * RuntimeException carrying only the message.
     */
    private String convertToJson(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Parses a response body read as a String into a KbId; any parse failure surfaces as an
     * unchecked RuntimeException.
     */
    private KbId convertToKbId(String json) {
        try {
            return objectMapper.readValue(json, KbId.class);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Null JSON values for any Collection or Map property deserialise as empty containers, so DTO
     * fields of those types read from the service are empty rather than null whenever the server
     * sends null.
     */
    private ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // instrument List and Map classes to be parsed as empty instead of null
        mapper.configOverride(Collection.class).setSetterInfo(JsonSetter.Value.forValueNulls(Nulls.AS_EMPTY));
        mapper.configOverride(Map.class).setSetterInfo(JsonSetter.Value.forValueNulls(Nulls.AS_EMPTY));
        return mapper;
    }

    /**
     * Prefixes the status name to the uuid/revision path; for status S, uuid U and revision 3 the
     * result is S/U/3.
     */
    private String convertToPath(String approvalStatus, KbId id) {
        return approvalStatus + "/" + convertToPath(id);
    }

    /**
     * Builds uuid/revision from a KbId; uuid U and revision 3 give U/3.
     */
    private String convertToPath(KbId id) {
        return id.getUuid() + "/" + id.getRevision();
    }

    /**
     * Fetches one event revision by status, uuid and revision. A 404 becomes Optional.empty(); any
     * other error status still throws the WebApplicationException raised by the typed get.
     */
    public Optional<OncologyDto> getOncologyEvent(KbId id, ApprovalStatus approvalStatus) {
        try {
            // WebTarget.path returns a new target, so the shared oncologyEventTarget is left
            // unchanged for later calls.
            return Optional.of(oncologyEventTarget.path(convertToPath(approvalStatus.name(), id))
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .get(OncologyDto.class));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Replaces a pending event under a revision token. The multipart form holds the token as a
     * text part and the event as a JSON part serialised by the registered Jackson provider.
     */
    public void updatePendingOncologyEvent(OncologyDto event, RevToken token) {
        MultiPart multiPart = new FormDataMultiPart()
                .bodyPart(new FormDataBodyPart(REV_TOKEN, token.getUuid().toString(), MediaType.TEXT_PLAIN_TYPE))
                .bodyPart(new FormDataBodyPart(EVENT, event, MediaType.APPLICATION_JSON_TYPE));
        Response response = oncologyEventUpdatePendingTarget.request()
                .post(Entity.entity(multiPart, MultiPartMediaTypes.createFormData()));
        // The response body is not needed here, so it is closed right after the call; only the
        // status and reason phrase are used afterwards.
        response.close();
        // Only exactly 200 counts as success; any other status, including other 2xx codes such as
        // 204, raises UserInputException with the HTTP reason phrase.
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Profile variant of the pending update. The KbId travels as its own JSON part next to the
     * token and profile, because a profile body does not identify its revision here.
     */
    public void updatePendingProfile(KbId id, RevToken token, OncologyProfile profile) {
        MultiPart multiPart = new FormDataMultiPart()
                .bodyPart(new FormDataBodyPart(ID, id, MediaType.APPLICATION_JSON_TYPE))
                .bodyPart(new FormDataBodyPart(REV_TOKEN, token.getUuid().toString(), MediaType.TEXT_PLAIN_TYPE))
                .bodyPart(new FormDataBodyPart(PROFILE, profile, MediaType.APPLICATION_JSON_TYPE));
        Response response = oncologyProfileUpdatePendingTarget.request()
                .post(Entity.entity(multiPart, MultiPartMediaTypes.createFormData()));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Posts the event as JSON to open a new revision and returns the KbId the server assigns.
     */
    public KbId createRevisionOncologyEntry(OncologyDto event) {
        Response response = oncologyEventCreateRevisionTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.json(event));
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            // On failure the unread response is closed before throwing so its connection is
            // released.
            response.close();
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        } else {
            // Reading the body as a String closes the response, per Response.readEntity for
            // non-stream types, so the success path needs no explicit close.
            return convertToKbId(response.readEntity(String.class));
        }
    }

    /**
     * Opens a new profile revision from an existing KbId. The multipart form holds id and profile
     * as JSON parts and carries no revision token.
     */
    public KbId createRevisionProfileEntry(KbId id, OncologyProfile profile) {
        MultiPart multiPart = new FormDataMultiPart()
                .bodyPart(new FormDataBodyPart(ID, id, MediaType.APPLICATION_JSON_TYPE))
                .bodyPart(new FormDataBodyPart(PROFILE, profile, MediaType.APPLICATION_JSON_TYPE));
        Response response = oncologyProfileCreateRevisionTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.entity(multiPart, MultiPartMediaTypes.createFormData()));
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            response.close();
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        } else {
            return convertToKbId(response.readEntity(String.class));
        }
    }

    /**
     * Applies a review operation to one event revision. The KbId is split into uuid and revision
     * fields, and the operation is sent by its enum name together with the token uuid.
     */
    public void reviewOncologyEvent(KbId id, RevToken token, ReviewOperation reviewOperation) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(ID, id.getUuid().toString());
        formData.add(REVISION, String.valueOf(id.getRevision()));
        formData.add(REVIEW_OPERATION, reviewOperation.name());
        formData.add(REV_TOKEN, token.getUuid().toString());
        Response response = oncologyEventReviewTarget.request()
                .post(Entity.form(formData));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Archives an event revision identified only by uuid and revision, with no token.
     */
    public void archiveOncologyEvent(KbId id) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(ID, id.getUuid().toString());
        formData.add(REVISION, String.valueOf(id.getRevision()));
        Response response = oncologyEventArchiveTarget.request()
                .post(Entity.form(formData));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Creates a new event by posting JSON to the same base target used for reads without a path,
     * and returns the KbId parsed from the response body.
     */
    public KbId putOncologyEvent(OncologyDto event) {
        return convertToKbId(oncologyEventTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.json(event))
                .readEntity(String.class));
    }

    /**
     * Lists region summaries for one build, event kind and approval status, filtered by cancer
     * types grouped by source. The whole map is packed into one form field as JSON.
     */
    public List<BasicRegionInfo> searchOncologyEvents(String build, EventKind eventKind, ApprovalStatus approvalStatus, Map<CancerTypeSource,List<String>> cancerTypes) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(EVENT_KIND, eventKind.toString());
        formData.add(BUILD, build);
        formData.add(APPROVAL_STATUS, approvalStatus.name());
        // Keys are turned into enum names so the JSON object has string keys; a key K mapped to
        // ["x","y"] becomes {"K":["x","y"]}. Distinct enum constants give distinct names, so toMap
        // never sees a duplicate key, but a null list value makes Collectors.toMap throw
        // NullPointerException.
        formData.add(CANCER_TYPES, convertToJson(cancerTypes.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().name(), e -> e.getValue()))));

        return oncologyEventsSearchTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(formData))
                .readEntity(new GenericType<List<BasicRegionInfo>>() {
                });
    }

    /**
     * Finds events of one kind and build whose regions overlap chr:start-end; the ints are sent as
     * decimal strings, so start 100 and end 250 become "100" and "250".
     */
    public List<OncologyDto> searchOverlappingOncologyEvents(String build, EventKind eventKind, String chr, int start, int end) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(EVENT_KIND, eventKind.toString());
        formData.add(BUILD, build);
        formData.add(CHR, chr);
        formData.add(START, String.valueOf(start));
        formData.add(END, String.valueOf(end));

        return oncologyOverlappingEventsSearchTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(formData))
                .readEntity(new GenericType<List<OncologyDto>>() {
                });
    }

    /**
     * Same overlap search narrowed by call types; the list is sent as one JSON array string, so a
     * and b become ["a","b"] in the callTypes field.
     */
    public List<OncologyDto> searchOverlappingOncologyEvents(String build, EventKind eventKind, List<String> callTypes, String chr, int start, int end) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(EVENT_KIND, eventKind.toString());
        formData.add(BUILD, build);
        formData.add(CALL_TYPES, convertToJson(callTypes));
        formData.add(CHR, chr);
        formData.add(START, String.valueOf(start));
        formData.add(END, String.valueOf(end));

        return oncologyOverlappingEventsSearchTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(formData))
                .readEntity(new GenericType<List<OncologyDto>>() {
                });
    }

    /**
     * Constitutional counterpart of getOncologyEvent with the same status/uuid/revision path, and
     * the same mapping of only 404 to an empty Optional.
     */
    public Optional<ConstitutionalDto> getConstitutionalEvent(KbId id, ApprovalStatus approvalStatus) {
        try {
            return Optional.of(constitutionalEventTarget.path(convertToPath(approvalStatus.name(), id))
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .get(ConstitutionalDto.class));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Replaces a pending constitutional event under a token, using the same two-part multipart
     * layout and 200-only success rule as the oncology version.
     */
    public void updatePendingConstitutionalEvent(ConstitutionalDto event, RevToken token) {
        MultiPart multiPart = new FormDataMultiPart()
                .bodyPart(new FormDataBodyPart(REV_TOKEN, token.getUuid().toString(), MediaType.TEXT_PLAIN_TYPE))
                .bodyPart(new FormDataBodyPart(EVENT, event, MediaType.APPLICATION_JSON_TYPE));
        Response response = constitutionalEventUpdatePendingTarget.request()
                .post(Entity.entity(multiPart, MultiPartMediaTypes.createFormData()));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Opens a new constitutional revision from a JSON body; a non-200 status closes the response
     * and throws, otherwise the body is parsed into a KbId.
     */
    public KbId createRevisionConstitutionalEntry(ConstitutionalDto event) {
        Response response = constitutionalEventCreateRevisionTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.json(event));
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            response.close();
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        } else {
            return convertToKbId(response.readEntity(String.class));
        }
    }

    /**
     * Review form for constitutional events: uuid, revision, operation name and token uuid, with
     * any non-200 status raising UserInputException.
     */
    public void reviewConstitutionalEvent(KbId id, RevToken token, ReviewOperation reviewOperation) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(ID, id.getUuid().toString());
        formData.add(REVISION, String.valueOf(id.getRevision()));
        formData.add(REVIEW_OPERATION, reviewOperation.name());
        formData.add(REV_TOKEN, token.getUuid().toString());
        Response response = constitutionalEventReviewTarget.request()
                .post(Entity.form(formData));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Archives a constitutional event revision by uuid and revision only.
     */
    public void archiveConstitutionalEvent(KbId id) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(ID, id.getUuid().toString());
        formData.add(REVISION, String.valueOf(id.getRevision()));
        Response response = constitutionalEventArchiveTarget.request()
                .post(Entity.form(formData));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Creates a constitutional event by posting JSON to the base constitutional target and parsing
     * the body into a KbId.
     */
    public KbId putConstitutionalEvent(ConstitutionalDto event) {
        return convertToKbId(constitutionalEventTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.json(event))
                .readEntity(String.class));
    }

    /**
     * Constitutional region listing by build, event kind and approval status; unlike the oncology
     * search it sends no cancer-type filter.
     */
    public List<BasicRegionInfo> searchConstitutionalEvents(String build, EventKind eventKind, ApprovalStatus approvalStatus) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(EVENT_KIND, eventKind.toString());
        formData.add(BUILD, build);
        formData.add(APPROVAL_STATUS, approvalStatus.name());

        return constitutionalEventsSearchTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(formData))
                .readEntity(new GenericType<List<BasicRegionInfo>>() {
                });
    }

    /**
     * Overlap search for constitutional events over chr:start-end, with the bounds sent as decimal
     * strings.
     */
    public List<ConstitutionalDto> searchOverlappingConstitutionalEvents(String build, EventKind eventKind, String chr, int start, int end) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(EVENT_KIND, eventKind.toString());
        formData.add(BUILD, build);
        formData.add(CHR, chr);
        formData.add(START, String.valueOf(start));
        formData.add(END, String.valueOf(end));

        return constitutionalOverlappingEventsSearchTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(formData))
                .readEntity(new GenericType<List<ConstitutionalDto>>() {
                });
    }

    /**
     * Call-type variant of the constitutional overlap search. Form fields are matched by name, so
     * adding build before event kind does not change what the server reads.
     */
    public List<ConstitutionalDto> searchOverlappingConstitutionalEvents(String build, EventKind eventKind, List<String> callTypes, String chr, int start, int end) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(BUILD, build);
        formData.add(EVENT_KIND, eventKind.toString());
        formData.add(CALL_TYPES, convertToJson(callTypes));
        formData.add(CHR, chr);
        formData.add(START, String.valueOf(start));
        formData.add(END, String.valueOf(end));

        return constitutionalOverlappingEventsSearchTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .post(Entity.form(formData))
                .readEntity(new GenericType<List<ConstitutionalDto>>() {
                });
    }

    /**
     * Creates a profile from a JSON body. A non-200 status closes the response and raises
     * UserInputException; on success the body is read and parsed into a KbId.
     */
    public KbId putOncologyProfile(OncologyProfile profile) {
        Response response = oncologyProfileTarget.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.json(profile));
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            response.close();
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        } else {
            return convertToKbId(response.readEntity(String.class));
        }
    }

    /**
     * Profile lookup by uuid/revision path with no approval-status segment; 404 gives an empty
     * Optional.
     */
    public Optional<OncologyProfileEntry> getOncologyProfile(KbId id) {
        try {
            return Optional.of(oncologyProfileTarget.path(convertToPath(id)).request(MediaType.APPLICATION_JSON_TYPE).get(OncologyProfileEntry.class));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Looks up a profile by uuid and approval status sent as query parameters on the base profile
     * target. queryParam returns a new target, so the shared field gains no parameters.
     */
    public Optional<OncologyProfileEntry> getOncologyProfileByUuid(UUID uuid, ApprovalStatus approvalStatus) {
        try {
            return Optional.of(oncologyProfileTarget
                    .queryParam(UUID_PARAM, uuid)
                    .queryParam(APPROVAL_STATUS, approvalStatus.name())
                    .request(MediaType.APPLICATION_JSON_TYPE).
                            get(OncologyProfileEntry.class));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Finds the single profile matching a build and name in one approval status. The form is
     * posted with a typed response, so a 404 is thrown as NotFoundException and becomes an empty
     * Optional.
     */
    public Optional<OncologyProfileEntry> searchOncologyProfile(String build, String name, ApprovalStatus approvalStatus) {
        try {
            MultivaluedMap<String, String> formData = new MultivaluedStringMap();
            formData.add(BUILD, build);
            formData.add(NAME, name);
            formData.add(APPROVAL_STATUS, approvalStatus.name());
            return Optional.of(oncologyProfilesSearchTarget.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.form(formData), OncologyProfileEntry.class));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Lists every profile for a build and approval status, passed as query parameters, and reads
     * the body directly into a list.
     */
    public List<OncologyProfileEntry> getAllOncologyProfiles(String build, ApprovalStatus approvalStatus) {
        return oncologyProfilesTarget
                .queryParam(BUILD, build)
                .queryParam(APPROVAL_STATUS, approvalStatus.name())
                .request(MediaType.APPLICATION_JSON_TYPE)
                .get().readEntity(new GenericType<List<OncologyProfileEntry>>() {
                });
    }

    /**
     * Review form for profile revisions, built the same way as the event reviews: uuid, revision,
     * operation name and token uuid.
     */
    public void reviewOncologyProfile(KbId id, RevToken token, ReviewOperation reviewOperation) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(ID, id.getUuid().toString());
        formData.add(REVISION, String.valueOf(id.getRevision()));
        formData.add(REVIEW_OPERATION, reviewOperation.name());
        formData.add(REV_TOKEN, token.getUuid().toString());
        Response response = oncologyProfileReviewTarget.request()
                .post(Entity.form(formData));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }

    /**
     * Archives a profile revision by uuid and revision; any non-200 status raises
     * UserInputException with the reason phrase.
     */
    public void archiveOncologyProfile(KbId id) {
        MultivaluedMap<String, String> formData = new MultivaluedStringMap();
        formData.add(ID, id.getUuid().toString());
        formData.add(REVISION, String.valueOf(id.getRevision()));
        Response response = oncologyProfileArchiveTarget.request()
                .post(Entity.form(formData));
        response.close();
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            throw new UserInputException(response.getStatusInfo().getReasonPhrase());
        }
    }
}
