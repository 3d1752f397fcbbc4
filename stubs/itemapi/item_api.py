#!/usr/bin/env python3
"""Stand-in for the shop's item API (outside, can't be had) that TaobaoProdFetcher calls.

GET /item?id=<id>&fields=<a,b,...> answers {"item": {...}} from items/<id>.json with only the
fields asked for, or 404 {"error": ...} for an unknown id. Picture paths in the item files are
made absolute with the request's Host, and GET /pic/<file> serves those pictures.
Run: python3 stubs/itemapi/item_api.py [port]
"""
import json, os, re, sys
from http.server import ThreadingHTTPServer, SimpleHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PICTURE_FIELDS = ("pic_url", "item_img")


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/pic/"):
            return super().do_GET()
        if url.path != "/item":
            return self.answer(404, {"error": "no such path"})
        query = parse_qs(url.query)
        item_id = query.get("id", [""])[0]
        path = os.path.join(HERE, "items", item_id + ".json")
        if not re.fullmatch(r"\w+", item_id) or not os.path.isfile(path):
            return self.answer(404, {"error": "item not found"})
        with open(path, encoding="utf-8") as f:
            item = json.load(f)
        fields = query.get("fields", [""])[0].split(",")
        base = "http://" + self.headers.get("Host", "localhost")
        for name in PICTURE_FIELDS:
            if isinstance(item.get(name), str):
                item[name] = base + item[name]
            elif isinstance(item.get(name), list):
                item[name] = [base + p for p in item[name]]
        self.answer(200, {"item": {k: v for k, v in item.items() if k in fields}})

    def answer(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    print("item API stand-in on port", port, flush=True)
    ThreadingHTTPServer(("", port), Handler).serve_forever()
