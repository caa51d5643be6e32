/*
 * Runs in one of two modes, chosen by whether IMAGE_DATA_KEY is in the intent. Given image bytes,
 * it decodes and shows them, and the delete button returns the image id. Without them, it hides
 * the delete button and opens the system gallery picker. On return it turns the picked URI into a
 * file path, decodes the file, rotates it upright and encodes it as JPEG. It then finishes with
 * id, path and bytes, or with RESULT_CANCELED when any step yields nothing.
 */
package cn.calsania.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import cn.calsania.common.util.ImageUtil;
import cn.calsania.game.R;

/**
 * Picks one image from the gallery for the post editor, or shows one of its images with a delete
 * button.
 */
public class PublisherPreviewActivity extends AbstractHlmyBaseActivity {

    /**
     * Keys shared by intent and result: the id is the picked URI as text, the path is the file
     * behind it, and the data is JPEG bytes.
     */
    public static final String IMAGE_ID_KEY = "image_id";
    public static final String IMAGE_PATH_KEY = "image_path";
    public static final String IMAGE_DATA_KEY = "image_data";

    /**
     * Request code for the gallery pick made inside this activity, separate from the caller's
     * requestCode.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    private ImageView previewImage;
    private View deleteButton;

    /**
     * Picks one image; count, how many the editor already holds, is not needed for that.
     */
    public static void show(Activity activity, int requestCode, int count) {
        Intent intent = new Intent(activity, PublisherPreviewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows an image; delete returns RESULT_OK with its id.
     */
    public static void show(Activity activity, int requestCode, byte[] data, String imageId) {
        Intent intent = new Intent(activity, PublisherPreviewActivity.class);
        intent.putExtra(IMAGE_DATA_KEY, data);
        intent.putExtra(IMAGE_ID_KEY, imageId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher_preview);
        init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        previewImage = findViewById(R.id.preview_image);
        deleteButton = findViewById(R.id.preview_delete_btn);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Only the id it was given is returned; the caller does the removal.
                result.putExtra(IMAGE_ID_KEY, getIntent().getStringExtra(IMAGE_ID_KEY));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        byte[] data = getIntent().getByteArrayExtra(IMAGE_DATA_KEY);
        if (data != null) {
            previewImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else if (savedInstanceState == null) {
            deleteButton.setVisibility(View.GONE);
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, PICK_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        // A cancelled pick, missing result data or a URI that resolves to no file all give a null
        // path.
        String path = resultCode == RESULT_OK && data != null ? getPath(data.getData()) : null;
        // decodeFile gives null for a file it cannot read or decode, and that also ends in
        // RESULT_CANCELED.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            // data is not null here: a bitmap needs a path, and a path needs data.
            result.putExtra(IMAGE_ID_KEY, data.getData().toString());
            result.putExtra(IMAGE_PATH_KEY, path);
            // The image is rotated before encoding so the bytes already stand upright, since the
            // encoded JPEG carries no EXIF orientation.
            result.putExtra(IMAGE_DATA_KEY, ImageUtil.bitmap2Bytes(ImageUtil.processExifTransform(path, bitmap)));
            setResult(RESULT_OK, result);
        }
        // The activity finishes in every case, so the caller gets a result for its request code.
        finish();
    }

    /**
     * The file behind a picked image: a file URI's path, or the gallery's record of a content URI.
     */
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI names the path directly.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the content resolver for the DATA column of the picked item.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
