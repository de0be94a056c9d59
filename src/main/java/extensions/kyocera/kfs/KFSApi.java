/*
 * Client calls for a JSON-over-HTTP API, all driven through a KFSConnection that each call points
 * at a new path with connect. doApiLogin must run first: it posts credentials, checks the status
 * inside the JSON reply, and gathers the session cookies from the response headers into
 * LoginResponse.cookies and connection.cookies. getDeviceList, getDevice and getGroupList then
 * send those cookies plus the same Basic API authorization, write a UTF-8 JSON body with a
 * matching Content-Length, and turn HTTP and in-body status codes into KFSException. The static
 * dumpRequests flag switches on printing of headers and bodies and makes each response be read
 * into a string before it is parsed.
 */
package extensions.kyocera.kfs;

import components.base.utils.Base64;
import components.base.utils.FileUtils;
import components.base.utils.StringUtils;

import extensions.kyocera.kfs.objects.DeviceListRequest;
import extensions.kyocera.kfs.objects.DeviceRequest;
import extensions.kyocera.kfs.objects.DeviceResponse;
import extensions.kyocera.kfs.objects.GroupRequest;
import extensions.kyocera.kfs.objects.GroupResponse;
import extensions.kyocera.kfs.objects.LoginRequest;
import extensions.kyocera.kfs.objects.LoginResponse;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class KFSApi
{
    /**
     * Static, so setting it affects every call on every connection; when true, each request also
     * adds an Authorization_Dump header, prints its headers and body, and buffers the response
     * into a string.
     */
    public static boolean dumpRequests = false;

    /**
     * Copies the response stream through FileUtils.rewrite into a StringWriter, prints it and
     * returns it; callers in this class then parse the returned string rather than reading the
     * stream a second time.
     */
    static public String dumpResponsePayload(KFSConnection connection) throws IOException
    {
        // dump response messages
        System.out.println("Dumping Response Body...\n");
        StringWriter sw = new StringWriter();
        FileUtils.rewrite(connection.getInputStream(), sw, null);
        System.out.println(sw.toString());
        return sw.toString();
    }

    /**
     * Prints the JSON text exactly as the caller is about to send it; the bytes written are the
     * UTF-8 encoding of this same string.
     */
    static public void dumpRequestPayload(String payload) throws IOException
    {
        // dump request messages
        System.out.println("Dumping Request Body...\n");
        System.out.println(payload);
    }

    /**
     * Builds a text dump whose first line comes from getTargetAndMethod, followed by one 'Key :
     * ... ,Value : ...' line per header; with stdOut true the same lines also go to standard
     * output. The returned string becomes exception detail when too few cookies arrive at login.
     */
    static public String dumpResponseHeaders(KFSConnection connection, boolean stdOut)
    {
        String dump = "";
        
        // dump HTTP headers, optionally to stdout
        Map<String, List<String>> map = connection.getHeaderFields();
        if (stdOut)
            System.out.println("Dumping Response Headers...\n");
        if (stdOut)
            System.out.println(connection.getTargetAndMethod());
        dump += connection.getTargetAndMethod() + "\n";
        for (Map.Entry<String, List<String>> entry : map.entrySet())
        {
            if (stdOut)
                System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
            dump += "Key : " + entry.getKey() + " ,Value : " + entry.getValue() + "\n";
        }
        return dump;
    }
    
    /**
     * Same format as dumpResponseHeaders but over the request properties; callers invoke it after
     * every header, including Content-Length, is set and before the body is written, so the dump
     * shows the full header set.
     */
    static public String dumpRequestHeaders(KFSConnection connection, boolean stdOut)
    {
        String dump = "";
        
        // dump HTTP headers, optionally to stdout
        Map<String, List<String>> map = connection.getRequestProperties();
        if (stdOut)
            System.out.println("Dumping Request Headers...\n");
        if (stdOut)
            System.out.println(connection.getTargetAndMethod());
        dump += connection.getTargetAndMethod() + "\n";
        for (Map.Entry<String, List<String>> entry : map.entrySet())
        {
            if (stdOut)
                System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
            dump += "Key : " + entry.getKey() + " ,Value : " + entry.getValue() + "\n";
        }
        return dump;
    }
    
    /**
     * Logs in and returns the parsed LoginResponse with its cookies filled in, and also stores the
     * cookie string on the connection for later calls. Throws KFSException on any HTTP code other
     * than 200 and on any in-body status other than 200.
     */
    static public LoginResponse doApiLogin(KFSConnection connection) throws Exception
    {
        // connect comes first because it selects the login path; the method and headers set below
        // apply to that new request.
        connection.connect(KFSConfig.path_Login);
        connection.setRequestMethod("POST");
        // API credentials go in Basic authorization as base64 of 'id:password'; for example, id
        // 'a' and password 'b' give 'Basic YTpi'.
        connection.setRequestProperty("Authorization", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        if (dumpRequests)
            connection.setRequestProperty("Authorization_Dump", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        connection.setRequestProperty("Content-Type", "application/json");
        // Asking for the identity encoding requests an uncompressed body, so the JSON can be
        // parsed straight from the stream.
        connection.setRequestProperty("Accept-Encoding", "identity");
        // Every request in this class sends API version 5.
        connection.setRequestProperty("x-api-version", "5");
        
        // The login body asks for a persistent session for the configured user, tagged with the
        // configured RequestFrom value.
        LoginRequest apiLogin = new LoginRequest();
        apiLogin.isPersistent = true;
        apiLogin.RequestFrom = connection.kfsConfig.getKfsFrom();
        apiLogin.id = connection.kfsConfig.getKfsUserId();
        apiLogin.password = connection.kfsConfig.getKfsPasswd();
        
        String jsonPlayload = KFSJson.toJSON(apiLogin);

        // The length counts the UTF-8 bytes that are written.
        byte[] body = jsonPlayload.getBytes(StandardCharsets.UTF_8);
        connection.setRequestProperty("Content-Length", String.valueOf(body.length));
        // Dumping follows the Content-Length line so the printed headers match what is actually
        // sent.
        if (dumpRequests)
        {
            dumpRequestHeaders(connection, true);
            dumpRequestPayload(jsonPlayload);
        }

        // send JSON payload 
        connection.getOutputStream().write(body);
        
        // get response
        int http_res = connection.getResponse();
        // Assigned only on HTTP 200; every other path throws before reaching the return.
        LoginResponse result = null;
        // Status is checked in two layers: first the HTTP code, then, only on 200, the status.code
        // inside the JSON body.
        switch (http_res)
        {
            case HttpURLConnection.HTTP_OK:
            {
                // parse JSON payload
                if (dumpRequests)
                {
                    // In dump mode the body is read once into a string, printed, and parsed from
                    // that string instead of from the stream.
                    dumpResponseHeaders(connection, true);
                    String res = dumpResponsePayload(connection);
                    result = KFSJson.fromJSON(res, LoginResponse.class);
                }
                else
                {
                    result = KFSJson.fromJSONStream(connection.getInputStream(), LoginResponse.class);
                }
                
                // Only an in-body 200 counts as a successful login; an in-body 401 means the user
                // login was rejected, and any other code is reported together with the server's
                // messageResource text.
                switch (result.status.code)
                {
                    case HttpURLConnection.HTTP_OK:
                    {
                        // The session comes from response headers, not from the JSON body; too few
                        // cookies counts as a failed login and is raised as 403 with the header
                        // dump appended.
                        if (!extractCookies(connection, result))
                        {
                            String dump = dumpResponseHeaders(connection, false);
                            throw new KFSException(HttpURLConnection.HTTP_FORBIDDEN, "Failed to receive valid connection cookie!!!\n" + dump);
                        }
                        // Also kept on the connection so the session outlives this call.
                        connection.cookies = result.cookies;
                        break;
                    }
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Failed login, locked user,\r\ninvalid username and/or\r\npassword.");                            
                    }
                    default:
                    {
                        throw new KFSException(result.status.code, "Received invalid/unknown status code from KFS Server during Login: " + result.status.messageResource);
                    }
                }
                break;
            }
            case HttpURLConnection.HTTP_BAD_REQUEST:
            {
                throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request: Either offset or limit was requested but not both.");
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            {
                // At the HTTP level, 401 means the API id and password in Basic authorization were
                // rejected, unlike the in-body 401 above, which concerns the user login.
                throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unable to get API access. KFS Api credentials don't match.");
            }
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            {
                throw new KFSException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Error: An issue not listed in the other response messages has caused an error.");
            }
            // Any other HTTP code, including other 2xx codes, raises KFSException carrying that
            // code.
            default:
            {
                throw new KFSException(http_res, "The login request received an invalid/unknown result code from the KFS Server.");
            }
        }
        return result;
    }
    
    /**
     * Joins every value found under the 'set-cookie' key and then under the 'Set-Cookie' key into
     * one comma-separated string and counts them. For example, values A and B under the first key
     * and C under the second give 'A, B, C' and a count of 3, which passes the check; two values
     * in total fail it.
     */
    static private boolean extractCookies(KFSConnection connection, LoginResponse response) throws Exception
    {
        int cookieCount = 0;
        boolean first = true;
        // Reset first so the string holds only the cookies from this response.
        response.cookies = "";

        // collect cookies from both lower- and mixed-case header names
        
        List<String> cookies  = connection.getHeaderFields().get("set-cookie");
        if (cookies !=null)
        {
            for (String cc : cookies)
            {
               // first carries across both loops, so a separator goes only between values, never
               // before the first one.
               if (first)
                   response.cookies += cc;
               else
                   response.cookies += ", " + cc;
               first = false;
               cookieCount++;
            }
        }
        
        cookies  = connection.getHeaderFields().get("Set-Cookie");
        if (cookies !=null)
        {
            for (String cc : cookies)
            {
               if (first)
                   response.cookies += cc;
               else
                   response.cookies += ", " + cc;
               first = false;
               cookieCount++;
            }
        }
        // a valid session needs at least 3 cookies
        return (cookieCount >= 3) && (!StringUtils.isNullOrEmpty(response.cookies));
    }

    /**
     * Lists the devices of a group for a session that doApiLogin opened, whose cookies are sent
     * back here. A scope of 0 is replaced by 2 before sending; any other value, negatives
     * included, is sent unchanged.
     */
    static public DeviceResponse getDeviceList(KFSConnection connection, LoginResponse login, String groupId, int scope) throws Exception
    {
        connection.connect(KFSConfig.path_DeviceList);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "identity");
        // The whole cookie string from login goes in a single cookie header; an in-body 401 in the
        // reply means the session is no longer accepted and a new login is needed.
        connection.setRequestProperty("cookie", login.cookies);
        connection.setRequestProperty("Authorization", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        if (dumpRequests)
            connection.setRequestProperty("Authorization_Dump", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        connection.setRequestProperty("x-api-version", "5");

        DeviceListRequest request = new DeviceListRequest();
        request.RequestFrom = connection.kfsConfig.getKfsFrom();
        request.groupId = groupId;
        // Because 0 stands for 'not given', an explicit scope of 0 can never reach the server.
        if (scope == 0)
            request.scope = 2;     // default is 2
        else
            request.scope = scope;
        // DeviceListRequest itself decides which device attributes the listing asks for.
        request.setListDeviceAttributes();
        
        String jsonPlayload = KFSJson.toJSON(request);

        // Content-Length is the UTF-8 byte count, not the string length; for example, a body
        // containing one 'é' counts that character as two bytes.
        byte[] body = jsonPlayload.getBytes(StandardCharsets.UTF_8);
        connection.setRequestProperty("Content-Length", String.valueOf(body.length));
        if (dumpRequests)
        {
            dumpRequestHeaders(connection, true);
            dumpRequestPayload(jsonPlayload);
        }

        // send JSON payload 
        connection.getOutputStream().write(body);
        
        // get response
        int http_res = connection.getResponse();
        DeviceResponse result = null;
        switch (http_res)
        {
            case HttpURLConnection.HTTP_OK:
            {
                // parse JSON payload
                if (dumpRequests)
                {
                    dumpResponseHeaders(connection, true);
                    String res = dumpResponsePayload(connection);
                    result = KFSJson.fromJSON(res, DeviceResponse.class);
                }
                else
                {
                    result = KFSJson.fromJSONStream(connection.getInputStream(), DeviceResponse.class);
                }
                
                // Only in-body 400, 401, 403 and 404 raise exceptions here; any other code,
                // including unexpected ones, is returned to the caller unchecked.
                switch (result.status.code)
                {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad request. (Parameter missing)");
                    }
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized. Cookie is invalid. Client has to\r\n\r\nre-login.");                            
                    }
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_FORBIDDEN, "The client has insufficient privilege to access the\r\n\r\nresource.");                            
                    }
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Resource not found. Could happen if group ID is\r\n\r\nincorrect.");                            
                    }
                }
                break;
            }
            // The HTTP-level branches match doApiLogin's; only the default message names this
            // call.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            {
                throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request: Either offset or limit was requested but not both.");
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            {
                throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unable to get API access. KFS Api credentials don't match.");
            }
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            {
                throw new KFSException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Error: An issue not listed in the other response messages has caused an error.");
            }
            default:
            {
                throw new KFSException(http_res, "The getDeviceList request received an invalid/unknown result code from the KFS Server.");
            }
        }
        return result;
    }

    /**
     * Fetches one device by id with the default attribute set and the 'all' counter entry,
     * following the same request and response pattern as getDeviceList.
     */
    static public DeviceResponse getDevice(KFSConnection connection, LoginResponse login, String deviceId) throws Exception
    {
        connection.connect(KFSConfig.path_Device);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("cookie", login.cookies);
        connection.setRequestProperty("Authorization", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        if (dumpRequests)
            connection.setRequestProperty("Authorization_Dump", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        connection.setRequestProperty("x-api-version", "5");
        
        DeviceRequest request = new DeviceRequest();
        request.RequestFrom = connection.kfsConfig.getKfsFrom();
        request.device = deviceId;
        request.setDefaultDeviceAttributes();
        // This relies on a new DeviceRequest already holding a counters list, since 'all' is
        // appended to it directly.
        request.counters.add("all");
        
        String jsonPlayload = KFSJson.toJSON(request);
        
        // As in the other calls, the header counts encoded bytes, so it is taken from the byte
        // array that is then written.
        byte[] body = jsonPlayload.getBytes(StandardCharsets.UTF_8);
        connection.setRequestProperty("Content-Length", String.valueOf(body.length));

        if (dumpRequests)
        {
            dumpRequestHeaders(connection, true);
            dumpRequestPayload(jsonPlayload);
        }

        // send JSON payload 
        connection.getOutputStream().write(body);
        
        // get response
        int http_res = connection.getResponse();
        DeviceResponse result = null;
        switch (http_res)
        {
            case HttpURLConnection.HTTP_OK:
            {
                // parse JSON payload
                if (dumpRequests)
                {
                    dumpResponseHeaders(connection, true);
                    String res = dumpResponsePayload(connection);
                    result = KFSJson.fromJSON(res, DeviceResponse.class);
                }
                else
                {
                    result = KFSJson.fromJSONStream(connection.getInputStream(), DeviceResponse.class);
                }
                
                // Same in-body checks as getDeviceList: 400, 401, 403 and 404 throw, and every
                // other code comes back in the result.
                switch (result.status.code)
                {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad request. (Parameter missing)");
                    }
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized. Cookie is invalid. Client has to\r\n\r\nre-login.");                            
                    }
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_FORBIDDEN, "The client has insufficient privilege to access the\r\n\r\nresource.");                            
                    }
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Resource not found. Could happen if group ID is\r\n\r\nincorrect.");                            
                    }
                }
                break;
            }
            case HttpURLConnection.HTTP_BAD_REQUEST:
            {
                throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request: Either offset or limit was requested but not both.");
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            {
                throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unable to get API access. KFS Api credentials don't match.");
            }
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            {
                throw new KFSException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Error: An issue not listed in the other response messages has caused an error.");
            }
            default:
            {
                throw new KFSException(http_res, "The getDevice request received an invalid/unknown result code from the KFS Server.");
            }
        }
        return result;
    }

    /**
     * Lists groups for the logged-in session; apart from the session, the only input is the
     * connection's configuration.
     */
    static public GroupResponse getGroupList(KFSConnection connection, LoginResponse login) throws Exception
    {
        connection.connect(KFSConfig.path_GroupList);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("cookie", login.cookies);
        connection.setRequestProperty("Authorization", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        if (dumpRequests)
            connection.setRequestProperty("Authorization_Dump", "Basic " + Base64.encode((connection.kfsConfig.getKfsApiId() + ":" + connection.kfsConfig.getKfsApiPasswd()).getBytes()));
        connection.setRequestProperty("x-api-version", "5");
        
        GroupRequest request = new GroupRequest();
        request.RequestFrom = connection.kfsConfig.getKfsFrom();
        // 'all' is the only id placed in groupAttrIds.
        request.groupAttrIds.add("all");
        
        String jsonPlayload = KFSJson.toJSON(request);
        
        byte[] body = jsonPlayload.getBytes(StandardCharsets.UTF_8);
        connection.setRequestProperty("Content-Length", String.valueOf(body.length));
        if (dumpRequests)
        {
            dumpRequestHeaders(connection, true);
            dumpRequestPayload(jsonPlayload);
        }

        // send JSON payload 
        connection.getOutputStream().write(body);
        
        // get response
        int http_res = connection.getResponse();
        // Set only on HTTP 200; every other HTTP code throws.
        GroupResponse result = null;
        switch (http_res)
        {
            case HttpURLConnection.HTTP_OK:
            {
                // parse JSON payload
                if (dumpRequests)
                {
                    dumpResponseHeaders(connection, true);
                    String res = dumpResponsePayload(connection);
                    result = KFSJson.fromJSON(res, GroupResponse.class);
                }
                else
                {
                    result = KFSJson.fromJSONStream(connection.getInputStream(), GroupResponse.class);
                }
                
                // Only an in-body 401 is checked here; 400, 403, 404 or any other code is returned
                // in the result without an exception.
                switch (result.status.code)
                {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    {
                        throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized. Cookie is invalid. Client has to\r\n\r\nre-login.");                            
                    }
                }
                break;
            }
            case HttpURLConnection.HTTP_BAD_REQUEST:
            {
                throw new KFSException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request: Either offset or limit was requested but not both.");
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            {
                throw new KFSException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unable to get API access. KFS Api credentials don't match.");
            }
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            {
                throw new KFSException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Error: An issue not listed in the other response messages has caused an error.");
            }
            default:
            {
                throw new KFSException(http_res, "The getGroupList request received an invalid/unknown result code from the KFS Server.");
            }
        }
        return result;
    }
}
