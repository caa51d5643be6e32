#!/usr/bin/env python3
"""Stand-in for the app's backend, which is not to be had here: a small working server on 127.0.0.1.

POST /api takes the form fields method and json (the token in the "token" header, the client info
in the user agent) and answers {"result", "errorcode", "message", "data"}; data carries "logon"
(whether the request's token is signed in). Accounts, tokens and binds live in memory; versions,
the tab bar and the splash items come from data.json beside this file. POST /upload stores the
multipart files, GET /files/NAME serves them and the files in files/.

    python3 stubs/backend/server.py [port]     (default 8080)
"""
import json
import os
import re
import sys
import uuid
from email.parser import BytesParser
from email.policy import default as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
BASE = "http://127.0.0.1:%d/" % PORT

lock = Lock()
accounts = {}  # "device:ID", "weixin:CODE" or "qq:TOKEN" -> user id
tokens = {}    # token -> user id
pending = {}   # token -> user id of the last third-party sign-in made with it, for bindUser
binds = set()  # (user id, bound user id)
posts = []
files = {}     # name -> (content type, bytes)


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def load_data():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        return json.loads(f.read().replace("{base}", BASE))


def client_info(user_agent):
    """The fields of the client info in the user agent: chn, code and did."""
    m = re.search(r"HlmyClient/\S* \(([^)]*)\)", user_agent or "")
    return dict(p.split("=", 1) for p in m.group(1).split("; ") if "=" in p) if m else {}


def sign_in(key, current):
    """Signs the account for key in (making it on first use); the profile is the caller's user."""
    with lock:
        user_id = accounts.setdefault(key, len(accounts) + 10001)
        token = uuid.uuid4().hex
        tokens[token] = user_id
        if current is not None:
            pending[current[0]] = user_id
    profile_id = current[1] if current is not None else user_id
    return {"token": token, "userId": user_id, "userProfile": {"profile": {"userId": profile_id}}}


def call(method, request, token, user_agent):
    current = (token, tokens[token]) if token in tokens else None
    info = client_info(user_agent)
    if method == "account.deviceIdLogin":
        if not info.get("did"):
            raise ApiError(1001, "缺少设备号")
        return sign_in("device:" + info["did"], current)
    if method == "account.weixinLogin":
        if not request.get("code"):
            raise ApiError(1002, "缺少微信授权码")
        return sign_in("weixin:%s:%s" % (request.get("wyOpenAppId"), request["code"]), current)
    if method == "account.qqLogin":
        if not request.get("accessToken"):
            raise ApiError(1003, "缺少QQ授权")
        return sign_in("qq:%s:%s" % (request.get("wyOpenAppId"), request["accessToken"]), current)
    if method == "account.bindUser":
        if current is None:
            raise ApiError(401, "请先登录")
        with lock:
            other = pending.pop(token, None)
            if other is None or request.get("bindUid") != current[1]:
                raise ApiError(1101, "没有可绑定的账户")
            binds.add((current[1], other))
        return {}
    if method == "system.checkUpgrade":
        data = load_data()
        code = int(info.get("code", "0"))
        strategy = 10 if code < data["minVersionCode"] else 0 if code < data["latestVersionCode"] else -1
        return {"clientUpgradeStruct": {"upgradeStrategy": strategy, "upgradeUrlRule": 10, "upgradeUrl": data["upgradeUrl"],
                                        "upgradeTitle": data["upgradeTitle"] if strategy != -1 else None,
                                        "upgradeDesc": data["upgradeDesc"] if strategy != -1 else "当前已是最新版本"}}
    if method == "system.config":
        data = load_data()
        return {"clientConfigStruct": {"tabbarItemList": data["tabbarItemList"], "splashItemList": data["splashItemList"]}}
    if method == "ugc.post":
        if current is None:
            raise ApiError(401, "请先登录")
        if not request.get("content") and not request.get("imgs"):
            raise ApiError(1201, "内容不能为空")
        with lock:
            posts.append(dict(request, userId=current[1]))
        return {"profile": {"userId": current[1]}}
    raise ApiError(404, "未知的方法 " + str(method))


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, content_type="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply_api(self, token, call_result):
        try:
            data = call_result()
            data["logon"] = token in tokens
            envelope = {"result": True, "errorcode": 0, "data": data}
        except ApiError as e:
            envelope = {"result": False, "errorcode": e.code, "message": str(e)}
        self.reply(200, json.dumps(envelope, ensure_ascii=False).encode("utf-8"))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        token = self.headers.get("token")
        if self.path == "/api":
            form = parse_qs(body.decode("utf-8"))
            method = form.get("method", [None])[0]
            request = json.loads(form["json"][0]) if "json" in form else {}
            self.reply_api(token, lambda: call(method, request, token, self.headers.get("User-Agent")))
        elif self.path == "/upload":
            self.reply_api(token, lambda: self.store(body))
        else:
            self.reply(404, b"{}")

    def store(self, body):
        message = BytesParser(policy=email_policy).parsebytes(
            b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
        urls = {}
        for part in message.iter_parts():
            name = uuid.uuid4().hex + os.path.splitext(part.get_filename() or "")[1]
            with lock:
                files[name] = (part.get_content_type(), part.get_payload(decode=True))
            urls[part.get_filename() or name] = BASE + "files/" + name
        if not urls:
            raise ApiError(1301, "没有上传的文件")
        return {"fileUploadUrls": urls}

    def do_GET(self):
        name = os.path.basename(self.path[len("/files/"):]) if self.path.startswith("/files/") else ""
        path = os.path.join(HERE, "files", name)
        if name in files:
            self.reply(200, files[name][1], files[name][0])
        elif name and os.path.isfile(path):
            with open(path, "rb") as f:
                self.reply(200, f.read(), "image/png")
        else:
            self.reply(404, b"not found", "text/plain")


if __name__ == "__main__":
    print("backend stand-in on " + BASE, flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
