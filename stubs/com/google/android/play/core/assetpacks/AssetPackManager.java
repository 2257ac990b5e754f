// Stand-in for Play asset delivery's pack manager and the Play Store behind it (neither is here).
// The store holds the packs that a run or test puts in `packs`, as the Play Console would: a pack
// name and the folder with the pack's files. A held pack is NOT_INSTALLED until fetched; a fetch
// copies its files to files/assetpacks/<name> and reports PENDING, DOWNLOADING and COMPLETED to
// every listener on the main thread (a pack already there is only COMPLETED; FAILED when a copy
// fails, after which the store no longer serves that pack). A pack the store does not hold fails
// its Task and reaches no listener.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A concrete class in this stub; Play's AssetPackManager is an interface, obtained through
 * AssetPackManagerFactory.
 */
public class AssetPackManager {
    public static final Map<String, File> packs = new HashMap<>();

    private final File installDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Set<String> failed = new HashSet<>();

    AssetPackManager(Context context) {
        installDir = new File(context.getFilesDir(), "assetpacks");
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        try {
            for (String name : packNames) {
                long total = totalBytes(served(name));
                boolean installed = new File(installDir, name).isDirectory();
                states.put(name, new State(name, installed ? AssetPackStatus.COMPLETED : AssetPackStatus.NOT_INSTALLED,
                        installed ? total : 0, total));
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(() -> states);
    }

    /**
     * Copies every file on the calling thread and returns an already finished Task; Play's fetch
     * returns at once and downloads in the background.
     */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        try {
            for (String name : packNames) {
                states.put(name, install(name, served(name)));
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(() -> states);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the activity and always fails; Play's shows a dialog asking to download over mobile
     * data and completes with the user's answer.
     */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forException(new IllegalStateException("no download is waiting for Wi-Fi"));
    }

    public AssetPackLocation getPackLocation(String packName) {
        File dir = new File(installDir, packName);
        return dir.isDirectory() ? dir::getAbsolutePath : null;
    }

    private File served(String name) throws IOException {
        File source = packs.get(name);
        if (source == null || failed.contains(name)) {
            throw new IOException("the store does not serve asset pack " + name);
        }
        return source;
    }

    private static List<Path> files(File folder) throws IOException {
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            return walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    private static long totalBytes(File folder) throws IOException {
        long total = 0;
        for (Path file : files(folder)) {
            total += Files.size(file);
        }
        return total;
    }

    private AssetPackState install(String name, File source) throws IOException {
        long total = totalBytes(source);
        File target = new File(installDir, name);
        if (!target.isDirectory()) {
            report(new State(name, AssetPackStatus.PENDING, 0, total));
            report(new State(name, AssetPackStatus.DOWNLOADING, 0, total));
            Path staging = new File(installDir, name + ".download").toPath();
            long done = 0;
            try {
                for (Path file : files(source)) {
                    Path copy = staging.resolve(source.toPath().relativize(file).toString());
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                    done += Files.size(file);
                    report(new State(name, AssetPackStatus.DOWNLOADING, done, total));
                }
                Files.move(staging, target.toPath());
            } catch (IOException e) {
                failed.add(name);
                report(new State(name, AssetPackStatus.FAILED, done, total));
                throw e;
            }
        }
        // Goes from DOWNLOADING straight to COMPLETED; Play reports TRANSFERRING in between, while
        // it moves the downloaded files into place.
        State completed = new State(name, AssetPackStatus.COMPLETED, total, total);
        report(completed);
        return completed;
    }

    private void report(AssetPackState state) {
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(state);
            }
        });
    }

    private static final class State implements AssetPackState {
        private final String name;
        private final int status;
        private final long bytesDownloaded;
        private final long totalBytesToDownload;

        State(String name, int status, long bytesDownloaded, long totalBytesToDownload) {
            this.name = name;
            this.status = status;
            this.bytesDownloaded = bytesDownloaded;
            this.totalBytesToDownload = totalBytesToDownload;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public long bytesDownloaded() {
            return bytesDownloaded;
        }

        @Override
        public long totalBytesToDownload() {
            return totalBytesToDownload;
        }

        @Override
        public String toString() {
            return name + " status " + status + ", " + bytesDownloaded + "/" + totalBytesToDownload;
        }
    }
}
