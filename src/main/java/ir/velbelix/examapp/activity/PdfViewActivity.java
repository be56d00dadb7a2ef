/*
 * onCreate starts one background thread that copies the URL's bytes into a fixed cache file, then
 * posts back to the UI thread to open that file with a ParcelFileDescriptor and a PdfRenderer. The
 * renderer and the descriptor are fields because the page adapter draws from the renderer while
 * the list scrolls and onDestroy closes both. Any failure ends the screen. A missing extra ends it
 * at once, and a failed download or an unreadable file ends it with a toast.
 */
package ir.velbelix.examapp.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the PDF at the "mediaLink" URL (from MediaListAdapter): it is downloaded into the cache
 * on a background thread, then its pages are drawn one under the other with PdfRenderer.
 */
public class PdfViewActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private RecyclerView pageList;
    /**
     * Set only by open on the UI thread; the adapter reads it for the page count and the pages, so
     * the adapter is attached only after it is set.
     */
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        progressBar = findViewById(R.id.pdf_progress);
        pageList = findViewById(R.id.pdf_pages);
        pageList.setLayoutManager(new LinearLayoutManager(this));

        // Without a link there is nothing to show, so the screen closes before any download
        // starts.
        final String link = getIntent().getStringExtra("mediaLink");
        if (link == null) {
            finish();
            return;
        }
        // The same cache file name is used every time, so each download replaces the one before.
        final File file = new File(getCacheDir(), "media.pdf");
        progressBar.setVisibility(View.VISIBLE);
        // Network access can't run on the main thread, so the download runs on a plain thread and
        // only the view work is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(link, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the download ran; the posted runnable still
                        // runs, so it stops here instead of touching a closing activity.
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // Because of the short-circuit, open is called only when the download
                        // succeeded.
                        if (!ok || !open(file)) {
                            Toast.makeText(PdfViewActivity.this, "نمایش فایل ممکن نشد", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String link, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            // Any status other than 200 returns false before the file is opened, so an error page
            // is never saved as the PDF.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; each chunk of up to 8192 bytes is written
            // as it arrives.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is released on every path, including the early return and an
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean open(File file) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // PdfRenderer reads the document structure here, so a file that is not a valid PDF
            // fails at this step and open returns false.
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
        pageList.setAdapter(new PageAdapter());
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) {
                // The renderer is closed before the descriptor it reads from.
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // One row per page; a page is drawn when its row is bound, at the width of the list.
    private class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new PageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // The renderer allows one open page at a time, so each page is opened, drawn and
            // closed within this call before the next row binds.
            PdfRenderer.Page page = renderer.openPage(position);
            // Before the list is laid out its width is 0, so the page's own width in points is
            // used instead.
            int width = pageList.getWidth() > 0 ? pageList.getWidth() : page.getWidth();
            // The height keeps the page's aspect ratio with integer division; for example, a
            // 612x792 page at width 1080 gives 1080*792/612 = 1397.
            int height = width * page.getHeight() / page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The new bitmap is transparent and render draws only the page content, so the bitmap
            // is filled white first to give the page a paper background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            holder.imageView.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }

        class PageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            PageHolder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }
    }
}
