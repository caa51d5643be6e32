/*
 * Exercises the content publishing editor. It covers opening the editor from a game page's script
 * bridge, the header and panels chosen by type and rule, and adding, viewing and deleting images
 * through the preview screen. It also covers the rule checks on publish, the upload then post
 * requests, retries after failures, the discard prompt on close, and image sampling in the grid.
 * The open helper, or a direct start, stores the activity in the publisher field that grid, cell
 * and pickImage read, so one of them must run first. Server answers are queued before each
 * publish, one per expected request.
 */
package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsania.common.jsbridge.UgcInterface;
import cn.calsania.game.activity.GameFullPageActivity;
import cn.calsania.game.activity.PublisherActivity;
import cn.calsania.game.activity.PublisherPreviewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublisherTest extends AppTestCase {

    /**
     * A JSON type list with one entry; the editor's header shows its name when opened with it.
     */
    private static final String TYPES = "[{\"id\":2,\"name\":\"攻略\"}]";

    private PublisherActivity publisher;

    /**
     * Starts a new editor with resource 77 in its info, the given rule number and type list, and
     * replaces the activity held in publisher.
     */
    private PublisherActivity open(int rule, String types) {
        publisher = start(PublisherActivity.class, intentOf(PublisherActivity.class)
                .putExtra(PublisherActivity.UGC_INFO_KEY, "{\"resourceId\":77}")
                .putExtra(PublisherActivity.UGC_RULE_KEY, rule)
                .putExtra(PublisherActivity.UGC_TYPES_KEY, types));
        return publisher;
    }

    private BaseAdapter grid() {
        return (BaseAdapter) ((GridView) publisher.findViewById(R.id.publisher_gridView)).getAdapter();
    }

    /**
     * Builds a fresh view for the position with no recycled view and no parent; when the add cell
     * is shown it is the last position.
     */
    private FrameLayout cell(int position) {
        return (FrameLayout) grid().getView(position, null, null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a blank PNG of the given size into the app cache so the editor and preview have a
     * real file to decode.
     */
    private File imageFile(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Message of the most recently shown alert dialog; the check and confirm prompts are all read
     * this way.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pageOpensTheEditorWithItsTypeAndRule() {
        // The page's WebView exposes the bridge as android_tw_ugc; publish with rule 4, the types,
        // a callback name and a state must start the editor for a result, with both names passed
        // on as extras.
        GameFullPageActivity game = start(GameFullPageActivity.class, intentOf(GameFullPageActivity.class).putExtra("url", "http://g/1"));
        ((UgcInterface) shadowOf((android.webkit.WebView) game.findViewById(R.id.webview_fullpage))
                .getJavascriptInterface("android_tw_ugc")).publish("{\"resourceId\":77}", 4, TYPES, "onPosted", "s1");
        IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(UgcInterface.UGC_PUBLISH_REQUEST, opened.requestCode);
        assertEquals("onPosted", opened.intent.getStringExtra(PublisherActivity.UGC_CALLBACK_KEY));
        assertEquals("s1", opened.intent.getStringExtra(PublisherActivity.UGC_STATE_KEY));

        // Rule 4 with a valid type list shows the type's name in the header, shows the text panel
        // and hides the photo panel.
        publisher = start(PublisherActivity.class, opened.intent);
        assertEquals("攻略", ((TextView) publisher.findViewById(R.id.publisher_header_text)).getText().toString());
        assertEquals(View.VISIBLE, publisher.findViewById(R.id.publisher_text_container).getVisibility());
        assertEquals(View.GONE, publisher.findViewById(R.id.publisher_photo_Container).getVisibility());

        // Rule 5 with a type list that cannot be parsed falls back to the header 评论 and shows only
        // the photo panel.
        open(5, "not json");
        assertEquals("评论", ((TextView) publisher.findViewById(R.id.publisher_header_text)).getText().toString());
        assertEquals(View.GONE, publisher.findViewById(R.id.publisher_text_container).getVisibility());
        assertEquals(View.VISIBLE, publisher.findViewById(R.id.publisher_photo_Container).getVisibility());
    }

    /** Picks a gallery image through the add cell and the preview screen. */
    private Intent pickImage() throws Exception {
        // The add cell's first child opens a chooser whose first item picks from the gallery and
        // starts the preview for GET_PHOTO_REQUEST.
        cell(grid().getCount() - 1).getChildAt(0).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("从图库中选择", shadowOf(pick).getItems()[0].toString());
        shadowOf(pick).clickOnItem(0);
        IntentForResult picker = shadowOf(publisher).getNextStartedActivityForResult();
        assertEquals(PublisherActivity.GET_PHOTO_REQUEST, picker.requestCode);

        // The preview is started by hand with the picker intent, since Robolectric records started
        // activities without launching them; it asks for ACTION_PICK, and the result it returns
        // carries the image bytes.
        PublisherPreviewActivity preview = start(PublisherPreviewActivity.class, picker.intent);
        IntentForResult gallery = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri image = Uri.fromFile(imageFile("shot.png", 64, 48));
        shadowOf(preview).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent picked = shadowOf(preview).getResultIntent();
        assertTrue(picked.getByteArrayExtra(PublisherPreviewActivity.IMAGE_DATA_KEY).length > 0);
        // Passing that result back under the picker intent adds the image; idling lets the
        // main-looper work it posts finish first.
        shadowOf(publisher).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        idle();
        return picked;
    }

    @Test
    public void imagesAreAddedViewedAndDeleted() throws Exception {
        open(0, TYPES);
        Intent picked = pickImage();
        // One image plus the add cell gives 2 cells.
        assertEquals(2, grid().getCount());
        // The same result is delivered three more times under new ids img1 to img3; with four
        // images the grid shows 4 cells and no add cell, and each image cell has two children.
        for (int i = 1; i < 4; i++) {
            picked.putExtra(PublisherPreviewActivity.IMAGE_ID_KEY, "img" + i);
            shadowOf(publisher).receiveResult(new Intent(publisher, PublisherPreviewActivity.class), Activity.RESULT_OK, picked);
        }
        idle();
        assertEquals(4, grid().getCount());
        assertEquals(2, cell(3).getChildCount());

        // Tapping an image opens the preview for WATCH_PHOTO_REQUEST; its delete button returns a
        // result that removes that image, so three images plus the one-child add cell keep the
        // count at 4.
        cell(0).getChildAt(0).performClick();
        IntentForResult watch = shadowOf(publisher).getNextStartedActivityForResult();
        assertEquals(PublisherActivity.WATCH_PHOTO_REQUEST, watch.requestCode);
        PublisherPreviewActivity preview = start(PublisherPreviewActivity.class, watch.intent);
        preview.findViewById(R.id.preview_delete_btn).performClick();
        shadowOf(publisher).receiveResult(watch.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        idle();
        assertEquals(4, grid().getCount());
        assertEquals(1, cell(3).getChildCount());

        // An image cell's second child is its delete control, which asks first; confirming leaves
        // two images plus the add cell, 3 cells.
        cell(0).getChildAt(1).performClick();
        assertEquals("确定删除已选图片!", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, grid().getCount());
    }

    @Test
    public void publishChecksTheRuleUploadsThenPosts() throws Exception {
        // With nothing entered, rules 2, 1 and 0 each block publishing with their own alert: rule
        // 2 asks for text with the screenshot, rule 1 for an image, and rule 0 for any content.
        int[] rules = {2, 1, 0};
        String[] messages = {"亲，为你的截图配上文字更精彩哦!", "亲，晒截图，无图无真相哦!", "你还没输入内容哦!"};
        for (int i = 0; i < rules.length; i++) {
            open(rules[i], TYPES).findViewById(R.id.title_publish_btn).performClick();
            assertEquals(messages[i], dialogMessage());
        }

        // Rule 3 with one image and padded text publishes: the first answer maps the uploaded file
        // name to its stored URL, and the second answers the post.
        open(3, TYPES);
        pickImage();
        ((EditText) publisher.findViewById(R.id.publisher_edit_to_send)).setText(" 通关了 ");
        enqueueSuccess("{\"fileUploadUrls\":{\"image0.jpg\":\"http://f/1.jpg\"}}");
        enqueueSuccess("{\"logon\":true}");
        // Two clicks in a row; the request count of exactly 2 shows the second tap sent nothing
        // more.
        publisher.findViewById(R.id.title_publish_btn).performClick();
        publisher.findViewById(R.id.title_publish_btn).performClick();
        waitUntil(publisher::isFinishing);
        // The upload goes first as a multipart body naming image0.jpg; the post then carries the
        // trimmed text, resource 77 from the info extra and the uploaded URL as imgs.
        RecordedRequest upload = server.takeRequest();
        assertEquals("/upload", upload.getPath());
        assertTrue(upload.getBody().readUtf8().contains("filename=\"image0.jpg\""));
        String post = takeRequestBody();
        assertTrue(post, post.contains("method=ugc.post") && post.contains("\"content\":\"通关了\"")
                && post.contains("\"resourceId\":77") && post.contains("\"imgs\":[\"http://f/1.jpg\"]"));
        assertEquals(2, server.getRequestCount());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(publisher).getResultCode());
    }

    @Test
    public void failedUploadOrPostCanBeRetriedWithoutPostInfo() throws Exception {
        // Started with only the type list, with no info or rule extras.
        publisher = start(PublisherActivity.class, intentOf(PublisherActivity.class).putExtra(PublisherActivity.UGC_TYPES_KEY, TYPES));
        pickImage();
        // Three rounds: the upload fails; the upload succeeds but the post fails; both succeed.
        // The total of 5 requests (1 + 2 + 2) shows each retry starts again with the upload.
        String[][] answers = {{null}, {"{\"fileUploadUrls\":{\"a.jpg\":\"http://f/1.jpg\"}}", null},
                {"{\"fileUploadUrls\":{\"a.jpg\":\"http://f/1.jpg\"}}", "{\"logon\":true}"}};
        for (String[] answer : answers) {
            for (String data : answer) {
                if (data == null) {
                    enqueueFailure(500, "失败");
                } else {
                    enqueueSuccess(data);
                }
            }
            publisher.findViewById(R.id.title_publish_btn).performClick();
            // Each round shows a loading dialog that must close before the next round's answers
            // are queued.
            final Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            waitUntil(() -> !loading.isShowing());
        }
        waitUntil(publisher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publisher).getResultCode());
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void leavingAsksOnlyWhenSomethingWasEntered() {
        // With nothing entered, the close button and the back key both finish at once with
        // RESULT_CANCELED, and onKeyUp reports the back key as handled.
        open(0, TYPES).findViewById(R.id.title_close_btn).performClick();
        assertTrue(publisher.isFinishing());
        assertTrue(open(0, TYPES).onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(publisher.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(publisher).getResultCode());

        // After text is typed, close only shows the discard prompt; confirming it finishes with
        // RESULT_CANCELED.
        open(0, TYPES);
        ((EditText) publisher.findViewById(R.id.publisher_edit_to_send)).setText("草稿");
        publisher.findViewById(R.id.title_close_btn).performClick();
        assertTrue(!publisher.isFinishing());
        assertEquals("是否放弃您刚刚输入的内容", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(publisher.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(publisher).getResultCode());
    }

    @Test
    public void gridHidesTheAddCellInPreviewAndSamplesLargeImages() throws Exception {
        open(0, TYPES);
        Intent picked = pickImage();
        // A 4000x3000 image added by path must be decoded sampled down: narrower than 4000 / 8 =
        // 500 pixels, at least the cell's width, and still 4:3 (height = width * 3 / 4).
        File large = imageFile("large.png", 4000, 3000);
        picked.putExtra(PublisherPreviewActivity.IMAGE_ID_KEY, "large")
                .putExtra(PublisherPreviewActivity.IMAGE_PATH_KEY, large.getPath());
        shadowOf(publisher).receiveResult(new Intent(publisher, PublisherPreviewActivity.class), Activity.RESULT_OK, picked);
        idle();
        assertEquals(3, grid().getCount());
        Bitmap cell = ((BitmapDrawable) ((ImageView) cell(1).getChildAt(0)).getDrawable()).getBitmap();
        int itemLength = cell(1).getLayoutParams().width;
        assertTrue(cell.getWidth() + "x" + cell.getHeight(), cell.getWidth() < 4000 / 8 && cell.getWidth() >= itemLength
                && cell.getHeight() == cell.getWidth() * 3 / 4);

        // Setting the private isPreview flag by reflection drops the add cell, leaving 2 image
        // cells, and removes the delete control so cell 0 has one child.
        Field preview = PublisherActivity.class.getDeclaredField("isPreview");
        preview.setAccessible(true);
        preview.setBoolean(publisher, true);
        assertEquals(2, grid().getCount());
        assertEquals(1, cell(0).getChildCount());
    }
}
