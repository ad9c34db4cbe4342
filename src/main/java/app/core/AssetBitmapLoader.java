/*
 * Decodes the image at assetFolder + "/" + asset from the app's assets and returns it. The result
 * is stored in the public static lastDecoded, which every caller shares and each call overwrites.
 * An IOException prints its stack trace and yields null, as does an image BitmapFactory cannot
 * decode.
 */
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
            // The result is kept in a static field; a failed load clears it and returns null.
            lastDecoded = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            lastDecoded = null;
        }

        return lastDecoded;
    }

    public static Bitmap lastDecoded;
}
