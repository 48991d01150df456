/*
 * Shows the title, time and content of the AppMessage passed in the intent extra "item". The extra
 * must be present, because its fields are read directly.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.model.AppMessage;

/**
 * 消息详情: the AppMessage under "item" in full
 */
@TitleBarActivity.ToolBar(title = R.string.message_detail)
public class MessageDetailActivity extends TitleBarActivity {
    @Id(id = R.id.tv_title)
    private TextView title;
    @Id(id = R.id.tv_time)
    private TextView time;
    @Id(id = R.id.tv_content)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ViewHelper.init(this);

        AppMessage item = getIntent().getParcelableExtra("item");
        // Title and content may hold HTML.
        title.setText(item.title == null ? "" : Html.fromHtml(item.title));
        // The time is shown as it arrives, without HTML parsing.
        time.setText(item.time);
        // A null content shows as empty text instead of being passed to Html.fromHtml.
        content.setText(item.content == null ? "" : Html.fromHtml(item.content));
    }
}
