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
	 * Setters only store values; the handler reads them when it runs on the main thread, so set
	 * message, button text and index before sending.
	 */
	public void sendMessage(int sm){
		if(mhandler != null) mhandler.sendEmptyMessage(sm);
	}
	
	
	// 0: toast, 1: alert, 2: HTML alert, 3: HTML toast
	public Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			

			// Codes other than 0 to 3 are ignored.
			switch(msg.what) {

	            case 0:
	            	Toast.makeText(mcontext, mReceive_msg, Toast.LENGTH_SHORT).show();
	        		break;

	        	case 1:
	        		Alert_run(mReceive_msg, mReceive_BtnStr, mAlertEventIndex);
	        		break;
	        		
	        	case 2:
	        		Alert_runHtml(mReceive_msg, mReceive_BtnStr, mAlertEventIndex);
	        		break;	        		
	        		
	        	case 3:
	        		Toast.makeText(mcontext, Html.fromHtml(mReceive_msg), Toast.LENGTH_SHORT).show();
	        		break;
	        		
	        }
		}
	};
	
	public void Alert_run(final String Msg, final String BtnStr, final int EventIndex) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);		
		
		alert.setPositiveButton(BtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	    		// The index is read from mAlertEventIndex at tap time, not from EventIndex, so a
	    		// later setEventIndex changes what Unity receives.
	    		UnityPlayer.UnitySendMessage("AndroidMgr", "AJR_OnAlertClickEvent", String.format("%d", mAlertEventIndex));	    		
	    		dialog.dismiss();
			}
		});
		alert.setMessage(Msg);
		
		AlertDialog dlg = alert.create();
		// Tapping outside does not close the dialog, so the button and its Unity callback stay the
		// usual way out.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}  

	public void Alert_runHtml(final String Msg, final String BtnStr, final int EventIndex) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mcontext);		
		
		alert.setPositiveButton(BtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	    		UnityPlayer.UnitySendMessage("AndroidMgr", "AJR_OnAlertClickEvent", String.format("%d", mAlertEventIndex));	    		
	    		dialog.dismiss();
			}
		});
		alert.setMessage(Html.fromHtml(Msg));
		
		
		AlertDialog dlg = alert.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
}
