#!/usr/bin/env python3
# Stand-in for the app's update mirrors (http://mirrorNN.example/Download/ in UpdateAppClass).
# Serves the Download/ folder beside this file on 127.0.0.1. The app reaches it through the JVM's
# proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so each request names the whole
# URL; the handler drops its scheme and host. Usage: python3 serve.py [PORT] (default 8080).
import functools, http.server, os, sys, urllib.parse


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        return super().translate_path(urllib.parse.urlsplit(path).path)


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
root = os.path.dirname(os.path.abspath(__file__))
http.server.ThreadingHTTPServer(("127.0.0.1", port),
                                functools.partial(Handler, directory=root)).serve_forever()
