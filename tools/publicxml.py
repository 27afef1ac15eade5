#!/usr/bin/env python3
"""Writes values/public.xml (and values/table_ids.xml) into a resource folder, so that aapt gives each
resource the number that the code's resource tables (StringResources, DriverDiaryViewIds, ...) hold.
Only names that the folder defines are pinned; view ids used by its XML files are declared in values,
as aapt pins an id only when values declare it.
Usage: publicxml.py TABLE_DIR RES_DIR"""
import os, re, sys
import xml.etree.ElementTree as ET

TABLES = {"StringResources": "string", "DriverDiaryViewIds": "id", "DrawableIds": "drawable", "Layout": "layout",
          "Raw": "raw", "Style": "style", "Xml": "xml", "MenuIds": "menu"}
table_dir, res = sys.argv[1], sys.argv[2]

pinned = {}
for cls, rtype in TABLES.items():
    src = open(os.path.join(table_dir, cls + ".java"), encoding="utf-8").read()
    src = re.sub(r"/\*.*?\*/|//[^\n]*", "", src, flags=re.S)
    for name, value in re.findall(r"\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", src):
        pinned[(rtype, name)] = int(value, 0)

defined, used_ids = set(), set()
for folder in os.listdir(res):
    rtype = folder.split("-")[0]
    for f in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, f)
        if rtype != "values":
            defined.add((rtype, f.split(".")[0]))
        if f.endswith(".xml"):
            text = open(path, encoding="utf-8").read()
            used_ids.update(re.findall(r"@\+?id/(\w+)", text))
            if rtype == "values":
                for el in ET.fromstring(text):
                    kind = el.get("type") if el.tag == "item" else el.tag
                    kind = {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(kind, kind)
                    if el.get("name"):
                        defined.add((kind, el.get("name")))
ids = sorted(i for i in used_ids if ("id", i) in pinned and ("id", i) not in defined)
defined.update(("id", i) for i in ids)

with open(os.path.join(res, "values", "table_ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in ids) + "</resources>\n")
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for rtype, name in sorted(defined):
        value = pinned.get((rtype, name.replace(".", "_")))
        if value is not None:
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, value))
    out.write("</resources>\n")
