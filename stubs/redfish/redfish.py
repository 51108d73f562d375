#!/usr/bin/env python3
"""Stand-in for a managed server's BMC web side: its Redfish service over HTTPS (port 443 on the
BMC's address, with the self-signed certificate redfish.crt/.key that start.sh makes in the
state folder, as a BMC's is), started beside each BMC by stubs/bmc/start.sh:
redfish.py <address> <instance's lan.conf> <state folder>

Users and passwords are the BMC's (the `user` lines of its lan.conf); requests log in with basic
authorization or a session token (POST /redfish/v1/SessionService/Sessions, header X-Auth-Token).
Resources, state in memory: the service root (RedfishVersion), Managers/1 (Model), AccountService
(the lockout threshold, duration and counter reset, which a PATCH changes), and a LicenseService
that is disabled and holds no licence: installing one (POST to its Licenses) is always refused.
A PATCH changes the writable properties it names and lists the others in @Message.ExtendedInfo.
Beside Redfish, the BMC's web login (POST /cgi/login.cgi) gives a KVM session token.

More routes: add a function with @route(method, path) (login=True: answered without
authorization); it gets the request handler (JSON body in h.body, raw in h.data) and answers with
h.reply(...) or writes the response itself.
"""
import base64, json, os, re, secrets, ssl, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

address, lan_conf, run = sys.argv[1:4]
users = dict(re.findall(r'^\s*user\s+\d+\s+true\s+"([^"]*)"\s+"([^"]*)"', open(lan_conf).read(), re.M))
sessions = {}  # token -> user name

V1 = '/redfish/v1'
resources = {
    V1: {'@odata.id': V1, 'Id': 'RootService', 'Name': 'Root Service', 'RedfishVersion': '1.8.0',
         'Managers': {'@odata.id': V1 + '/Managers'}, 'AccountService': {'@odata.id': V1 + '/AccountService'},
         'SessionService': {'@odata.id': V1 + '/SessionService'},
         'LicenseService': {'@odata.id': V1 + '/LicenseService'}},
    V1 + '/Managers': {'@odata.id': V1 + '/Managers', 'Name': 'Manager Collection',
                       'Members': [{'@odata.id': V1 + '/Managers/1'}], 'Members@odata.count': 1},
    V1 + '/Managers/1': {'@odata.id': V1 + '/Managers/1', 'Id': '1', 'Name': 'Manager', 'ManagerType': 'BMC',
                         'Model': 'X7DBR-8+', 'FirmwareVersion': '1.23'},
    V1 + '/AccountService': {'@odata.id': V1 + '/AccountService', 'Id': 'AccountService',
                             'Name': 'Account Service', 'AccountLockoutThreshold': 3,
                             'AccountLockoutDuration': 300, 'AccountLockoutCounterResetAfter': 300},
    V1 + '/SessionService': {'@odata.id': V1 + '/SessionService', 'Id': 'SessionService',
                             'Name': 'Session Service', 'Sessions': {'@odata.id': V1 + '/SessionService/Sessions'}},
    V1 + '/LicenseService': {'@odata.id': V1 + '/LicenseService', 'Id': 'LicenseService',
                             'Name': 'License Service', 'ServiceEnabled': False,
                             'Licenses': {'@odata.id': V1 + '/LicenseService/Licenses'}},
    V1 + '/LicenseService/Licenses': {'@odata.id': V1 + '/LicenseService/Licenses', 'Name': 'License Collection',
                                      'Members': [], 'Members@odata.count': 0},
}
# Writable integer properties of each resource that a PATCH may change.
writable = {V1 + '/AccountService': {'AccountLockoutThreshold', 'AccountLockoutDuration',
                                     'AccountLockoutCounterResetAfter'}}
routes = {}  # (method, path) -> (function(handler), login)


def route(method, path, login=False):
    def add(function):
        routes[(method, path)] = (function, login)
        return function
    return add


def message(message_id, *args):
    return {'MessageId': 'Base.1.8.1.' + message_id, 'MessageArgs': list(args)}


def error(h, status, message_id, *args):
    h.reply(status, {'error': {'code': 'Base.1.8.1.' + message_id, 'message': message_id,
                               '@Message.ExtendedInfo': [message(message_id, *args)]}})


@route('POST', V1 + '/SessionService/Sessions', login=True)
def login(h):
    body = h.body if isinstance(h.body, dict) else {}
    user = body.get('UserName')
    if user not in users or users[user] != body.get('Password'):
        return error(h, 401, 'NoValidSession')
    token = secrets.token_hex(16)
    sessions[token] = user
    h.reply(201, {'Id': token[:8], 'UserName': user}, {'X-Auth-Token': token,
            'Location': V1 + '/SessionService/Sessions/' + token[:8]})


@route('POST', '/cgi/login.cgi', login=True)
def web_login(h):
    """The BMC's web login (form fields name and pwd): the session cookie SID, the KVM session token that
    the virtual-media service (stubs/vmedia) takes, which reads it from kvm.tokens in the state folder."""
    form = urllib.parse.parse_qs(h.data.decode())
    user = form.get('name', [None])[0]
    if user not in users or [users[user]] != form.get('pwd'):
        return h.reply(401)
    token = secrets.token_hex(16)
    with open(os.path.join(run, 'kvm.tokens'), 'a') as tokens:
        tokens.write(token + '\n')
    h.reply(200, None, {'Set-Cookie': 'SID=%s; path=/' % token})


@route('POST', V1 + '/LicenseService/Licenses')
def install_license(h):
    error(h, 400, 'PropertyValueFormatError', 'LicenseString', 'LicenseString')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def reply(self, status, body=None, headers={}):
        data = json.dumps(body).encode() if body is not None else b''
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        for name, value in headers.items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def authorized(self):
        auth = self.headers.get('Authorization', '')
        if auth.startswith('Basic '):
            user, _, password = base64.b64decode(auth[6:]).decode().partition(':')
            return users.get(user) == password
        return self.headers.get('X-Auth-Token') in sessions

    def handle_request(self):
        path = self.path.split('?')[0].rstrip('/')
        self.data = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            self.body = json.loads(self.data) if self.data else {}
        except ValueError:
            self.body = None
        function, login = routes.get((self.command, path), (None, False))
        if not login and not self.authorized():
            return error(self, 401, 'InsufficientPrivilege')
        if function:
            return function(self)
        if path not in resources:
            return error(self, 404, 'ResourceMissingAtURI', self.path)
        if self.command == 'GET':
            return self.reply(200, resources[path])
        if self.command == 'PATCH':
            return self.patch(path)
        error(self, 405, 'ActionNotSupported', self.command)

    def patch(self, path):
        if not isinstance(self.body, dict):
            return error(self, 400, 'MalformedJSON')
        resource, info = resources[path], []
        for name, value in self.body.items():
            if name not in resource:
                info.append(message('PropertyUnknown', name))
            elif name not in writable.get(path, ()):
                info.append(message('PropertyNotWritable', name))
            elif type(value) is not int or value < 0:
                info.append(message('PropertyValueTypeError', json.dumps(value), name))
            else:
                resource[name] = value
        self.reply(200, dict(resource, **({'@Message.ExtendedInfo': info} if info else {})))

    do_GET = do_PATCH = do_POST = do_DELETE = handle_request

    def log_message(self, format, *args):
        sys.stderr.write('%s %s\n' % (self.address_string(), format % args))


key, certificate = os.path.join(run, 'redfish.key'), os.path.join(run, 'redfish.crt')
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(certificate, key)
server = ThreadingHTTPServer((address, 443), Handler)
server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
open(os.path.join(run, 'redfish.up'), 'w').close()
server.serve_forever()
