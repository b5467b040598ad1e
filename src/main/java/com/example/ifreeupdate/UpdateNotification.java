/*
 * Builds one status-bar notification with a custom RemoteViews layout and shows, updates or
 * cancels it under a fixed id. The constructor loads resources through ZR and sets the ticker
 * text, falling back to a default when title is null or empty. It also sets an optional bitmap
 * icon and progress text, and wires the confirm button to broadcast an update or push action
 * chosen by CurNotifyType. setContent changes the text and button visibility, and mNotify must be
 * called again for the change to show.
 */
package com.example.ifreeupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class UpdateNotification {
	
	public static String Tag = "UpdateNotification";
	
	//状态栏消息通知的类别
	public static int UpdateFlag = 1;		//状态栏显示更新通知
	public static int PushFlag = 2;		//状态栏显示推送通知
	public static int PushTxtFlag = 3;
	public static int PushApkFlag = 4;
	
	public static String NotifyUpdateAction = "IFreeUpdate.UpdateNotify";
	public static String NotifyPushAction = "IFreeUpdate.PushNotify";
	
	private NotificationManager ntfManager;
	private Notification ntf;
	private Context mContext;
	private int nid;
	
	public UpdateNotification(Context mContext,Bitmap notifyicon,int id,String title,String ticker,final int CurNotifyType){
		
		this.mContext = mContext;
		ZR.init(mContext);//加载资源文件
		this.nid = id;
		//获得通知组件
		ntfManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		//构建Notification对象
		
		ntf = new Notification();
		ntf.tickerText = title;
		if (title == null || ("").equals(title)) {
			ntf.tickerText = "提示更新";
		}
		ntf.icon = ZR.drawable.i_notificationicon;//设置通知的图标
		ntf.when = System.currentTimeMillis();

		Intent in = new Intent();
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, in, 0);

		RemoteViews rv = new RemoteViews(mContext.getPackageName(),			
				ZR.layout.update_notificationview);
		if (notifyicon != null) {
			L.e(Tag, "---------------UpdateNotification11:icon");
			rv.setImageViewBitmap(ZR.id.notifyIcon,notifyicon);
		}
		//设置广播事件
		Intent mIntent = new Intent();
		// PushTxtFlag, PushApkFlag or any other value matches neither branch, so the button then
		// broadcasts an Intent with no action.
		if (UpdateFlag == CurNotifyType) {
			mIntent = new Intent(NotifyUpdateAction);
		}
		else if (PushFlag == CurNotifyType) {
			mIntent = new Intent(NotifyPushAction);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT makes instances that share an action reuse one
		// PendingIntent.
		PendingIntent myIntent = PendingIntent.getBroadcast(mContext,
				0 , 
				mIntent,PendingIntent.FLAG_UPDATE_CURRENT);

		//设置事件
		rv.setOnClickPendingIntent(ZR.id.confirm, myIntent);
		
		if (ticker != null && !("").equals(ticker)) {
			rv.setTextViewText(ZR.id.progress, ticker);	
		}

		ntf.contentView = rv;
		ntf.contentIntent = pi;
		L.e(Tag, " UpdateNotification init");
	}
	
	//更新通知
	public void mNotify(){
		//显示通知
		ntfManager.notify(nid, ntf);
		L.e(Tag, "UpdateNotification mNotify ");
	}
	
	public void mNotifyAll(){
		ntfManager.notify(nid, ntf);
		L.e(Tag, "UpdateNotification mNotifyAll ");
	}
	
	
	//取消通知
	public void mCannel() {
		ntfManager.cancel(nid);
	}
	
	//取消所有的通知
	public void mCannelAll() {
		// Cancels every notification this app has posted, not only the one with this instance's
		// id.
		ntfManager.cancelAll();
	}
	
	public void setContent(String content, int btnVisibility) {
		//进度条
		L.e(Tag, "---setContent1111");
		if (null != ntf) {
			//进度条界面
			L.e(Tag, "---setContent222");
			ntf.contentView.setTextViewText(ZR.id.progress, content);
			//设置确认按钮的可见性
			ntf.contentView.setViewVisibility(ZR.id.confirm, btnVisibility);
		}
	}
}
