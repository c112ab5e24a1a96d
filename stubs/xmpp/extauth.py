#!/usr/bin/env python3
# External authentication for ejabberd (see README): a user logs in with its id as user name and the
# token that the backend replacement issued at sign-in as password; this asks the backend whether
# that token belongs to that user. Speaks ejabberd's extauth protocol (2-byte length-prefixed lines).
import struct, sys, urllib.parse, urllib.request, json

BACKEND = "http://127.0.0.1:80/xmpp/auth"

def ask(op, user, password=""):
    form = urllib.parse.urlencode({"op": op, "user": user, "password": password}).encode()
    try:
        with urllib.request.urlopen(BACKEND, form, timeout=5) as r:
            return json.load(r).get("flag") == "1"
    except Exception:
        return False

while True:
    head = sys.stdin.buffer.read(2)
    if len(head) < 2:
        break
    (n,) = struct.unpack(">H", head)
    parts = sys.stdin.buffer.read(n).decode("utf-8").split(":", 3)
    cmd = parts[0]
    if cmd == "auth" and len(parts) == 4:
        ok = ask("auth", parts[1], parts[3])
    elif cmd == "isuser" and len(parts) >= 3:
        ok = ask("isuser", parts[1])
    else:
        ok = False
    sys.stdout.buffer.write(struct.pack(">HH", 2, 1 if ok else 0))
    sys.stdout.buffer.flush()
