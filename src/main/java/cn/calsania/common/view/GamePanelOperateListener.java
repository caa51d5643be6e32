/*
 * Callbacks for the buttons of a game panel; onShareOnclick receives one of the SHARE_TYPE
 * constants to say where to share.
 */
package cn.calsania.common.view;

public interface GamePanelOperateListener {

    int SHARE_TYPE_TIMELINE = 0; // 分享到朋友圈
    int SHARE_TYPE_FRIEND = 1; // 分享给好友
    int SHARE_TYPE_QQ = 3; // 分享到QQ
    int SHARE_TYPE_QZONE = 4; // 分享到空间

    void onQuitOnclick();

    void onShareOnclick(int shareType);

    /**
     * 点击窗外.
     *
     */
    void onDismiss();
    void onRefreshOnclick();

    void onAddShortcutOnclick();
    void onBackOnclick();
}
