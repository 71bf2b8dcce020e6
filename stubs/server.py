"""Replacement for the four servers the app calls, which cannot be had: the booking service
(https://booking-sg.example/Service.svc/ and the other booking hosts), the fitness site
(https://www.gym-sg.example/ and TW), the push API (https://push-api.example) and the notify service
(https://notify-service.example). One HTTPS process on 127.0.0.1:443 tells them apart by the Host
header and keeps one in-memory state for all four; every answer is computed from stubs/data.json,
the request and what earlier requests changed. Python 3 standard library only; started by
stubs/run.sh, which also makes the certificate."""

import datetime
import html
import json
import os
import secrets
import ssl
import struct
import sys
import threading
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
STAMP = "%Y-%m-%d %H:%M:%S"

PUSH_HOST = "push-api.example"
NOTIFY_HOST = "notify-service.example"
FITNESS_HOSTS = {"www.gym-sg.example", "www.gym-tw.example", "www.gym-cn.example"}
BOOKING_HOSTS = {"booking-sg.example", "www.booking-tw.example", "staging.booking-sg.example",
                 "staging.booking-tw.example", "www.booking-cn.example", "booking.gym-th.example",
                 "booking-my.example"}

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

MEMBERS = {m["barcode"]: m for m in DATA["members"]}
CLUBS = {c["id"]: c for c in DATA["clubs"]}
TYPES = {t["id"]: t for t in DATA["class_types"]}

LOCK = threading.Lock()
bookings = []          # dicts: id, barcode, class_id, status (BOOKED, WAITING, AVAILABLE, CANCELLED), no_show, at
next_booking_id = [1001]
tokens = {}            # token -> {"barcode", "registered", "device", "queue": [titles], "sent": [(time, title)]}
free_trials = []
referrals = []
devices = {}           # barcode -> (strDeviceID, strDeviceOS) of the last login


def now():
    return datetime.datetime.now().replace(microsecond=0)


# ---------------------------------------------------------------- classes from the timetable

def class_id(club_id, slot, day):
    return "%s-%d-%s" % (club_id, slot, day.strftime("%Y%m%d"))


def find_class(cid):
    """The class a class id names, or None: a dict with club, slot, day, start, end, type."""
    try:
        club_id, slot, day = str(cid).split("-")
        slot = int(slot)
        day = datetime.datetime.strptime(day, "%Y%m%d").date()
        s = DATA["timetable"][club_id][slot]
    except (ValueError, KeyError, IndexError):
        return None
    if "days" in s and day.weekday() not in s["days"]:
        return None
    return make_class(club_id, slot, s, day)


def make_class(club_id, slot, s, day):
    t = lambda hm: datetime.datetime.combine(day, datetime.datetime.strptime(hm, "%H:%M").time())
    return {"id": class_id(club_id, slot, day), "club": CLUBS[club_id], "slot": s, "day": day,
            "start": t(s["start"]), "end": t(s["end"]), "type": TYPES[s["type"]]}


def classes_on(club_id, day):
    return [make_class(club_id, i, s, day) for i, s in enumerate(DATA["timetable"].get(club_id, []))
            if "days" not in s or day.weekday() in s["days"]]


def entries(cid, *statuses):
    return [b for b in bookings if b["class_id"] == cid and b["status"] in statuses]


def class_status(c):
    s = c["slot"]
    if not s["published"]:
        return "UNPUBLISHED"
    if now() >= c["start"]:
        return "CLOSED"
    if c["day"] > now().date() + datetime.timedelta(days=DATA["booking_window_days"]):
        return "NOT_AVAILABLE"
    # an AVAILABLE wait-list entry holds the freed place for its member
    if len(entries(c["id"], "BOOKED", "AVAILABLE")) < s["capacity"]:
        return "AVAILABLE"
    if len(entries(c["id"], "WAITING")) < s["wait_list"]:
        return "WAITING"
    return "FULL"


def hm(t):
    return t.strftime("%I:%M %p")


# ---------------------------------------------------------------- push messages

def push(barcode, title):
    for tok in tokens.values():
        if tok["barcode"] == barcode and tok["registered"]:
            tok["queue"].append(title)
            tok["sent"].append((now().strftime(STAMP), title))


def describe(c):
    return "%s at %s, %s %s" % (c["type"]["name"], c["club"]["name"], c["day"].strftime("%d %b"), hm(c["start"]))


# ---------------------------------------------------------------- booking service

def inner(code, msg="", **extra):
    return {"json_response": dict({"resp_stateCode": code, "resp_stateMsg": msg}, **extra)}


def top(rows, code=200, **extra):
    return dict({"resp_stateCode": code, "json_response": rows}, **extra)


def auth(p):
    m = MEMBERS.get(str(p.get("strMemberBarcode", "")))
    if m is None or m["password"] != str(p.get("strMemberPassword", "")):
        return None
    return m


def member_by_id(mid):
    return next((m for m in DATA["members"] if m["id"] == str(mid)), None)


def booking_row(b):
    c = find_class(b["class_id"])
    if b["status"] == "CANCELLED":
        status = "NO SHOW" if b["no_show"] else "CANCELLED"
    elif b["status"] == "BOOKED" and now() >= c["start"]:
        status = "ATTENDED"
    else:
        status = b["status"]
    return {"resp_id": str(b["id"]), "resp_status": status,
            "resp_allow_cancel": b["status"] in ("BOOKED", "WAITING", "AVAILABLE") and now() < c["start"],
            "resp_classDateOfWeek": c["day"].strftime("%A"), "resp_classDay": c["day"].strftime("%d"),
            "resp_classMonth": c["day"].strftime("%b"), "resp_class_type_id": c["type"]["id"],
            "resp_classStartTime": hm(c["start"]), "resp_classEndTime": hm(c["end"]),
            "resp_class_category": c["type"]["category"], "resp_class_club": c["club"]["name"],
            "resp_class_startDate": c["start"].strftime(STAMP), "resp_class_endDate": c["end"].strftime(STAMP),
            "resp_class_name": c["type"]["name"], "resp_class_studio": c["slot"]["studio"],
            "resp_class_tranner": c["slot"]["trainer"]}


def member_bookings(barcode, keep):
    rows = [(find_class(b["class_id"])["start"], b) for b in bookings if b["barcode"] == barcode and keep(b)]
    return [booking_row(b) for _, b in sorted(rows, key=lambda r: r[0])]


def upcoming(b, *statuses):
    return b["status"] in statuses and now() < find_class(b["class_id"])["start"]


def in_history(b):
    return b["status"] == "CANCELLED" or (b["status"] == "BOOKED" and now() >= find_class(b["class_id"])["start"])


def parse_stamp(value):
    for fmt in (STAMP, "%Y/%m/%d %H:%M:%S", "%Y-%m-%d", "%Y/%m/%d"):
        try:
            return datetime.datetime.strptime(str(value).strip(), fmt)
        except ValueError:
            pass
    return None


def incremental(items, p, count_key):
    """PULL with the items changed since LastModifiedDate (all of them when the date is empty or the
    client's count differs from ours); an up-to-date client gets resp_type NONE and no rows."""
    point = max(i["modified"] for i in items)
    since = parse_stamp(p.get("LastModifiedDate", ""))
    if since is None or (count_key and str(p.get(count_key, "")) != str(len(items))):
        changed = list(items)
    else:
        changed = [i for i in items if parse_stamp(i["modified"]) > since]
    return ("PULL" if changed else "NONE"), changed, point


def fitness_host(host):
    for region in ("tw", "cn"):
        if "-" + region in host:
            return "www.gym-%s.example" % region
    return "www.gym-sg.example"


def image_url(host, name):
    return "https://%s/images/%s.png" % (fitness_host(host), name)


def club_row(host, c):
    return {"resp_id": c["id"], "resp_name": c["name"], "resp_type": c["category"],
            "resp_club_type": c["club_type"], "resp_club_type_image": image_url(host, "club-type-" + c["club_type"]),
            "resp_contact_no": c["phone"], "resp_image_link": image_url(host, c["image"])}


def listing(host, items, p, count_key, resp_count_key, row):
    kind, changed, point = incremental(items, p, count_key)
    return top([row(i) for i in changed], resp_type=kind, resp_cache_point=point,
               **{resp_count_key: str(len(items))})


def page(items, p):
    kind, changed, point = incremental(items, p, None)
    content = "".join("<h2>%s</h2>%s" % (html.escape(i["title"]), i["body"]) for i in items) if changed else ""
    return inner(200, "OK", resp_content=content, resp_type=kind, resp_cache_point=point)


def detail(items, p):
    item = next((i for i in items if i["id"] == str(p.get("id", ""))), None)
    if item is None:
        return inner(999, "Not found", resp_content="")
    return inner(200, "OK", resp_content="<h2>%s</h2>%s" % (html.escape(item["title"]), item["body"]))


def ws(host, method, p):
    if method == "ws_MemberLogin":
        m = auth(p)
        if m is None:
            return inner(999, "Invalid barcode or password.")
        devices[m["barcode"]] = (p.get("strDeviceID"), p.get("strDeviceOS"))
        return inner(200, "OK", resp_member_id=m["id"], resp_name=m["name"], resp_barcode=m["barcode"])

    if method == "ws_GetClubListing":
        return listing(host, DATA["clubs"], p, "ClubCount", "resp_club_count", lambda c: club_row(host, c))
    if method == "ws_GetClubLeftNavListing":
        return top([club_row(host, c) for c in DATA["clubs"]])
    if method == "ws_ClassCategory":
        return top([{"resp_category": c} for c in DATA["class_categories"]])

    if method == "ws_ClassScheduleList":
        day = parse_stamp(p.get("strDateTime", ""))
        club = str(p.get("strClubID", ""))
        cat = str(p.get("strClassCategory", ""))
        barcode = str(p.get("strMemberBarcode", ""))
        rows = []
        if day is not None and club in CLUBS:
            for c in classes_on(club, day.date()):
                if cat != DATA["category_all"] and c["type"]["category"] != cat:
                    continue
                mine = [b for b in entries(c["id"], "BOOKED", "WAITING", "AVAILABLE") if b["barcode"] == barcode]
                rows.append({"resp_class_id": c["id"], "resp_class_name": c["type"]["name"],
                             "resp_class_type_id": c["type"]["id"], "resp_alias_name": c["slot"]["trainer"],
                             "resp_club_name": c["club"]["name"], "resp_class_startDate": hm(c["start"]),
                             "resp_class_endDate": hm(c["end"]), "resp_status": class_status(c),
                             "resp_is_booked": any(b["status"] == "BOOKED" for b in mine),
                             "resp_is_in_wait_list": any(b["status"] != "BOOKED" for b in mine)})
        if not rows:
            return top([], 999, resp_stateMsg="No class found.")
        return top(rows)

    if method == "ws_ClassTypeDesc":
        t = TYPES.get(int(p["intClassTypeID"])) if str(p.get("intClassTypeID", "")).isdigit() else None
        if t is None:
            return inner(999, "Unknown class type.", resp_content="")
        return inner(200, "OK", resp_content=t["description"])

    if method == "ws_BookClass":
        m = auth(p)
        if m is None:
            return inner(999, "Invalid barcode or password.")
        c = find_class(p.get("strClassID", ""))
        if c is None:
            return inner(999, "Unknown class.")
        if any(b["barcode"] == m["barcode"] for b in entries(c["id"], "BOOKED", "WAITING", "AVAILABLE")):
            return inner(999, "You have already booked this class or joined its wait list.")
        status = class_status(c)
        wait = str(p.get("intBookType", "1")) == "2"
        if status == "AVAILABLE" and not wait:
            new = "BOOKED"
        elif status == "WAITING" and wait:
            new = "WAITING"
        elif status == "AVAILABLE":
            return inner(999, "A place is free in this class: book it instead of joining the wait list.")
        elif status == "WAITING":
            return inner(999, "This class is full; you can join its wait list.")
        elif status == "FULL":
            return inner(999, "This class and its wait list are full.")
        elif status == "NOT_AVAILABLE":
            return inner(999, "Classes can be booked up to %d days ahead." % DATA["booking_window_days"])
        else:
            return inner(999, "This class cannot be booked.")
        bookings.append({"id": next_booking_id[0], "barcode": m["barcode"], "class_id": c["id"], "status": new,
                         "no_show": False, "at": now()})
        next_booking_id[0] += 1
        push(m["barcode"], ("Booked: " if new == "BOOKED" else "On the wait list: ") + describe(c))
        return inner(200, "OK")

    if method in ("ws_CancelClass", "ws_ConfirmedWaitingListClass"):
        m = auth(p)
        if m is None:
            return inner(999, "Invalid barcode or password.")
        b = next((b for b in bookings if str(b["id"]) == str(p.get("strBookingID", ""))
                  and b["barcode"] == m["barcode"]), None)
        if b is None:
            return inner(999, "Unknown booking.")
        c = find_class(b["class_id"])
        if now() >= c["start"]:
            return inner(999, "This class has started.")
        if method == "ws_ConfirmedWaitingListClass":
            if b["status"] != "AVAILABLE":
                return inner(999, "No place has been freed for this wait-list entry.")
            b["status"] = "BOOKED"
            push(m["barcode"], "Booked from the wait list: " + describe(c))
            return inner(200, "OK")
        if b["status"] not in ("BOOKED", "WAITING", "AVAILABLE"):
            return inner(999, "This booking is already cancelled.")
        freed = b["status"] in ("BOOKED", "AVAILABLE")
        b["no_show"] = b["status"] == "BOOKED" and c["start"] - now() < datetime.timedelta(hours=DATA["no_show_hours"])
        b["status"] = "CANCELLED"
        push(m["barcode"], "Cancelled%s: %s" % (" (no show)" if b["no_show"] else "", describe(c)))
        waiting = entries(c["id"], "WAITING")
        if freed and waiting:
            first = min(waiting, key=lambda w: (w["at"], w["id"]))
            first["status"] = "AVAILABLE"
            push(first["barcode"], "A place is free for you: " + describe(c))
        return inner(200, "OK")

    if method == "ws_GetMemberClassListing":
        return top(member_bookings(str(p.get("strMemberBarcode", "")), lambda b: upcoming(b, "BOOKED")))
    if method == "ws_GetMemberWaitingList":
        return top(member_bookings(str(p.get("strMemberBarcode", "")), lambda b: upcoming(b, "WAITING", "AVAILABLE")))
    if method in ("ws_GetMemberBookingHistory", "ws_GetMemberBookingHistoryFilterByDate"):
        m = member_by_id(p.get("strMemberID", ""))
        if m is None:
            return top([], 999, resp_stateMsg="Unknown member.")
        day = None
        if method.endswith("FilterByDate"):
            try:
                day = datetime.date(*[int(x) for x in str(p.get("strFilterDate", "")).split("-")])
            except (TypeError, ValueError):
                return top([], 999, resp_stateMsg="Bad date.")
        return top(member_bookings(m["barcode"], lambda b: in_history(b) and
                                   (day is None or find_class(b["class_id"])["day"] == day))[::-1])
    if method == "ws_GetMemberBookedNoShow":
        barcode = str(p.get("strMemberBarcode", ""))
        n = sum(1 for b in bookings if b["barcode"] == barcode and b["no_show"])
        return top({"resp_noshow_count": str(n)})
    if method == "ws_GetMemberBookedBadge":
        barcode = str(p.get("strMemberBarcode", ""))
        n = sum(1 for b in bookings if b["barcode"] == barcode and upcoming(b, "BOOKED"))
        return top({"resp_badge_count": str(n)})

    if method in ("ws_PostFreeTrial", "ws_PostReferFriend"):
        keys = (["strName", "strContact", "strEmail", "strBranch"] if method == "ws_PostFreeTrial"
                else ["strFriendName", "strContactNo", "strYourName"])
        missing = [k for k in keys if not str(p.get(k, "")).strip()]
        if missing:
            return inner(999, "Missing field: " + ", ".join(missing))
        (free_trials if method == "ws_PostFreeTrial" else referrals).append(
            dict({k: str(p[k]) for k in keys}, at=now().strftime(STAMP)))
        return inner(200, "OK")

    if method == "ws_GetAboutUs":
        return page([DATA["about"]], p)
    if method == "ws_GetNews":
        return page(DATA["news"], p)
    lists = {"ws_GetPrivilegeListing": ("privileges", "PrivilegeCount", "resp_privilege_count"),
             "ws_GetPromotionListing": ("promotions", "PromotionCount", "resp_promotion_count"),
             "ws_GetHealthTipsListing": ("health_tips", "HTipsCount", "resp_healthTips_count")}
    if method in lists:
        name, count_key, resp_key = lists[method]
        return listing(host, DATA[name], p, count_key, resp_key,
                       lambda i: {"resp_id": i["id"], "resp_image_link": image_url(host, i["image"])})
    if method == "ws_GetFitnessListing":
        return listing(host, DATA["health_tips"], p, "FitnessCount", "resp_fitness_count",
                       lambda i: {"resp_id": i["id"], "resp_title": i["title"]})
    details = {"ws_GetPrivilegeDetail": "privileges", "ws_GetPromotionDetail": "promotions",
               "ws_GetHealthTipsDetail": "health_tips", "ws_GetFitnessDetail": "health_tips"}
    if method in details:
        return detail(DATA[details[method]], p)
    club = CLUBS.get(str(p.get("id", "")))
    if method == "ws_GetClubDetailInfo":
        if club is None:
            return inner(999, "Unknown club.", resp_content="")
        return inner(200, "OK", resp_content=club_html(host, club))
    if method == "ws_GetClubMap":
        if club is None:
            return inner(999, "Unknown club.")
        return inner(200, "OK", resp_latitude=club["latitude"], resp_longitude=club["longitude"])
    if method == "ws_GetClubGalleryList":
        if club is None:
            return top([], 999, resp_stateMsg="Unknown club.")
        return top([{"resp_gallery_id": g, "resp_image_link": image_url(host, g)} for g in club["gallery"]])
    return None


# ---------------------------------------------------------------- fitness site

def html_page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
            "content=\"width=device-width\"><title>%s</title><style>body{font-family:sans-serif;margin:12px}"
            "img{max-width:100%%}</style></head><body><h1>%s</h1>%s</body></html>"
            % (html.escape(title), html.escape(title), body))


def slug(club):
    category = club["category"].strip().replace("True", "", 1).strip().replace(" ", "-").strip()
    return category, club["name"].lower().replace(" ", "-").strip()


def club_html(host, c):
    gallery = "".join('<img src="%s" alt="">' % image_url(host, g) for g in c["gallery"])
    return ("<p>%s &middot; %s</p>%s<p>Location: %s, %s</p>%s"
            % (html.escape(c["category"]), html.escape(c["phone"]), c["info"], c["latitude"], c["longitude"], gallery))


def items_html(host, items, section):
    out = ""
    for i in items:
        img = '<img src="%s" alt="">' % image_url(host, i["image"]) if "image" in i else ""
        out += '<h2><a href="/mobileapp/%s/%s">%s</a></h2>%s%s' % (section, i["id"], html.escape(i["title"]),
                                                                  img, i["body"])
    return out


def fitness(host, path, query):
    sections = {"news": ("News & events", DATA["news"]), "health-tips": ("Health tips", DATA["health_tips"]),
                "promotions": ("Promotions", DATA["promotions"]), "privileges": ("Privileges", DATA["privileges"])}
    parts = [x for x in path.split("/") if x]
    if len(parts) == 2 and parts[0] == "images" and parts[1].endswith(".png"):
        spec = DATA["images"].get(parts[1][:-4])
        return (200, "image/png", png(*spec)) if spec else None
    if not parts or parts[0] != "mobileapp":
        return None
    parts = parts[1:]
    if parts in (["main-banner"], ["small-banner"]):
        banners = DATA["main_banners" if parts[0] == "main-banner" else "small_banners"]
        body = {"json_response": [{"image_url": image_url(host, b["image"]),
                                   "url": "https://%s/%s" % (host, b["link"])} for b in banners]}
        return 200, "application/json", json.dumps(body).encode()
    if parts == ["aboutus"]:
        return ok_html(DATA["about"]["title"], DATA["about"]["body"])
    if parts == ["facilities"]:
        rows = "".join('<h2><a href="/mobileapp/facilities-info/%s/%s">%s</a></h2>%s'
                       % (slug(c) + (html.escape(c["name"]), club_html(host, c))) for c in DATA["clubs"])
        return ok_html("Facilities", rows)
    if parts == ["promotions"]:
        return ok_html("Promotions & privileges", items_html(host, DATA["promotions"], "promotions")
                       + items_html(host, DATA["privileges"], "privileges"))
    if len(parts) == 1 and parts[0] in sections:
        title, items = sections[parts[0]]
        return ok_html(title, items_html(host, items, parts[0]))
    if len(parts) == 2 and parts[0] in sections:
        item = next((i for i in sections[parts[0]][1] if i["id"] == parts[1]), None)
        return ok_html(item["title"], items_html(host, [item], parts[0])) if item else None
    if len(parts) == 3 and parts[0] == "facilities-info":
        want = (parts[1].lower(), parts[2].lower())
        club = next((c for c in DATA["clubs"] if tuple(s.lower() for s in slug(c)) == want), None)
        return ok_html(club["name"], club_html(host, club)) if club else None
    if parts == ["history"]:
        tok = tokens.get(query.get("t", [""])[0])
        sent = tok["sent"][::-1] if tok else []
        rows = "".join("<p><b>%s</b><br>%s</p>" % (html.escape(t), html.escape(m)) for t, m in sent)
        return ok_html("Notifications", rows or "<p>No notifications yet.</p>")
    return None


def ok_html(title, body):
    return 200, "text/html; charset=utf-8", html_page(title, body).encode("utf-8")


PNGS = {}


def png(color, width, height):
    """A solid-colour RGB PNG, made once per colour and size."""
    key = (color, width, height)
    if key not in PNGS:
        rgb = bytes(int(color[i:i + 2], 16) for i in (1, 3, 5))
        raw = (b"\x00" + rgb * width) * height

        def chunk(kind, data):
            return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

        PNGS[key] = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
                     + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    return PNGS[key]


# ---------------------------------------------------------------- notify service and push API

def notify(path, body):
    if path == "/api/customer/login":
        barcode = str(body.get("barcodeId", "")) if isinstance(body, dict) else ""
        if barcode not in MEMBERS:
            return {"result": None, "message": "Unknown member."}
        tok = secrets.token_hex(16)
        tokens[tok] = {"barcode": barcode, "registered": False, "device": None, "queue": [], "sent": []}
        return {"result": {"token": tok}}
    return None


def push_api(method, path, query, body):
    tok = tokens.get(query.get("t", [""])[0])
    if method == "POST" and path == "/api/device/register":
        if tok is None:
            return {"result": False, "message": "Unknown token."}
        tok["registered"] = True
        tok["device"] = body if isinstance(body, dict) else None
        return {"result": True}
    if method == "POST" and path == "/api/device/unregister":
        if tok is None or not tok["registered"]:
            return {"result": False, "message": "Token not registered."}
        tok["registered"] = False
        tok["queue"] = []
        return {"result": True}
    if method == "GET" and path == "/api/android/push":
        if tok is None or not tok["registered"]:
            return {"result": []}
        waiting, tok["queue"] = tok["queue"], []
        return {"result": waiting}
    return None


# ---------------------------------------------------------------- HTTP

def parse_body(raw):
    if not raw:
        return {}
    text = raw.decode("utf-8", "replace")
    try:
        return json.loads(text)
    except ValueError:
        return {k: v[0] for k, v in urllib.parse.parse_qs(text).items()}


class Handler(BaseHTTPRequestHandler):
    timeout = 60

    def setup(self):
        self.request.settimeout(self.timeout)
        self.request.do_handshake()
        super().setup()

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        host = self.headers.get("Host", "").split(":")[0].lower()
        url = urllib.parse.urlsplit(self.path)
        path, query = urllib.parse.unquote(url.path), urllib.parse.parse_qs(url.query)
        length = int(self.headers.get("Content-Length") or 0)
        body = parse_body(self.rfile.read(length)) if length else {}
        result = None
        with LOCK:
            if host in BOOKING_HOSTS and method == "POST" and path.startswith("/Service.svc/"):
                out = ws(host, path[len("/Service.svc/"):], body if isinstance(body, dict) else {})
                result = out and (200, "application/json", json.dumps(out).encode())
            elif host in FITNESS_HOSTS and method == "GET":
                result = fitness(host, path, query)
            elif host == NOTIFY_HOST and method == "POST":
                out = notify(path, body)
                result = out and (200, "application/json", json.dumps(out).encode())
            elif host == PUSH_HOST:
                out = push_api(method, path, query, body)
                result = out and (200, "application/json", json.dumps(out).encode())
        code, kind, data = result or (404, "text/plain", b"Not found")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (now().strftime(STAMP), fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        sys.stderr.write("%s connection error: %s\n" % (now().strftime(STAMP), sys.exc_info()[1]))


def seed():
    for s in DATA["seed_bookings"]:
        day = datetime.date.today() + datetime.timedelta(days=s["day_offset"])
        bookings.append({"id": next_booking_id[0], "barcode": s["member"], "status": s["status"],
                         "class_id": class_id(s["club"], s["slot"], day), "no_show": s.get("no_show", False),
                         "at": now()})
        next_booking_id[0] += 1


def main():
    seed()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    server = Server(("127.0.0.1", 443), Handler)
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    sys.stderr.write("stub server on %s:%d\n" % server.server_address)
    sys.stderr.flush()
    server.serve_forever()


if __name__ == "__main__":
    main()
