/*
 * The device's part that Robolectric does not play (not the project's code): the app's external
 * data folder, which the oblatix SDK's cache sits beside (getExternalFilesDir("..")), and the
 * video decoder: a video file in that cache that the SDK plays has the duration and size its mp4
 * header (mvhd, tkhd) gives, for MediaPlayer and MediaMetadataRetriever; and the display's: a
 * TextureView shown in a window gets its surface, as the device's hardware drawing gives it.
 */
package apphost;

import android.app.Activity;

final class Device {
    private Device() {
    }

    static void prepare(Activity activity) {
        java.io.File external = activity.getExternalFilesDir("..");
        if (external != null && external.getParentFile() != null) {
            external.getParentFile().mkdirs();
            java.io.File cache = new java.io.File(external, "OblatixAdSdk");
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
                java.io.File file = path(source);
                file = file != null && file.isFile() ? file : find(cache, source);
                int duration = file == null ? -1 : duration(file);
                if (duration < 0) {
                    return null;
                }
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                        android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
                int[] size = size(file);
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                        android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(size[0]));
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                        android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(size[1]));
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(duration, 0);
            });
        }
    }

    /** Gives every TextureView shown in a window, that has none yet, its surface. */
    static void display() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            surfaces(windows.getRootView(name));
        }
    }

    private static void surfaces(android.view.View view) {
        if (view instanceof android.view.TextureView) {
            android.view.TextureView texture = (android.view.TextureView) view;
            if (texture.getSurfaceTexture() == null && texture.getSurfaceTextureListener() != null
                    && texture.isShown() && texture.getWidth() > 0) {
                android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
                texture.setSurfaceTexture(surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaces(group.getChildAt(i));
            }
        }
    }

    /** The file a path data source names (a later test's SDK may still keep an earlier test's cache). */
    private static java.io.File path(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field path = source.getClass().getDeclaredField("dataSource");
            path.setAccessible(true);
            return new java.io.File(String.valueOf(path.get(source)));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static java.io.File find(java.io.File folder, org.robolectric.shadows.util.DataSource source) {
        java.io.File[] files = folder.listFiles();
        for (java.io.File file : files == null ? new java.io.File[0] : files) {
            java.io.File found = file.isDirectory() ? find(file, source)
                    : org.robolectric.shadows.util.DataSource.toDataSource(file.getAbsolutePath()).equals(source) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Milliseconds from an mp4's movie header (version 0), else -1. */
    private static int duration(java.io.File file) {
        try {
            java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()));
            byte[] bytes = data.array();
            for (int i = 4; i + 24 <= bytes.length; i++) {
                if (bytes[i] == 'm' && bytes[i + 1] == 'v' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd' && bytes[i + 4] == 0) {
                    long timescale = data.getInt(i + 16) & 0xffffffffL;
                    long units = data.getInt(i + 20) & 0xffffffffL;
                    return timescale == 0 ? -1 : (int) (units * 1000 / timescale);
                }
            }
        } catch (java.io.IOException e) {
            return -1;
        }
        return -1;
    }

    /** Width and height from an mp4's track header (version 0), else 0 and 0. */
    private static int[] size(java.io.File file) {
        try {
            java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()));
            byte[] bytes = data.array();
            for (int i = 4; i + 88 <= bytes.length; i++) {
                if (bytes[i] == 't' && bytes[i + 1] == 'k' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd' && bytes[i + 4] == 0) {
                    return new int[] {data.getInt(i + 80) >>> 16, data.getInt(i + 84) >>> 16};
                }
            }
        } catch (java.io.IOException e) {
            return new int[] {0, 0};
        }
        return new int[] {0, 0};
    }
}
