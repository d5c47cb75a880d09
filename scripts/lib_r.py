#!/usr/bin/env python3
"""Writes an R class for each AAR package from its R.txt, with the ids that aapt gave in the app's R.txt."""
import os, re, sys

target = sys.argv[1]
values = {}
for line in open(os.path.join(target, 'R.txt')):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    values[(rtype, name)] = (kind, value)
out_root = os.path.join(target, 'generated-sources', 'r')
done = {'com.obvaza.android.app'}
for aar in sorted(os.listdir(os.path.join(target, 'aar'))):
    base = os.path.join(target, 'aar', aar)
    rtxt, manifest = os.path.join(base, 'R.txt'), os.path.join(base, 'AndroidManifest.xml')
    if not (os.path.exists(rtxt) and os.path.exists(manifest)) or os.path.getsize(rtxt) == 0:
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    if package in done:
        continue
    done.add(package)
    types = {}
    for line in open(rtxt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, _ = parts
        if (rtype, name) in values:
            types.setdefault(rtype, []).append((name, values[(rtype, name)]))
    lines = ['package %s;' % package, 'public final class R {']
    for rtype, entries in types.items():
        lines.append('  public static final class %s {' % rtype)
        for name, (kind, value) in entries:
            if kind == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(out_root, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w').write('\n'.join(lines) + '\n')
