/*
 * Tests a Clojure proxy of Jetty's ProxyServlet that is made in the jetty9-core namespace. setUp
 * starts an echoing backend on a port the OS picks, finds a port where nothing should listen, and
 * builds the proxy from the backend URL, that port and the shared listener counter. Each test
 * mounts the proxy on a front server, sends requests with HttpURLConnection and compares "status
 * body" strings. The mapped rewriteTarget chooses the target, addProxyHeaders adds X-Added after
 * the default headers, and newProxyResponseListener counts each call before delegating to the
 * superclass.
 */
package proxies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import clojure.java.api.Clojure;
import clojure.lang.IFn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import puppetlabs.trapperkeeper.services.webserver.jetty9_core.proxy$org.eclipse.jetty.proxy.ProxyServlet$ff19274a;

/**
 * Makes the servlet the way its Clojure caller does, a proxy form evaluated in the class's own
 * namespace, and mounts it in front of an echoing backend, both real Jetty servers on 127.0.0.1.
 */
public class ProxyServletProxyTest {
    /**
     * load-string evaluates every form in the string and returns the value of the last one.
     */
    private static final IFn LOAD_STRING = Clojure.var("clojure.core", "load-string");
    private static final String NS = "(ns puppetlabs.trapperkeeper.services.webserver.jetty9-core)";
    // /deny has no target; /dead goes to a port where nothing listens; the rest to the backend.
    private static final IFn PROXY_TO = (IFn) LOAD_STRING.invoke(NS
        + "(fn [backend dead listeners]"
        + "  (proxy [org.eclipse.jetty.proxy.ProxyServlet] []"
        + "    (rewriteTarget [req]"
        + "      (case (.getRequestURI req)"
        + "        \"/deny\" nil"
        + "        \"/dead\" (str \"http://127.0.0.1:\" dead \"/\")"
        + "        (str backend (.getRequestURI req) (some->> (.getQueryString req) (str \"?\")))))"
        + "    (addProxyHeaders [creq preq]"
        + "      (proxy-super addProxyHeaders creq preq)"
        + "      (.header preq \"X-Added\" \"by-proxy\"))"
        + "    (newProxyResponseListener [req resp]"
        + "      (.incrementAndGet listeners)"
        + "      (proxy-super newProxyResponseListener req resp))))");

    /**
     * JUnit 4 creates a new instance for each test, so the count starts at zero in every test.
     */
    private final AtomicInteger listeners = new AtomicInteger();
    private Server backend;
    private Server front;
    private ProxyServlet$ff19274a proxy;

    private static Server start(Servlet servlet) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(servlet), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    private static int port(Server server) {
        // The actual bound port is known only after start.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Before
    public void setUp() throws Exception {
        backend = start(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // Echoes the method, URI, query, X-Added header and body, separated by spaces; an
                // absent query or header prints as null.
                resp.getWriter().print(req.getMethod() + " " + req.getRequestURI() + " " + req.getQueryString()
                    + " " + req.getHeader("X-Added") + " " + read(req.getInputStream()));
            }
        });
        int dead;
        // Binds a free port and closes the socket at once, so nothing is expected to listen there
        // and connections to /dead are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        // The backend URL has no trailing slash because rewriteTarget appends the URI, which
        // already starts with a slash.
        Object made = PROXY_TO.invoke("http://127.0.0.1:" + port(backend), dead, listeners);
        assertSame(ProxyServlet$ff19274a.class, made.getClass());
        proxy = (ProxyServlet$ff19274a) made;
    }

    @After
    public void tearDown() throws Exception {
        // front stays null in tests that never start it, such as serializationIsRefused.
        if (front != null) {
            front.stop();
        }
        backend.stop();
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream,
        // and an empty stream gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /** Sends a request through the front server; answers "status body". */
    private String send(String method, String pathAndQuery, String body) throws IOException {
        HttpURLConnection conn =
            (HttpURLConnection) new URL("http://127.0.0.1:" + port(front) + pathAndQuery).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        // For statuses of 400 and above, getInputStream throws, so only the status is returned.
        return status < 400 ? status + " " + read(conn.getInputStream()) : String.valueOf(status);
    }

    @Test
    public void requestsGoThroughTheMappedHooksToTheBackend() throws Exception {
        front = start(proxy);
        // A GET has an empty body, so the echo ends in a trailing space.
        assertEquals("200 GET /a/b x=1&y=2 by-proxy ", send("GET", "/a/b?x=1&y=2", null));
        assertEquals("200 POST /post null by-proxy hello body", send("POST", "/post", "hello body"));
        // Each proxied request creates one response listener: two requests give a count of 2.
        assertEquals(2, listeners.get());
    }

    @Test
    public void failedRewritesAndDeadTargetsGiveErrorStatuses() throws Exception {
        front = start(proxy);
        // A null target from rewriteTarget gives 403, and a refused connection to the target gives
        // 502.
        assertEquals("403", send("GET", "/deny", null));
        assertEquals("502", send("GET", "/dead", null));

        ((IFn) LOAD_STRING.invoke(NS + "(fn [p] (update-proxy p {\"proxyResponseStatus\" (fn [this failure] 503)}))"))
            .invoke(proxy);
        // Once proxyResponseStatus is mapped to return 503, the failure at the dead port answers
        // 503; update-proxy keeps the other mappings, so /ok is still proxied.
        assertEquals("503", send("GET", "/dead", null));
        assertEquals("200 GET /ok null by-proxy ", send("GET", "/ok", null));
    }

    @Test
    public void serializationIsRefused() throws Exception {
        try {
            // Expects the proxy class to be refused, with its name as the exception message.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(proxy);
            fail("serialization should be refused");
        } catch (NotSerializableException e) {
            assertEquals(ProxyServlet$ff19274a.class.getName(), e.getMessage());
        }
    }
}
