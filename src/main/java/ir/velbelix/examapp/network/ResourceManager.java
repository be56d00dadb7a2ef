/*
 * Holds one shared set of app-wide resources: a Volley request queue, an image loader backed by an
 * in-memory bitmap cache, and a font registry loaded from assets. getInstance builds the single
 * instance on its first call. The constructor creates the queue before the loader because the
 * loader wraps it. Every part is built from MyApplication's context, so that context must be
 * available before the first call. minutesBetween is a standalone time helper.
 */
package ir.velbelix.examapp.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import ir.velbelix.examapp.R;

public class ResourceManager {
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private FontManager fontManager;

    private static ResourceManager instance;

    /**
     * Integer division drops any partial minute, so 150000 ms apart gives 2, and the result is
     * negative when date2 is earlier than date1.
     */
    public static long minutesBetween(long date1, long date2) {
        return (date2 - date1) / (1000 * 60);
    }

    // A singleton class
    private ResourceManager() {
        // requestQueue
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());

        // imageLoader
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // The cast applies to maxMemory before the divisions, so the limit is one
                    // eighth of the maximum heap in kilobytes; for example, a 256 MB heap gives
                    // 268435456 / 1024 / 8 = 32768 KB.
                    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) Runtime.getRuntime().maxMemory() / 1024 / 8) {
                        // the limit is in kilobytes, so each bitmap counts by its size
                        @Override
                        protected int sizeOf(String key, Bitmap bitmap) {
                            return bitmap.getByteCount() / 1024;
                        }
                    };

                    @Override
                    public Bitmap getBitmap(String url) {
                        // Returns null on a miss, which makes the ImageLoader fetch the image
                        // through the request queue.
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });

        // fontManager
        fontManager = new FontManager(MyApplication.getAppContext());
    }

    /**
     * Lazily creates the instance on the first call and hands back that same object on every later
     * call.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    /**
     * An inner, non-static class, so each FontManager belongs to a ResourceManager; it maps style
     * names read from string resources to typefaces.
     */
    public class FontManager {
        public String nazaninKey, koodakKey, trafficKey, yekanKey;
        /**
         * Holds at most five entries, so the four built-in fonts all fit, but adding two more
         * evicts the least recently used one.
         */
        private LruCache<String, Typeface> fonts = new LruCache<>(5);

        public FontManager(Context context) {
            nazaninKey = context.getString(R.string.font_style_nazanin);
            koodakKey = context.getString(R.string.font_style_koodak);
            trafficKey = context.getString(R.string.font_style_traffic);
            yekanKey = context.getString(R.string.font_style_yekan);

            AssetManager assets = context.getAssets();
            // Each file must exist under assets/fonts, because createFromAsset throws for a
            // missing file and the constructor would fail with it.
            Typeface nazaninFont = Typeface.createFromAsset(assets, "fonts/nazanin.ttf"),
                    koodakFont = Typeface.createFromAsset(assets, "fonts/koodak.ttf"),
                    trafficFont = Typeface.createFromAsset(assets, "fonts/traffic.ttf"),
                    yekanFont = Typeface.createFromAsset(assets, "fonts/yekan.ttf");

            putFont(nazaninKey, nazaninFont);
            putFont(koodakKey, koodakFont);
            putFont(trafficKey, trafficFont);
            putFont(yekanKey, yekanFont);
        }

        /**
         * Putting a name that is already present replaces its typeface.
         */
        public void putFont(String fontName, Typeface typeface) {
            fonts.put(fontName, typeface);
        }
    }
}
