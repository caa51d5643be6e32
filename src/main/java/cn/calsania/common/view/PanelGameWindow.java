/*
 * Shows a game-page menu as a popup: the constructor inflates the panel layout and sizes the
 * window, initView wires each option to the supplied listener, and show places the popup next to
 * an anchor view according to the screen region the anchor sits in. Each option handler closes the
 * popup first and then calls the matching listener method; the four share options also log an
 * analytics event with the share target as its label. The context-only constructor sets up no
 * layout, listener or handlers.
 */
package cn.calsania.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.calsania.game.R;

import com.umeng.analytics.MobclickAgent;

public class PanelGameWindow extends PopupWindow {
	private LayoutInflater inflate;
	private GamePanelOperateListener operateListener;
	private Context context;
	public PanelGameWindow(Context context) {
		super(context);
	}
	public PanelGameWindow(Context context, int width, int height,GamePanelOperateListener operateListener) {
		super(context);
		this.context = context;
		this.operateListener=operateListener;
		// Focusable plus outside-touchable lets a tap outside the panel or the back key close it,
		// which also reaches the listener through the dismiss callback.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		
		// Every close path, whether by option click or by outside tap, ends in
		// operateListener.onDismiss(), so the listener hears about the close before any option
		// action that follows.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				operateListener.onDismiss();
			}
		});
		setWidth(width);
		setHeight(height);
		inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflate.inflate(
				R.layout.panel_large_window,
				null);
		setContentView(view);
		// A background drawable is set so that outside touches can dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0x0c000000));
		initView(view);
	}
	private void initView(View view){
    	View shareTimelineContainer=view.findViewById(R.id.game_share_timeline_container);
    	View shareFriendContainer=view.findViewById(R.id.game_share_friend_container);
    	View backContainer=view.findViewById(R.id.gameBackContainer);
    	View quitContainer=view.findViewById(R.id.gameQuitContainer);
    	View refreshContainer=view.findViewById(R.id.gameRefreshContainer);
    	View shareQqContainer=view.findViewById(R.id.game_share_qq_container);
    	View share_qzoneContainer=view.findViewById(R.id.game_share_qzone_container);
    	View addIconView=view.findViewById(R.id.gameAddIcon);
    	
    	
    	// 分享到微信朋友圈
    	if(operateListener!=null){
    		shareTimelineContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dismiss();
        			operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_TIMELINE);
        			if (context != null) {
        				MobclickAgent.onEvent(context, "GamePage_share", "分享到微信朋友圈");
        			}
        		}
        	});  
        	// 分享到微信回话
    		shareFriendContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dismiss();
        			operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_FRIEND);
        			if (context != null) {
        				MobclickAgent.onEvent(context, "GamePage_share", "分享给微信好友");
        			}
        		}
        	});  
    		//返回 android的返回 
    		backContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			try{
	        			dismiss();
	        			operateListener.onBackOnclick();
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        		}
        	});
    		//退出游戏
    		quitContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dismiss();
        			operateListener.onQuitOnclick();
        		}
        	});
    		//刷新游戏
    		refreshContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dismiss();
        			operateListener.onRefreshOnclick();
        		}
        	});
    		// 分享到QQ
    		shareQqContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dismiss();
        			operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QQ);
        			if (context != null) {
        				MobclickAgent.onEvent(context, "GamePage_share", "分享给QQ好友");
        			}
        		}
        	});
    		// 分享到QZone
    		share_qzoneContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			dismiss();
        			operateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QZONE);
        			if (context != null) {
        				MobclickAgent.onEvent(context, "GamePage_share", "分享到QQ空间");
        			}
        		}
        	});
    		//添加快捷小图标
    		if(addIconView!=null){
	    		addIconView.setOnClickListener(new View.OnClickListener() {
	        		
	        		@Override
	        		public void onClick(View v) {
	        			dismiss();
	        			operateListener.onAddShortcutOnclick();
	        		}
	        	});
    		}
    	}
    	
    }
    public void show(View parent, int screenWidth,int screenHeight) {
    	
    	// The anchor's position in its window is what the screen regions are compared against.
    	int[] location = new int[2];
		parent.getLocationInWindow(location);
		int offsetX=0;
		int offsetY=0;
		// Region bounds as fractions of the screen; for a 1000x2000 screen: left column ends at
		// x=330, middle at 600, top area ends at y=1200, marginTop is 800 and marginLeft is 555.
		int leftOffsetX=(int) (screenWidth*0.33f);
		int centerOffsetX=(int) (screenWidth*0.60f);
		int bottomOffsetY=(int) (screenHeight*0.60f);
		int marginTop=(int)(screenHeight/2.5f);
		int marginLeft=(int)(screenWidth/1.8f);
		int type=0;
		
		// Tiny or unknown screen sizes skip classification and fall to the default placement.
		if(screenHeight>10&&screenWidth>10){
			// Type 1 is any anchor in the top area; types 2-4 split the bottom area into left,
			// middle and right columns. Negative coordinates, or x beyond the width in the top
			// area, leave type 0.
			if(location[0]>=0&&location[0]<=screenWidth&&location[1]>=0&&location[1]<bottomOffsetY){
				type=1;
			}else if(location[0]>=0&&location[0]<leftOffsetX&&location[1]>=bottomOffsetY){
				type=2;
			}else if(location[0]>=leftOffsetX&&location[0]<centerOffsetX&&location[1]>=bottomOffsetY){
				type=3;
			}else if(location[0]>=centerOffsetX&&location[1]>=bottomOffsetY){
				type=4;
			}
		}
		
		switch(type){
			case 1:
				offsetX=0;
				offsetY=0;
				showAsDropDown(parent, offsetX, offsetY);
				break;
			case 2:
				// Opens just to the right of the anchor, level with its top edge.
				offsetX=parent.getWidth()+location[0];
				offsetY=location[1];
				showAtLocation(parent,Gravity.NO_GRAVITY, offsetX, offsetY);
				break;
			case 3:
				offsetX=location[0];
				// With the 1000x2000 example, an anchor at (400,1500) opens at (400,700), raised
				// by marginTop so the panel sits above it.
				offsetY=location[1]-marginTop;
				showAtLocation(parent,Gravity.NO_GRAVITY, offsetX, offsetY);
				break;
			case 4:
				// Right-column anchors open shifted left by marginLeft so the panel stays on
				// screen.
				offsetX=location[0]-marginLeft;
				offsetY=location[1];
				showAtLocation(parent,Gravity.NO_GRAVITY, offsetX, offsetY);
				break;
			default:
				showAtLocation(parent, Gravity.TOP, location[0], location[1]);
				break;
		}
    }
    
}
