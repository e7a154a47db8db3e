/*
 * Shows toasts and single-button alert dialogs on the Android main thread and reports alert button
 * clicks back to Unity. Callers set the message, button text and event index, then call
 * sendMessage with a display code. The main-looper handler unpacks the text pair and index and
 * picks a toast, plain alert, HTML alert or HTML toast. Values are copied into the message at send
 * time, so later setter calls don't change messages already queued.
 */
package com.velraren.digisoul;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MaruCustomDialog {
	
	String mReceive_title = "";
	String mReceive_msg = "";
	String mReceive_BtnStr = "";
	int mAlertEventIndex = 0;
	Context mcontext = null;
	
	MaruCustomDialog(Context context) {
        super();
        mcontext = context;
        
	}
	public void setMsg(String msg){
		mReceive_msg = msg;
	}
	public void setBtnStr(String BtnStr){
		mReceive_BtnStr = BtnStr;
	}
	public void setEventIndex(int EventIndex){
		mAlertEventIndex = EventIndex;
	}
	/**
	 * Setters only store values; sendMessage hands the current message, button text and index to
	 * the handler with the message, so set them before sending.
	 */
	public void sendMessage(int what){
		// The event index travels in arg1 and the text pair in obj, which handleMessage reads as
		// texts[0] and texts[1].
		if(mhandler != null) mhandler.obtainMessage(what, mAlertEventIndex, 0, new String[] {mReceive_msg, mReceive_BtnStr}).sendToTarget();
	}
	
	
	// 0: toast, 1: alert, 2: HTML alert, 3: HTML toast
	public Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			

			String[] texts = (String[]) msg.obj;
			// Codes outside 0 to 3 are dropped silently, and toasts use only texts[0].
			switch(msg.what) {

	            case 0:
	            	Toast.makeText(mcontext, texts[0], Toast.LENGTH_SHORT).show();
	        		break;

	        	case 1:
	        		Alert_run(texts[0], texts[1], msg.arg1);
	        		break;
	        		
	        	case 2:
	        		Alert_runHtml(texts[0], texts[1], msg.arg1);
	        		break;	        		
	        		
	        	case 3:
	        		Toast.makeText(mcontext, Html.fromHtml(texts[0]), Toast.LENGTH_SHORT).show();
	        		break;
	        		
	        }
		}
	};
	
	public void Alert_run(final String Msg, final String BtnStr, final int EventIndex) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);		
		
		alert.setPositiveButton(BtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	    		// Unity gets the index as a decimal string, so index 7 arrives as "7".
	    		UnityPlayer.UnitySendMessage("AndroidMgr", "AJR_OnAlertClickEvent", String.format("%d", EventIndex));	    		
	    		dialog.dismiss();
			}
		});
		alert.setMessage(Msg);
		
		AlertDialog dlg = alert.create();
		// Only outside touches are blocked. Back can still cancel the dialog, and with no cancel
		// listener Unity then gets no event.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}  

	public void Alert_runHtml(final String Msg, final String BtnStr, final int EventIndex) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);		
		
		alert.setPositiveButton(BtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	    		UnityPlayer.UnitySendMessage("AndroidMgr", "AJR_OnAlertClickEvent", String.format("%d", EventIndex));	    		
	    		dialog.dismiss();
			}
		});
		// Html.fromHtml turns tags into styled text; otherwise this matches Alert_run.
		alert.setMessage(Html.fromHtml(Msg));
		
		
		AlertDialog dlg = alert.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
}
