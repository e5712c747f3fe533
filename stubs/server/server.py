#!/usr/bin/env python3
"""Stand-in for the app's own server, which can't be had: a small HTTP/JSON server over data.json.

    python3 stubs/server/server.py [--port 8080] [--data stubs/server/data.json]

It filters and pages blocks and homes by the request's parameters, computes each block's average
price, ratio and in-sale count from the data, answers a home's status, records the complaints,
feedback and phones it receives (printed to its log), and draws the placeholder pictures that the
data names. Python 3's standard library only.
"""
import argparse
import json
import os
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PRICE_RANGES = [None, (0, 40), (40, 60), (60, 90), (90, 120), (120, 150), (150, 200), (200, 300), (300, 500), (500, 1e9)]
AREA_RANGES = [None, (0, 40), (40, 60), (60, 80), (80, 100), (100, 120), (120, 140), (140, 200), (200, 400), (400, 1e9)]
DISTRICTS = ["玄武区", "鼓楼区", "白下区", "建邺区", "秦淮区", "下关区", "雨花区", "栖霞区", "江宁区", "浦口区", "六合区", "溧水县", "高淳县"]


def png(name):
    """A small picture of one solid colour, chosen from its name."""
    crc = zlib.crc32(name.encode())
    rgb = bytes([64 + crc % 160, 64 + (crc >> 8) % 160, 64 + (crc >> 16) % 160])
    w, h = 80, 60
    raw = b"".join(b"\x00" + rgb * w for _ in range(h))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.blocks = {b["blockid"]: b for b in self.data["blocks"]}
        self.houses = {h["id"]: h for h in self.data["houses"]}
        self.complaints, self.feedbacks, self.phones = [], [], []

    def on_sale(self):
        return [h for h in self.data["houses"] if h["isinvalid"] == "1"]

    def block_json(self, b, base):
        prices = [b["prices"][m] for m in sorted(b["prices"])]
        last, prev = prices[-1], prices[-2] if len(prices) > 1 else prices[-1]
        homes = [h for h in self.on_sale() if h["blockid"] == b["blockid"]]
        out = {k: b[k] for k in ("blockid", "blockname", "streetid", "district", "intro", "address", "bus", "map_x", "map_y")}
        out.update(img=base + b["img"], sell_num=str(len(homes)), newhouseid=homes[-1]["id"] if homes else "",
                   averprice="%.2f" % last, ratio=round((last - prev) * 100.0 / prev, 2))
        return out

    def house_json(self, h, base):
        out = {k: h[k] for k in ("id", "name", "price", "roomtype", "floor", "forward", "agent", "reftime", "buildarea",
                                 "buildyear", "number", "contactor", "telno", "remark", "infofrom", "infotype", "isinvalid")}
        out.update(village=self.blocks[h["blockid"]]["blockname"], pic=base + h["album"][0],
                   averprice="%.2f" % (float(h["price"]) * 10000 / float(h["buildarea"])))
        return out

    def reference(self, ctype):
        lines = self.data["lines"]
        coords = []
        for line in lines:
            for s in line["stations"]:
                if [s[1], s[2]] not in coords:
                    coords.append([s[1], s[2]])
        if ctype == "metro_station_line_name":
            return [line["name"] for line in lines]
        if ctype.startswith("metro_line") and ctype[10:].isdigit() and int(ctype[10:]) < len(lines):
            return [s[0] for s in lines[int(ctype[10:])]["stations"]]
        if ctype == "metrocoordinates":
            return [[str(c[0]), str(c[1])] for c in coords]
        if ctype == "metrocoordinates_mapping":
            return [[str(coords.index([s[1], s[2]])) for s in line["stations"]] for line in lines]
        if ctype == "lilvall":
            rates = self.data["rates"]
            return [[[r["name"], r["value"]] for r in rates],
                    [[json.dumps(r["rates"])] for r in reversed(rates)]]
        return None


def page_of(items, q):
    avgpage = int(q.get("avgpage", "10") or 10)
    page = int(q.get("page", "1") or 1)
    return items[(page - 1) * avgpage:page * avgpage]


def in_range(ranges, code, value):
    return code == "0" or (code.isdigit() and 0 < int(code) < len(ranges)
                           and ranges[int(code)][0] <= value < ranges[int(code)][1])


class Handler(BaseHTTPRequestHandler):
    store = None

    def send(self, status, body, kind="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1")
        s = self.store
        path = url.path.strip("/")
        if path == "data":
            value = s.reference(q.get("ctype", ""))
            return self.send(200, value) if value is not None else self.send(404, {"error": "no such data"})
        if path == "blocks":
            blocks = s.data["blocks"]
            keyword = q.get("keyword", "")
            if keyword:
                blocks = [b for b in blocks if keyword in b["blockname"] or keyword in b["address"]]
            if "lat1" in q:
                lat1, lat2, lon1, lon2 = (float(q[k]) for k in ("lat1", "lat2", "lon1", "lon2"))
                blocks = [b for b in blocks if lat1 <= b["map_x"] <= lat2 and lon1 <= b["map_y"] <= lon2]
            return self.send(200, [s.block_json(b, base) for b in page_of(blocks, q)])
        if path == "houses":
            homes = s.on_sale()
            for key in ("infofrom", "infotype", "blockid"):
                if q.get(key, "0") != "0":
                    homes = [h for h in homes if h[key] == q[key]]
            room = q.get("roomtype", "0")
            if room != "0":
                homes = [h for h in homes if h["rooms"] == int(room) or (room == "5" and h["rooms"] >= 5)]
            homes = [h for h in homes if in_range(PRICE_RANGES, q.get("price", "0"), float(h["price"]))
                     and in_range(AREA_RANGES, q.get("buildarea", "0"), float(h["buildarea"]))]
            district = q.get("district", "0")  # the district's code: its place in the app's list
            if district == str(len(DISTRICTS) + 1):  # 其它
                homes = [h for h in homes if s.blocks[h["blockid"]]["district"] not in DISTRICTS]
            elif district != "0":
                name = DISTRICTS[int(district) - 1] if district.isdigit() and 0 < int(district) <= len(DISTRICTS) else None
                homes = [h for h in homes if s.blocks[h["blockid"]]["district"] == name]
            words = q.get("keywords", "").split()
            homes = [h for h in homes if all(w in h["name"] or w in s.blocks[h["blockid"]]["blockname"] for w in words)]
            return self.send(200, [s.house_json(h, base) for h in page_of(homes, q)])
        if path == "album":
            home = s.houses.get(q.get("houseid"))
            if home is None:
                return self.send(404, {"error": "no such home"})
            return self.send(200, [{"small": base + p, "big": base + p} for p in home["album"]])
        if path == "isinvalid":
            home = s.houses.get(q.get("houseid"))
            return self.send(200, {"isinvalid": home["isinvalid"]}) if home else self.send(404, {"error": "no such home"})
        if path == "trend":
            block = s.blocks.get(q.get("blockid"))
            if block is None:
                return self.send(404, {"error": "no such block"})
            return self.send(200, [{"month": m[5:] + "月", "price": str(block["prices"][m])} for m in sorted(block["prices"])])
        if path == "version":
            v = s.data["version"]
            return self.send(200, {"versionCode": v["versionCode"], "versionName": v["versionName"], "url": base + v["file"]})
        if path.startswith("img/") and path.endswith(".png"):
            return self.send(200, png(path), "image/png")
        self.send(404, {"error": "not found"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length", "0"))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        path = urlparse(self.path).path.strip("/")
        s = self.store
        if path == "complaint":
            items = [form.get("item%d" % i, "0") for i in range(1, 7)]
            phone = form.get("phone", "")
            if form.get("houseid") not in s.houses or not (phone.isdigit() and len(phone) >= 11) \
                    or ("1" not in items and not form.get("remark", "").strip()):
                return self.send(400, {"error": "complaint refused"})
            s.complaints.append(form)
            s.phones.append(phone)
            print("complaint: home %s, phone %s, items %s, remark %r" % (form["houseid"], phone, "".join(items), form.get("remark", "")), flush=True)
            return self.send(200, {"result": "ok", "count": len(s.complaints)})
        if path == "feedback":
            items = [form.get("item%d" % i, "0") for i in range(1, 5)]
            if "1" not in items and not form.get("remark", "").strip():
                return self.send(400, {"error": "feedback refused"})
            s.feedbacks.append(form)
            print("feedback: items %s, remark %r" % ("".join(items), form.get("remark", "")), flush=True)
            return self.send(200, {"result": "ok", "count": len(s.feedbacks)})
        self.send(404, {"error": "not found"})

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("server stand-in on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
