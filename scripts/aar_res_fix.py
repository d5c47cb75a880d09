#!/usr/bin/env python3
"""Rewrites an unpacked AAR res folder in place into the syntax that aapt v1 (Debian) reads."""
import os, re, sys

res = sys.argv[1]
macros = {}
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
for p in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
        macros[name] = value
for p in files:
    s = open(p, encoding='utf-8').read()
    t = re.sub(r'<id name=', '<item type="id" name=', s)
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    t = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', t)
    t = re.sub(r'<attr\s+format="[^"]*"\s+name="android:', '<attr name="android:', t)
    t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
    t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    if os.sep + 'layout' in p:
        t = t.replace('"@id/', '"@+id/')
    if t != s:
        open(p, 'w', encoding='utf-8').write(t)
