/*
 * Extends Jetty's ProxyServlet so that its overridable methods can be replaced at runtime by
 * Clojure functions held in one map keyed by method name. Each override reads the map, fetches the
 * entry under a method-name key and, if one is present, invokes it with this instance followed by
 * the call's arguments. Primitive arguments are boxed and results are cast back to the declared
 * type; without an entry the ProxyServlet behavior runs instead. The map is installed with
 * __initClojureFnMappings and extended with __updateClojureFnMappings. Checked exceptions from
 * either path leave through rethrow unchanged, and Java serialization is refused in both
 * directions.
 */
package puppetlabs.trapperkeeper.services.webserver.jetty9_core.proxy$org.eclipse.jetty.proxy;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentProvider;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.proxy.ProxyServlet;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.log.Logger;

/**
 * Implementing IProxy exposes the three __ methods through which Clojure's proxy helpers read,
 * replace and extend the function map.
 */
public class ProxyServlet$ff19274a extends ProxyServlet implements IProxy {
    /**
     * Keys are method-name strings and values are IFn instances. One key serves every overload of
     * that name. Being volatile, a map set by one thread is seen by request threads on their next
     * lookup. While the field is null, RT.get yields null, so every lookup falls back to the
     * superclass.
     */
    private volatile IPersistentMap __clojureFnMap;

    /**
     * Java serialization calls this private hook when writing an instance; it always throws
     * NotSerializableException carrying the class name, so any attempt to serialize the servlet
     * fails.
     */
    private void writeObject(ObjectOutputStream outStream) {
        try {
            throw new NotSerializableException(
                "puppetlabs.trapperkeeper.services.webserver.jetty9_core.proxy$org.eclipse.jetty.proxy.ProxyServlet$ff19274a");
        } catch (Throwable t) {
            // The catch only passes the checked exception through rethrow, which lets it escape
            // although the method declares no throws clause.
            throw rethrow(t);
        }
    }

    /**
     * The matching read hook fails the same way, so an instance can never be restored from a
     * stream.
     */
    private void readObject(ObjectInputStream inStream) {
        try {
            throw new NotSerializableException(
                "puppetlabs.trapperkeeper.services.webserver.jetty9_core.proxy$org.eclipse.jetty.proxy.ProxyServlet$ff19274a");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Replaces the whole map, dropping any earlier entries; a method whose name is not a key keeps
     * the ProxyServlet behavior.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        this.__clojureFnMap = m;
    }

    /**
     * Merges the entries of m into the current map, with m winning on shared keys: {"log" f}
     * updated with {"log" g, "doGet" h} routes log to g and adds doGet. It calls cons on the
     * current map, so a map must already be installed by __initClojureFnMappings.
     */
    public void __updateClojureFnMappings(IPersistentMap m) {
        this.__clojureFnMap = (IPersistentMap) this.__clojureFnMap.cons(m);
    }

    /**
     * Returns the map object the overrides read, so callers see the current entries.
     */
    public IPersistentMap __getClojureFnMappings() {
        return this.__clojureFnMap;
    }

    /**
     * The (request, response) signature exists twice in the hierarchy: AbstractProxyServlet returns
     * Response.CompleteListener, ProxyServlet narrows it to Response.Listener. This override takes
     * the narrower type, javac writes the CompleteListener bridge to it, and it forwards to
     * lookupProxyResponseListener, so both forms consult the same "newProxyResponseListener" entry.
     */
    public Response.Listener newProxyResponseListener(
        HttpServletRequest request, HttpServletResponse response
    ) {
        return lookupProxyResponseListener(request, response);
    }

    public HttpClient getHttpClient() {
        // RT.get returns null for a missing key, which selects the superclass path. A present
        // entry is called with this as its only argument and its result is cast to HttpClient, so
        // an entry returning another type fails here with ClassCastException.
        Object fn = RT.get(this.__clojureFnMap, "getHttpClient");
        return fn != null ? (HttpClient) ((IFn) fn).invoke(this)
                              : super.getHttpClient();
    }

    public int proxyResponseStatus(Throwable failure) {
        Object fn = RT.get(this.__clojureFnMap, "proxyResponseStatus");
        // The entry's result is taken as any Number and narrowed with intValue. A Clojure integer
        // such as 502, which arrives as a Long, becomes the int 502, where a direct Integer cast
        // would fail.
        return fn != null
               ? ((Number) ((IFn) fn).invoke(this, failure)).intValue()
               : super.proxyResponseStatus(failure);
    }

    public Response.Listener lookupProxyResponseListener(
        HttpServletRequest request, HttpServletResponse response
    ) {
        // The lookup key is "newProxyResponseListener", the name of the method that forwards here.
        // Without that entry, ProxyServlet's own listener is returned.
        Object fn = RT.get(this.__clojureFnMap, "newProxyResponseListener");
        // The entry receives (this, request, response) and must return a Response.Listener.
        return fn != null
               ? (Response.Listener) ((IFn) fn).invoke(this, request,
                                                           response)
               : super.newProxyResponseListener(request, response);
    }

    /**
     * Both log overloads share the "log" key. This one invokes the entry with (this, msg) and the
     * two-argument form with (this, msg, failure), so a single function must accept both arities.
     */
    public void log(String msg) {
        Object fn = RT.get(this.__clojureFnMap, "log");
        if (fn != null) ((IFn) fn).invoke(this, msg);
        else super.log(msg);
    }

    public String getInitParameter(String name) {
        Object fn = RT.get(this.__clojureFnMap, "getInitParameter");
        return fn != null ? (String) ((IFn) fn).invoke(this, name)
                              : super.getInitParameter(name);
    }

    /**
     * The entry's result is cast to Jetty's Logger type.
     */
    public Logger createLogger() {
        Object fn = RT.get(this.__clojureFnMap, "createLogger");
        return fn != null ? (Logger) ((IFn) fn).invoke(this)
                              : super.createLogger();
    }

    public HttpClient createHttpClient() {
        // The try lets any checked exception raised by the entry or by super.createHttpClient
        // leave unchanged through rethrow, since this override declares no throws clause.
        try {
            Object fn = RT.get(this.__clojureFnMap, "createHttpClient");
            return fn != null
                   ? (HttpClient) ((IFn) fn).invoke(this)
                   : super.createHttpClient();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public int hashCode() {
        // Object methods are routed too; the entry's result is narrowed to int with intValue.
        Object fn = RT.get(this.__clojureFnMap, "hashCode");
        return fn != null
               ? ((Number) ((IFn) fn).invoke(this)).intValue()
               : super.hashCode();
    }

    public Object clone() {
        try {
            // The entry's result is returned as is, with no cast. On the fallback path
            // Object.clone throws CloneNotSupportedException unless the class is Cloneable, and
            // rethrow passes that exception on.
            Object fn = RT.get(this.__clojureFnMap, "clone");
            return fn != null ? ((IFn) fn).invoke(this)
                                  : super.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public String getServletName() {
        Object fn = RT.get(this.__clojureFnMap, "getServletName");
        return fn != null ? (String) ((IFn) fn).invoke(this)
                              : super.getServletName();
    }

    /**
     * Shares the "init" key with init(): the entry receives (this, config) here and (this) there.
     * Without an entry, GenericServlet.init(config) stores the config and then calls init(), which
     * consults the map again. An entry here replaces that whole sequence.
     */
    public void init(ServletConfig config) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "init");
            if (fn != null) ((IFn) fn).invoke(this, config);
            else super.init(config);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void onProxyResponseFailure(
        HttpServletRequest clientRequest, HttpServletResponse proxyResponse,
        Response serverResponse, Throwable failure
    ) {
        Object fn =
            RT.get(this.__clojureFnMap, "onProxyResponseFailure");
        // The entry receives five arguments in order: this, clientRequest, proxyResponse,
        // serverResponse and failure.
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyResponse,
                                  serverResponse, failure);
        else
            super.onProxyResponseFailure(clientRequest, proxyResponse,
                                         serverResponse, failure);
    }

    public void onProxyRewriteFailed(
        HttpServletRequest request, HttpServletResponse response
    ) {
        Object fn = RT.get(this.__clojureFnMap, "onProxyRewriteFailed");
        // The entry receives (this, request, response).
        if (fn != null) ((IFn) fn).invoke(this, request, response);
        else super.onProxyRewriteFailed(request, response);
    }

    public void addViaHeader(Request proxyRequest) {
        Object fn = RT.get(this.__clojureFnMap, "addViaHeader");
        if (fn != null) ((IFn) fn).invoke(this, proxyRequest);
        else super.addViaHeader(proxyRequest);
    }

    public void setTimeout(long value) {
        Object fn = RT.get(this.__clojureFnMap, "setTimeout");
        // The long is boxed with Numbers.num, so the entry receives a Long; 30000 arrives as
        // 30000L.
        if (fn != null) ((IFn) fn).invoke(this, Numbers.num(value));
        else super.setTimeout(value);
    }

    public void sendProxyRequest(
        HttpServletRequest clientRequest, HttpServletResponse proxyResponse,
        Request proxyRequest
    ) {
        Object fn = RT.get(this.__clojureFnMap, "sendProxyRequest");
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyResponse,
                                  proxyRequest);
        else
            super.sendProxyRequest(clientRequest, proxyResponse, proxyRequest);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // The try is needed because the entry or super.doGet may raise checked servlet or I/O
        // exceptions, which rethrow propagates unchanged. The same holds for the other do* methods
        // and service below.
        try {
            Object fn = RT.get(this.__clojureFnMap, "doGet");
            if (fn != null) ((IFn) fn).invoke(this, req, resp);
            else super.doGet(req, resp);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public int getRequestId(HttpServletRequest request) {
        Object fn = RT.get(this.__clojureFnMap, "getRequestId");
        // The result is narrowed from any Number with intValue, like the other int-returning
        // overrides.
        return fn != null
               ? ((Number) ((IFn) fn).invoke(this, request)).intValue()
               : super.getRequestId(request);
    }

    public void onProxyResponseSuccess(
        HttpServletRequest clientRequest, HttpServletResponse proxyResponse,
        Response serverResponse
    ) {
        Object fn =
            RT.get(this.__clojureFnMap, "onProxyResponseSuccess");
        // The entry receives (this, clientRequest, proxyResponse, serverResponse).
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyResponse,
                                  serverResponse);
        else
            super.onProxyResponseSuccess(clientRequest, proxyResponse,
                                         serverResponse);
    }

    public String rewriteTarget(HttpServletRequest clientRequest) {
        Object fn = RT.get(this.__clojureFnMap, "rewriteTarget");
        // The entry receives the client request and its result is cast to String.
        return fn != null
               ? (String) ((IFn) fn).invoke(this, clientRequest)
               : super.rewriteTarget(clientRequest);
    }

    public void log(String msg, Throwable failure) {
        Object fn = RT.get(this.__clojureFnMap, "log");
        // Same "log" entry as the one-argument overload, called here with three arguments.
        if (fn != null) ((IFn) fn).invoke(this, msg, failure);
        else super.log(msg, failure);
    }

    public void init() {
        try {
            // With an "init" entry, both init overloads call it directly, one with config and one
            // without. Without it, super.init() runs.
            Object fn = RT.get(this.__clojureFnMap, "init");
            if (fn != null) ((IFn) fn).invoke(this);
            else super.init();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public Set getWhiteListHosts() {
        Object fn = RT.get(this.__clojureFnMap, "getWhiteListHosts");
        // The entry's result is cast to a raw Set, so element types are not checked here.
        return fn != null ? (Set) ((IFn) fn).invoke(this)
                              : super.getWhiteListHosts();
    }

    public ServletConfig getServletConfig() {
        Object fn = RT.get(this.__clojureFnMap, "getServletConfig");
        return fn != null ? (ServletConfig) ((IFn) fn).invoke(this)
                              : super.getServletConfig();
    }

    public boolean hasContent(HttpServletRequest clientRequest) {
        // The entry must return a java.lang.Boolean, such as Clojure's true or false, because the
        // result is cast to Boolean before unboxing.
        Object fn = RT.get(this.__clojureFnMap, "hasContent");
        return fn != null
               ? ((Boolean) ((IFn) fn).invoke(this, clientRequest))
                   .booleanValue()
               : super.hasContent(clientRequest);
    }

    public void copyRequestHeaders(HttpServletRequest clientRequest,
                                   Request proxyRequest) {
        Object fn = RT.get(this.__clojureFnMap, "copyRequestHeaders");
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyRequest);
        else
            super.copyRequestHeaders(clientRequest, proxyRequest);
    }

    public ContentProvider proxyRequestContent(
        HttpServletRequest clientRequest, HttpServletResponse proxyResponse,
        Request proxyRequest
    ) {
        try {
            // The entry receives (this, clientRequest, proxyResponse, proxyRequest) and must
            // return a ContentProvider. The try forwards checked exceptions from either path
            // through rethrow.
            Object fn = RT.get(this.__clojureFnMap, "proxyRequestContent");
            return fn != null
                   ? (ContentProvider) ((IFn) fn).invoke(
                       this, clientRequest, proxyResponse, proxyRequest)
                   : super.proxyRequestContent(clientRequest, proxyResponse,
                                               proxyRequest);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void onContinue(HttpServletRequest clientRequest,
                           Request proxyRequest) {
        // The entry receives (this, clientRequest, proxyRequest).
        Object fn = RT.get(this.__clojureFnMap, "onContinue");
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyRequest);
        else
            super.onContinue(clientRequest, proxyRequest);
    }

    public void onServerResponseHeaders(
        HttpServletRequest clientRequest, HttpServletResponse proxyResponse,
        Response serverResponse
    ) {
        Object fn =
            RT.get(this.__clojureFnMap, "onServerResponseHeaders");
        // The entry receives (this, clientRequest, proxyResponse, serverResponse).
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyResponse,
                                  serverResponse);
        else
            super.onServerResponseHeaders(clientRequest, proxyResponse,
                                          serverResponse);
    }

    public void onResponseContent(
        HttpServletRequest request, HttpServletResponse response,
        Response proxyResponse, byte[] buffer, int offset, int length,
        Callback callback
    ) {
        Object fn = RT.get(this.__clojureFnMap, "onResponseContent");
        // The entry receives eight arguments: this, the two servlet objects, the upstream
        // response, the buffer, offset and length boxed as Integer, and the callback. The buffer
        // itself is passed, not a copy of the range offset to offset plus length.
        if (fn != null)
            ((IFn) fn).invoke(this, request, response, proxyResponse,
                                  buffer, Integer.valueOf(offset),
                                  Integer.valueOf(length), callback);
        else
            super.onResponseContent(request, response, proxyResponse, buffer,
                                    offset, length, callback);
    }

    public ServletContext getServletContext() {
        Object fn = RT.get(this.__clojureFnMap, "getServletContext");
        // The entry's result is cast to ServletContext.
        return fn != null ? (ServletContext) ((IFn) fn).invoke(this)
                              : super.getServletContext();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response
    ) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "doPost");
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.doPost(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void doDelete(HttpServletRequest request,
                         HttpServletResponse response) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "doDelete");
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.doDelete(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public long getTimeout() {
        Object fn = RT.get(this.__clojureFnMap, "getTimeout");
        // The result is narrowed with longValue, so an entry may return any Number, such as a Long
        // or an Integer.
        return fn != null
               ? ((Number) ((IFn) fn).invoke(this)).longValue()
               : super.getTimeout();
    }

    public void service(HttpServletRequest request, HttpServletResponse response) {
        try {
            // Shares the "service" key with the ServletRequest overload below. Without an entry,
            // that overload's super call dispatches to this one, which consults the map again.
            Object fn = RT.get(this.__clojureFnMap, "service");
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.service(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void destroy() {
        Object fn = RT.get(this.__clojureFnMap, "destroy");
        // The entry receives only this; without one, ProxyServlet's destroy runs.
        if (fn != null) ((IFn) fn).invoke(this);
        else super.destroy();
    }

    public long getLastModified(HttpServletRequest request) {
        Object fn = RT.get(this.__clojureFnMap, "getLastModified");
        // The entry receives (this, request), and its result is converted with longValue.
        return fn != null
               ? ((Number) ((IFn) fn).invoke(this, request)).longValue()
               : super.getLastModified(request);
    }

    public Enumeration getInitParameterNames() {
        Object fn = RT.get(this.__clojureFnMap, "getInitParameterNames");
        // The entry's result is cast to a raw Enumeration.
        return fn != null ? (Enumeration) ((IFn) fn).invoke(this)
                              : super.getInitParameterNames();
    }

    public boolean equals(Object x) {
        Object fn = RT.get(this.__clojureFnMap, "equals");
        // The entry receives (this, x) and must return a java.lang.Boolean.
        return fn != null
               ? ((Boolean) ((IFn) fn).invoke(this, x)).booleanValue()
               : super.equals(x);
    }

    public int clientRequestStatus(Throwable failure) {
        Object fn = RT.get(this.__clojureFnMap, "clientRequestStatus");
        // Like proxyResponseStatus, but with its own key, so the two status mappings can be
        // replaced independently.
        return fn != null
               ? ((Number) ((IFn) fn).invoke(this, failure)).intValue()
               : super.clientRequestStatus(failure);
    }

    public void service(ServletRequest req, ServletResponse res) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "service");
            // With a "service" entry, this generic overload calls it directly with (this, req,
            // res), skipping the HTTP overload. The function must therefore handle calls from both
            // paths.
            if (fn != null) ((IFn) fn).invoke(this, req, res);
            else super.service(req, res);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public String toString() {
        Object fn = RT.get(this.__clojureFnMap, "toString");
        // The entry receives only this, and its result is cast to String.
        return fn != null ? (String) ((IFn) fn).invoke(this)
                              : super.toString();
    }

    public String getViaHost() {
        // The entry's result is cast to String.
        Object fn = RT.get(this.__clojureFnMap, "getViaHost");
        return fn != null ? (String) ((IFn) fn).invoke(this)
                              : super.getViaHost();
    }

    public void addXForwardedHeaders(HttpServletRequest clientRequest,
                                     Request proxyRequest) {
        Object fn = RT.get(this.__clojureFnMap, "addXForwardedHeaders");
        // The entry receives (this, clientRequest, proxyRequest).
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyRequest);
        else
            super.addXForwardedHeaders(clientRequest, proxyRequest);
    }

    public HttpClient newHttpClient() {
        Object fn = RT.get(this.__clojureFnMap, "newHttpClient");
        // The entry's result is cast to HttpClient.
        return fn != null ? (HttpClient) ((IFn) fn).invoke(this)
                              : super.newHttpClient();
    }

    public String filterServerResponseHeader(
        HttpServletRequest clientRequest, Response serverResponse,
        String headerName, String headerValue
    ) {
        Object fn =
            RT.get(this.__clojureFnMap, "filterServerResponseHeader");
        // The entry receives (this, clientRequest, serverResponse, headerName, headerValue) and
        // its result is cast to String.
        return fn != null
               ? (String) ((IFn) fn).invoke(this, clientRequest,
                                                serverResponse, headerName,
                                                headerValue)
               : super.filterServerResponseHeader(clientRequest,
                                                  serverResponse, headerName,
                                                  headerValue);
    }

    public Set findConnectionHeaders(HttpServletRequest clientRequest) {
        Object fn =
            RT.get(this.__clojureFnMap, "findConnectionHeaders");
        // The entry's result is cast to a raw Set.
        return fn != null ? (Set) ((IFn) fn).invoke(this, clientRequest)
                              : super.findConnectionHeaders(clientRequest);
    }

    public void doPut(HttpServletRequest request, HttpServletResponse response) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "doPut");
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.doPut(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void sendProxyResponseError(
        HttpServletRequest clientRequest, HttpServletResponse proxyResponse,
        int status
    ) {
        Object fn =
            RT.get(this.__clojureFnMap, "sendProxyResponseError");
        // The status is boxed as an Integer, so 502 reaches the entry as Integer 502.
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyResponse,
                                  Integer.valueOf(status));
        else
            super.sendProxyResponseError(clientRequest, proxyResponse, status);
    }

    public void doOptions(HttpServletRequest request, HttpServletResponse response) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "doOptions");
            // The entry receives (this, request, response); checked exceptions pass through
            // rethrow.
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.doOptions(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void onClientRequestFailure(
        HttpServletRequest clientRequest, Request proxyRequest,
        HttpServletResponse proxyResponse, Throwable failure
    ) {
        Object fn =
            RT.get(this.__clojureFnMap, "onClientRequestFailure");
        // The argument order differs from onProxyResponseFailure: the entry receives (this,
        // clientRequest, proxyRequest, proxyResponse, failure).
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyRequest,
                                  proxyResponse, failure);
        else
            super.onClientRequestFailure(clientRequest, proxyRequest,
                                         proxyResponse, failure);
    }

    public void doHead(HttpServletRequest request, HttpServletResponse response) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "doHead");
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.doHead(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public String getServletInfo() {
        Object fn = RT.get(this.__clojureFnMap, "getServletInfo");
        // The entry's result is cast to String.
        return fn != null ? (String) ((IFn) fn).invoke(this)
                              : super.getServletInfo();
    }

    public boolean expects100Continue(HttpServletRequest request) {
        Object fn =
            RT.get(this.__clojureFnMap, "expects100Continue");
        // The entry receives (this, request) and must return a java.lang.Boolean.
        return fn != null
               ? ((Boolean) ((IFn) fn).invoke(this, request))
                   .booleanValue()
               : super.expects100Continue(request);
    }

    public Set getBlackListHosts() {
        Object fn = RT.get(this.__clojureFnMap, "getBlackListHosts");
        // The entry's result is cast to a raw Set.
        return fn != null ? (Set) ((IFn) fn).invoke(this)
                              : super.getBlackListHosts();
    }

    public String getHostHeader() {
        Object fn = RT.get(this.__clojureFnMap, "getHostHeader");
        // The entry's result is cast to String.
        return fn != null ? (String) ((IFn) fn).invoke(this)
                              : super.getHostHeader();
    }

    public void doTrace(HttpServletRequest request,
                        HttpServletResponse response) {
        try {
            Object fn = RT.get(this.__clojureFnMap, "doTrace");
            if (fn != null) ((IFn) fn).invoke(this, request, response);
            else super.doTrace(request, response);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void addProxyHeaders(HttpServletRequest clientRequest,
                                Request proxyRequest) {
        Object fn = RT.get(this.__clojureFnMap, "addProxyHeaders");
        // The entry receives (this, clientRequest, proxyRequest).
        if (fn != null)
            ((IFn) fn).invoke(this, clientRequest, proxyRequest);
        else
            super.addProxyHeaders(clientRequest, proxyRequest);
    }

    public boolean validateDestination(String host, int port) {
        Object fn = RT.get(this.__clojureFnMap, "validateDestination");
        // The port is boxed as an Integer before the call, and the entry must return a
        // java.lang.Boolean; for host "example.org" and port 8080 the entry receives (this,
        // "example.org", 8080).
        return fn != null
               ? ((Boolean) ((IFn) fn).invoke(this, host,
                                                  Integer.valueOf(port)))
                   .booleanValue()
               : super.validateDestination(host, port);
    }

    /**
     * The cast to T is erased at runtime, so x is thrown as it is, without wrapping, even when it
     * is a checked exception. Javac infers T as RuntimeException at each call site, so callers
     * need no throws clause. The RuntimeException return type lets callers write throw rethrow(t)
     * so the branch visibly ends, though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x
    ) throws T {
        throw (T) x;
    }
}
