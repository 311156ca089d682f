#!/usr/bin/env python3
"""Build step (called by Maven in generate-sources): puts the unpacked AARs' classes into
target/classes, links the app's and the libraries' resources with Debian's aapt (v1) into
target/app.ap_ and writes R.java for the app and every library package; builds the bundled song
database asset from src/main/sql/songs.sql."""
import glob
import gzip
import os
import re
import shutil
import sqlite3
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
AAR_DIR = os.path.join(TARGET, 'aar')


def run(*args):
    subprocess.run(args, check=True)


def unpack_aars():
    for folder in ('aar', 'test-aar'):
        for aar in glob.glob(os.path.join(TARGET, folder, '*.aar')):
            out = aar[:-4]
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)


def unpack_classes():
    classes = os.path.join(TARGET, 'classes')
    shutil.rmtree(classes, ignore_errors=True)  # no class of an earlier build is left behind
    for jar in sorted(glob.glob(os.path.join(AAR_DIR, '*', 'classes.jar')) +
                      glob.glob(os.path.join(AAR_DIR, '*', 'libs', '*.jar'))):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])


def library_res():
    """Copies each AAR's res folder, writing `<id name=.../>` as aapt v1 wants it."""
    dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(AAR_DIR, '*'))):
        if aar.endswith('.aar'):
            continue
        manifest = os.path.join(aar, 'AndroidManifest.xml')
        res = os.path.join(aar, 'res')
        if not os.path.isdir(res):
            continue
        packages.append(re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1))
        out = os.path.join(TARGET, 'aar-res', os.path.basename(aar))
        shutil.rmtree(out, ignore_errors=True)
        shutil.copytree(res, out)
        for values in glob.glob(os.path.join(out, 'values*', '*.xml')):
            text = open(values, encoding='utf-8').read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<id name="([^"]+)">([^<]*)</id>', r'<item type="id" name="\1">\2</item>', fixed)
            if fixed != text:
                open(values, 'w', encoding='utf-8').write(fixed)
        dirs.append(out)
    return dirs, packages


def framework_extra():
    """The API 30+ framework resources that framework-res 29 lacks, with their ids from android-all."""
    apk = os.path.join(TARGET, 'android-extra.apk')
    gen = os.path.join(TARGET, 'android-extra-gen')
    os.makedirs(gen, exist_ok=True)
    run('aapt', 'package', '-f', '-x', '-M', os.path.join(ROOT, 'build', 'android-extra', 'AndroidManifest.xml'),
        '-S', os.path.join(ROOT, 'build', 'android-extra', 'res'), '-I', FRAMEWORK, '-F', apk, '-J', gen)
    return apk


def assets():
    out = os.path.join(TARGET, 'assets')
    shutil.rmtree(out, ignore_errors=True)
    src = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(src):
        shutil.copytree(src, out)
    else:
        os.makedirs(out)
    song_database(out)
    return out


def song_database(out):
    """The bundled song database: src/main/sql/songs.sql run into an SQLite file, gzipped as songs.zip."""
    db = os.path.join(TARGET, 'songs.db')
    if os.path.exists(db):
        os.remove(db)
    con = sqlite3.connect(db)
    con.executescript(open(os.path.join(ROOT, 'src', 'main', 'sql', 'songs.sql'), encoding='utf-8').read())
    con.close()
    with open(db, 'rb') as src, gzip.GzipFile(os.path.join(out, 'songs.zip'), 'wb', mtime=0) as dst:
        shutil.copyfileobj(src, dst)


def main():
    unpack_aars()
    unpack_classes()
    dirs, packages = library_res()
    extra = framework_extra()
    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    args = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
            '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
            '-J', r_dir, '-F', os.path.join(TARGET, 'app.ap_'), '-I', FRAMEWORK, '-I', extra,
            '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for d in dirs:
        args += ['-S', d]
    args += ['-A', assets(), '--extra-packages', ':'.join(sorted(set(packages)))]
    run(*args)


if __name__ == '__main__':
    main()
