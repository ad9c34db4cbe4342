package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmapLoader {
    public static Bitmap loadAsset(String asset, Context context, String assetFolder) {
        final AssetManager am = context.getAssets();
        InputStream inputStream;
        try {
            inputStream = am.open(assetFolder + "/" + asset);
            // The result is kept in a static field and returned even after an IOException, so a
            // failed load returns the previous image or null.
            lastDecoded = BitmapFactory.decodeStream(inputStream);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return lastDecoded;
    }

    /**
     * Holds the most recently decoded asset between calls.
     */
    public static Bitmap lastDecoded;
}
