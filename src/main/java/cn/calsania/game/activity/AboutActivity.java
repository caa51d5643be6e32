/*
 * Shows an about screen with the client version taken from the shared config, and closes itself
 * when the back area, back button or logo is tapped.
 */
package cn.calsania.game.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calsania.common.manager.ConfigManager;
import cn.calsania.game.R;

public class AboutActivity extends AbstractHlmyBaseActivity implements View.OnClickListener {
    private View aboutHeaderBack;
    private TextView currentVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the base class's view, event and data setup in that order, so the views found in
        // initView exist before initEvent attaches listeners to them.
        init(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        aboutHeaderBack = findViewById(R.id.about_header_back);
        currentVersion = findViewById(R.id.tv_about_version);
        // The version comes from the config's access info, not from the package, so the label
        // shows the fixed prefix plus whatever version name that config reports.
        currentVersion.setText("当前版本V"+ ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientVersionName());
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        aboutHeaderBack.setOnClickListener(this);
        findViewById(R.id.about_header_backbutton).setOnClickListener(this);
        findViewById(R.id.about_header_logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_header_back:
            case R.id.about_header_backbutton:
            case R.id.about_header_logo:
                    finish();
                break;
        }
    }
}
