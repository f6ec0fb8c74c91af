#!/usr/bin/env python3
"""Poor man's AGP for Maven (no Android SDK): AAR classes, merged resources with Debian's aapt,
R classes and ViewBinding classes.

  android_build.py classes   <aar-dir> <unpack-dir> <classes-out>
      unzip every AAR in <aar-dir>; copy classes.jar (+ libs/*.jar) contents into <classes-out>
  android_build.py resources <basedir> <builddir> <framework-res.apk> <aar-dir>
      aapt package: src/main/res + every AAR res/ -> <builddir>/resources.ap_ (for Robolectric),
      R.java for the app and every library package, ViewBinding classes for src/main/res/layout*
AARs are put in <aar-dir> by maven-dependency-plugin:copy-dependencies (includeTypes=aar).
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID_NS = '{http://schemas.android.com/apk/res/android}'

def log(*a):
    print('[android_build]', *a, flush=True)

def unpack_aars(aar_dir, unpack_root):
    out = []
    if not os.path.isdir(aar_dir):
        return out
    # if the set of AARs changed since the last run (a version bump), start from scratch
    current = sorted(f for f in os.listdir(aar_dir) if f.endswith('.aar'))
    record = os.path.join(unpack_root, '.aar-set')
    if os.path.exists(record) and open(record).read().split() != current:
        shutil.rmtree(unpack_root)
    os.makedirs(unpack_root, exist_ok=True)
    with open(record, 'w') as fh:
        fh.write('\n'.join(current))
    for f in sorted(os.listdir(aar_dir)):
        if not f.endswith('.aar'):
            continue
        name = f[:-4]
        dest = os.path.join(unpack_root, name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aar_dir, f)) as z:
                z.extractall(dest)
        out.append((name, dest))
    return out

def extract_jar(jar, classes_dir, tag):
    """Unzip a jar into classes_dir. *.kotlin_module files are renamed per artifact so that
    several libraries' module files (often all called library_release.kotlin_module) don't clobber
    each other: kotlinc reads every META-INF/*.kotlin_module of a classpath root."""
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            n = info.filename
            if info.is_dir():
                continue
            if n.startswith('META-INF/') and (n.endswith('.SF') or n.endswith('.RSA') or n.endswith('.DSA') or n == 'META-INF/MANIFEST.MF'):
                continue
            if n.startswith('META-INF/') and n.endswith('.kotlin_module'):
                n = 'META-INF/%s__%s' % (tag, os.path.basename(n))
            target = os.path.join(classes_dir, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with z.open(info) as src, open(target, 'wb') as dst:
                shutil.copyfileobj(src, dst)

def extract_classes(aars, classes_dir):
    stamp_dir = classes_dir.rstrip('/') + '.aar-stamps'   # sibling of the classes dir (not packaged)
    names = {n for n, _ in aars}
    if os.path.isdir(stamp_dir) and set(os.listdir(stamp_dir)) - names:
        shutil.rmtree(classes_dir, ignore_errors=True)  # a version changed: stale classes must go
        shutil.rmtree(stamp_dir)
    os.makedirs(classes_dir, exist_ok=True)
    os.makedirs(stamp_dir, exist_ok=True)
    for name, d in aars:
        stamp = os.path.join(stamp_dir, name)
        if os.path.exists(stamp):
            continue
        jars = []
        if os.path.exists(os.path.join(d, 'classes.jar')):
            jars.append(os.path.join(d, 'classes.jar'))
        libs = os.path.join(d, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for j in jars:
            extract_jar(j, classes_dir, name)
        open(stamp, 'w').close()

def aar_package(d):
    m = os.path.join(d, 'AndroidManifest.xml')
    return ET.parse(m).getroot().get('package')

_ID_RE = re.compile(r'<id(\s+name="[^"]+")\s*/>')
_ID_RE2 = re.compile(r'<id(\s+name="[^"]+")\s*>\s*</id>')
_ATTR_RE = re.compile(r'<attr\b[^>]*>')
_DIMEN_PCT_RE = re.compile(r'<dimen(\s+name="[^"]+")\s*>\s*(-?[0-9.]+%p?)\s*</dimen>')

def _fix_attr(m):
    tag = m.group(0)
    if 'name="android:' in tag:
        tag = re.sub(r'\s+format="[^"]*"', '', tag)
    return tag

def normalize_values(text):
    """What AGP's resource merger does before aapt sees library values, and Debian's aapt (v1) needs:
    <id name=x/> -> <item type="id" name=x/>; no format= on references to framework attrs."""
    text = _ID_RE.sub(r'<item type="id"\1/>', text)
    text = _ID_RE2.sub(r'<item type="id"\1/>', text)
    text = _ATTR_RE.sub(_fix_attr, text)
    # aapt v1 rejects fractions in <dimen> ("Fraction types not allowed"); explicit format is accepted
    text = _DIMEN_PCT_RE.sub(r'<item\1 type="dimen" format="fraction">\2</item>', text)
    return text

def normalized_res(name, src, builddir):
    dst = os.path.join(builddir, 'aar-res', name)
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    max_api = int(os.environ.get('AAR_RES_MAX_API', '0') or 0)
    if max_api:
        # optional: drop library resource dirs qualified for an API above the aapt framework (-vNN)
        for d in os.listdir(dst):
            m = re.search(r'-v(\d+)$', d)
            if m and int(m.group(1)) > max_api:
                shutil.rmtree(os.path.join(dst, d))
    for d in os.listdir(dst):
        if d == 'values' or d.startswith('values-'):
            for f in os.listdir(os.path.join(dst, d)):
                fp = os.path.join(dst, d, f)
                if f.endswith('.xml'):
                    with open(fp, encoding='utf-8') as fh:
                        t = fh.read()
                    n = normalize_values(t)
                    if n != t:
                        with open(fp, 'w', encoding='utf-8') as fh:
                            fh.write(n)
    return dst

def run_aapt(basedir, builddir, framework, aars):
    manifest = os.path.join(basedir, 'src/main/AndroidManifest.xml')
    app_res = os.path.join(basedir, 'src/main/res')
    app_assets = os.path.join(basedir, 'src/main/assets')
    gen = os.path.join(builddir, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    app_pkg = ET.parse(manifest).getroot().get('package')
    res_dirs = []
    for name, d in aars:
        r = os.path.join(d, 'res')
        if os.path.isdir(r) and os.listdir(r):
            res_dirs.append(normalized_res(name, r, builddir))
    # aapt v1 fails on forward references (@id/x before @+id/x); AGP declares every @+id up front.
    ids_dir = os.path.join(builddir, 'generated-res/ids')
    shutil.rmtree(ids_dir, ignore_errors=True)
    os.makedirs(os.path.join(ids_dir, 'values'))
    ids = set()
    for r in [app_res] + res_dirs:
        for d in os.listdir(r) if os.path.isdir(r) else []:
            if d.startswith('values'):
                continue
            for f in os.listdir(os.path.join(r, d)):
                if f.endswith('.xml'):
                    with open(os.path.join(r, d, f), encoding='utf-8', errors='replace') as fh:
                        ids.update(re.findall(r'"@\+id/([A-Za-z0-9_.]+)"', fh.read()))
    with open(os.path.join(ids_dir, 'values/ids.xml'), 'w') as fh:
        fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        fh.write(''.join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
        fh.write('</resources>\n')
    res_dirs.append(ids_dir)
    apk = os.path.join(builddir, 'resources.ap_')
    rtxt_dir = os.path.join(builddir, 'r-txt')
    os.makedirs(rtxt_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-J', gen, '-F', apk, '--output-text-symbols', rtxt_dir]
    for r in [app_res] + res_dirs:
        cmd += ['-S', r]
    if os.path.isdir(app_assets):
        cmd += ['-A', app_assets]
    log('aapt: %d library res dirs' % len(res_dirs))
    with open(os.path.join(builddir, 'aapt-cmd.txt'), 'w') as f:
        f.write(' '.join(cmd) + '\n')
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout)
        sys.exit('aapt failed (exit %d); command in %s/aapt-cmd.txt' % (p.returncode, builddir))
    gen_library_r(aars, os.path.join(rtxt_dir, 'R.txt'), gen, app_pkg, os.path.join(basedir, 'src/main/java'))
    return app_pkg

def parse_rtxt(path):
    """R.txt lines: 'int type name 0x..' or 'int[] styleable Name { 0x.., 0x.. }'."""
    out = {}
    with open(path) as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) == 4:
                out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out

def gen_library_r(aars, app_rtxt, gen, app_pkg, src_java):
    """Like AGP (non-namespaced): each library package gets an R with the symbols listed in its own
    R.txt, valued from the app's merged table. Much smaller than aapt --extra-packages (a full copy per package).
    A package whose R.java the project's sources already hold keeps that one."""
    app = parse_rtxt(app_rtxt)
    by_pkg = {}
    for name, d in aars:
        rt = os.path.join(d, 'R.txt')
        pkg = aar_package(d)
        if not pkg or pkg == app_pkg or not os.path.exists(rt) or os.path.getsize(rt) == 0:
            continue
        if os.path.exists(os.path.join(src_java, *pkg.split('.'), 'R.java')):
            continue
        by_pkg.setdefault(pkg, set()).update(parse_rtxt(rt).keys())
    missing = 0
    for pkg, keys in sorted(by_pkg.items()):
        types = {}
        for (typ, nm) in keys:
            if (typ, nm) not in app:
                missing += 1
                continue
            types.setdefault(typ, []).append(nm)
        L = ['/* Generated by tools/android_build.py from R.txt (values from the merged app table). */',
             'package %s;' % pkg, '', 'public final class R {', '  private R() {}']
        for typ in sorted(types):
            L.append('  public static final class %s {' % typ)
            L.append('    private %s() {}' % typ)
            for nm in sorted(types[typ]):
                kind, val = app[(typ, nm)]
                if kind == 'int[]':
                    L.append('    public static final int[] %s = %s;' % (nm, val))
                else:
                    L.append('    public static final int %s = %s;' % (nm, val))
            L.append('  }')
        L.append('}')
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w') as fh:
            fh.write('\n'.join(L) + '\n')
    log('R: app + %d library R classes (%d library symbols not in merged table)' % (len(by_pkg), missing))

# ---------------- ViewBinding generator ----------------
VIEW_PKGS = {'View': 'android.view', 'ViewGroup': 'android.view', 'ViewStub': 'android.view',
             'SurfaceView': 'android.view', 'TextureView': 'android.view', 'WebView': 'android.webkit'}

def camel(s, upper):
    parts = [p for p in re.split(r'[_\W]+', s) if p]
    out = ''.join(p[:1].upper() + p[1:] for p in parts)
    return out if upper else out[:1].lower() + out[1:]

def view_class(tag):
    if tag in ('merge', 'include', 'fragment', 'requestFocus', 'tag'):
        return None
    if tag == 'view':
        return 'android.view.View'
    if '.' in tag:
        return tag
    return '%s.%s' % (VIEW_PKGS.get(tag, 'android.widget'), tag)

def gen_bindings(basedir, builddir, app_pkg):
    out_root = os.path.join(builddir, 'generated-sources/viewbinding')
    shutil.rmtree(out_root, ignore_errors=True)
    pkg = app_pkg + '.databinding'
    out_dir = os.path.join(out_root, *pkg.split('.'))
    os.makedirs(out_dir)
    res = os.path.join(basedir, 'src/main/res')
    layouts = {}
    for d in sorted(os.listdir(res)) if os.path.isdir(res) else []:
        if d == 'layout' or d.startswith('layout-'):
            for f in sorted(os.listdir(os.path.join(res, d))):
                if f.endswith('.xml'):
                    layouts.setdefault(f[:-4], os.path.join(res, d, f))  # default config wins (first seen)
    for name, path in layouts.items():
        root = ET.parse(path).getroot()
        if root.get('{http://schemas.android.com/tools}viewBindingIgnore') == 'true':
            continue
        cls = camel(name, True) + 'Binding'
        is_merge = root.tag == 'merge'
        root_type = 'android.view.View' if is_merge else (view_class(root.tag) or 'android.view.View')
        fields = []  # (type, field, id, kind)
        rid0 = (root.get(ANDROID_NS + 'id') or '').split('/', 1)[-1]
        if rid0 and not is_merge:
            fields.append((root_type, camel(rid0, False), rid0, 'root'))
        def walk(el):
            for c in el:
                vid = c.get(ANDROID_NS + 'id')
                if vid and vid.startswith('@+id/') or (vid and vid.startswith('@id/')):
                    rid = vid.split('/', 1)[1]
                    if c.tag == 'include':
                        lay = c.get('layout', '').split('/', 1)[-1]
                        fields.append((pkg + '.' + camel(lay, True) + 'Binding', camel(rid, False), rid, 'include'))
                    else:
                        vc = view_class(c.tag)
                        if vc:
                            fields.append((vc, camel(rid, False), rid, 'view'))
                walk(c)
        walk(root)
        L = ['// Generated by tools/android_build.py from %s. Do not edit.' % os.path.relpath(path, basedir),
             'package %s;' % pkg, '',
             'import android.view.LayoutInflater;', 'import android.view.View;', 'import android.view.ViewGroup;',
             'import %s.R;' % app_pkg, '',
             'public final class %s implements androidx.viewbinding.ViewBinding {' % cls,
             '  private final %s rootView;' % root_type]
        for t, f, rid, k in fields:
            L.append('  public final %s %s;' % (t, f))
        L.append('')
        params = ['%s rootView' % root_type] + ['%s %s' % (t, f) for t, f, _, _ in fields]
        L.append('  private %s(%s) {' % (cls, ', '.join(params)))
        L.append('    this.rootView = rootView;')
        for t, f, _, _ in fields:
            L.append('    this.%s = %s;' % (f, f))
        L += ['  }', '',
              '  @Override public %s getRoot() { return rootView; }' % root_type, '']
        if is_merge:
            L += ['  public static %s inflate(LayoutInflater inflater, ViewGroup parent) {' % cls,
                  '    if (parent == null) throw new NullPointerException("parent");',
                  '    inflater.inflate(R.layout.%s, parent);' % name,
                  '    return bind(parent);', '  }', '']
        else:
            L += ['  public static %s inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }' % cls, '',
                  '  public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {' % cls,
                  '    View root = inflater.inflate(R.layout.%s, parent, false);' % name,
                  '    if (attachToParent) parent.addView(root);',
                  '    return bind(root);', '  }', '']
        L.append('  public static %s bind(View rootView) {' % cls)
        args = ['(%s) rootView' % root_type]
        for t, f, rid, k in fields:
            if k == 'root':
                L.append('    %s %s = (%s) rootView;' % (t, f, t))
            elif k == 'include':
                L.append('    View %s_ = rootView.findViewById(R.id.%s);' % (f, rid))
                L.append('    if (%s_ == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.%s));' % (f, rid))
                L.append('    %s %s = %s.bind(%s_);' % (t, f, t, f))
            else:
                L.append('    %s %s = rootView.findViewById(R.id.%s);' % (t, f, rid))
                L.append('    if (%s == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.%s));' % (f, rid))
            args.append(f)
        L += ['    return new %s(%s);' % (cls, ', '.join(args)), '  }', '}', '']
        with open(os.path.join(out_dir, cls + '.java'), 'w') as fh:
            fh.write('\n'.join(L))
    log('viewbinding: %d classes' % len(layouts))

def main():
    cmd = sys.argv[1] if len(sys.argv) > 1 else ''
    if cmd == 'classes':
        aar_dir, unpack_root, classes_out = sys.argv[2:5]
        aars = unpack_aars(aar_dir, unpack_root)
        extract_classes(aars, classes_out)
        log('classes: %d AARs -> %s' % (len(aars), classes_out))
    elif cmd == 'resources':
        basedir, builddir, framework, aar_dir = sys.argv[2:6]
        aars = unpack_aars(aar_dir, os.path.join(builddir, 'aar-unpacked'))
        app_pkg = run_aapt(basedir, builddir, framework, aars)
        gen_bindings(basedir, builddir, app_pkg)
    else:
        sys.exit(__doc__)

if __name__ == '__main__':
    main()
