;; Plays the Clojure caller of both classes: each `proxy` form below is expanded in the class's own
;; namespace, so Clojure loads the project's class by name instead of generating one.
(ns lazymap.core)

(defn seq-over [values]
  (when (seq values)
    (proxy [clojure.lang.ASeq] []
      (first [] (clojure.core/first values))
      (next [] (seq-over (rest values))))))

(let [s (seq-over [1 :two "three"])]
  (println "seq:" (pr-str s) "count:" (count s) "class:" (.getName (class s))))

(ns puppetlabs.trapperkeeper.services.webserver.jetty9-core
  (:import (org.eclipse.jetty.server Server ServerConnector)
           (org.eclipse.jetty.servlet ServletContextHandler ServletHolder)
           (java.net HttpURLConnection URL)))

(defn start [servlet]
  (let [server (Server.)
        connector (doto (ServerConnector. server) (.setHost "127.0.0.1") (.setPort 0))
        context (ServletContextHandler.)]
    (.addServlet context (ServletHolder. servlet) "/*")
    (doto server (.addConnector connector) (.setHandler context) (.start))))

(defn port [server] (.getLocalPort (first (.getConnectors server))))

(let [backend (start (proxy [javax.servlet.http.HttpServlet] []
                       (doGet [req resp]
                         (.print (.getWriter resp) (str "backend saw " (.getRequestURI req)
                                                        "?" (.getQueryString req))))))
      target (str "http://127.0.0.1:" (port backend))
      front (start (proxy [org.eclipse.jetty.proxy.ProxyServlet] []
                     (rewriteTarget [req]
                       (str target (.getRequestURI req)
                            (some->> (.getQueryString req) (str "?"))))))
      conn (.openConnection (URL. (str "http://127.0.0.1:" (port front) "/hello?name=world")))]
  (println "status:" (.getResponseCode ^HttpURLConnection conn) "body:" (slurp (.getInputStream conn)))
  (.stop front)
  (.stop backend))
