#!/usr/bin/env python3
"""Stand-in for a BMC's virtual-media service, on the BMC's own address: takes the redirection of a
virtual floppy or CD-ROM from the virtual-media library (its stand-in, IUSBRedirSession in
stubs/src/main/java/com/fennolio/iusb, defines the port and framing) and reads the medium's blocks.

TCP port 5120. A connection sends the line "<token> FLOPPY|CDROM"; the token must be one that the
BMC's web login gave (redfish.py writes them to kvm.tokens in the state folder), else the answer is
"DENIED". After "OK" the service reads the medium from its first block to its end, 32 blocks a
request (two 32-bit big-endian numbers: first block, count; blocks of 512 bytes on the floppy,
2048 on the CD-ROM; the answer: a 32-bit length and that many bytes, fewer at the end), logs what
it read, and keeps the drive until the client closes the connection.

usage: vmedia.py <address> <state folder>   (start.sh starts it beside bmc1)
"""
import hashlib
import os
import socket
import struct
import sys
import threading

address, run = sys.argv[1:3]
PORT, BLOCKS, BLOCK = 5120, 32, {'FLOPPY': 512, 'CDROM': 2048}


def receive(connection, length):
    data = b''
    while len(data) < length:
        part = connection.recv(length - len(data))
        if not part:
            raise EOFError
        data += part
    return data


def serve(connection):
    with connection:
        line = b''
        while not line.endswith(b'\n') and len(line) < 256:
            part = connection.recv(1)
            if not part:
                return
            line += part
        token, _, drive = line.decode(errors='replace').strip().partition(' ')
        tokens_file = os.path.join(run, 'kvm.tokens')
        tokens = open(tokens_file).read().split() if os.path.exists(tokens_file) else []
        if token not in tokens or drive not in BLOCK:
            print('%s: refused %r' % (address, drive), flush=True)
            return connection.sendall(b'DENIED\n')
        connection.sendall(b'OK\n')
        first, total, digest = 0, 0, hashlib.sha256()
        try:
            while True:
                connection.sendall(struct.pack('>II', first, BLOCKS))
                data = receive(connection, struct.unpack('>I', receive(connection, 4))[0])
                digest.update(data)
                total += len(data)
                first += BLOCKS
                if len(data) < BLOCKS * BLOCK[drive]:
                    break
            print('%s: virtual %s redirected, read %d bytes, sha256 %s' % (address, drive, total, digest.hexdigest()),
                  flush=True)
            while connection.recv(4096):
                pass
            print('%s: virtual %s stopped' % (address, drive), flush=True)
        except (EOFError, OSError):
            print('%s: virtual %s closed after %d bytes' % (address, drive, total), flush=True)


listener = socket.create_server((address, PORT))
print('vmedia: %s:%d' % (address, PORT), flush=True)
while True:
    connection, _ = listener.accept()
    threading.Thread(target=serve, args=(connection,), daemon=True).start()
