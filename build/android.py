#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run in generate-sources (see pom.xml).

1. Unpacks each AAR in target/aar: its classes.jar (and libs/*.jar) into target/classes, its res
   into target/aar-res/<name>, with the three constructs that aapt v1 rejects rewritten.
2. Links src/main/res with every library's res and the assets (src/main/assets plus the VTM theme
   files in target/assets) with Debian's aapt into target/app.ap_, making the app's R.
3. Writes an R class for each library package from its R.txt, with the app's ids.
4. Writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and
   the linked resources are.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "cu.geomix.mwtranstur"

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, "target"))
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
res_root = os.path.join(target, "aar-res")
assets = os.path.join(target, "assets")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "app.ap_")


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith(".class"):
                jar.extract(name, dest)


def fix_res(res):
    """Rewrites what aapt v1 rejects in library resources."""
    for folder, _, files in os.walk(res):
        for f in files:
            path = os.path.join(folder, f)
            if not f.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            new = text
            if os.path.basename(folder).startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(new)


def read_symbols(path):
    symbols = {}
    with open(path) as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, symbols, values):
    by_type = {}
    for (kind, name), (java_type, value) in symbols.items():
        java_type, value = values.get((kind, name), (java_type, value))
        by_type.setdefault(kind, []).append("        public static %s %s = %s;" % (java_type, name, value))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as fh:
        fh.write("package %s;\n\npublic final class R {\n" % package)
        for kind in sorted(by_type):
            fh.write("    public static final class %s {\n%s\n    }\n" % (kind, "\n".join(sorted(by_type[kind]))))
        fh.write("}\n")


def main():
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    libraries = []
    aar_dir = os.path.join(target, "aar")
    for aar in sorted(os.listdir(aar_dir)):
        name = aar[:-4]
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            entries = z.namelist()
            if "classes.jar" in entries:
                unpack_jar(z.open("classes.jar"), classes)
            for entry in entries:
                if entry.startswith("libs/") and entry.endswith(".jar"):
                    unpack_jar(z.open(entry), classes)
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            dest = os.path.join(res_root, name)
            for entry in entries:
                if entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, dest)
            if "R.txt" in entries:
                z.extract("R.txt", dest)
        res = os.path.join(dest, "res")
        if os.path.isdir(res):
            fix_res(res)
        if os.path.exists(os.path.join(dest, "R.txt")):
            libraries.append((package, dest))

    os.makedirs(assets, exist_ok=True)
    own_assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(own_assets):
        shutil.copytree(own_assets, assets, dirs_exist_ok=True)

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", manifest, "-I", FRAMEWORK, "-S", os.path.join(base, "src", "main", "res")]
    for _, dest in libraries:
        if os.path.isdir(os.path.join(dest, "res")):
            command += ["-S", os.path.join(dest, "res")]
    command += ["-A", assets, "-J", gen, "-F", apk, "--output-text-symbols", target]
    subprocess.run(command, check=True)

    values = read_symbols(os.path.join(target, "R.txt"))
    for package, dest in libraries:
        if package != APP_PACKAGE:
            write_r(package, read_symbols(os.path.join(dest, "R.txt")), values)

    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                 % (manifest, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
