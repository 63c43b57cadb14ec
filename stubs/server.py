#!/usr/bin/env python3
"""Static HTTPS file server, the stand-in for the app's server apps.example.

Usage: server.py ADDRESS PORT CERT KEY ROOT  (serves the files under ROOT; 404 for missing ones)
"""
import functools, http.server, ssl, sys

addr, port, cert, key, root = sys.argv[1:6]
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(cert, key)  # before anything changes the working directory
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=root)
server = http.server.ThreadingHTTPServer((addr, int(port)), handler)
# The handshake then happens in each request's thread, so one slow client holds up no other.
server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
server.serve_forever()
