#!/usr/bin/env python3
"""Android steps of the Maven build, run by antrun before javac.

Unpacks the AARs that Maven copied, puts their classes on one class folder, makes their resources
readable for Debian's aapt, runs aapt for R and the resource package, makes a copy of android-all
that Kotlin 1.7 can read, and writes the Kotlin compiler's argument files for the main and test
sources. Usage: prepare.py <build dir> <file listing the left-out sources>
"""
import os, re, shutil, struct, subprocess, sys, zipfile

APP_PACKAGE = "com.pelvemex.mba.tsoperator"
# The code reads R under this package too; aapt makes it with the app's own ids.
OTHER_R_PACKAGES = ["com.pelvemex.mba.canarapintotravel"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

root = os.getcwd()
build = os.path.abspath(sys.argv[1])
excludes_file = sys.argv[2]
aars = os.path.join(build, "aars")
unpacked = os.path.join(build, "aar-unpacked")
classes_dir = os.path.join(build, "aar-classes")
res_main = os.path.join(root, "src", "main", "res")


def kotlin_module_too_new(data):
    # A .kotlin_module starts with the count of version ints, then the ints (big-endian).
    try:
        count = struct.unpack(">i", data[:4])[0]
        version = struct.unpack(">%di" % count, data[4:4 + 4 * count])
        return tuple(version[:2]) > (1, 8)
    except struct.error:
        return True


def extract_jar(jar_file, target):
    with zipfile.ZipFile(jar_file) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name.startswith("META-INF/") and not name.endswith(".kotlin_module"):
                continue
            data = jar.read(entry)
            if name.endswith(".kotlin_module") and kotlin_module_too_new(data):
                continue
            path = os.path.join(target, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(data)


def rewrite_values(text):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr\s+format=\"[^\"]*\"\s+name=\"(android:[^\"]+)\"", r'<attr name="\1"', text)
    text = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def copy_res(source, target):
    for folder in os.listdir(source):
        match = re.search(r"-v(\d+)", folder)
        if match and int(match.group(1)) >= 30:
            continue
        for dirpath, _, files in os.walk(os.path.join(source, folder)):
            for name in files:
                src = os.path.join(dirpath, name)
                dst = os.path.join(target, os.path.relpath(src, source))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if name.endswith(".xml"):
                    text = open(src, encoding="utf-8").read()
                    if folder.startswith("values"):
                        text = rewrite_values(text)
                    else:
                        text = text.replace('"@id/', '"@+id/')
                    open(dst, "w", encoding="utf-8").write(text)
                else:
                    shutil.copyfile(src, dst)


def unpack_aars():
    names = sorted(n for n in os.listdir(aars) if n.endswith(".aar"))
    stamp = os.path.join(unpacked, "stamp.txt")
    if os.path.exists(stamp) and open(stamp).read() == "\n".join(names):
        return names
    shutil.rmtree(unpacked, ignore_errors=True)
    shutil.rmtree(classes_dir, ignore_errors=True)
    os.makedirs(classes_dir)
    for name in names:
        folder = os.path.join(unpacked, name[:-4])
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            aar.extractall(os.path.join(folder, "raw"))
        raw = os.path.join(folder, "raw")
        jars = [os.path.join(raw, "classes.jar")]
        libs = os.path.join(raw, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, classes_dir)
        if os.path.isdir(os.path.join(raw, "res")) and os.listdir(os.path.join(raw, "res")):
            copy_res(os.path.join(raw, "res"), os.path.join(folder, "res"))
    open(stamp, "w").write("\n".join(names))
    return names


def aar_package(folder):
    manifest = open(os.path.join(folder, "raw", "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r"package=\"([^\"]+)\"", manifest).group(1)


def run_aapt(names):
    folders = [os.path.join(unpacked, n[:-4]) for n in names]
    folders = [f for f in folders if os.path.isdir(os.path.join(f, "res"))]
    folders.sort(key=lambda f: (not os.path.basename(f).startswith("material-"), f))
    packages = []
    for f in folders:
        package = aar_package(f)
        if package not in packages and package != APP_PACKAGE:
            packages.append(package)
    gen = os.path.join(build, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"), "-S", res_main]
    for f in folders:
        command += ["-S", os.path.join(f, "res")]
    command += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(build, "resources.ap_"),
                "--extra-packages", ":".join(packages + OTHER_R_PACKAGES)]
    subprocess.run(command, check=True)


def stripped_android_all(classpath):
    for entry in classpath:
        if os.path.basename(entry).startswith("android-all-"):
            target = os.path.join(build, "android-all-stripped.jar")
            if not os.path.exists(target) or os.path.getmtime(target) < os.path.getmtime(entry):
                skip = ("native/", "icu/", "res/", "assets/", "resources.arsc")
                with zipfile.ZipFile(entry) as source, \
                        zipfile.ZipFile(target + ".tmp", "w", zipfile.ZIP_STORED) as out:
                    for item in source.infolist():
                        name = item.filename
                        if name.startswith(skip) or name.startswith("META-INF/") and name.endswith(".kotlin_module"):
                            continue
                        out.writestr(name, source.read(item))
                os.replace(target + ".tmp", target)
            return entry, target
    sys.exit("android-all is not on the class path")


def kotlin_sources(folders, excluded=()):
    found = []
    for folder in folders:
        for dirpath, _, files in os.walk(os.path.join(root, folder)):
            for name in files:
                path = os.path.relpath(os.path.join(dirpath, name), root)
                if name.endswith(".kt") and path not in excluded:
                    found.append(os.path.join(root, path))
    return sorted(found)


def write_args(name, classpath, sources, output, extra):
    args = ["-no-stdlib", "-no-reflect", "-jvm-target", "1.8", "-nowarn",
            # android-all marks platform methods with nullability annotations the SDK jar leaves out.
            "-Xnullability-annotations=@android.annotation:ignore",
            "-Xnullability-annotations=@libcore.util:ignore",
            "-Xplugin=" + os.path.join(build, "tools", "kotlin-android-extensions.jar"),
            "-P", "plugin:org.jetbrains.kotlin.android:package=%s,plugin:org.jetbrains.kotlin.android:variant=main;%s"
            % (APP_PACKAGE, res_main),
            "-classpath", os.pathsep.join(classpath), "-d", output] + extra + sources
    with open(os.path.join(build, name), "w") as out:
        out.write("\n".join('"%s"' % a.replace("\\", "\\\\").replace('"', '\\"') for a in args) + "\n")


def main():
    names = unpack_aars()
    run_aapt(names)
    main_cp = open(os.path.join(build, "classpath-main.txt")).read().strip().split(os.pathsep)
    original, stripped = stripped_android_all(main_cp)
    main_cp = [stripped if e == original else e for e in main_cp] + [classes_dir, os.path.join(build, "classes")]
    excluded = set()
    if os.path.exists(excludes_file):
        excluded = {l.strip() for l in open(excludes_file) if l.strip() and not l.startswith("#")}
    write_args("kotlinc-main.args", main_cp,
               kotlin_sources(["src/main/java", "stubs/android"], excluded), os.path.join(build, "classes"), [])
    test_cp = open(os.path.join(build, "classpath-test.txt")).read().strip().split(os.pathsep)
    test_cp = [stripped] + test_cp + [classes_dir, os.path.join(build, "classes")]
    write_args("kotlinc-test.args", test_cp, kotlin_sources(["src/test/java", "stubs/server"]),
               os.path.join(build, "test-classes"), ["-Xfriend-paths=" + os.path.join(build, "classes")])


main()
