/*
 * Installs web packages into per-version directories managed by RuntimeStorage, either from the
 * bundled live_h5 asset folder or from a downloaded zip. Both paths fill a "<sanitized
 * version>.staging" directory under packagesDir, check that manifest.json and index.html exist and
 * the manifest parses, then delete the version directory and rename staging into its place. When
 * the rename fails they copy the files and delete staging instead. The zip path can first compare
 * the file's SHA-256 hex digest and refuses entries that resolve outside staging. Both install
 * paths for one version use the same staging name.
 */
package app.packages;

import kotlin.text.Charsets;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.res.AssetManager;

import app.live.core.AppUtils;

import kotlin.collections.AbstractIterator;
import kotlin.collections.ArraysKt;
import config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLog;


public final class PackageInstaller {
    public final Context context;
    public final RuntimeStorage store;

    public PackageInstaller(Context context, RuntimeStorage store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Returns the bundled version string. It skips copying when that version is already installed
     * with a version code at least as high as the asset's.
     */
    public final String installBundledPackage() throws IOException {
        String manifestText;
        try {
            Reader inputStreamReader = new InputStreamReader(this.context.getAssets().open("live_h5/manifest.json"), Charsets.UTF_8);
            BufferedReader reader = inputStreamReader instanceof BufferedReader ? (BufferedReader) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
            try {
                manifestText = kotlin.io.TextStreamsKt.readText(reader);
            } catch (Throwable e) {
                kotlin.io.CloseableKt.closeFinally(reader, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(reader, null);
        } catch (Exception e) {
            manifestText = null;
        }
        if (manifestText == null) {
            throw new IllegalStateException("bundled manifest.json missing".toString());
        }
        LocalPackageManifest assetManifest = LocalPackageManifest.ManifestParser.parse(manifestText);
        String version = assetManifest.version;
        long versionCode = assetManifest.versionCode;
        // When the store does not report the version ready, the code comparison is skipped and the
        // bundle is installed outright.
        if (this.store.isVersionReady(version)) {
            LocalPackageManifest installedManifest;
            try {
                installedManifest = readManifest(version);
            } catch (Throwable e) {
                // An installed manifest that is unreadable or invalid counts as absent, which
                // forces a refresh. For example, installed code 3 and asset code 3 returns early,
                // while installed code 2 and asset code 3 reinstalls.
                installedManifest = null;
            }
            // A same-name package with a higher code came from an update; the bundled copy must not
            // overwrite it.
            if (installedManifest != null && installedManifest.versionCode >= versionCode) {
                AppLog.info("PackageInstaller", "bundled package already installed version=" + version + " code=" + versionCode);
                return version;
            }
            AppLog.info("PackageInstaller", "bundled package refresh version=" + version + " installedCode=" + (installedManifest != null ? installedManifest.versionCode : 0L) + " assetCode=" + versionCode);
        }
        File staging = new File(this.store.packagesDir, (RuntimeStorage.sanitizeName(version) + ".staging"));
        // Leftovers from an interrupted earlier run are removed so they cannot mix into the new
        // copy.
        deleteRecursively(staging);
        staging.mkdirs();
        AssetManager assets = this.context.getAssets();
        copyAssetTree(assets, "live_h5", staging);
        // Validation runs before the target is touched, so a bad bundle throws and leaves the
        // current install in place.
        validatePackage(staging);
        File target = this.store.getVersionDir(version);
        // The old version directory is removed first because renameTo onto an existing non-empty
        // directory does not succeed.
        deleteRecursively(target);
        // renameTo can fail, for example across file systems; copying and then deleting staging
        // gives the same final layout.
        if (!staging.renameTo(target)) {
            copyRecursively(staging, target);
            deleteRecursively(staging);
        }
        AppLog.info("PackageInstaller", "bundled package installed version=" + version + " code=" + versionCode);
        return version;
    }

    /**
     * With a blank expectedSha256 the file is extracted unchecked. Otherwise the whole file is
     * hashed before any extraction, and a mismatch throws before staging is created.
     */
    public final void installZipPackage(String version, File file, String expectedSha256) throws IOException, NoSuchAlgorithmException {
        if (StringsKt.isBlank(expectedSha256)) {
            AppLog.warn("PackageInstaller", "package_sha256 empty — skip checksum, version=" + version, null);
        } else {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    // read returns -1 at end of file, which ends the loop.
                    if (read <= 0) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                }
            } catch (Throwable e) {
                kotlin.io.CloseableKt.closeFinally(fileInputStream, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(fileInputStream, null);
            byte[] digestBytes = digest.digest();
            // Empty separator, prefix and postfix with limit -1 join every byte's two hex digits,
            // giving 64 characters for SHA-256.
            String actualSha = ArraysKt.joinToString(digestBytes, "", "", "", -1, "...", HexByteFormatter.INSTANCE);
            // The comparison ignores case, so an uppercase expected digest still matches the
            // lowercase output.
            if (!StringsKt.equals(actualSha, expectedSha256, true)) {
                throw new IllegalStateException(("checksum mismatch expected=" + expectedSha256 + " actual=" + actualSha).toString());
            }
        }
        File staging = new File(this.store.packagesDir, (RuntimeStorage.sanitizeName(version) + ".staging"));
        // Staging is cleared before extraction, so files left by an aborted extraction, including
        // one stopped by a rejected entry, are removed on the next attempt.
        deleteRecursively(staging);
        staging.mkdirs();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
        try {
            ZipEntry entry = zin.getNextEntry();
            byte[] buffer = new byte[8192];
            while (entry != null) {
                File entryFile = new File(staging, entry.getName());
                // Both paths are canonicalized so ".." segments and links are resolved before
                // comparison. For example, with staging /p/1.staging, the entry "../evil" resolves
                // to /p/evil and is rejected. The separator appended below stops a sibling such as
                // /p/1.staging2 from passing the prefix test.
                File canonicalRoot = staging.getCanonicalFile();
                File canonicalFile = entryFile.getCanonicalFile();
                String canonicalPath = canonicalFile.getPath();
                // Reject entries that would resolve outside the staging directory.
                if (!StringsKt.startsWith(canonicalPath, canonicalRoot.getPath() + File.separator, false) && !Intrinsics.areEqual(canonicalFile, canonicalRoot)) {
                    throw new SecurityException("zip slip blocked: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    // Archives may list a file without a preceding directory entry, so missing
                    // parents are created here.
                    File parentFile = entryFile.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    try {
                        while (true) {
                            // ZipInputStream.read returns only the current entry's data and -1 at
                            // its end, so each output file gets exactly one entry's bytes.
                            int read = zin.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            fout.write(buffer, 0, read);
                        }
                    } catch (Throwable e) {
                        kotlin.io.CloseableKt.closeFinally(fout, e);
                        throw e;
                    }
                    kotlin.io.CloseableKt.closeFinally(fout, null);
                }
                zin.closeEntry();
                entry = zin.getNextEntry();
            }
        } catch (Throwable e) {
            kotlin.io.CloseableKt.closeFinally(zin, e);
            throw e;
        }
        kotlin.io.CloseableKt.closeFinally(zin, null);
        // listFiles returns null when staging cannot be listed; that case becomes an empty list,
        // so the flatten check is simply skipped.
        File[] stagedFiles = staging.listFiles();
        List entries = null;
        if (stagedFiles != null) {
            List filtered = new ArrayList();
            for (File child : stagedFiles) {
                if (!Intrinsics.areEqual(child.getName(), ".") && !Intrinsics.areEqual(child.getName(), "..")) {
                    filtered.add(child);
                }
            }
            entries = filtered;
        }
        if (entries == null) {
            entries = kotlin.collections.CollectionsKt.emptyList();
        }
        List<File> children = entries;
        // Archives packed with a single top-level folder are moved up one level.
        if (children.size() == 1 && ((File) children.get(0)).isDirectory()) {
            File nested = children.get(0);
            // Only a lone folder that itself holds index.html or manifest.json is lifted. For
            // example, an archive of "dist/index.html" has dist moved to "<name>.staging.flatten",
            // staging deleted, and the flatten directory renamed back to the staging name.
            if (new File(nested, "index.html").isFile() || new File(nested, "manifest.json").isFile()) {
                // The folder is moved through a sibling path because a directory cannot be renamed
                // onto its own parent.
                File flatten = new File(staging.getParentFile(), staging.getName() + ".flatten");
                deleteRecursively(flatten);
                nested.renameTo(flatten);
                deleteRecursively(staging);
                flatten.renameTo(staging);
            }
        }
        // The check runs after flattening, so it inspects the directory that will actually become
        // the version root.
        validatePackage(staging);
        File target = this.store.getVersionDir(version);
        deleteRecursively(target);
        if (!staging.renameTo(target)) {
            copyRecursively(staging, target);
            deleteRecursively(staging);
        }
        AppLog.info("PackageInstaller", "zip package installed version=" + version);
    }

    /**
     * Recursively copies an asset path to targetDir. A path whose list is null or empty is treated
     * as a single file and targetDir becomes that file. Otherwise each child is copied directly or
     * recursed into according to its own listing.
     */
    public static void copyAssetTree(AssetManager assets, String assetPath, File targetDir) throws IOException {
        String[] children = assets.list(assetPath);
        if (children == null || children.length == 0) {
            File parentFile = targetDir.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            InputStream in = assets.open(assetPath);
            try {
                FileOutputStream fout = new FileOutputStream(targetDir);
                try {
                    AppUtils.copyStream(in, fout, 8192);
                } catch (Throwable e) {
                    kotlin.io.CloseableKt.closeFinally(fout, e);
                    throw e;
                }
                kotlin.io.CloseableKt.closeFinally(fout, null);
            } catch (Throwable e) {
                kotlin.io.CloseableKt.closeFinally(in, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(in, null);
        } else {
            targetDir.mkdirs();
            for (String child : children) {
                // With assetPath "live_h5" and child "js" the child path is "live_h5/js"; with an
                // empty assetPath it is just "js".
                String childPath = assetPath.length() == 0 ? child : assetPath + "/" + child;
                File targetChild = new File(targetDir, child);
                String[] grandChildren = assets.list(childPath);
                // A child with no listed children is opened and copied as a file at this level
                // rather than through another recursive call.
                if (grandChildren == null || grandChildren.length == 0) {
                    File parentFile = targetChild.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    InputStream in = assets.open(childPath);
                    try {
                        FileOutputStream fout = new FileOutputStream(targetChild);
                        try {
                            AppUtils.copyStream(in, fout, 8192);
                        } catch (Throwable e) {
                            kotlin.io.CloseableKt.closeFinally(fout, e);
                            throw e;
                        }
                        kotlin.io.CloseableKt.closeFinally(fout, null);
                    } catch (Throwable e) {
                        kotlin.io.CloseableKt.closeFinally(in, e);
                        throw e;
                    }
                    kotlin.io.CloseableKt.closeFinally(in, null);
                } else {
                    copyAssetTree(assets, childPath, targetChild);
                }
            }
        }
    }

    /**
     * The manifest check comes first, so a package lacking both files reports the missing
     * manifest. A present manifest with a blank version still fails, through the
     * IllegalStateException from parse.
     */
    public static void validatePackage(File dir) {
        if (!new File(dir, "manifest.json").isFile()) {
            throw new IllegalArgumentException("package missing manifest.json".toString());
        } else if (!new File(dir, "index.html").isFile()) {
            throw new IllegalArgumentException("package missing index.html".toString());
        } else {
            LocalPackageManifest.ManifestParser.parse(AppUtils.readFileText(new File(dir, "manifest.json")));
        }
    }

    /**
     * Reads the installed copy in the version directory; it throws when the file is missing or
     * fails to parse, and installBundledPackage treats that as no installed manifest.
     */
    public final LocalPackageManifest readManifest(String version) {
        return LocalPackageManifest.ManifestParser.parse(AppUtils.readFileText(new File(this.store.getVersionDir(version), "manifest.json")));
    }

    // Walks the tree bottom-up so directories are emptied before they are deleted.
    public static void deleteRecursively(File file) {
        // A missing path is a no-op, so callers can clear staging or target directories without
        // checking first.
        if (!file.exists()) {
            return;
        }
        java.util.Iterator<File> iterator = kotlin.io.FilesKt.walkBottomUp(file).iterator();
        while (iterator.hasNext()) {
            ((File) iterator.next()).delete();
        }
    }

    /**
     * A plain file is copied after its parent directories are created. A directory is recreated
     * and each child copied under the same name, and a null listing leaves the new directory
     * empty.
     */
    public static void copyRecursively(File source, File target) throws FileNotFoundException {
        if (!source.isDirectory()) {
            File parentFile = target.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            FileInputStream in = new FileInputStream(source);
            try {
                FileOutputStream out = new FileOutputStream(target);
                try {
                    AppUtils.copyStream(in, out, 8192);
                } catch (Throwable e) {
                    kotlin.io.CloseableKt.closeFinally(out, e);
                    throw e;
                }
                kotlin.io.CloseableKt.closeFinally(out, null);
            } catch (Throwable e) {
                kotlin.io.CloseableKt.closeFinally(in, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(in, null);
            return;
        }
        target.mkdirs();
        File[] files = source.listFiles();
        if (files != null) {
            for (File child : files) {
                copyRecursively(child, new File(target, child.getName()));
            }
        }
    }
}
