"""Stand-in for the app's time-clock server (https://api.timeclock.example/api/v1/mobile).

Serves sign-in, configuration, status and punch over HTTPS on 127.0.0.1:443 from the data file
given (companies, employees, punch types, tracking levels, geofences). Sessions and punches are
kept in memory. Usage: python3 server.py DATA_FILE CERT_PEM KEY_PEM
"""
import datetime
import json
import secrets
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/api/v1/mobile/"
STATUS_AFTER = {"In": "On Clock", "Switch": "On Clock", "Lunch Return": "On Clock", "Break Return": "On Clock",
                "Out": "Off Clock", "Lunch Leave": "At Lunch", "Break Leave": "On Break"}

with open(sys.argv[1]) as f:
    DATA = json.load(f)
sessions = {}  # session key -> (company, employee)
punches = {}   # (company number, username) -> list of recorded punches, oldest first


def clock_status(employee_punches):
    status = "Off Clock"
    for punch in employee_punches:
        name = punch["type_name"]
        if name == "Auto":
            status = "On Clock" if status == "Off Clock" else "Off Clock"
        elif name in STATUS_AFTER:
            status = STATUS_AFTER[name]
    return status


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body=""):
        data = body if isinstance(body, str) else json.dumps(body)
        self.send_response(code)
        self.send_header("Content-Type", "text/plain" if isinstance(body, str) else "application/json")
        self.send_header("Content-Length", str(len(data.encode())))
        self.end_headers()
        self.wfile.write(data.encode())

    def session(self):
        auth = self.headers.get("Authorization", "")
        return sessions.get(auth[len("Basic "):]) if auth.startswith("Basic ") else None

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")

    def handle_one_request(self):
        try:
            super().handle_one_request()
        except (ValueError, KeyError, TypeError) as error:  # a request it cannot read
            self.reply(500, "Internal error: %s" % error)

    def do_POST(self):
        path = urlsplit(self.path).path
        if path == PREFIX + "session":
            self.sign_in(self.body())
        elif path == PREFIX + "punch":
            found = self.session()
            punch = self.body()
            if found is None:
                return self.reply(401, "Unknown session")
            self.punch(*found, punch)
        else:
            self.reply(404, "Not found")

    def do_GET(self):
        url = urlsplit(self.path)
        found = self.session()
        if url.path not in (PREFIX + "configuration", PREFIX + "status"):
            return self.reply(404, "Not found")
        if found is None:
            return self.reply(401, "Unknown session")
        if url.path.endswith("configuration"):
            self.configuration(*found)
        else:
            self.status(*found, parse_qs(url.query).get("timeZoneOffset", ["0:0"])[0])

    def sign_in(self, request):
        for company in DATA["companies"]:
            if company["company_number"] != request.get("company_number"):
                continue
            for employee in company["employees"]:
                if employee["username"] == request.get("username") and employee["password"] == request.get("password"):
                    key = secrets.token_hex(16)
                    sessions[key] = (company, employee)
                    return self.reply(200, key)
        self.reply(401, "Authorization failed")

    def configuration(self, company, employee):
        config = {"employeeName": employee["name"],
                  "punch_types": [t for t in company["punch_types"] if t["name"] in employee["punch_types"]],
                  "geofences": company["geofences"]}
        config.update(company["tracking_levels"])
        self.reply(200, config)

    def status(self, company, employee, offset):
        employee_punches = punches.get((company["company_number"], employee["username"]), [])
        status = {"clock_status": clock_status(employee_punches)}
        hours, minutes = (int(part) for part in offset.split(":"))
        if employee_punches:
            last = employee_punches[-1]
            utc = datetime.datetime.strptime(last["utc_timestamp"], "%Y-%m-%dT%H:%M:%S")
            local = utc + datetime.timedelta(hours=hours, minutes=minutes)
            status["last_punch"] = {"timestamp": local.strftime("%Y-%m-%dT%H:%M:%S")}
            for level, definition in company["tracking_levels"].items():
                item_id = last.get(level + "_item_id", 0)
                names = [item["name"] for item in definition["items"] if item["id"] == item_id]
                status["last_punch"][level + "_item_name"] = names[0] if names else ""
        self.reply(200, status)

    def punch(self, company, employee, punch):
        types = {t["value"]: t["name"] for t in company["punch_types"] if t["name"] in employee["punch_types"]}
        if punch.get("punch_type") not in types:
            return self.reply(400, "Unknown punch type")
        recorded = punches.setdefault((company["company_number"], employee["username"]), [])
        if any(p["utc_timestamp"] == punch.get("utc_timestamp") for p in recorded):
            return self.reply(409, "Punch already recorded")
        punch["type_name"] = types[punch["punch_type"]]
        recorded.append(punch)
        print("punch recorded for %s: %s" % (employee["username"], json.dumps(punch)), flush=True)
        self.reply(201, {"result": "created"})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[2], sys.argv[3])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("stand-in time-clock server on https://127.0.0.1:443", flush=True)
    server.serve_forever()
