#!/usr/bin/env python3
"""Build step run by Maven at `initialize`: unpacks the AARs, links every res folder with Debian's
aapt into R classes and the resource apk that Robolectric reads, copies the sources that are in
the build, and writes Robolectric's test config.  Usage: prepare.py BUILD_DIR EXCLUDE_LIST"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out, exclude_list = os.path.abspath(sys.argv[1]), sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_aars():
    """Each AAR into out/aar/NAME; its classes.jar into out/classes."""
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(out, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(out, "aar", name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(os.path.join(out, "classes"))
            fix_res(os.path.join(dest, "res"))
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(dest, "res")) and os.listdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
    return packages, res_dirs


def fix_res(res):
    """The AARs' res were built for aapt2; these rewrites let aapt1 (framework API 29) take them."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for path in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[name] = value
    for path in files:
        text = original = open(path, encoding="utf-8").read()
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", fix_styleable, text, flags=re.S)
        if os.path.basename(os.path.dirname(path)).startswith("layout"):
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            open(path, "w", encoding="utf-8").write(text)


def fix_styleable(match):
    seen = set()
    def attr(m):
        tag = m.group(0)
        name = re.search(r'name="([^"]+)"', tag).group(1)
        if name in seen:
            return ""
        seen.add(name)
        if name.startswith("android:"):
            tag = re.sub(r'\s+format="[^"]*"', "", tag)
        return tag
    return re.sub(r"<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>", attr, match.group(0), flags=re.S)


def link_resources(packages, res_dirs):
    gen = os.path.join(out, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(out, "resources.ap_"),
           "--extra-packages", ":".join(p for p in packages if p != "com.tallario.yese")]
    for res in [os.path.join(root, "src/main/res")] + res_dirs:
        if os.path.isdir(res):
            cmd += ["-S", res]
    if os.path.isdir(os.path.join(root, "src/main/assets")):
        cmd += ["-A", os.path.join(root, "src/main/assets")]
    subprocess.run(cmd, check=True)


def copy_sources():
    """src/main/java less the files named in the exclude list (a folder ends with /)."""
    excluded = set()
    if os.path.isfile(exclude_list):
        excluded = {l.strip() for l in open(exclude_list, encoding="utf-8") if l.strip() and not l.startswith("#")}
    src, dest = os.path.join(root, "src/main/java"), os.path.join(out, "src-included")
    shutil.rmtree(dest, ignore_errors=True)
    for dirpath, _, names in os.walk(src):
        for name in names:
            rel = os.path.relpath(os.path.join(dirpath, name), src)
            if rel in excluded or any(rel.startswith(e) for e in excluded if e.endswith("/")):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dest, rel))


def robolectric_config():
    conf = os.path.join(out, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tallario.yese\n"
                % (os.path.join(out, "resources.ap_"), os.path.join(root, "src/main/AndroidManifest.xml")))


packages, res_dirs = unpack_aars()
link_resources(packages, res_dirs)
copy_sources()
robolectric_config()
tls = os.path.join(root, "stubs", "server", "tls.sh")
if os.path.exists(tls):
    subprocess.run(["bash", tls, os.path.join(out, "tls")], check=True)
