#!/usr/bin/env python3
# Stand-in for the app's update mirrors (https://mirrorNN.example/Download/ in UpdateAppClass).
# Serves the Download/ folder beside this file on 127.0.0.1. The app reaches it through the JVM's
# proxy settings -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT: each connection asks for a
# tunnel (CONNECT), in which this server then speaks TLS as the mirror. Its certificate for the
# mirror names is made with openssl on the first start, as mirror.pem (which the start and the
# tests trust) and mirror.key beside this file. Usage: python3 serve.py [PORT] (default 8080).
import functools, http.server, os, ssl, subprocess, sys, urllib.parse

root = os.path.dirname(os.path.abspath(__file__))
cert, key = os.path.join(root, "mirror.pem"), os.path.join(root, "mirror.key")
if not os.path.exists(cert):
    names = ",".join("DNS:mirror%02d.example" % n for n in range(1, 13))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes",
                    "-keyout", key, "-out", cert, "-days", "3650", "-subj", "/CN=mirror.example",
                    "-addext", "subjectAltName=" + names], check=True, capture_output=True)
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(cert, key)


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        return super().translate_path(urllib.parse.urlsplit(path).path)

    def do_CONNECT(self):
        # grants the tunnel, then reads the mirror's requests over TLS on the same connection
        self.send_response(200)
        self.end_headers()
        self.connection = tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
http.server.ThreadingHTTPServer(("127.0.0.1", port),
                                functools.partial(Handler, directory=root)).serve_forever()
