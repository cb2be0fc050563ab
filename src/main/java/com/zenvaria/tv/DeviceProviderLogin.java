/*
 * Logs a device in through a remote panel and, when needed, checks the provider credentials from
 * the device itself. signIn posts the credentials to the panel and passes the answer to resolve.
 * resolve may return that answer untouched, fall back to verifyDirectLogin when the panel reports
 * a provider refusal, or run verifyProvider and post an extended body back to the panel.
 * verifyProvider sends a GET to the provider and hands the reply to validateAccount, which throws
 * LoginFailure on any refusal. Every network call goes through request, which bounds redirects,
 * timeouts and body size, and the public network methods turn each failure into a JSON object
 * holding one message.
 */
package com.zenvaria.tv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

import strings.protection.runtime.support.crypto.decoder.StringDecryptor;

/**
 * Checks provider credentials directly from the device and, when they are
 * accepted, forwards the login to the panel.
 */
public final class DeviceProviderLogin {
    /**
     * The one panel address used by portals, signIn and resolve, for both their GET and POST
     * calls.
     */
    private static String PANEL = StringDecryptor.decrypt("ScKit-469ece48632fbf9ea099f70c7f7556af57295854a85bf9821f8a910a9a40ca593ae5551861538f35a2180fdd435d0094621dc891813405bf9dd1c41308b441805ffafed4573bb2495e8fb81f3e1e367841ac64eb62d8f8c602770c912a964ce4f240334d7c09611cb164860c2e3bdf93219088c4d53e5c4c4ac21493e62d1f3ebd9d4d4c797db866ce8aa6f2a3b37fe3",
            "ScKit-a6b0056237a411b6");
    /**
     * Fallback text for verifyDirectLogin when the failure is neither a refusal, a certificate
     * error nor a timeout.
     */
    private static final String VERIFY_ERROR = "Could not verify the service from this device. Check your connection and DNS.";

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private DeviceProviderLogin() {}

    /**
     * Second step of a sign-in, given the panel's first answer plus the raw values the user typed.
     * It returns an error object when a required field is absent, and otherwise the panel's answer
     * to a second POST made after the device has verified the provider itself. It never throws,
     * because every failure becomes an error object.
     */
    public static JSONObject resolve(JSONObject backendResponse, String rawServer,
            String rawUser, String rawPass) {
        // optString gives an empty string when the panel sent no error, so a missing field simply
        // skips the refusal branch.
        String detail = backendResponse.optString("error");
        if (detail.startsWith("The provider refused this login.")) {
            // The panel could not log in to the provider, so the device tries from its own network
            // and answers with its own result.
            return verifyDirectLogin(rawServer, rawUser, rawPass);
        }

        // Read once and used twice: to fetch the value from the first answer and as the key under
        // which it is posted back.
        String furthestKey = StringDecryptor.decrypt("ScKit-65ae5dff9decb01e574747a4681d3b0d7d42deef1513fc0a980493501adeef59",
                "ScKit-a6b0056237a411b6");
        String success = backendResponse.optString(StringDecryptor.decrypt("ScKit-ae931ec4e5572f8d9494c7dd3f7e3cab",
                "ScKit-a6b0056237a411b6"));
        // Anything other than the expected success value, including a missing field, is passed
        // back as is and ends the sign-in here.
        if (!StringDecryptor.decrypt("ScKit-4899f80285f68262f82d8a8c68ca493d991b4d0d37d6da12a0983af73d03492a",
                "ScKit-a6b0056237a411b6").equals(success)) return backendResponse;
        try {
            String furthest = backendResponse.optString(furthestKey);
            // The second POST cannot be built without this value, so an empty or missing one stops
            // here before any network call.
            if (furthest.length() == 0) return error(StringDecryptor.decrypt("ScKit-c1d257d83597e858d5d1363ab68082034890165ab4ffb8b31b97053ebe45ce76d518a3853c63702a23f7fbb09140787b7a4e0e0901c3c7d7b9464cacde323713",
                    "ScKit-a6b0056237a411b6"));

            // Throws LoginFailure on a refusal or a bad account, so the panel is contacted a
            // second time only for credentials the provider accepted from this device.
            verifyProvider(rawServer, rawUser, rawPass);

            // Carries the same three user values as the first POST, plus two fixed entries and the
            // value taken from the first answer.
            JSONObject body = new JSONObject();
            body.put(StringDecryptor.decrypt("ScKit-0e55a682595f84a759c935e280587130",
                    "ScKit-a6b0056237a411b6"), rawUser);
            body.put(StringDecryptor.decrypt("ScKit-9615fe97be2f9319bb5a75f725b5adb5",
                    "ScKit-a6b0056237a411b6"), rawPass);
            body.put(StringDecryptor.decrypt("ScKit-d389dfb5a128e1b830285fc613b3f292",
                    "ScKit-a6b0056237a411b6"), rawServer);
            body.put(StringDecryptor.decrypt("ScKit-28655f15dd6f7ab0754100ed49b9738f",
                    "ScKit-a6b0056237a411b6"),
                    StringDecryptor.decrypt("ScKit-3b255d2952c463ad530d632d315cfbe1",
                    "ScKit-a6b0056237a411b6"));
            body.put(StringDecryptor.decrypt("ScKit-249dd871e71abcf5f194803a4a9c9f3c",
                    "ScKit-a6b0056237a411b6"), true);
            body.put(furthestKey, furthest);
            // The panel's parsed reply to this POST is the final result, and a non-2xx answer that
            // has the error key also comes back as is.
            return request(PANEL, body);
        } catch (LoginFailure refused) {
            // A LoginFailure already carries the text to show, such as the provider's own error.
            return error(refused.getMessage());
        } catch (SSLException certificate) {
            // Catch order matters: LoginFailure, SSLException and SocketTimeoutException must come
            // before Exception, which would otherwise absorb them.
            return error(StringDecryptor.decrypt("ScKit-2e0d193de2722c033d21f5e3d9fed7fcfecf185b8be799cdec51c8400815fb477e803c2ac6174091243aa1f64badf9373994e0124dd09cb047a2881dd0124012857c373201282dcf7cd7630b7eaf28b4",
                    "ScKit-a6b0056237a411b6"));

        } catch (SocketTimeoutException timeout) {
            return error(StringDecryptor.decrypt("ScKit-a5c7a856f2335686711e459ef1b31b4764de1fad52f0350aa2009f112bb0b8699a11898370d66762a1a7ec4800fa4dbd3daa81b3d45597cedefad82f2130efe0",
                    "ScKit-a6b0056237a411b6"));
        } catch (Exception network) {
            // Any other failure, such as a DNS error, a refused connection or a malformed URL,
            // collapses to this one message.
            return error(StringDecryptor.decrypt("ScKit-10b8feb053194082a3d432ba90a0859226fbc584ec2b3f3b6e16d23d03b51e106e6b8deae7d98531d684e34dfbac40a94d88aaf531741336d2f4caa20eda953e878dc3522abfd347981841cf2014b6fc",
                    "ScKit-a6b0056237a411b6"));
        }
    }

    /**
     * Throws LoginFailure when the provider refuses the credentials or the account fails
     * validateAccount, and other exceptions for network problems. On success it returns normally
     * and produces no value.
     */
    static void verifyProvider(String rawServer, String user, String pass)
            throws Exception {
        String server = rawServer;
        // Repeats until no trailing suffix is left, so a server typed with several of them still
        // joins the path once.
        while (server.endsWith(StringDecryptor.decrypt("ScKit-74fcbfa2446b980498aae056cd4a8023",
                "ScKit-a6b0056237a411b6"))) server = server.substring(0, server.length() - 1);
        String url = server + StringDecryptor.decrypt("ScKit-8fe031342d5d47a04f8810000dd11cfaf61ce78817d7a16010c03ae214aeeede",
                "ScKit-a6b0056237a411b6");
        String charset = StringDecryptor.decrypt("ScKit-a4b317b1e604ff881cd6e0a9e7216565",
                "ScKit-a6b0056237a411b6");
        // User name and password are URL-encoded, so characters such as '&' or spaces cannot split
        // the query.
        url += URLEncoder.encode(user, charset)
                + StringDecryptor.decrypt("ScKit-54020979709e458a6aea3cd1d0064a82",
                "ScKit-a6b0056237a411b6") + URLEncoder.encode(pass, charset);
        // Passing null makes request use GET, where redirects are allowed and a non-2xx status
        // throws.
        JSONObject result = request(url, null);
        String errorKey = StringDecryptor.decrypt("ScKit-2dee71702f9450a467dca9dd1f3a786e",
                "ScKit-a6b0056237a411b6");
        // A provider reply that has the error key is a refusal even with a 2xx status, and its
        // text becomes the message shown.
        if (result.has(errorKey)) throw new LoginFailure(result.optString(errorKey));
        // Expiry is compared in whole seconds, so the millisecond clock is divided by 1000.
        validateAccount(result, System.currentTimeMillis() / 1000L);
    }

    /**
     * Accepts the account only when its flag equals 1, its status is blank or
     * matches the expected value, and its expiry, if set, lies in the future.
     * A missing account object is refused.
     */
    static void validateAccount(JSONObject payload, long nowEpochSeconds)
            throws Exception {
        JSONObject account = payload.optJSONObject(StringDecryptor.decrypt("ScKit-b33a465cae7eb8f8b103fb80b234506f",
                "ScKit-a6b0056237a411b6"));
        // optInt defaults to 0, so a missing or non-numeric flag is refused just like an explicit
        // 0.
        if (account == null
                || account.optInt(StringDecryptor.decrypt("ScKit-93f31827bab2580076e18ee7ab7a0d36",
                "ScKit-a6b0056237a411b6"), 0) != 1) {
            throw new LoginFailure(StringDecryptor.decrypt("ScKit-8abf6cb53d81f83a327fdaf1a6fc52dc525620ab24bbe4262623b412ec164b72017f2c8d15983cb47d25cfa1d130637b",
                    "ScKit-a6b0056237a411b6"));
        }
        // The status is trimmed before the test, so one made only of spaces counts as blank and is
        // accepted.
        String status = account.optString(StringDecryptor.decrypt("ScKit-1a80dcb5509908a6ebf7daa6ecf8f9b1",
                "ScKit-a6b0056237a411b6"), "").trim();
        if (status.length() > 0 && !StringDecryptor.decrypt("ScKit-0c443cc984fe88419324ddf0dba04dcc",
                "ScKit-a6b0056237a411b6").equalsIgnoreCase(status)) {
            throw new LoginFailure(StringDecryptor.decrypt("ScKit-14a19fe9e821c6912cdd0f7c83e3884926c3123260513bc4f447b83b4862bab9",
                    "ScKit-a6b0056237a411b6"));
        }
        long expiry = account.optLong(StringDecryptor.decrypt("ScKit-92393b99e7ed7c674dc4a7578f0b5719",
                "ScKit-a6b0056237a411b6"), 0L);
        // An expiry of 0, or a missing one, means no limit. With now at 1,700,000,000, an expiry
        // of 1,700,000,000 is refused because the test is less-or-equal, while 1,700,000,001
        // passes.
        if (expiry > 0L && expiry <= nowEpochSeconds) {
            throw new LoginFailure(StringDecryptor.decrypt("ScKit-14a19fe9e821c6912cdd0f7c83e388496ba7215a09bf29f69f816c1ead83b9c4",
                    "ScKit-a6b0056237a411b6"));
        }
    }

    // Follows at most three same-host redirects by hand; POST requests never redirect.
    private static JSONObject request(String rawUrl, JSONObject postBody)
            throws Exception {
        URL target = new URL(rawUrl);
        // Redirect counts run from 0 to 3, and a redirect seen at count 3 throws, so at most three
        // are followed.
        for (int redirects = 0; redirects <= 3; redirects++) {
            // The scheme is checked on every pass, including the first URL, against two allowed
            // values, and anything else throws before a connection opens.
            if (!StringDecryptor.decrypt("ScKit-813f5b6df14cad9eb08ea84fd66073d8",
                    "ScKit-a6b0056237a411b6").equalsIgnoreCase(target.getProtocol())
                    && !StringDecryptor.decrypt("ScKit-daf6573286f205c13dfb789dd983413b",
                    "ScKit-a6b0056237a411b6").equalsIgnoreCase(target.getProtocol()))
                throw new LoginFailure(StringDecryptor.decrypt("ScKit-a8b28d91734e6555487a9558a4b0ea5a55bc176b2a4234846f8fd11fc2894156",
                        "ScKit-a6b0056237a411b6"));
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            // Redirects are handled below so that each hop can be checked for scheme, host and
            // port.
            conn.setInstanceFollowRedirects(false);
            // A stalled connect fails after 10 seconds and a stalled read after 20, raising
            // SocketTimeoutException, which callers report with a timeout message.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty(StringDecryptor.decrypt("ScKit-ac9898d7c05577fc06d826e09c3dd24e",
                    "ScKit-a6b0056237a411b6"),
                    StringDecryptor.decrypt("ScKit-141183a6734a359e81f5065b136051cc857c373201282dcf7cd7630b7eaf28b4",
                    "ScKit-a6b0056237a411b6"));
            conn.setRequestProperty(StringDecryptor.decrypt("ScKit-518719409d61a54941f7ffc62500d754",
                    "ScKit-a6b0056237a411b6"),
                    StringDecryptor.decrypt("ScKit-7666d07ab409c7ffcfadb2ea8a8a2541",
                    "ScKit-a6b0056237a411b6"));
            String charset = StringDecryptor.decrypt("ScKit-a4b317b1e604ff881cd6e0a9e7216565",
                    "ScKit-a6b0056237a411b6");
            try {
                if (postBody != null) {
                    conn.setRequestMethod(StringDecryptor.decrypt("ScKit-ac7644df435c81e690921f42fa7f275c",
                            "ScKit-a6b0056237a411b6"));
                    conn.setDoOutput(true);
                    conn.setRequestProperty(StringDecryptor.decrypt("ScKit-73b468ebb340dc09f9693470879a0195",
                            "ScKit-a6b0056237a411b6"),
                            StringDecryptor.decrypt("ScKit-141183a6734a359e81f5065b136051ccaddd7438643933dc7ec5143730e69bc1",
                            "ScKit-a6b0056237a411b6"));
                    // The body is encoded once so its exact byte length can be declared up front,
                    // and fixed-length mode sends that length instead of chunking.
                    byte[] payload = postBody.toString().getBytes(charset);
                    conn.setFixedLengthStreamingMode(payload.length);
                    OutputStream uploadStream = conn.getOutputStream();
                    // The upload stream is closed even if the write fails, before the response
                    // code is read.
                    try { uploadStream.write(payload); } finally { uploadStream.close(); }
                }
                int code = conn.getResponseCode();
                if (code == 301 || code == 302 || code == 303
                        || code == 307 || code == 308) {
                    String location = conn.getHeaderField(StringDecryptor.decrypt("ScKit-71d230b87fa4f542ae132d89f3c5f127",
                            "ScKit-a6b0056237a411b6"));
                    // A redirected POST, a redirect with no Location header, or a fourth redirect
                    // all stop the request with a LoginFailure.
                    if (postBody != null || location == null || redirects == 3)
                        throw new LoginFailure(StringDecryptor.decrypt("ScKit-bff2ea5fa8ec0d4a17a64f0747ae84cb334adfc20c367c4f5ae5f972b2db1cfc352f3fbccad1085709e54a219ac75f37f3bcbcb20d9965a93a214b9c3cb10cf9",
                                "ScKit-a6b0056237a411b6"));
                    URL redirected = new URL(target, location);
                    if (!target.getProtocol().equalsIgnoreCase(redirected.getProtocol())
                            || !target.getHost().equalsIgnoreCase(redirected.getHost())
                            || target.getPort() != redirected.getPort()) {
                        throw new LoginFailure(StringDecryptor.decrypt("ScKit-c7477947b7c5e2d0ea761e3bc8e140cf55eee40e03df5ee5fbc5535c425e755a4ea5698923159191c64cc10d00e92317de5abb7704c5d6e8a7fc5b942ca0f29e",
                                "ScKit-a6b0056237a411b6"));
                    }
                    target = redirected;
                    continue;
                }
                // Non-2xx bodies come from the error stream, which may be null when the server
                // sent no body.
                InputStream stream = code >= 200 && code < 300
                        ? conn.getInputStream() : conn.getErrorStream();
                String detail = StringDecryptor.decrypt("ScKit-7a4e0e0901c3c7d7b9464cacde323713",
                        "ScKit-a6b0056237a411b6");
                if (stream == null)
                    throw new LoginFailure(StringDecryptor.decrypt("ScKit-9d3a357f2aebf2ed9b142f039397e3f2edcf9a66d3d4ebbe4b369f8835819919",
                            "ScKit-a6b0056237a411b6") + code + detail);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    byte[] chunk = new byte[4096];
                    int count;
                    // Example: with 2,095,000 bytes buffered, a full 4,096-byte chunk would reach
                    // 2,099,096, above 2,097,152, so reading stops with a LoginFailure before that
                    // chunk is kept.
                    while ((count = stream.read(chunk)) != -1) {
                        // Refuses bodies larger than 2 MiB.
                        if (buffer.size() + count > (2 << 20))
                            throw new LoginFailure(StringDecryptor.decrypt("ScKit-bff2ea5fa8ec0d4a17a64f0747ae84cbb157b54b12f923d2f5d58a92b5109ee46d6b48dd8c2ba5d0b3e18bb26c5d3b4f",
                                    "ScKit-a6b0056237a411b6"));
                        buffer.write(chunk, 0, count);
                    }
                } finally {
                    stream.close();
                }
                // For GET, a non-2xx status is a failure whatever the body says. A POST goes on,
                // so the panel's JSON error can reach the caller.
                if (!(code >= 200 && code < 300) && postBody == null)
                    throw new LoginFailure(StringDecryptor.decrypt("ScKit-d37e6506d2d8034b2709b9da3612c6e6e805b54df3fd7776015b76e49174c9cd",
                            "ScKit-a6b0056237a411b6") + code
                            + StringDecryptor.decrypt("ScKit-3994e0124dd09cb047a2881dd0124012857c373201282dcf7cd7630b7eaf28b4",
                            "ScKit-a6b0056237a411b6"));
                JSONObject parsed;
                // The whole body must be one JSON object, so a JSON array, HTML or an empty body
                // counts as invalid.
                try { parsed = new JSONObject(buffer.toString(charset)); }
                catch (Exception invalid) {
                    throw new LoginFailure(StringDecryptor.decrypt("ScKit-9d3a357f2aebf2ed9b142f039397e3f2b2c04ad70b323ffe8b2125fb499d79965849f28766c617224bb788b4cbbbf4e3",
                            "ScKit-a6b0056237a411b6"));
                }
                // A non-2xx JSON reply without the error key becomes an error object carrying the
                // status code, while one with the key is returned unchanged.
                if (!(code >= 200 && code < 300) && !parsed.has(StringDecryptor.decrypt("ScKit-2dee71702f9450a467dca9dd1f3a786e",
                        "ScKit-a6b0056237a411b6")))
                    return error(StringDecryptor.decrypt("ScKit-47df43606da82833a500258c6017e7670afded85e3a509c0ecb6a06018952476",
                            "ScKit-a6b0056237a411b6") + code + detail);
                return parsed;
            } finally {
                // Runs on every exit from the try, including return, throw and the continue that
                // starts the next hop.
                conn.disconnect();
            }
        }
        throw new LoginFailure(StringDecryptor.decrypt("ScKit-a57ff5bd575f0cb66642355efb4e0b5e43184fa87ee79b3564df5064e7a969d2",
                "ScKit-a6b0056237a411b6"));
    }

    /**
     * Marks failures whose message is meant for the user, unlike I/O and TLS exceptions, which
     * callers replace with fixed text.
     */
    private static final class LoginFailure extends Exception {
        private static final long serialVersionUID = 1L;

        LoginFailure(String message) { super(message); }
    }

    /**
     * Builds the single-message object that message reads back, and the catch keeps this method
     * from throwing, so it can be used inside catch blocks.
     */
    private static JSONObject error(String message) {
        JSONObject object = new JSONObject();
        try { object.put(StringDecryptor.decrypt("ScKit-7f8fcf67406a68e5a89363a49c751a02",
                "ScKit-c68a70ed6ed1101f"), message); } catch (Exception ignored) {}
        return object;
    }

    /** Asks the panel for the services it offers; a failure comes back as an error object. */
    public static JSONObject portals() {
        try {
            // A GET to the panel; failure maps every exception to an error object, so this never
            // throws.
            return request(PANEL, null);
        } catch (Exception failure) {
            return failure(failure);
        }
    }

    /**
     * Sends a login to the panel and settles the panel's answer with {@link #resolve}, so the
     * reply is the panel's last answer, the device check's, or an error object.
     */
    public static JSONObject signIn(String rawServer, String rawUser, String rawPass) {
        try {
            JSONObject body = new JSONObject();
            body.put(StringDecryptor.decrypt("ScKit-0e55a682595f84a759c935e280587130",
                    "ScKit-a6b0056237a411b6"), rawUser);
            body.put(StringDecryptor.decrypt("ScKit-9615fe97be2f9319bb5a75f725b5adb5",
                    "ScKit-a6b0056237a411b6"), rawPass);
            body.put(StringDecryptor.decrypt("ScKit-d389dfb5a128e1b830285fc613b3f292",
                    "ScKit-a6b0056237a411b6"), rawServer);
            // request returns the panel's JSON even for a non-2xx answer to this POST, so resolve
            // sees the panel's error text rather than an exception.
            return resolve(request(PANEL, body), rawServer, rawUser, rawPass);
        } catch (Exception failure) {
            return failure(failure);
        }
    }

    /** The message of an error object made here, else the panel's own error text. */
    public static String message(JSONObject reply) {
        // The fallback reads the panel's own "error" key, so a reply that has neither key yields
        // an empty string.
        return reply.optString(StringDecryptor.decrypt("ScKit-7f8fcf67406a68e5a89363a49c751a02",
                "ScKit-c68a70ed6ed1101f"), reply.optString("error"));
    }

    // The same messages resolve gives for each kind of failure.
    private static JSONObject failure(Exception failure) {
        // The order matches the catch clauses in resolve, so both routes show the same message for
        // the same kind of failure.
        if (failure instanceof LoginFailure) return error(failure.getMessage());
        if (failure instanceof SSLException) return error(StringDecryptor.decrypt("ScKit-2e0d193de2722c033d21f5e3d9fed7fcfecf185b8be799cdec51c8400815fb477e803c2ac6174091243aa1f64badf9373994e0124dd09cb047a2881dd0124012857c373201282dcf7cd7630b7eaf28b4",
                "ScKit-a6b0056237a411b6"));
        if (failure instanceof SocketTimeoutException) return error(StringDecryptor.decrypt("ScKit-a5c7a856f2335686711e459ef1b31b4764de1fad52f0350aa2009f112bb0b8699a11898370d66762a1a7ec4800fa4dbd3daa81b3d45597cedefad82f2130efe0",
                "ScKit-a6b0056237a411b6"));
        return error(StringDecryptor.decrypt("ScKit-10b8feb053194082a3d432ba90a0859226fbc584ec2b3f3b6e16d23d03b51e106e6b8deae7d98531d684e34dfbac40a94d88aaf531741336d2f4caa20eda953e878dc3522abfd347981841cf2014b6fc",
                "ScKit-a6b0056237a411b6"));
    }

    // Checks the credentials directly and reports success with empty add-on and server lists.
    public static JSONObject verifyDirectLogin(String rawServer, String user, String pass) {
        try {
            verifyProvider(rawServer, user, pass);
            // Reached only when verifyProvider returned without throwing, meaning the provider
            // accepted the credentials and the account passed validateAccount.
            return new JSONObject("{\"success\":true,\"addons\":[],\"home_servers\":[]}");
        } catch (LoginFailure refused) {
            return error(refused.getMessage());
        } catch (SSLException certificate) {
            return error("Provider HTTPS certificate could not be verified on this device.");
        } catch (SocketTimeoutException timeout) {
            return error("Provider login timed out on this device. Please retry.");
        } catch (Exception network) {
            return error(VERIFY_ERROR);
        }
    }
}
