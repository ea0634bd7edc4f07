package bd.kb;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.core.HttpHeaders;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * ClientRequestFilter that adds a UTF-8 encoded basic authentication header to the request.
 */
public class Utf8BasicAuthFilter implements ClientRequestFilter {
    private static final Charset CHARACTER_SET = StandardCharsets.UTF_8;
    private final String username;
    private final String password;

    /**
     * Creates a basic authentication filter with the given
     * username and password values.
     *
     * @param username user name.
     * @param password user password.
     */
    public Utf8BasicAuthFilter(String username, String password) {
        // A null username is stored as "", so the header still starts with ":" when only a
        // password is set.
        this.username = username == null ? "" : username;
        this.password = password;
    }

    /**
     * The header is rebuilt for every request that passes through this filter.
     */
    @Override
    public void filter(ClientRequestContext requestContext) {
        requestContext.getHeaders().add(HttpHeaders.AUTHORIZATION, calculateAuthentication());
    }

    private String calculateAuthentication() {
        // A null password contributes no bytes, so user "ab" with no password encodes "ab:".
        byte[] passwordBytes = null == password ? null : password.getBytes(CHARACTER_SET);
        if (null == passwordBytes) {
            passwordBytes = new byte[0];
        }

        // Prepare the Authorization header value
        final byte[] prefix = (username + ":").getBytes(CHARACTER_SET);
        // For user "ab" and password "c" the bytes are "ab:c", which encodes to "YWI6Yw==".
        // Encoding with UTF-8 keeps non-ASCII credentials independent of the platform charset.
        final byte[] usernameAndPassword = new byte[prefix.length + passwordBytes.length];

        System.arraycopy(prefix, 0, usernameAndPassword, 0, prefix.length);
        System.arraycopy(passwordBytes, 0, usernameAndPassword, prefix.length, passwordBytes.length);

        return "Basic " + Base64.getEncoder().encodeToString(usernameAndPassword);
    }
}
