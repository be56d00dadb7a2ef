package ir.velbelix.examapp.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;

import b.a.a.u.h;
import b.a.a.u.m;
import ir.velbelix.examapp.R;

public class ResourceManager {
    private h imageLoader;
    private b.a.a.m appManager;
    private FontManager fontManager;

    private static ResourceManager instance;

    public static long minutesBetween(long date1, long date2) {
        return (date2 - date1) / (1000 * 60);
    }

    // A singleton class
    private ResourceManager() {
        // appManager
        appManager = m.a(MyApplication.getAppContext());

        // imageLoader
        imageLoader = new h(appManager,
                new h.e() {
                    private LruCache<String, Bitmap> cache = new LruCache<>((int) Runtime.getRuntime().maxMemory() / 1024 / 8);

                    @Override
                    public Bitmap a(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void a(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });

        // fontManager
        fontManager = new FontManager(MyApplication.getAppContext());
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public h getImageLoader() {
        return imageLoader;
    }

    public b.a.a.m getAppManager() {
        return appManager;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public class FontManager {
        public String nazaninKey, koodakKey, trafficKey, yekanKey;
        private LruCache<String, Typeface> fonts = new LruCache<>(5);

        public FontManager(Context context) {
            nazaninKey = context.getString(R.string.font_style_nazanin);
            koodakKey = context.getString(R.string.font_style_koodak);
            trafficKey = context.getString(R.string.font_style_traffic);
            yekanKey = context.getString(R.string.font_style_yekan);

            AssetManager assets = context.getAssets();
            Typeface nazaninFont = Typeface.createFromAsset(assets, "fonts/nazanin.ttf"),
                    koodakFont = Typeface.createFromAsset(assets, "fonts/koodak.ttf"),
                    trafficFont = Typeface.createFromAsset(assets, "fonts/traffic.ttf"),
                    yekanFont = Typeface.createFromAsset(assets, "fonts/yekan.ttf");

            putFont(nazaninKey, nazaninFont);
            putFont(koodakKey, koodakFont);
            putFont(trafficKey, trafficFont);
            putFont(yekanKey, yekanFont);
        }

        public void putFont(String fontName, Typeface typeface) {
            fonts.put(fontName, typeface);
        }
    }
}
