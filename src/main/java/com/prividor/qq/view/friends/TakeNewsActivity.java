/*
 * Lets the user write a new post of text and pictures and publish it. Pictures come back from the
 * picker or the gallery, are saved as JPEG files by setPicToView and are added to the grid's
 * adapter. On send, if the adapter holds more than one item, postFile uploads the compressed
 * images first, and its success callback calls requestData with the server paths it gets back.
 * Otherwise requestData is called directly. requestData posts on a background thread and reports
 * through mHandler, which closes the shared progress dialog and, on success, finishes with result
 * 4001.
 */
package com.prividor.qq.view.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prividor.qq.R;
import com.prividor.qq.adapter.GridAdapter;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.ui.BaseActivity;
import com.prividor.qq.utils.CompressUtils;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.utils.SysPicCommonUtil;
import com.prividor.qq.view.GridItem;
import com.prividor.qq.view.ImageViewerActivity;
import com.prividor.qq.view.PictureGridView;
import com.prividor.qq.view.PictureItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发布新主题
 */

public class TakeNewsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the viewer receives the space-separated picture path list built
     * by transLateListToString.
     */
    public static final String PRE_NAME_PIC_LIST = "pictureList";

    /**
     * 返回按钮
     */
    private LinearLayout back_button;
    private ImageView back_imageview;
    /**
     * 标题
     */
    private TextView title_textview;
    /**
     * 完成按钮
     */
    private Button right_button;
    /**
     * 评论的内容
     */
    private EditText comment;

    private Bitmap head;// 头像Bitmap
    private LinearLayout right_imagebutton;
    private ImageView rightimage_imageview;
    private GridAdapter adapter;
    private PictureGridView grid;
    /**
     * Server file paths from the upload response, filled in postFile's success callback and read
     * by requestData.
     */
    private String[] imgPath;
    /**
     * Form field names parallel to imgPath, so imgPathPara[i] is the key for imgPath[i]; for
     * example "attachList[0].imagepath".
     */
    private String[] imgPathPara;
    private String headImgRes;
    private List<String> paths;
    private PictureGridView gc_add_imgcontainer;// 图片容器
    /**
     * Request code for ImageViewerActivity; onActivityResult does not handle it.
     */
    private final int RESPONSE_CODE_VIEW_PIC = 10004;// 从预览图片页返回的处理码
    /**
     * Replaced with a fresh instance by each requestData call and then set from the background
     * thread, before mHandler reads it.
     */
    private EsMyResponse response;
    /**
     * Shared by postFile, requestData and the handler. A null value means no dialog is open, so an
     * upload followed by a publish reuses one dialog.
     */
    private ProgressDialog pd;

    private final static int MSG_ERROR = 0;
    private final static int MSG_RESULT = 1;
    /**
     * Built with the no-argument constructor during field initialization, so it binds to the
     * thread that creates the activity. The toasts and dialog calls posted from the request thread
     * therefore run there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // This case has no break. After the network toast it also runs the MSG_RESULT steps
            // below.
            case MSG_ERROR:
                Toast.makeText(TakeNewsActivity.this, "网络错误,请稍后再试", Toast.LENGTH_LONG).show();
            case MSG_RESULT:
                // The isFinishing check uses the context field from BaseActivity, so the dialog is
                // not dismissed on an activity that is already going away.
                if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
                // Only an opflag of true counts as success; any other response shows the server's
                // own message.
                if (response != null && response.getOpflag()) {
                    Toast.makeText(TakeNewsActivity.this, "发表评论成功!", Toast.LENGTH_LONG).show();
                    setResult(4001);
                    finish();
                } else {
                    Toast.makeText(TakeNewsActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                Toast.makeText(TakeNewsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };
    private static final int SELECT_IMG = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int CROP_IMG = 3;
    /**
     * Directory on external storage where the camera output and each saved picture are written.
     */
    private String path = Environment.getExternalStorageDirectory().getPath() + "/exueji/";
    private String cameraName = "camera.jpg";
    private RelativeLayout top;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_news);
        initView();
    }

    private void initView() {
        gc_add_imgcontainer = (PictureGridView) findViewById(R.id.gridview);
        back_button = (LinearLayout) findViewById(R.id.back_button);
        back_imageview = (ImageView) findViewById(R.id.back_imageview);
        title_textview = (TextView) findViewById(R.id.title_textview);
        right_button = (Button) findViewById(R.id.right_button);
        right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
        rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);

        title_textview.setText(getString(R.string.send_new_message));
        back_button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TakeNewsActivity.this.finish();
            }
        });
        right_button.setText(getString(R.string.button_send));
        right_button.setVisibility(View.VISIBLE);
        right_button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One item or fewer in the adapter counts as no pictures. With blank trimmed text,
                // sending is refused. With more than one item the upload runs first; otherwise
                // only the text is sent.
                if (adapter.getList().size() <= 1 && comment.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "内容不能为空哦", Toast.LENGTH_SHORT).show();
                    return;
                } else if (adapter.getList().size() > 1) {
                    try {
                        // Any exception from postFile is only printed, so a failure here leaves no
                        // message for the user.
                        postFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    requestData();
                }
            }

        });
        comment = (EditText) findViewById(R.id.comment);
        grid = (PictureGridView) findViewById(R.id.gridview);
        adapter = new GridAdapter(this, new ArrayList<PictureItem>());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridItem gridItem = (GridItem) view;
                PictureItem picItem = (PictureItem) gridItem.getTag();
                // A NONE_TYPE item opens the picture chooser. Any other item opens the viewer at
                // the tapped position, with every path in the list.
                if (picItem.getType() == PictureItem.Type.NONE_TYPE) {
                    showChangeHearerView();
                } else {
                    String listString = transLateListToString();
                    Intent intent = new Intent(TakeNewsActivity.this, ImageViewerActivity.class);
                    intent.putExtra("select_index", position);
                    intent.putExtra(PRE_NAME_PIC_LIST, listString);
                    startActivityForResult(intent, RESPONSE_CODE_VIEW_PIC);
                }

            }
        });
        comment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips every character outside ASCII letters, digits, underscore and the CJK
                // range U+4E00 to U+9FA5. For example, typing "hi, 你好!" leaves "hi你好".
                String reg = "[^a-zA-Z0-9\u4E00-\u9FA5_]"; // 只允许使用数字、大小写字母、汉字和下划线
                String str = comment.getText().toString();
                str = str.replaceAll(reg, "");
                // setText fires this watcher again, but on that pass the text already matches the
                // stripped result, so the update stops after one round. The cursor is moved to the
                // end.
                if (!comment.getText().toString().equals(str)) {
                    comment.setText(str);
                    comment.setSelection(str.length());
                }
            }
        });

    }

    /**
     * 返回实现
     */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        // Handles clicks on the bottom menu. Both picture actions hide the menu after launching,
        // and any other id just hides it.
        switch (arg0.getId()) {
        case R.id.back_btn:
            onBackPressed();
            break;
        case R.id.take_photo:
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将照片输出到file中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, cameraName)));
            startActivityForResult(intent, TAKE_PHOTO);
            findViewById(R.id.botton_menu).setVisibility(View.GONE);
            break;
        case R.id.select_img:
            // 选择图片文件
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, SELECT_IMG);
            findViewById(R.id.botton_menu).setVisibility(View.GONE);
            break;

        default:
            cancelBottomMenu();
            break;
        }
    }

    /**
     * Opens the progress dialog only if none is showing, then uploads every picture and hands the
     * returned server paths to requestData.
     */
    public void postFile() throws Exception {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.wmloading_fb));
            pd.show();
        }
        RequestParams params = new RequestParams();
        // 上传的文件
        int index = 1;
        for (PictureItem pictureItem : adapter.getList()) {
            // Items with no path, such as a grid cell without a picture, are left out of the
            // upload.
            if (pictureItem.getPath() == null || pictureItem.getPath().length() == 0) {
                continue;
            }
            File file = new File(CompressUtils.getPathAndCompressedImage(pictureItem.getPath()));
            // One missing or empty compressed file stops the whole upload before any request is
            // sent, and closes the dialog.
            if (!file.exists() || file.length() <= 0) {
                Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
                pd.dismiss();
                pd = null;
                return;
            }
            // Keys are numbered only for files actually added. Two pictures give "headimg1" and
            // "headimg2" even if a path-less item sits between them.
            params.put("headimg" + index, file);
            index++;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.Api.Http.UPLOAD_WB, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject json;

                try {
                    json = new JSONObject(str);
                    JSONArray opfileupload = json.getJSONArray("opfileupload");
                    // Both arrays are sized from the returned "opfileupload" array, so three
                    // entries fill indexes 0 to 2 of each.
                    imgPath = new String[opfileupload.length()];
                    imgPathPara = new String[opfileupload.length()];
                    for (int i = 0; i < opfileupload.length(); i++) {
                        JSONObject fileObject = opfileupload.getJSONObject(i);
                        imgPath[i] = fileObject.getString("filepath");
                        imgPathPara[i] = "attachList[" + i + "].imagepath";
                    }

                    // Publishing starts only after every returned path has been parsed. The dialog
                    // stays open because requestData reuses it.
                    requestData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not the expected JSON is handled like a failed upload:
                    // the dialog closes and "上传失败" is shown.
                    onFailure(statusCode, headers, responseBody, e);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
                Toast.makeText(TakeNewsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void requestData() {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.wmloading_fb));
            pd.show();
        }
        // Reset before the thread starts, so the handler never sees the result of an earlier send.
        response = new EsMyResponse();
        new Thread() {
            public void run() {
                super.run();
                Map<String, String> parames = new HashMap<String, String>();
                // Reads the stored user object saved under "sysUserInfo"; its userid becomes the
                // post's author.
                QqUserInfo info = (QqUserInfo) SharedPreferencesUtil.getObject(TakeNewsActivity.this, "sysUserInfo");
                String stuid = info.getUserid();
                parames.put("qqEducationCircle.userid", stuid);
                parames.put("qqEducationCircle.content", comment.getText().toString().trim());
                parames.put("qqEducationCircle.source", "android");
                parames.put("qqEducationCircle.scope", "1");
                // Attachment fields are added only when an upload has filled imgPath; a text-only
                // post sends just the four base fields.
                if (imgPath != null && imgPath.length > 0) {
                    for (int i = 0, j = imgPathPara.length; i < j; i++) {
                        parames.put(imgPathPara[i], imgPath[i]);
                    }
                }
                CommonRequest request = new CommonRequest("App/QqEduCircleController/sendNewEduCircle.json", parames, EsMyResponse.class);
                try {
                    response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                    // The outcome goes back through mHandler, because the dialog, the toasts and
                    // finish must not run on this worker thread.
                    mHandler.sendEmptyMessage(MSG_RESULT);
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }.start();
    }

    /**
     * Description:拍照/相册选择图片
     */
    private void showChangeHearerView() {
        // Passes the two option labels and the number of pictures still allowed, 10 minus the
        // grid's current child count. With 3 children, up to 7 more may be chosen.
        QqChoicePicActivity.showChoicephoto(this, new String[] { "拍照", "相册" }, 10 - gc_add_imgcontainer.getChildCount());
    }

    /** 取消popwindow */
    private void cancelBottomMenu() {
        findViewById(R.id.botton_menu).setVisibility(View.GONE);
    }

    /**
     * ListToString
     */
    private String transLateListToString() {
        // Builds a space-separated list of file paths in adapter order for the image viewer.
        String ret = "";
        String[] mPojo = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
        if (adapter != null) {
            List<PictureItem> list = adapter.getList();
            for (int i = 0; i < list.size(); i++) {
                PictureItem item = list.get(i);
                // ID_TYPE items are resolved to a file path by querying MediaStore for the DATA
                // column of that image _ID. If the query returns no cursor, an empty string is
                // added.
                if (PictureItem.Type.ID_TYPE == item.getType()) {
                    String sImId = item.getId();
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPojo, MediaStore.Images.ImageColumns._ID + "=" + sImId, null,
                            null);
                    String path = "";
                    if (cursor != null) {
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        cursor.close();
                    }
                    ret += path; // 文件路径
                } else if (item.getType() == PictureItem.Type.PATH_TYPE) {
                    ret += item.getPath();
                } else {
                    // The first item that is neither ID_TYPE nor PATH_TYPE ends the list; later
                    // items are not included.
                    break;
                }
                // Separators go between entries only by index, so two path items "a" and "b" give
                // "a b".
                if (i < list.size() - 1) {
                    ret += " ";
                }
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the picker: "picpath" holds comma-separated paths. Paths whose file no
        // longer exists are removed, and the rest are compressed and added one by one.
        if (requestCode == 1000 && resultCode == 1001) {
            String result_value = data.getStringExtra("picpath");// 选择的图片返回的值
            if (result_value.length() != 0) {
                String[] pathArray = result_value.split(",");
                for (String path : pathArray) {
                    File file = new File(path);
                    if (!file.exists()) {
                        // 删除不存在的图片地址
                        result_value = result_value.replace(path + ",", "");
                        // Removes the path with a following comma, then with a leading comma, then
                        // alone. This covers first, middle, last and single positions; for example
                        // "a,b" with b missing becomes "a".
                        result_value = result_value.replace("," + path, "").replace(path, "");
                    }
                }
                // 处理图片--压缩
                result_value = CompressUtils.getStringPathAndCompressedImage(result_value);
            }
            // Checked again because the removals above can empty the list.
            if (result_value.length() != 0) {
                String[] resultArray = result_value.split(",");
                for (int i = 0; i < resultArray.length; i++) {
                    Bitmap bm = SysPicCommonUtil.getBitmap(resultArray[i]);
                    setPicToView(bm);
                }
            }

        }
        if (requestCode == SELECT_IMG) {
            // The gallery path is read from the stored "imgpath" value rather than from the
            // returned intent. The picture is added only if that file exists.
            String rPath = SharedPreferencesUtil.getObject(this, "imgpath").toString();
            File file = new File(rPath);
            if (file.exists()) {
                Bitmap bm = SysPicCommonUtil.getBitmap(rPath, 360, 320);
                setPicToView(bm);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪
     * 
     * @param uri uri
     */
    public void cropPhoto(Uri uri) {
        // Asks a crop activity for a square 300 by 300 crop. return-data asks for the bitmap in
        // the result intent, under request code CROP_IMG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_IMG);
    }

    /**
     * 将图片呈现在上传列中并保存到本地path下面
     * 
     * @param mBitmap bitmap
     */
    private void setPicToView(Bitmap mBitmap) {
        // 保存图片到指定路径
        boolean isHaveSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage, nothing is saved and no item is added to the grid.
        if (isHaveSD) {
            File file = new File(path);
            file.mkdirs();// 创建文件夹
            // The same millisecond timestamp names the file and becomes the item id, linking the
            // grid item to its file.
            long tempid = System.currentTimeMillis();
            String fileName = path + "comment" + tempid + ".jpg";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileName);
                // Written as JPEG at quality 100, the highest setting.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file cannot be opened, the method returns after the finally block closes
                // nothing, and no grid item is added.
                return;
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 保存图片后，往gridview上面添加
            PictureItem temppicitem = new PictureItem();
            temppicitem.setId(tempid + "");
            temppicitem.setType(PictureItem.Type.PATH_TYPE);
            temppicitem.setPath(fileName);
            List<PictureItem> reList = new ArrayList<PictureItem>();
            reList.add(temppicitem);
            // Wrapped in a one-element list because addPic takes a list. The new item is
            // PATH_TYPE, so postFile will upload it and the viewer list will include it.
            adapter.addPic(reList);
        }
    }

}
