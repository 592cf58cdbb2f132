#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that res/ holds to the value that the
hand-written R.java gives it, and declares each pinned id as an <item type="id">, as aapt requires.
Run it after adding a resource; the build's aapt step then gives the ids that R.java holds."""
import os, re
top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, "src/main/res")
rjava = open(os.path.join(top, "src/main/java/com/ralnolin/android/R.java"), encoding="utf-8").read()

r, cls = {}, None
for line in rjava.splitlines():
    m = re.search(r"class (\w+) \{", line)
    if m and m.group(1) != "R":
        cls = m.group(1)
    for name, value in re.findall(r"(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", line):
        if cls != "styleable":
            r.setdefault(cls, {})[name] = int(value, 0)
# the PullToRefresh styleable lists the library's attrs in order from 0x7f010000
for name, index in re.findall(r"PullToRefresh_(\w+)=(0x[0-9a-fA-F]+)", rjava):
    r.setdefault("attr", {})[name] = 0x7f010000 + int(index, 16)

found = {}
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), encoding="utf-8", errors="ignore").read()
        if kind != "values":
            found.setdefault(kind, set()).add(f.split(".")[0])
        else:
            for tag, name in re.findall(r'<(color|style|string|attr|dimen)\s+name="([\w.]+)"', text):
                found.setdefault(tag, set()).add(name.replace(".", "_"))
            for name in re.findall(r'<enum\s+name="(\w+)"', text):
                found.setdefault("id", set()).add(name)
        for name in re.findall(r'@\+?id/(\w+)', text):
            found.setdefault("id", set()).add(name)
found["id"] = found.get("id", set()) - {"public"}

out = ['<?xml version="1.0" encoding="utf-8"?>',
       "<!-- Written by .ci/pin_resources.py from R.java: do not edit by hand. -->", "<resources>"]
for kind in sorted(found):
    for name in sorted(found[kind]):
        if name in r.get(kind, {}):
            if kind == "id":
                out.append('  <item type="id" name="%s"/>' % name)
            xml_name = name if kind != "style" else re.sub("_(?=[A-Z])", ".", name)
            out.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, xml_name, r[kind][name]))
        else:
            print("not in R.java: %s/%s" % (kind, name))
out.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out) + "\n")
