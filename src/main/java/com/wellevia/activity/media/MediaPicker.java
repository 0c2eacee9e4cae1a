/*
 * A picker is set up with chained setters, then start stores it in the static pending field and
 * adds a headless PickFragment that launches the system content picker. On the answer, the
 * fragment clears pending and has the picker turn the result into MediasInfo items. Each item is
 * resolved to a file path and type, filtered by count and video limits, and optionally cropped.
 * Only one pick can be pending at a time, since a later start overwrites the field.
 */
package com.wellevia.activity.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;
import com.wellevia.activity.utils.FileDirUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures or videos with the system's picker, keeps a copy of each picked file, and hands
 * them to the listener (an empty list when the player picks nothing). Videos over the size or
 * duration limit are left out; with crop, a picture also gets a square crop of its middle.
 */
public class MediaPicker {

    public interface OnSelectorListener {
        void onResult(List<MediasInfo> mediasInfoList);
    }

    /**
     * Caps how many items are kept; above 1 the system picker also allows multiple selection.
     */
    private int maxPickedNum = 1;
    private MediaType mediaType = MediaType.IMAGE;
    private boolean crop;
    /**
     * Video size limit in bytes; 0 or less turns the size check off.
     */
    private long videoLimitSize;
    /**
     * Video duration limit in milliseconds; 0 or less turns the duration check off.
     */
    private long videoLimitDuration;
    private OnSelectorListener listener;

    /** The picker waiting for the system picker's answer. */
    private static MediaPicker pending;

    public static MediaPicker create() {
        return new MediaPicker();
    }

    public MediaPicker setMaxPickedNum(int max) {
        maxPickedNum = max;
        return this;
    }

    public MediaPicker setMediaType(MediaType type) {
        mediaType = type;
        return this;
    }

    public MediaPicker crop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public MediaPicker setVideoLimitSize(long bytes) {
        videoLimitSize = bytes;
        return this;
    }

    public MediaPicker setVideoLimitDuration(long millis) {
        videoLimitDuration = millis;
        return this;
    }

    public MediaPicker addSelectorListener(OnSelectorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the system picker over the activity; given another context, over the game's activity
     * that the engine registered (with none, it picks nothing).
     */
    public void start(Context context) {
        // Any context that is not an activity, null included, is replaced by the activity the
        // engine registered.
        if (!(context instanceof Activity)) {
            context = ActivityAgent.getInstance().getActivity();
        }
        if (context == null) {
            Logger.error("MediaPicker needs an activity to pick on");
            // With no activity the listener still hears back, at once, with an empty list.
            deliver(new ArrayList<MediasInfo>());
            return;
        }
        // Set before the fragment is added, because the fragment's onCreate reads it to build the
        // intent.
        pending = this;
        ((Activity) context).getFragmentManager().beginTransaction().add(new PickFragment(), "wp_media_picker").commitAllowingStateLoss();
    }

    private Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mediaType == MediaType.IMAGE ? "image/*" : mediaType == MediaType.VIDEO ? "video/*" : "*/*");
        if (mediaType == MediaType.ALL) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        return intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickedNum > 1);
    }

    private List<MediasInfo> picked(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        // A multiple selection arrives as ClipData; a single pick may come only through getData,
        // which is used when the clip yields nothing.
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<MediasInfo> infos = new ArrayList<>();
        for (Uri uri : uris) {
            String type = UriUtils.getType(context, uri);
            String path = UriUtils.getFilePath(context, uri);
            // Example: with maxPickedNum 2 and three readable pictures, the third is skipped; a
            // video over a limit is skipped without using up the cap, and an item whose type is
            // null never gets the video checks.
            if (infos.size() == maxPickedNum || path.isEmpty() || type != null && type.startsWith("video/") && !withinLimits(path)) {
                continue;
            }
            infos.add(new MediasInfo(path, type, crop ? cropped(context, path) : null));
        }
        return infos;
    }

    private boolean withinLimits(String path) {
        // File.length returns 0 for a missing file, so such a file passes the size check.
        if (videoLimitSize > 0 && new File(path).length() > videoLimitSize) {
            return false;
        }
        if (videoLimitDuration > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Example: with a limit of 15000, a duration of "14980" passes and "15010" is left
                // out; a file that reports no duration passes.
                return duration == null || Long.parseLong(duration) <= videoLimitDuration;
            } catch (RuntimeException e) {
                // A source the retriever cannot open, or a duration that does not parse, counts as
                // within the limits.
                return true;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    private static String cropped(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // Example: a 4000x3000 picture gives side 3000 and offsets 500 and 0, which is the centred
        // square.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File file = FileDirUtils.createImageFile(context);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.error("crop " + e);
            return null;
        }
    }

    private void deliver(List<MediasInfo> infos) {
        if (listener != null) {
            listener.onResult(infos);
        }
    }

    /** Asks the system picker, and hears its answer. */
    public static class PickFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null saved state means a fresh add rather than a re-creation, so the picker is
            // launched only once per add.
            if (savedInstanceState == null && pending != null) {
                startActivityForResult(pending.pickIntent(), 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            MediaPicker picker = pending;
            // Cleared before delivering so that a later start is not answered with this result;
            // the fragment then removes itself.
            pending = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (picker != null) {
                // A cancel or any result other than OK delivers an empty list. Otherwise picked
                // runs right here on the main thread, path resolution, metadata reading and
                // cropping included.
                picker.deliver(resultCode == Activity.RESULT_OK ? picker.picked(getActivity(), data) : new ArrayList<MediasInfo>());
            }
        }
    }
}
