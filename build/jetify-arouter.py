#!/usr/bin/env python3
"""ARouter's annotation processor knows fragments as android.app.Fragment and
android.support.v4.app.Fragment only. On a device build the Android Gradle plugin's Jetifier
rewrites the latter to androidx.fragment.app.Fragment in the processor's jar; this does the same
rewrite into a copy under the given folder. Arguments: the processors' class path, the folder.
Prints the class path with the jetified copy in place of the original."""
import os, sys, zipfile
OLD = b'\x01' + len(b'android.support.v4.app.Fragment').to_bytes(2, 'big') + b'android.support.v4.app.Fragment'
NEW = b'\x01' + len(b'androidx.fragment.app.Fragment').to_bytes(2, 'big') + b'androidx.fragment.app.Fragment'
if sys.argv[1] == '--class':
    # ARouter's navigation (its _ARouter class, unpacked from the AAR) tests a fragment against
    # the support Fragment: the same rewrite in place, in the internal form of the names.
    def utf8(name): return b'\x01' + len(name).to_bytes(2, 'big') + name
    with open(sys.argv[2], 'rb') as f: data = f.read()
    data = data.replace(utf8(b'android/support/v4/app/Fragment'), utf8(b'androidx/fragment/app/Fragment'))
    with open(sys.argv[2], 'wb') as f: f.write(data)
    sys.exit(0)
path, out_dir = sys.argv[1], sys.argv[2]
os.makedirs(out_dir, exist_ok=True)
entries = []
for jar in path.split(':'):
    if os.path.basename(jar).startswith('arouter-compiler-') and jar.endswith('.jar'):
        target = os.path.join(out_dir, os.path.basename(jar))
        with zipfile.ZipFile(jar) as src, zipfile.ZipFile(target, 'w', zipfile.ZIP_DEFLATED) as dst:
            for item in src.infolist():
                data = src.read(item.filename)
                if item.filename.endswith('.class'):
                    data = data.replace(OLD, NEW)
                dst.writestr(item, data)
        jar = target
    entries.append(jar)
print(':'.join(entries))
