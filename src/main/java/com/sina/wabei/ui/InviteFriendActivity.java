package com.sina.wabei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.model.ShareInfo;

/**
 * 邀请好友: what inviting has earned so far, and the invite share sheet
 */
@TitleBarActivity.ToolBar(title = R.string.invite_friend)
public class InviteFriendActivity extends TitleBarActivity {
    @Id(id = R.id.tv_invite_money)
    private TextView inviteMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        ViewHelper.init(this);
        App.getUserInfo(userInfo -> inviteMoney.setText(App.a(R.string.invite_money, userInfo.invite_money)));
        findViewById(R.id.cv_invite).setOnClickListener(v -> {
            // The sheet puts the user's invite link into the url of each platform.
            ShareInfo info = new ShareInfo(null, App.a(R.string.invite_share_title), "", App.a(R.string.invite_share_desc));
            startActivity(new Intent(this, ShareInviteActivity.class).putExtra("share_info", info).putExtra("isArticle", false));
        });
    }
}
