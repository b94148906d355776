"""Helpers for build/android.sh: make AAR resources readable by aapt v1, and write the library R classes."""
import os, re, sys, glob

def fix(res):
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:  # aapt v1 knows no newer resource folders
            import shutil; shutil.rmtree(os.path.join(res, d)); continue
    macros = {}
    for f in glob.glob(res + '/values*/*.xml'):
        for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[n] = v
    ids = set()
    for f in glob.glob(res + '/*/*.xml'):
        s = open(f, encoding='utf-8').read(); o = s
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
        for n, v in macros.items():
            s = s.replace('@macro/' + n, v)
        s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r'\1', s)
        s = re.sub(r'<attr format="[^"]+" (name="android:[^"]+")', r'<attr \1', s)
        s = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        # android:lStar is newer than aapt's framework: an own attribute keeps the styleable's field name
        s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        ids.update(re.findall(r'@id/([A-Za-z0-9_]+)', s))
        if s != o: open(f, 'w', encoding='utf-8').write(s)
    os.makedirs(res + '/values', exist_ok=True)
    with open(res + '/values/zz_forward_ids.xml', 'w') as f:
        f.write('<resources>' + ''.join('<item type="id" name="%s"/>' % i for i in sorted(ids)) + '</resources>\n')

def rclasses(target, args):
    app = {}
    for line in open(os.path.join(target, 'r', 'R.txt')):
        kind, typ, name, val = line.rstrip('\n').split(' ', 3)
        app[(typ, name)] = (kind, val)
    dirs = [a for a in args if a != '-S']
    done = set()
    for res in dirs:
        top = os.path.dirname(res)
        man = open(os.path.join(top, 'AndroidManifest.xml'), encoding='utf-8').read()
        pkg = re.search(r'package="([^"]+)"', man).group(1)
        rtxt = os.path.join(top, 'R.txt')
        if pkg in done or not os.path.exists(rtxt):
            continue
        done.add(pkg)
        types = {}
        for line in open(rtxt):
            parts = line.split(' ', 3)
            if len(parts) == 4 and (parts[1], parts[2]) in app:
                types.setdefault(parts[1], []).append(parts[2])
        out = ['package %s;' % pkg, 'public final class R {']
        for typ, names in types.items():
            out.append(' public static final class %s {' % typ)
            for n in names:
                kind, val = app[(typ, n)]
                out.append('  public static %s %s = %s;' % (kind, n, val))
            out.append(' }')
        out.append('}')
        d = os.path.join(target, 'generated-sources', 'r', pkg.replace('.', '/'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w').write('\n'.join(out) + '\n')

if __name__ == '__main__':
    fix(sys.argv[2]) if sys.argv[1] == 'fix' else rclasses(sys.argv[2], sys.argv[3:])
