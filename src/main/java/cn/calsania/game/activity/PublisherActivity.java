/*
 * Collects a user post made of text and a set of images, where an integer rule decides which parts
 * are required. It uploads any image bytes, then posts the content with the returned URLs and
 * finishes with RESULT_OK. The grid adapter creates and changes three shared collections: image
 * ids in display order with an add-tile sentinel, an id-to-path map and an id-to-bytes map. Pick
 * results from the preview screen flow into these collections through onActivityResult. The done
 * button checks the input against the rule, blocks repeat submits with a flag and chains the
 * upload into postUgc. A message handler drives a second way to finish, which can switch the
 * screen into a read-only preview state that changes counting, drawing and back handling.
 */
package cn.calsania.game.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsania.common.model.PhotoInfo;
import cn.calsania.common.model.PhotoSerializable;
import cn.calsania.common.model.UgcInfoStruct;
import cn.calsania.common.model.UgcTagStruct;
import cn.calsania.common.model.request.UgcPostRequest;
import cn.calsania.common.model.result.UgcPostResult;
import cn.calsania.common.model.result.UploadResult;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.network.exception.CustomException;
import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.common.network.response.ResponseTransformer;
import cn.calsania.common.util.DipUtil;
import cn.calsania.common.util.ImageUtil;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.common.util.UiUtil;
import cn.calsania.common.view.LoadingDailog;
import cn.calsania.common.view.PublisherGridView;
import cn.calsania.game.R;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PublisherActivity extends AbstractHlmyBaseActivity {
    /**
     * Serves as the grid's adapter, and the handler's success branch also attaches it to
     * mGridPreviewView; its constructor is what creates the image collections below.
     */
    private GridAdapter mAdapter;
    private PublisherGridView mGridView;
    private PublisherGridView mGridPreviewView;

    /**
     * Maps image ids to the bytes returned with each pick, and these bytes are what the done
     * button uploads. mImagePaths feeds thumbnail decoding in getView instead. All three
     * collections are created in the GridAdapter constructor, so they stay null until initView
     * builds the adapter.
     */
    private Map<String, byte[]> mImageBytesMap;
    private Map<String, String> mImagePaths;
    /**
     * Holds the grid's display order: image ids first, then the ADDBUTTON sentinel as the last
     * entry while fewer than MAX_IMAGES_COUNT paths are held. Example: two picks give [a, b,
     * ADDBUTTON], so getCount reports 3 and position 2 draws the add tile.
     */
    private List<String> mImageIds;

    /**
     * Created on the thread that constructs the adapter. addItem and removeItem send it an empty
     * message, so notifyDataSetChanged runs through this Handler's queue rather than inline.
     */
    private Handler mHandler;

    /**
     * displayAddButton drops the sentinel once this many paths are stored, so the add tile
     * disappears at four images.
     */
    public static final int MAX_IMAGES_COUNT = 4;

    /**
     * Request codes compared in onActivityResult. TAKE and GET are handled the same way, by adding
     * the returned image. WATCH removes the returned id, and SELECT is read only from a cancelled
     * result.
     */
    public static final int TAKE_PHOTO_REQUEST = 256;
    public static final int GET_PHOTO_REQUEST = 258;
    public static final int WATCH_PHOTO_REQUEST = 257;
    public static final int SELECT_PHOTO_REQUEST = 259;

    /**
     * Sentinel id kept in mImageIds in place of an image; the code never puts it into mImagePaths
     * or mImageBytesMap.
     */
    public final static String ADDBUTTON = "addButton";
    /**
     * Intent extra keys written by show and read back in initView and initData.
     */
    public final static String UGC_INFO_KEY = "ugc_info";
    public final static String UGC_RULE_KEY = "ugc_rule";
    public final static String UGC_TYPES_KEY = "ugc_types";
    public final static String UGC_CALLBACK_KEY = "ugc_callback";
    public final static String UGC_STATE_KEY = "ugc_state";

    protected TextView mTitle;
    protected ImageView mTitleCloseBtn;
    protected Button mTitleFinishBtn;
    protected Button mTitleDoneBtn;
    private AlertDialog mPickPhotodlg;
    private AlertDialog mExitdlg;
    private AlertDialog mAlertdlg;
    private EditText mEditText;
    /**
     * Values of msg.what that the handler field dispatches on; any other non-zero value falls to
     * its default branch.
     */
    protected static final int SHARE_COMPLETE = 100;
    protected static final int SHARE_CANCEL = 101;
    protected static final int SHARE_FAILED = 102;

    private CheckBox shareSinaWeiboChk;
    private CheckBox shareQqWeiboChk;

    private InputMethodManager mImm;
    private LayoutInflater mInflater;

    private RadioButton[] ugcTagRadios;
    private List<UgcTagStruct> ugcTagList;

    private String mUgcInfo;
    private int mUgcRule;
    private String mUgcCallback;
    private String mUgcState;

    /**
     * Guards against a second submit while one is in flight. It is set inside the done listener
     * and cleared only by the two failure callbacks, because success finishes the activity.
     */
    private boolean submited = false;

    private RelativeLayout share_out_container;

    private LinearLayout publisher_radio_layout;
    private LinearLayout publisher_tag;
    private LinearLayout preview_container;
    private RelativeLayout main_container;

    private TextView publish_content_preview;
    private TextView score_content_preview;
    /**
     * Extras returned by quitFromPreviewView; only the handler's success branch fills them, and
     * only when a callback parameter arrives.
     */
    private Bundle publishedBundleData;
    /**
     * Becomes true when the handler switches to the post-publish view. It makes getCount leave out
     * the add tile and getView skip delete buttons, and it sends the back key and close button
     * through quitFromPreviewView.
     */
    private boolean isPreview = false;
    private TextView tagLabel;
    private final String defaultTagDesc = "可选择下列标签参与排名,冠军也许就是你哦！";
    private LoadingDailog loadingDialog;

    private UgcInfoStruct ugcInfoStruct;

    /**
     * Starts this screen for a result. The caller receives RESULT_OK after a successful post, and
     * RESULT_CANCELED when the back key or the exit dialog abandons input. rule selects whether
     * text, images or both are required, and ugcTypes is a JSON list of tags.
     */
    public static void show(Activity activity, String info, int rule, String ugcTypes, String callback, String state,
            int requestCode) {
        Intent intent = new Intent(activity, PublisherActivity.class);
        intent.putExtra(UGC_INFO_KEY, info);
        intent.putExtra(UGC_RULE_KEY, rule);
        intent.putExtra(UGC_TYPES_KEY, ugcTypes);
        intent.putExtra(UGC_CALLBACK_KEY, callback);
        intent.putExtra(UGC_STATE_KEY, state);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Inflates the whole layout with no parent and uses it as the content view, so every
        // findViewById below searches that tree.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.activity_ugc_publisher, null);
        setContentView(view);
        // The loading dialog can be cancelled, also by a touch outside it. That only hides it; the
        // running request continues and submited stays set.
        loadingDialog = new LoadingDailog.Builder(this).setMessage("加载中...").setCancelable(true).setCancelOutside(true)
                .create();
        mEditText = view.findViewById(R.id.publisher_edit_to_send);
        mGridView = view.findViewById(R.id.publisher_gridView);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mTitleCloseBtn = view.findViewById(R.id.title_close_btn);
        mTitleFinishBtn = view.findViewById(R.id.title_finish_btn);
        mTitleDoneBtn = view.findViewById(R.id.title_publish_btn);
        mTitle = view.findViewById(R.id.publisher_header_text);

        mUgcPhotoContainerView = view.findViewById(R.id.publisher_photo_Container);
        mUgcTextContainerView = view.findViewById(R.id.publisher_text_container);
        main_container = view.findViewById(R.id.main_container);
        publisher_tag = view.findViewById(R.id.publisher_tag);
        // Rule 4 shows only the text area and rule 5 only the photo area; every other rule leaves
        // both containers as the layout defines them.
        mUgcRule = getIntent().getIntExtra(UGC_RULE_KEY, 0);
        if (mUgcRule == 4) {
            mUgcTextContainerView.setVisibility(View.VISIBLE);
            mUgcPhotoContainerView.setVisibility(View.GONE);
        } else if (mUgcRule == 5) {
            mUgcTextContainerView.setVisibility(View.GONE);
            mUgcPhotoContainerView.setVisibility(View.VISIBLE);
        }

        CharSequence[] sequences = { "从图库中选择" };

        // Its single item, index 0, opens the picker with the current image count; a RESULT_OK
        // from it comes back as GET_PHOTO_REQUEST.
        mPickPhotodlg = new AlertDialog.Builder(this).setTitle("操作").setItems(sequences, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    PublisherPreviewActivity.show(activity, GET_PHOTO_REQUEST, mImagePaths.size());
                    break;
                case 1:
                    PublisherPreviewActivity.show(activity, TAKE_PHOTO_REQUEST, mImagePaths.size());
                    break;
                default:
                    break;

                }
            }

        }).create();

        // Confirmation shown when leaving with text or images entered. Yes hides the keyboard,
        // sets RESULT_CANCELED and finishes; No only dismisses.
        mExitdlg = new AlertDialog.Builder(this).setMessage("是否放弃您刚刚输入的内容")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        setResult(RESULT_CANCELED);
                        activity.finish();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Reused by the done listener for every failed check; its message is replaced before each
        // show.
        mAlertdlg = new AlertDialog.Builder(this).setMessage("输入内容不能为空")
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Building the adapter also creates mHandler and the image collections, so this must
        // happen before any pick result, key event or click touches them.
        mAdapter = new GridAdapter();
        mGridView.setAdapter(mAdapter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // For a blank extra ugcInfoStruct stays null, and postUgc then sends no resource id.
        mUgcInfo = getIntent().getStringExtra(UGC_INFO_KEY);
        if (StringUtils.isNotBlank(mUgcInfo)) {
            ugcInfoStruct = JsonUtil.gson.fromJson(mUgcInfo, UgcInfoStruct.class);
        }
        mUgcCallback = getIntent().getStringExtra(UGC_CALLBACK_KEY);
        mUgcState = getIntent().getStringExtra(UGC_STATE_KEY);
        mUgcRule = getIntent().getIntExtra(UGC_RULE_KEY, 0);
        String ugcTypes = getIntent().getStringExtra(UGC_TYPES_KEY);
        // Any failure here falls back to a single tag with id 1: a null or malformed ugcTypes
        // string, or an empty list. ugcTagList therefore always holds at least one entry
        // afterwards. This block reads mTitle and publisher_tag, which initView binds, so initView
        // must have run first.
        try {
            ugcTagList = JsonUtil.gson.fromJson(ugcTypes, new TypeToken<List<UgcTagStruct>>() {
            }.getType());
            if (ugcTagList == null || ugcTagList.size() <= 0) {
                throw new Exception("ugcType有误");
            } else {
                mTitle.setText("发布" + ugcTagList.get(0).getName());
                publisher_tag.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ugcTagList = new ArrayList<UgcTagStruct>();
            ugcTagList.add(new UgcTagStruct(1, "评论"));
        }
        // Replaces the title set in the try block, so the title always ends as the first tag's
        // bare name, whether parsing succeeded or fell back.
        mTitle.setText(ugcTagList.get(0).getName());

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 自定义处理逻辑
            if (isPreview) {
                quitFromPreviewView();
            } else {
                // Leaves without asking only when there is no text and no image path. A disabled
                // edit text counts as empty here, through isEditeTextEmpty.
                if ((isEditeTextEmpty() && mImagePaths.size() <= 0)) {
                    mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    setResult(RESULT_CANCELED);
                    activity.finish();
                } else {
                    mExitdlg.show();
                }
            }
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Makes the same choice as the back key. In the empty case, though, it finishes without
        // hiding the keyboard or setting a result.
        setTitleCloseBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 1. 预览view显示
                if (isPreview) {
                    quitFromPreviewView();
                } else {
                    if ((isEditeTextEmpty() && mImagePaths.size() <= 0)) {
                        activity.finish();
                    } else {
                        mExitdlg.show();
                    }
                }
            }
        });
        setTitleDoneBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and the first match wins. Rules 2, 3 and 4 require text,
                // rules 1, 3 and 5 require at least one image, and rule 0 requires either one.
                // Example: rule 3 with text but no image passes the first test and stops at the
                // second.
                if ((mUgcRule == 2 || mUgcRule == 3 || mUgcRule == 4) && isEditeTextEmpty()) {
                    mAlertdlg.setMessage("亲，为你的截图配上文字更精彩哦!");
                    mAlertdlg.show();
                } else if ((mUgcRule == 1 || mUgcRule == 3 || mUgcRule == 5) && mImagePaths.size() <= 0) {
                    mAlertdlg.setMessage("亲，晒截图，无图无真相哦!");
                    mAlertdlg.show();
                } else if (mUgcRule == 0 && isEditeTextEmpty() && mImagePaths.size() <= 0) {
                    mAlertdlg.setMessage("你还没输入内容哦!");
                    mAlertdlg.show();
                } else if (scoreId != 0
                        && StringUtils.isEmpty(publisher_shurukuang_score.getText().toString())
                            ) {
                    mAlertdlg.setMessage("亲，参与排名，请在标签上方的数值框中亮出你的真实成绩");
                    mAlertdlg.show();
                } else {
                    // Locks on the anonymous listener itself. A repeat tap while a post is pending
                    // only re-shows the loading dialog and returns.
                    synchronized (this) {
                        if (submited) {
                            if (!loadingDialog.isShowing())
                                loadingDialog.show();
                            return;
                        } else {
                            submited = true;
                        }
                    }
                    if (loadingDialog != null) {
                        loadingDialog.show();
                        Log.d("@@@", "mUgcInfo  is:" + mUgcInfo);
                    }
                    // Relies on the image ids filling the first mImagePaths.size() slots of
                    // mImageIds, with the sentinel after them. Example: [a, b, ADDBUTTON] gives
                    // two paths, a then b, and their bytes in the same order.
                    final String[] paths = new String[mImagePaths.size()];
                    List<byte[]> buffer_list = new ArrayList<byte[]>();
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        paths[i] = mImagePaths.get(mImageIds.get(i));
                        buffer_list.add(mImageBytesMap.get(mImageIds.get(i)));
                    }

                    mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    Log.d("@@@", "publisheractivity publishUgc");
                    MobclickAgent.onEvent(activity, "Publisher_post", "发布ugc");
                    // With no images the upload step is skipped, and the post goes out directly
                    // with a null name array.
                    if (buffer_list != null && buffer_list.size() > 0) {
                        NetworkManager.uploadFiles(buffer_list).compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(new Consumer<UploadResult>() {
                                    @Override
                                    public void accept(UploadResult result) throws Exception {

                                        // Passes the URL values of the returned map, so the image
                                        // order in the post follows that map's iteration order.
                                        String[] name = result.getFileUploadUrls().values().toArray(new String[0]);
                                        postUgc(name);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // An upload failure prints the trace, hides the loading
                                        // dialog and clears submited, so done can be tapped again.
                                        throwable.printStackTrace();
                                        loadingDialog.dismiss();
                                        submited = false;
                                    }
                                });
                    } else {
                        postUgc(null);
                    }

                }
            }
        });

    }

    /**
     * The resource id comes from ugcInfoStruct, which initData sets only when the ugc_info extra
     * is non-blank; without it the id is sent as 0. Images are attached only when the upload
     * returned at least one URL.
     */
    private void postUgc(String[] name) {
        UgcPostRequest ugcPost = new UgcPostRequest();
        // The content is trimmed, so leading and trailing whitespace is not posted.
        ugcPost.setContent(mEditText.getText().toString().trim());
        if (ugcInfoStruct != null)
            ugcPost.setResourceId(ugcInfoStruct.getResourceId());
        if (name != null && name.length > 0)
            ugcPost.setImgs(name);
        String json = JsonUtil.gson.toJson(ugcPost);
        // Sends the request as JSON under the "ugc.post" method. On success it toasts, hides the
        // loader, sets RESULT_OK with an empty intent, hides the keyboard and finishes.
        NetworkManager.getApiRequest().postUgc("ugc.post", json).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<UgcPostResult>() {
                    @Override
                    public void accept(UgcPostResult ugcPostResult) throws Exception {
                        Log.d(getTagName(), ugcPostResult.toString());
                        UiUtil.toast("发布成功", Toast.LENGTH_LONG);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the throwable goes to CustomException.handleException, the
                        // loader is hidden and submited is cleared so the user can retry.
                        CustomException.handleException(throwable);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        submited = false;
                    }
                });
    }

    /**
     * Returns true when the field is disabled, as it is after the preview switch, or when it holds
     * no characters. Whitespace-only text counts as non-empty here.
     */
    private boolean isEditeTextEmpty() {
        return !mEditText.isEnabled() || StringUtils.isEmpty(mEditText.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a picked or previewed image. For TAKE and GET, the id, path and
        // bytes all come from the preview screen's extras, and displayAddButton then drops the add
        // tile if the count reached four.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TAKE_PHOTO_REQUEST:
            case GET_PHOTO_REQUEST:
                mAdapter.addItem(data.getStringExtra(PublisherPreviewActivity.IMAGE_ID_KEY),
                        data.getStringExtra(PublisherPreviewActivity.IMAGE_PATH_KEY),
                        data.getByteArrayExtra(PublisherPreviewActivity.IMAGE_DATA_KEY));
                displayAddButton();
                break;
            case WATCH_PHOTO_REQUEST:
                // Removes whichever id the preview screen returned, then re-adds the add tile if
                // the count fell below four.
                mAdapter.removeItem(data.getStringExtra(PublisherPreviewActivity.IMAGE_ID_KEY));
                displayAddButton();
                break;
            default:
                break;
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            // SELECT_PHOTO_REQUEST is read from a cancelled result, with the photos in the bundle
            // extra "bundle" under "data". Any exception, such as a missing extra or a null list,
            // is swallowed, and items added before it are kept.
            switch (requestCode) {
            case SELECT_PHOTO_REQUEST:
                try {
                    PhotoSerializable photo = (PhotoSerializable) ((data.getBundleExtra("bundle"))
                            .getSerializable("data"));
                    List<PhotoInfo> plist = photo.getList();
                    for (PhotoInfo info : plist) {
                        // Numeric image ids become string keys by concatenation. The bytes are
                        // read again from the absolute path through parseByte instead of coming
                        // with the result.
                        mAdapter.addItem("" + info.getImage_id(), info.getPath_absolute(), parseByte(info.getPath_absolute()));
                    }
                    displayAddButton();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes the file at full size with no sampling before converting it to bytes. decodeFile
     * yields null for a file it cannot read, and that null is passed on as is.
     */
    private byte[] parseByte(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        return ImageUtil.bitmap2Bytes(bmp);
    }

    /**
     * Keeps the sentinel rule: it is removed at four or more paths, and otherwise appended at the
     * end only when absent, so repeated calls never duplicate it.
     */
    private void displayAddButton() {

        if (mImagePaths.size() >= MAX_IMAGES_COUNT) {
            mImageIds.remove(ADDBUTTON);
        } else {
            if (!isExistAddButton()) {
                mImageIds.add(ADDBUTTON);
            }
        }
    }

    private boolean isExistAddButton() {
        return mImageIds.contains(ADDBUTTON);
    }

    private void initView() {
    }

    /**
     * Draws mImageIds as square tiles. All row data lives in the activity's collections, and the
     * adapter changes them only through addItem and removeItem.
     */
    private class GridAdapter extends BaseAdapter {

        private int itemLength;

        public GridAdapter() {
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    notifyDataSetChanged();
                }
            };

            mImageIds = new ArrayList<String>();
            mImagePaths = new LinkedHashMap<String, String>();
            mImageBytesMap = new HashMap<String, byte[]>();
            mImageIds.add(ADDBUTTON);
            // Tile side in pixels: a quarter of the screen width, minus ten density-scaled pixels.
            // Example: a 1080-pixel-wide screen at density 3 gives 270 - 30 = 240.
            itemLength = (int) (DipUtil.getScreenWidth(activity) / 4 - DipUtil.getDensity(activity) * 10);
        }

        @Override
        public int getCount() {
            // In preview the add tile is left out of the count, so only images show.
            if (isPreview) {
                if (isExistAddButton()) {
                    return mImageIds.size() - 1;
                }
                final int count = mImageIds.size();
                return count < 0 ? 0 : count;
            } else {
                return mImageIds.size();
            }
        }

        /**
         * Inserts the id at size() - 1, which puts it just before the sentinel when the sentinel
         * is last. Example: [a, ADDBUTTON] becomes [a, b, ADDBUTTON]. A repeated id overwrites its
         * map entries but takes a second slot in the list.
         */
        public void addItem(String imageId, String path, byte[] bytes) {
            mImageBytesMap.put(imageId, bytes);
            mImageIds.add(mImageIds.size() - 1, imageId);
            mImagePaths.put(imageId, path);
            mHandler.sendEmptyMessage(0);
        }

        /**
         * List.remove(Object) drops only the first matching id.
         */
        public void removeItem(String imageId) {
            mImageIds.remove(imageId);
            mImagePaths.remove(imageId);
            mImageBytesMap.remove(imageId);
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the stored bytes, or null for the sentinel, which has no map entry.
            return mImageBytesMap.get(mImageIds.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Adds a delete button at the top right, two fifths of the tile wide, using integer
         * division. Example: a 240-pixel tile gives 240 / 5 * 2 = 96 pixels.
         */
        private void drawLayout(FrameLayout fl, final int position) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemLength / 5 * 2, itemLength / 5 * 2);
            lp.gravity = Gravity.RIGHT;
            Button btn = new Button(activity);
            btn.setGravity(Gravity.RIGHT);
            btn.setBackgroundResource(R.drawable.publisher_delete_btn_cancel);
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(activity);
                    ad1.setCancelable(true);
                    ad1.setTitle("删除提示!").setMessage("确定删除已选图片!").setIcon(android.R.drawable.ic_delete)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position was captured when the tile was built. After the
                                    // removal, displayAddButton restores the add tile if needed.
                                    removeItem(mImageIds.get(position));
                                    displayAddButton();
                                }
                            }).show();

                }
            });
            fl.addView(btn, lp);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FrameLayout fl = new FrameLayout(activity);
            // Falls back to a second formula when the constructor's size came out under ten
            // pixels: it subtracts 42 dp from the screen width and then divides into four.
            if (itemLength < 10) {
                itemLength = (DipUtil.getScreenWidth(activity) - DipUtil.calcFromDip(activity, 42)) / 4;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 15, 15, 0);
            lp.gravity = Gravity.TOP;

            ImageView img = new ImageView(activity);
            img.setScaleType(ScaleType.CENTER_CROP);
            fl.addView(img, lp);

            // Every tile gets a delete button when the sentinel is absent. Otherwise every tile
            // except the last, which is the add tile, gets one. In preview no tile gets one.
            if (!isPreview && !isExistAddButton()) {
                drawLayout(fl, position);
            } else if (!isPreview && mImageIds.size() > 1 && position != mImageIds.size() - 1) {// 排除可增加图片
                drawLayout(fl, position);
            }

            img.setScaleType(ScaleType.CENTER_CROP);
            fl.setLayoutParams(new AbsListView.LayoutParams(itemLength, itemLength));

            Bitmap bm = null;
            // Without the sentinel every position is an image; with it, the last position shows
            // the add drawable. Thumbnails are decoded at tile size and then passed through
            // processExifTransform with the same path.
            if (!isExistAddButton()) {
                bm = getBitmapFromFile(mImagePaths.get(mImageIds.get(position)), itemLength, itemLength);
                bm = ImageUtil.processExifTransform(mImagePaths.get(mImageIds.get(position)), bm);
            } else {
                if (mImageIds.size() - 1 != position) {
                    bm = getBitmapFromFile(mImagePaths.get(mImageIds.get(position)), itemLength, itemLength);
                    bm = ImageUtil.processExifTransform(mImagePaths.get(mImageIds.get(position)), bm);
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.publicsher_add_normal);
                }
            }

            img.setImageBitmap(bm);

            img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping an image opens the preview with its bytes and id under
                    // WATCH_PHOTO_REQUEST; tapping the add tile opens the pick dialog.
                    if (!isExistAddButton()) {
                        PublisherPreviewActivity.show(activity, WATCH_PHOTO_REQUEST, mImageBytesMap.get(mImageIds.get(position)),
                                mImageIds.get(position));
                    } else {
                        if (mImageIds.size() - 1 == position && isExistAddButton()) {
                            showPhotoDialog();
                        } else {
                            PublisherPreviewActivity.show(activity, WATCH_PHOTO_REQUEST, mImageBytesMap.get(mImageIds.get(position)),
                                    mImageIds.get(position));
                        }
                    }
                }
            });

            return fl;
        }

        /**
         * Returns null for an empty path, a missing file or an OutOfMemoryError. The third
         * argument serves as the second side length and, multiplied by resizeWidth, as the pixel
         * budget.
         */
        public Bitmap getBitmapFromFile(String filePath, int resizeWidth, int maxNumOfPixels) {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            File file = new File(filePath);

            if (file == null || !file.exists()) {
                return null;
            }

            Options options = null;
            if (resizeWidth > 0 && maxNumOfPixels > 0) {
                options = new BitmapFactory.Options();
                // The first pass decodes only the bounds, to fill outWidth and outHeight for
                // computeSampleSize; the second pass decodes the pixels at the chosen sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                int minSideLength = Math.min(resizeWidth, maxNumOfPixels);
                options.inSampleSize = computeSampleSize(options, minSideLength, resizeWidth * maxNumOfPixels);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                options.inPurgeable = true;
            }

            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeFile(file.getPath(), options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

            return bmp;
        }

        /**
         * Rounds the initial estimate up to a power of two when it is at most 8, and up to a
         * multiple of 8 above that. Example: 3 becomes 4, and 15 becomes (15 + 7) / 8 * 8 = 16; 0
         * and 1 both give 1.
         */
        public int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
            int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

            int roundedSize;
            if (initialSize <= 8) {
                roundedSize = 1;
                while (roundedSize < initialSize) {
                    roundedSize <<= 1;
                }
            } else {
                roundedSize = (initialSize + 7) / 8 * 8;
            }

            return roundedSize;
        }

        /**
         * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
         * upperBound is the largest factor that keeps both sides at least minSideLength. A value
         * of -1 turns either limit off. Example: a 4000 x 3000 image with a 240 tile gives
         * lowerBound ceil(sqrt(12,000,000 / 57,600)) = 15 and upperBound min(16, 12) = 12, so 15
         * is returned, which rounds to 16.
         */
        private int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
            double w = options.outWidth;
            double h = options.outHeight;

            int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
            int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

            if (upperBound < lowerBound) {
                // return the larger one when there is no overlapping zone.
                return lowerBound;
            }

            // When the two ranges overlap, the side-length limit wins unless it is turned off, and
            // with both limits off the factor is 1.
            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }
        }

    }

    /**
     * Ignores the call while the dialog is already showing, so a double tap does not show it
     * twice.
     */
    private void showPhotoDialog() {
        if (mPickPhotodlg != null && mPickPhotodlg.isShowing()) {
            return;
        }
        mPickPhotodlg.show();
    }

    protected void setTitleCloseBtnListener(OnClickListener closeListener) {
        mTitleCloseBtn.setOnClickListener(closeListener);
    }

    protected void setTitleDoneBtnListener(OnClickListener doneListener) {
        mTitleDoneBtn.setOnClickListener(doneListener);
    }

    private LinearLayout mUgcTextContainerView;
    private RelativeLayout mUgcPhotoContainerView;
    final int[] ugcTagArray = new int[] { 0 };
    private int scoreId;
    private EditText publisher_shurukuang_score;

    /**
     * Dismisses the loading dialog, so it is not left on the window of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private Set<String> sharedSet = new HashSet<String>();

    /**
     * Finishes with RESULT_OK, carrying the callback extras when the handler stored them and an
     * empty intent otherwise.
     */
    public void quitFromPreviewView() {
        Intent intent = new Intent();
        if (publishedBundleData != null) {
            intent.putExtras(publishedBundleData);
        }
        setResult(Activity.RESULT_OK, intent);
        mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        activity.finish();
    }

    /**
     * Casts msg.obj straight to String, so any message it gets must carry a String or null. The
     * three share codes toast and leave through quitFromPreviewView, any other non-zero code only
     * toasts, and 0 is the publish-success path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            String callbackParameter = (String) msg.obj;

            Intent i = new Intent();
            switch (msgWhat) {
            case SHARE_COMPLETE:
                Toast.makeText(activity, "您已成功分享", Toast.LENGTH_SHORT).show();
                quitFromPreviewView();
                break;
            case SHARE_CANCEL:
                Toast.makeText(activity, "您已取消分享", Toast.LENGTH_SHORT).show();
                quitFromPreviewView();
                break;
            case SHARE_FAILED:
                Toast.makeText(activity, "分享操作失败", Toast.LENGTH_SHORT).show();
                quitFromPreviewView();
                break;
            default:
                Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
                // A null parameter returns right after the toast, leaving the screen open with
                // nothing stored. The bundle gets callback, parameter and an optional state only
                // when mUgcCallback is non-empty; otherwise it stays empty.
                if (callbackParameter != null) {
                    publishedBundleData = new Bundle();
                    if (mUgcCallback != null && !StringUtils.isEmpty(mUgcCallback)) {
                        publishedBundleData.putString("callback", mUgcCallback);
                        publishedBundleData.putString("parameter", callbackParameter);
                        if (!StringUtils.isEmpty(mUgcState)) {
                            publishedBundleData.putString("state", mUgcState);
                        }
                    }
                } else {
                    return;
                }
                i.putExtras(publishedBundleData);
                try {
                    // Parses the parameter as JSON. A "shareData" object switches the screen to
                    // preview, where the finish button returns the stored extras; without it they
                    // are returned at once. A parse failure is only printed, and the screen stays
                    // as it was.
                    JSONObject result = new JSONObject(callbackParameter);
                    JSONObject shareData = result.optJSONObject("shareData");
                    if (shareData != null) {
                        isPreview = true;
                        mGridPreviewView.setAdapter(mAdapter);
                        mTitle.setText("发布成功");
                        mTitleFinishBtn.setVisibility(View.VISIBLE);
                        mTitleDoneBtn.setVisibility(View.GONE);
                        mTitleFinishBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setResult(Activity.RESULT_OK, i);
                                mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                                activity.finish();
                            }
                        });
                        main_container.setVisibility(View.GONE);
                        preview_container.setVisibility(View.VISIBLE);
                        publish_content_preview.setText(mEditText.getText());
                        // Disabling the edit text makes isEditeTextEmpty report true from here on.
                        mEditText.setEnabled(false);
                    } else {
                        setResult(Activity.RESULT_OK, i);
                        mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        activity.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
