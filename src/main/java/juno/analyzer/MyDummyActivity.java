package juno.analyzer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * ランチャーのアプリケーションメニューにあるアイコンに割り当てられるActivity。
 * ボタンでライブ壁紙の選択画面を呼ぶ。
 * 
 */
public class MyDummyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dummy);

		if (Global.TRIAL) {
		}

		// Click on the "Set Wallpaper" button
		final Button button = findViewById(R.id.setup_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launch the Wallpaper chooser
				try {
					// finish runs only after the chooser has started. Without a chooser the tap
					// does nothing and the activity stays open.
					startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
					finish();
				} catch (ActivityNotFoundException e) {
					// Ignore the error if no Live Wallpaper chooser exists
				}
			}
		});
	}
}
