/*
 * Sends user feedback through RxHttp.upload under "feed_back", either as typed text or as a
 * picture picked from the gallery. A text-change stream keeps a live count against MAX_COUNT and
 * enables submit only within it. Tapping submit sends non-empty text. Picking an image sends it
 * right away with a progress dialog. Success finishes the screen, and failure dismisses the dialog
 * and shows a toast.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.rxhttp.HttpException;
import com.sina.wabei.rxhttp.HttpResponse;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.FileUtil;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.widget.CardTextView;

import java.io.File;

import rx.Observable;
import rx.android.widget.WidgetObservable;

/**
 * 反馈
 */
@TitleBarActivity.ToolBar(title = R.string.feed_back)
public class FeedBackActivity extends TitleBarActivity {
    /**
     * At exactly 140 characters submit stays enabled. At 141 it is disabled and the counter turns
     * red.
     */
    private static final int MAX_COUNT = 140;
    /**
     * Request code that onActivityResult matches to recognise the gallery result.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;
    @Id(id = R.id.cv_confirmation)
    private CardTextView mConfirmation;
    @Id(id = R.id.iv_upload)
    private ImageView mUpload;
    @Id(id = R.id.et_editor)
    private EditText mEditor;
    @Id(id = R.id.tv_count)
    private TextView mCount;
    /**
     * Created in onCreate and shown only for picture uploads. onDestroy sets it to null, so a
     * failure arriving later skips the dismiss.
     */
    private MyProgressDialog dialog;
    /**
     * Path of the last picked image. It is cleared before each new pick.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ViewHelper.init(this);

        dialog = new MyProgressDialog(this);

        // 内容变化事件
        WidgetObservable.text(mEditor).map(event -> {
            // Each change event is mapped back to the editor's current text and then to its
            // length. The subscriber therefore receives the character count.
            return mEditor.getText();
        }).map((Editable editable) -> {
            return editable.length();
        }).subscribe((Integer count) -> {
            // Example: with 150 characters, 140 >= 150 is false, so the button is disabled and the
            // counter turns red.
            mConfirmation.setEnabled(MAX_COUNT >= count);
            mCount.setText(App.getString(R.string.text_count_value, count, MAX_COUNT));
            mCount.setTextColor(MAX_COUNT >= count ? App.getColor(R.color.text_color) : Color.RED);
        });

        //提交按钮
        mConfirmation.setOnClickListener(v -> {
            // TextUtils.isEmpty only rejects null or zero length, so text made only of spaces is
            // still sent.
            Observable.just(mEditor.getText()).subscribe((Editable editable) -> {
                if (TextUtils.isEmpty(editable)) {
                    ToastUtil.show(R.string.feed_back_empty);
                } else {
                    // No files are passed, so the varargs array is empty and no progress dialog is
                    // shown.
                    submit(editable.toString());
                }
            });
        });

        //上传按钮
        mUpload.setOnClickListener(v -> {
            openAlbum();
        });
    }

    /**
     * 打开系统相册选择图片
     */
    private void openAlbum() {
        mPath = null;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // A null result means no app can handle the image pick, so a toast is shown instead of
        // starting it.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } else {
            ToastUtil.show(App.getString(R.string.no_album_app));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode isn't checked. Only a non-null data Intent goes on.
        if (PHOTO_REQUEST_GALLERY == requestCode && data != null) {
            // An empty resolved path shows the invalid-image toast. A path whose file doesn't
            // exist does nothing.
            mPath = FileUtil.getPath(data.getData());
            if (!TextUtils.isEmpty(mPath)) {
                File file = new File(mPath);
                if (file.exists()) {
                    // Content is null, so submit treats this as a picture upload and shows the
                    // dialog.
                    submit(null, file);
                }
            } else {
                ToastUtil.show(R.string.invalid_image);
            }
        }
    }

    /**
     * 调用接口提交反馈信息
     */
    private void submit(String content, File... files) {
        String type;
        // The type follows the content: non-empty text gives "text", and anything else gives
        // "picture" with the progress dialog.
        if (!TextUtils.isEmpty(content)) {
            type = "text";
        } else {
            type = "picture";
            dialog.show();
            dialog.setProgressInfo(App.getString(R.string.image_uploading));
        }

        App.getUserInfo((UserInfo entity) -> {
            // Both kinds of upload also send the editor's current text. On success the screen
            // finishes without dismissing the dialog here, and onDestroy dismisses it.
            RxHttp.upload("feed_back", (HttpResponse response) -> {
                        ToastUtil.showSuccess(R.string.feed_back_complete);
                        finish();
                    },
                    (boolean status, HttpException e) -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.show(R.string.feed_back_fail);
                    }, files, type, mEditor.getText());
        });

    }

    @Override
    protected void onDestroy() {
        // Dismissing it keeps its window from outliving the screen.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
