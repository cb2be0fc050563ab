/*
 * Runs one of many zero-argument actions, chosen by a kind byte, against a single stored target,
 * so one class can stand for many small callbacks. Most cases hand the target to a screen,
 * repository or factory function; others close resources, cancel a job, await a deferred value,
 * send a ping, or build serializer descriptors. The largest case scans a class loader's roots,
 * using directory URLs as they are and opening each jar named by a manifest URL as a read-only ZIP
 * file system. Every throwable, checked or not, leaves invoke unchanged through sneakyThrow.
 */
package unnamed;

import android.view.Window;

import androidx.compose.ui.hapticfeedback.HapticFeedback;

import com.zenvaria.tv.ZenvariaApplication;
import com.zenvaria.tv.data.repository.AuthRepository;
import com.zenvaria.tv.data.repository.CatalogRepository;
import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime;
import com.zenvaria.tv.data.repository.MediaRepository;
import com.zenvaria.tv.ui.components.DragReorderableListKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionTab;
import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory;
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel;
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterPanelKt;
import com.zenvaria.tv.ui.screens.search.PanelOption;
import com.zenvaria.tv.ui.screens.settings.AddonSetupDialogsKt;
import com.zenvaria.tv.ui.screens.settings.DialogOption;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.settings.ToggleField;
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneKt;
import com.zenvaria.tv.ui.startup.StartupViewModel;
import com.zenvaria.tv.worker.TraktSyncWorker;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class DispatchingThunk implements NoArgAction {
    /**
     * Picks the branch in invoke: values 0 to 27 have explicit cases, and any other value falls to
     * the last one.
     */
    public final byte kind;
    /**
     * Cast inside invoke to whatever type the chosen case expects, so a kind paired with the wrong
     * target fails with ClassCastException.
     */
    public final Object target;
    public DispatchingThunk(byte kind, Object target) {this.kind = kind; this.target = target;}

    @Override
    public final Object invoke() {
        try {
            byte kind = this.kind;
            Object target = this.target;
            switch (kind) {
            case 0: return AddonSetupDialogsKt.onDialogOptionClick((DialogOption) target);
            case 1: return AiSubtitleRenderersFactory.createLazyValue((AiSubtitleRenderersFactory) target);
            case 2: return ZenvariaApplication.createLazyValue((ZenvariaApplication) target);
            // Does not act on the array now; it wraps it in a new ArrayThunk of kind 3.
            case 3: return new ArrayThunk((byte) 3, (Object[]) target);
            case 4: return AuthRepository.createLazyValue((AuthRepository) target);
            case 5: return CatalogRepository.createLazyValue((CatalogRepository) target);
            case 6: return CollectionDetailsScreenKt.onCollectionTabClick((CollectionTab) target);
            case 7: return ((Iterable) target).iterator();
            case 8: return DiscoverFilterPanelKt.onPanelOptionClick((PanelOption) target);
            case 9: return DragReorderableListKt.performHapticFeedback((HapticFeedback) target);
            case 10: {
                AwaitHolder awaitHolder = (AwaitHolder) target;
                // Waits on the holder's deferred, then discards its result and returns Unit.
                awaitHolder.deferred.await();
                return Unit.INSTANCE;
            }
            case 11: {
                TransportChannel channel = (TransportChannel) target;
                try {
                    // Sends a ping with the arguments 2, 0 and false; an IOException closes the
                    // channel with that exception instead of propagating.
                    channel.writer.writePing(2, 0, false);
                } catch (IOException e) {
                    channel.close(2, 2, e);
                }
                return Unit.INSTANCE;
            }
            case 12: return HttpLocalScraperRuntime.createLazyValue((HttpLocalScraperRuntime) target);
            case 13: return MediaRepository.createLazyValue((MediaRepository) target);
            case 14: {
                PolymorphicSource holder = (PolymorphicSource) target;
                // Builds a descriptor under the polymorphic serial name, with elements supplied by
                // a DescriptorLambda bound to the holder, and wraps it with the holder's base
                // class.
                return new ContextBoundDescriptor(CancellableRunner.buildDescriptor("kotlinx.serialization.Polymorphic", PolymorphicNames.baseName, new SerialDescriptorLike[0], new DescriptorLambda((byte) 3, holder)), holder.baseClass);
            }
            // Advances the holder's iterator by one element and returns that element's string
            // form.
            case 15: return ((IteratorHolder) target).next().toString();
            case 16: {
                Resource resource = (Resource) target;
                CloseUtils.closeQuietly(resource);
                return Unit.INSTANCE;
            }
            case 17: {
                OwnerRef ownerRef = (OwnerRef) target;
                CloseUtils.closeQuietly((Closeable) ownerRef.value);
                return Unit.INSTANCE;
            }
            case 18: {
                TaskHolder holder = (TaskHolder) target;
                // Cancels the held job and returns Unit at once, without waiting for it to finish.
                holder.job.cancel();
                return Unit.INSTANCE;
            }
            case 19: {
                // Collects roots from two sources: file URLs returned for the empty resource name,
                // and jar files found through each META-INF/MANIFEST.MF URL; the two lists are
                // joined by plus at the end.
                ClassLoaderScan scan = (ClassLoaderScan) target;
                ClassLoader loader = scan.loader;
                FileSystemLike fileSystem = scan.fs;
                // Collections.list drains the enumeration into an ArrayList up front.
                Iterable resources = Collections.list(loader.getResources(""));
                ArrayList<ColorStop> split = new ArrayList<>();
                Iterator it = resources.iterator();
                while (it.hasNext()) {
                    ColorStop r = null;
                    URL url = (URL) it.next();
                    // Only file-protocol URLs become roots; any other protocol leaves r null, so
                    // the URL is skipped.
                    if (ObjectUtils.areEqual(url.getProtocol(), "file")) {
                        String pathString = FilePath.DIRECTORY_SEPARATOR;
                        // toURI can throw URISyntaxException, which escapes through the outer
                        // catch.
                        FilePath file = ProfileInstallerHelper.fromFile(new File(url.toURI()));
                        r = new ColorStop(fileSystem, file);
                    }
                    if (r != null) {
                        split.add(r);
                    }
                }
                Iterator it2 = Collections.list(loader.getResources("META-INF/MANIFEST.MF")).iterator();
                ArrayList<ColorStop> rootIds = new ArrayList<>();
                while (it2.hasNext()) {
                    ColorStop r2 = null;
                    String url2 = ((URL) it2.next()).toString();
                    // Manifest URLs look like jar:file:/a/b.jar!/META-INF/MANIFEST.MF; a URL
                    // without this prefix adds no root.
                    if (TextPrefixKt.startsWith(url2, "jar:file:", false)) {
                        // The last '!' separates the jar location from the entry path; a URL
                        // without one is skipped.
                        int lastIndexOf = StringExtKt.lastIndexOf(6, url2, "!");
                        if (lastIndexOf != -1) {
                            String pathString2 = FilePath.DIRECTORY_SEPARATOR;
                            // substring(4, lastIndexOf) drops the leading "jar:"; for
                            // jar:file:/a/b.jar!/META-INF/MANIFEST.MF it yields file:/a/b.jar.
                            FilePath file2 = ProfileInstallerHelper.fromFile(new File(URI.create(url2.substring(4, lastIndexOf))));
                            // The handle stays open for the whole parse and is closed on both the
                            // success path and the failure path below.
                            RandomAccessSource fileHandle = fileSystem.openReadOnly(file2);
                            ZipArchiveFileSystem zipFileSystem;
                            try {
                                long l = fileHandle.size();
                                // The end-of-central-directory record is at least 22 bytes long,
                                // so a file shorter than 22 bytes is rejected, and the search
                                // starts 22 bytes before the end.
                                long offset = l - 22;
                                if (offset < 0) {
                                    throw new IOException("not a zip: size=" + fileHandle.size());
                                }
                                // The record may be followed by a comment of up to 65535 bytes, so
                                // the search covers that span and stops at 0 for small files; for
                                // a 1000-byte file it tries offsets 978 down to 0.
                                long last = Math.max(offset - 65536, 0L);
                                CentralDirectory centralDirectory;
                                int commentSize;
                                // Scan backwards for the end of central directory record.
                                while (true) {
                                    // A fresh reader is opened at each candidate offset and closed
                                    // in finally, whether or not the signature matched.
                                    ByteReader zipReader = new ByteReader(fileHandle.sourceAt(offset));
                                    try {
                                        if (zipReader.readIntLe() == 101010256) {
                                            // Masking with 0xffff reads these 16-bit fields as
                                            // unsigned, so counts above 32767 stay positive.
                                            int diskNumber = zipReader.readShortLe() & 0xffff;
                                            int totalEntriesDisk = zipReader.readShortLe() & 0xffff;
                                            long entries = zipReader.readShortLe() & 0xffff;
                                            long totalEntries = zipReader.readShortLe() & 0xffff;
                                            // Archives split across disks are rejected: both disk
                                            // numbers must be 0 and the two entry counts must
                                            // agree.
                                            if (entries != totalEntries || diskNumber != 0 || totalEntriesDisk != 0) {
                                                throw new IOException("unsupported zip: spanned");
                                            }
                                            // Skips the 4-byte central directory size; entries are
                                            // read by count, so the size is not needed.
                                            zipReader.skip(4);
                                            // Masking keeps offsets of 2 GiB and above from
                                            // turning negative.
                                            long centralDirectoryOffset = (long) zipReader.readIntLe() & 0xffffffffL;
                                            commentSize = zipReader.readShortLe() & 0xffff;
                                            centralDirectory = new CentralDirectory(entries, centralDirectoryOffset, commentSize);
                                            // Reads past the comment so the whole record is
                                            // consumed; the text itself is discarded.
                                            zipReader.readString((long) commentSize);
                                            break;
                                        }
                                    } finally {
                                        zipReader.close();
                                    }
                                    // No signature at this offset: step back one byte, and give up
                                    // once the search passes the lowest allowed offset.
                                    offset--;
                                    if (offset < last) {
                                        throw new IOException("not a zip: end of central directory signature not found");
                                    }
                                }
                                // A ZIP64 locator, if present, occupies the 20 bytes just before
                                // the classic record; when it is found, the entry count and
                                // directory offset are taken from the ZIP64 record, which can hold
                                // values beyond the classic 16- and 32-bit limits.
                                long zip64EocdLocatorOffset = offset - 20;
                                if (zip64EocdLocatorOffset > 0) {
                                    ByteReader locatorReader = new ByteReader(fileHandle.sourceAt(zip64EocdLocatorOffset));
                                    try {
                                        if (locatorReader.readIntLe() == 117853008) {
                                            int diskNumberWithStartOfZip64Eocd = locatorReader.readIntLe();
                                            long offsetOfZip64Eocd = locatorReader.readLongLe();
                                            // The field after the 64-bit offset is the total disk
                                            // count, which must be 1, and the ZIP64 record must
                                            // start on disk 0.
                                            if (locatorReader.readIntLe() != 1 || diskNumberWithStartOfZip64Eocd != 0) {
                                                throw new IOException("unsupported zip: spanned");
                                            }
                                            ByteReader zip64zipReader = new ByteReader(fileHandle.sourceAt(offsetOfZip64Eocd));
                                            try {
                                                int sigZip64 = zip64zipReader.readIntLe();
                                                if (sigZip64 != 101075792) {
                                                    throw new IOException("bad zip: expected " + ZipEntries.hex(101075792) + " but was " + ZipEntries.hex(sigZip64));
                                                }

                                                // Skips the ZIP64 record's size and version fields
                                                // to reach the disk numbers.
                                                zip64zipReader.skip(12L);
                                                int diskNumber = zip64zipReader.readIntLe();
                                                int totalEntriesDisk = zip64zipReader.readIntLe();
                                                long entries = zip64zipReader.readLongLe();
                                                long totalEntries = zip64zipReader.readLongLe();
                                                if (entries != totalEntries || diskNumber != 0 || totalEntriesDisk != 0) {
                                                    throw new IOException("unsupported zip: spanned");
                                                }
                                                // Skips the 8-byte directory size, as in the classic
                                                // record.
                                                zip64zipReader.skip(8L);
                                                long centralDirectoryOffset = zip64zipReader.readLongLe();
                                                // The comment size still comes from the classic
                                                // record, since the ZIP64 record carries none.
                                                centralDirectory = new CentralDirectory(entries, centralDirectoryOffset, commentSize);
                                            } catch (Throwable t) {
                                                try {
                                                    zip64zipReader.close();
                                                } catch (Throwable closeError) {
                                                    Suppression.addSuppressed(t, closeError);
                                                }
                                                throw t;
                                            }
                                            zip64zipReader.close();
                                        }
                                    } catch (Throwable t) {
                                        try {
                                            locatorReader.close();
                                        } catch (Throwable closeError) {
                                            Suppression.addSuppressed(t, closeError);
                                        }
                                        throw t;
                                    }
                                    locatorReader.close();
                                }

                                ArrayList centralDirectoryRecord = new ArrayList();
                                ByteReader entryReader = new ByteReader(fileHandle.sourceAt(centralDirectory.offset));
                                try {
                                    long entryCount = centralDirectory.entries;

                                    // Reads exactly the declared number of central directory
                                    // headers, one after another, from a single reader.
                                    for (long i = 0L; i < entryCount; ++i) {
                                        ZipEntryInfo entry = ZipEntries.readEntry(entryReader);
                                        // Every local header must lie before the central
                                        // directory; an offset at or past it marks the archive as
                                        // corrupt.
                                        if (entry.offset >= centralDirectory.offset) {
                                            throw new IOException("bad zip: local file header offset >= central directory offset");
                                        }

                                        FilePath root = ClassLoaderScan.ROOT;
                                        // Only entries whose canonical path passes keepPath are
                                        // indexed; the others are read and dropped.
                                        if (ZipNames.keepPath(entry.canonicalPath)) {
                                            centralDirectoryRecord.add(entry);
                                        }
                                    }
                                } catch (Throwable t) {
                                    try {
                                        entryReader.close();
                                    } catch (Throwable closeError) {
                                        Suppression.addSuppressed(t, closeError);
                                    }
                                    throw t;
                                }
                                entryReader.close();

                                // Builds the index that the new ZIP file system receives.
                                LinkedHashMap index = ZipEntries.buildIndex(centralDirectoryRecord);
                                zipFileSystem = new ZipArchiveFileSystem(file2, fileSystem, index);
                            } catch (Throwable e) {
                                // A parse failure closes the handle and rethrows, so one bad jar
                                // ends the whole scan with that error.
                                if (fileHandle != null) {
                                    try {
                                        fileHandle.close();
                                    } catch (Throwable closeError) {
                                        Suppression.addSuppressed(e, closeError);
                                    }
                                }
                                throw e;
                            }
                            try {
                                // On success a close error is ignored, so the already-parsed index
                                // is kept.
                                fileHandle.close();
                            } catch (Throwable ignored) {
                            }
                            FilePath root = ClassLoaderScan.ROOT;
                            // Each jar contributes a root at the top of its own ZIP file system,
                            // while a directory root pairs the outer file system with the
                            // directory path.
                            r2 = new ColorStop(zipFileSystem, root);
                        }
                    }

                    if (r2 != null) {
                        rootIds.add(r2);
                    }
                }

                return CollectionConverters.plus(split, rootIds);
            }
            case 20: {
                ConfigHolder configHolder = (ConfigHolder) target;
                // Builds a descriptor with no type parameters, with elements supplied by a
                // ConfigSerializerHolder of kind 0 wrapping the holder.
                return CancellableRunner.buildDescriptor("io.github.jan.supabase.gotrue.providers.builtin.DefaultAuthProvider.Config", PolymorphicNames.configName, new SerialDescriptorLike[0], new ConfigSerializerHolder(configHolder, (byte) 0));
            }
            case 21:
                // Returns the target unchanged, acting as a constant supplier.
                return target;
            case 22: {
                DescriptorBuilder builder = (DescriptorBuilder) target;
                // Hashes the builder together with its own descriptor.
                return DescriptorHashing.hashCodeOf(builder, builder.descriptor);
            }
            // Resolves only the list's first element; an empty list throws
            // IndexOutOfBoundsException.
            case 23: return ((TypeRef) ((ArrayList) target).get(0)).resolve();
            case 24: return SettingsScreenKt.onToggleFieldClick((ToggleField) target);
            case 25: return SportsGuidePaneKt.applyToWindow((Window) target);
            case 26: return StartupViewModel.createLazyValue((StartupViewModel) target);
            case 27: return SubtitleTranslationManager.forModel((SubtitleAiModel) target);
            // Reached for kind 28 and for every value outside 0 to 27.
            default: return TraktSyncWorker.createLazyValue((TraktSyncWorker) target);
            }
        } catch (Throwable thrown) {
            // The throwable is rethrown untouched; sneakyThrow never returns, so the throw keyword
            // only gives the statement a form Java accepts.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at runtime, so the throwable is thrown
        // as it is, even a checked one.
        throw (T) thrown;
    }
}
