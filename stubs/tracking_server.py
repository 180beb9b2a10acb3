#!/usr/bin/env python3
"""Stand-in for the vendor's tracking server: a small working replacement for the
backend of the vehicle-monitoring app (com.galravio.cloud_jyxbd).

Serves invite lookup, company-account login, vehicle groups/lists, push-alias
registration, real-time vehicle state and remote commands, all computed from a
JSON data file (default: tracking_data.json beside this script).

Usage: python3 stubs/tracking_server.py [--port N] [--data FILE]   (port 0 = any free port)
Prints "PORT <n>" once listening on 127.0.0.1, then one line per PUSH / COMMAND event.
"""
import argparse
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = {}
TOKENS = {}      # token -> uid
PUSHES = {}      # alias -> {key: value}
COMMANDS = []    # recorded commands
LOCK = threading.Lock()
STARTED = time.time()


def say(line):
    print(line, flush=True)


def account_by_uid(uid):
    for acc in DATA["accounts"].values():
        if acc["uid"] == uid:
            return acc
    return None


def realtime_row(veh):
    rt = DATA.get("realtime", {}).get(veh["A"])
    if rt is None:
        return None
    alarms = list(rt.get("alarms", []))
    online, moving = rt.get("online", False), rt.get("moving", False)
    status = (0x100 if alarms else 0) | (0x010 if online else 0) | (0x001 if online and moving else 0)
    label = "离线" if not online else ("行驶" if moving else "停车")
    since = int(rt.get("since", 0)) + int(time.time() - STARTED)
    return {"F": veh["A"], "A": time.strftime("%Y-%m-%d %H:%M:%S"),
            "B": rt["lon"], "C": rt["lat"], "D": rt.get("speed", "0") if online and moving else "0",
            "E": rt.get("dir", "0"), "G": str(status), "H": "[" + ",".join(alarms) + "]",
            "I": "%s[%d,0]" % (label, since), "J": rt.get("source", "1"), "K": rt.get("battery", "")}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("%s - %s\n" % (self.address_string(), fmt % args))

    def send_json(self, obj, code=200):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True, encoding="utf-8").items()}
        path = url.path.rstrip("/")
        port = self.server.server_address[1]

        if path == "/invite":
            inv = DATA["invites"].get(q.get("Invite", ""))
            if inv is None:
                return self.send_json({"ErrorMsg": "邀请码无效"}, 404)
            base = "http://127.0.0.1:%d" % port
            return self.send_json({"web": base + "/web/", "center": base + "/center/", "login": inv["login"],
                                   "load": inv["load"], "VideoPort": inv["VideoPort"]})

        if path == "/web/validate":
            acc = DATA["accounts"].get(q.get("user", ""))
            if acc is None or acc["psw"] != q.get("psw"):
                return self.send_json({"ErrorCode": 0, "ErrorMsg": "用户名或密码错误"})
            token = secrets.token_hex(16)
            with LOCK:
                TOKENS[token] = acc["uid"]
            return self.send_json({"Uid": acc["uid"], "Token": token})

        if not (path.startswith("/web/") or path.startswith("/center/")):
            return self.send_json({"ErrorMsg": "not found"}, 404)
        uid = q.get("uid", "")
        with LOCK:
            ok = TOKENS.get(q.get("token", "")) == uid
        acc = account_by_uid(uid) if ok else None
        if acc is None:
            return self.send_json({"ErrorMsg": "未登录"}, 403)

        if path == "/web/groups":
            return self.send_json(acc["groups"])
        if path == "/web/vehicles":
            return self.send_json(acc["vehicles"])
        if path == "/web/push":
            alias = q.get("alias", "")
            if not alias:
                return self.send_json({"Result": 0, "ErrorMsg": "缺少alias"}, 400)
            extra = {k: v for k, v in q.items() if k not in ("uid", "token", "alias")}
            with LOCK:
                PUSHES[alias] = extra
            say("PUSH alias=%s %s" % (alias, " ".join("%s=%s" % kv for kv in extra.items())))
            return self.send_json({"Result": 1})
        if path == "/center/realtime":
            rows = [realtime_row(v) for v in acc["vehicles"]]
            return self.send_json([r for r in rows if r is not None])
        if path == "/center/command":
            veh = next((v for v in acc["vehicles"] if v["A"] == q.get("vehicle")), None)
            if veh is None:
                return self.send_json({"Result": 0}, 404)
            cmd = {"uid": uid, "vehicle": veh["A"], "type": q.get("type", ""), "content": q.get("content", "")}
            with LOCK:
                COMMANDS.append(cmd)
            say("COMMAND uid=%s vehicle=%s plate=%s type=%s content=%s"
                % (uid, veh["A"], veh["C"], cmd["type"], cmd["content"]))
            return self.send_json({"Result": 1})
        return self.send_json({"ErrorMsg": "not found"}, 404)


def main():
    ap = argparse.ArgumentParser(description="Stand-in tracking server")
    ap.add_argument("--port", type=int, default=8090)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "tracking_data.json"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    say("PORT %d" % server.server_address[1])
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
