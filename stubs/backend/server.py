#!/usr/bin/env python3
"""Stand-in for the app's backend, used for local runs and tests.

Serves the GET endpoints under /android_app/ that the Android client calls,
with all state kept in memory (seeded from data.json at start, never written
back). Python 3 standard library only.

    python3 stubs/backend/server.py [--host 127.0.0.1] [--port 80] [--data data.json]

Answers on any Host header (insms.example, app-host.example, quotes.example
are meant to be mapped to 127.0.0.1). All ids and counts in JSON are strings.
"""
import argparse
import json
import os
import re
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, "images")
PAGE = 10
LOCK = threading.Lock()
DB = {}


class HttpError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message


def load(path):
    with open(path, encoding="utf-8") as f:
        d = json.load(f)
    DB.update(categories=d["categories"], users=d["users"], authors=d["authors"],
              quotes=d["quotes"], messages=d["messages"],
              seed_pictures={picture(u["email"]) for u in d["users"]},
              votes={(v["email"], v["id"]): v["like"] for v in d["votes"]},
              ratings={(r["email"], r["id"]): float(r["rate"]) for r in d["ratings"]})


def picture(email):
    return email.replace("@gmail.com", "")


def need(q, name, blank_ok=False):
    value = q.get(name, [None])[0]
    if value is None or (not value and not blank_ok):
        raise HttpError(400, "missing parameter: " + name)
    return value


def offset(q):
    value = q.get("offset", ["0"])[0] or "0"
    if not re.fullmatch(r"[0-9]+", value):
        raise HttpError(400, "invalid offset")
    return int(value)


def category(q):
    return need(q, "type").replace("_", " ")


def find_message(q):
    mid = need(q, "id")
    for m in DB["messages"]:
        if m["id"] == mid:
            return m
    raise HttpError(404, "unknown message")


def message_json(m):
    votes = [v for (e, i), v in DB["votes"].items() if i == m["id"]]
    rates = [r for (e, i), r in DB["ratings"].items() if i == m["id"]]
    rate = "%.1f" % (sum(rates) / len(rates)) if rates else "0"
    return {"id": m["id"], "sms": m["sms"], "gmail_id": m["gmail_id"], "author": m["author"],
            "like": str(votes.count("1")), "unlike": str(votes.count("2")),
            "rate": rate, "date": m["date"]}


def register_email(q):
    email = need(q, "email")
    if any(u["email"] == email for u in DB["users"]):
        return {"status": "exists"}
    DB["users"].append({"email": email, "name": "", "about": ""})
    return {"status": "registered"}


def sms_types(q):
    return {"types": list(DB["categories"])}


def user_data(q):
    email = need(q, "email")
    for u in DB["users"]:
        if u["email"] == email:
            return {"name": u["name"], "about_you": u["about"], "image": picture(email)}
    raise HttpError(404, "unknown user")


def add_sms(q):
    sms, gmail_id = need(q, "sms"), need(q, "gmail_id")
    author, date = need(q, "author", blank_ok=True), need(q, "date", blank_ok=True)
    cat = category(q)
    if cat not in DB["categories"]:
        raise HttpError(400, "unknown category")
    new_id = max((int(m["id"]) for m in DB["messages"]), default=0) + 1
    DB["messages"].append({"id": str(new_id), "type": cat, "sms": sms, "gmail_id": gmail_id,
                           "author": author, "date": date})
    return {"status": "Message added. "}


def messages(q):
    cat, start = category(q), offset(q)
    found = sorted((m for m in DB["messages"] if m["type"] == cat),
                   key=lambda m: int(m["id"]), reverse=True)
    return {"messages": [message_json(m) for m in found[start:start + PAGE]]}


def message_detail(q):
    return {"message": message_json(find_message(q))}


def add_like(q):
    email, like = need(q, "email"), need(q, "like")
    if like not in ("1", "2"):
        raise HttpError(400, "like must be 1 or 2")
    m = find_message(q)
    DB["votes"][(email, m["id"])] = like
    return {"status": "liked" if like == "1" else "unliked"}


def add_rate(q):
    email, raw = need(q, "email"), need(q, "rate")
    try:
        rate = float(raw)
    except ValueError:
        raise HttpError(400, "invalid rate") from None
    if not 0 <= rate <= 5:
        raise HttpError(400, "rate must be from 0 to 5")
    m = find_message(q)
    DB["ratings"][(email, m["id"])] = rate
    return {"status": "rated"}


def authors(q):
    return {"authors": [{"name": a["name"], "img": a["img"]} for a in DB["authors"]]}


def quotes(q):
    name, start = need(q, "author").replace("_", " "), offset(q)
    img = {a["name"]: a["img"] for a in DB["authors"]}
    if name not in img:
        return {"quotes": []}
    found = sorted((x for x in DB["quotes"] if x["author"] == name), key=lambda x: int(x["id"]))
    return {"quotes": [{"id": x["id"], "thought": x["thought"], "author": name, "img": img[name]}
                       for x in found[start:start + PAGE]]}


ROUTES = {f.__name__ + ".php": f for f in (register_email, sms_types, user_data, add_sms, messages,
                                           message_detail, add_like, add_rate, authors, quotes)}


def image_file(path):
    """Placeholder picture for /android_app/uploaded/<name>.jpg or /authorimages/<img>.png."""
    m = re.fullmatch(r"/android_app/uploaded/([^/]+)\.jpg", path)
    if m and m.group(1) in DB["seed_pictures"]:
        return os.path.join(IMAGES, m.group(1) + ".png")
    m = re.fullmatch(r"/android_app/authorimages/([^/]+)\.png", path)
    if m and m.group(1) in {a["img"] for a in DB["authors"]}:
        return os.path.join(IMAGES, m.group(1) + ".png")
    return None


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path[len("/android_app/"):] if url.path.startswith("/android_app/") else None
        if name in ROUTES:
            q = parse_qs(url.query, keep_blank_values=True, encoding="utf-8")
            try:
                with LOCK:
                    code, body = 200, ROUTES[name](q)
            except HttpError as e:
                code, body = e.code, {"error": e.message}
            self.send(code, body)
            return
        path = image_file(url.path)
        if path and os.path.isfile(path):
            with open(path, "rb") as f:
                self.send(200, f.read(), "image/png")
        else:
            self.send(404, {"error": "not found"})

    def log_message(self, fmt, *args):
        pass


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=80)
    p.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = p.parse_args()
    load(args.data)
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("backend stand-in listening on http://%s:%d/android_app/" % (args.host, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
