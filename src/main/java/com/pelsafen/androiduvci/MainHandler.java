/*
 * Runs MainActivity updates for the integer codes posted to this handler, so other code can have
 * the activity's views changed on this handler's thread. Most small codes copy an activity state
 * field into its switch or radio buttons. Codes from 70 up stop the live view, report connection
 * results, enable or disable switches, or load and save. Codes not listed are ignored.
 */
package com.pelsafen.androiduvci;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

class MainHandler extends Handler {
	final MainActivity activity;
	MainHandler(MainActivity m){activity = m;}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Resources res;
		switch (msg.what) {
		case 70: // ライブビューを停止
			activity.stopLiveView();
			break;
		case 80:
			/*
			 * 指定されたリトライ回数が越えた。 UIスレッドで接続を終了します。
			 */
			activity.stopLiveView();
			res = activity.getResources();
			String errmsg = res.getString(R.string.s_connect_fail);
			Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT)
					.show();
            activity.setConnecting(false);
		// Code 80 has no break, so after the failure toast it also runs code 81: red lamp, wifi
		// status and idle timer.
		case 81:
			activity.statusLamp.setImageResource(R.drawable.redlamp);
			activity.updateWifiStatus(); // Sets the wifi activity status
			// Activates the Idle timer
			activity.startIdleTimer();
			break;
		case 95: // Set −> スイッチ不動化。
			activity.setSwitchesEnabled(false);
			break;
		case 96: // Load->読み込み。
			activity.load();
			break;
		case 97: // Set -> スイッチ可動化。
			activity.setSwitchesEnabled(true);
			break;
		case 98: // Save->保存
			activity.save();
			break;
		case 99:
			/* UIスレッドで接続を終了します。 */
			activity.setConnecting(false);
			activity.stopLiveView();
			activity.statusLamp.setImageResource(R.drawable.greenlamp);
			activity.updateWifiStatus(); // Sets the wifi activity status
			// Activates the Idle timer
			activity.startIdleTimer();
			break;
		case 100: // Save->保存
			String s = activity.savedName;
			s += " save.";
			Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
			break;
		case 102:
			activity.updateWifiStatus(); // Sets the wifi activity status
			break;
		case 103: // 光学メスト
			activity.updateOpticalMist();
			break;
		case 2: // ポンプ
			activity.pumpSwitch.setChecked(activity.pumpOn);
			break;
		case 3: // 可視ライト
			if (activity.visibleLightOn) {
				activity.visibleLightOnRadio.setChecked(true);
			} else {
				activity.visibleLightOffRadio.setChecked(true);
			}
			break;
		case 9: // Back Light
			activity.backLightSwitch.setChecked(activity.backLightOn);
			break;
		case 1: // オートフォーカス
			activity.autoFocusSwitch.setChecked(activity.autoFocusOn);
			break;
        case 5: // 暗視
            activity.nightVisionSwitch.setChecked(activity.nightVisionOn);
            break;
		case 7: // Idle Timer
			activity.startIdleTimer();
			break;
		case 8: // 照準レーザー
			activity.laserSwitch.setChecked(activity.laserOn);
			// When the laser turns off on a deviceModel above 2, the exposure text is sent again.
			// Text "1.50" gives the command "0:6:1.50\n".
			if(activity.laserOn == false && activity.deviceModel > 2){
				String f = activity.exposureText.getText().toString();
				activity.command = "0:6:" + f + "\n";
				activity.sendCommand();
			}
			break;
		case 0:
			// A null liveBitmap leaves the last frame on screen. The overlay visibility is applied
			// either way.
			if (activity.liveBitmap != null) {
				activity.liveImageView.setImageBitmap(activity.liveBitmap);
			}
			if (activity.overlayVisible) {
				activity.overlayView.setVisibility(View.VISIBLE);
			} else {
				activity.overlayView.setVisibility(View.INVISIBLE);
			}
			break;
		case 6: // Exposure Time
		    // Two decimals with a point, whatever the locale: 1.5 becomes "1.50".
		    String ft = String.format(Locale.US, "%2.2f", activity.exposureTime);
			activity.exposureText.setText(ft);
            // The formatted value replaces settings.exposure only when manualExposure is false, so
            // a manual value is kept.
            if(!activity.settings.manualExposure){
            	activity.settings.exposure = ft;
            }
			break;

		}
	}

}
