#!/usr/bin/env python3
"""Stand-in for a MicroBlade CMM's web server and KVM service, on the CMM's own address.

HTTPS on port 443, as KVMSessionConnection asks:
  POST /cgi/login.cgi, form name=<user>&pwd=<password>: 200 with the session cookie SID,
       else 401.
  GET /cgi/url_redirect.cgi?url_type=jwsk&... with that cookie: the KVM page, a Java Web Start
       file whose arguments are the viewer's: address, user, a password made for this page,
       "null", KVM port, 623, 0, 0, ENG, 0, 1 (Blowfish), 11; 401 without a session.
The KVM port takes connections and closes them (the stand-in viewer checks it can reach it).

usage: cmmweb.py <address> <KVM port> <user> <password> <certificate> <key>
(start.sh starts it for each MicroBlade CMM instance, with the BMC stand-in's user.)
"""
import http.server
import secrets
import socket
import ssl
import sys
import threading
import urllib.parse

address, kvm_port, user, password, certificate, key = sys.argv[1:7]
sessions = set()


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = urllib.parse.parse_qs(self.rfile.read(length).decode())
        if self.path != "/cgi/login.cgi":
            return self.answer(404)
        if form.get("name") != [user] or form.get("pwd") != [password]:
            return self.answer(401)
        sid = secrets.token_hex(16)
        sessions.add(sid)
        self.answer(200, b"ok\n", ("Set-Cookie", "SID=%s; path=/" % sid))

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        cookies = dict(c.strip().split("=", 1) for c in self.headers.get("Cookie", "").split(";") if "=" in c)
        if url.path != "/cgi/url_redirect.cgi" or urllib.parse.parse_qs(url.query).get("url_type") != ["jwsk"]:
            return self.answer(404)
        if cookies.get("SID") not in sessions:
            return self.answer(401)
        arguments = [address, user, secrets.token_hex(8), "null", kvm_port, "623", "0", "0", "ENG", "0", "1", "11"]
        page = ('<?xml version="1.0" encoding="UTF-8"?>\n<jnlp spec="1.0+" codebase="https://%s/">\n'
                ' <application-desc>\n%s </application-desc>\n</jnlp>\n'
                % (address, "".join("  <argument>%s</argument>\n" % a for a in arguments)))
        self.answer(200, page.encode(), ("Content-Type", "application/x-java-jnlp-file"))

    def answer(self, status, body=b"", header=None):
        self.send_response(status)
        if header:
            self.send_header(*header)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def serve_kvm(listener):
    while True:
        connection, _ = listener.accept()
        connection.close()


kvm = socket.create_server((address, int(kvm_port)))
threading.Thread(target=serve_kvm, args=(kvm,), daemon=True).start()
web = http.server.ThreadingHTTPServer((address, 443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(certificate, key)
web.socket = context.wrap_socket(web.socket, server_side=True)
print("cmmweb: %s:443, KVM port %s" % (address, kvm_port), flush=True)
web.serve_forever()
