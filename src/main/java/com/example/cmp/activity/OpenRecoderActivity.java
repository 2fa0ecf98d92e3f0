/*
 * Records a voice clip while the user holds down the record area, and the finish button passes the
 * saved file's absolute path to AudioreportActivity under the "url" extra. One recorder instance
 * is obtained in onCreate and shared by the touch listener's press and release branches through
 * the static recordChat and stopRecord helpers. recorderFile and clickDownTime carry state from
 * the press to the release and then to the finish button. recordChat must run before stopRecord,
 * since it sets the output file, prepares and starts the recorder.
 */
package com.example.cmp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.cmp.R;
import com.example.cmp.util.FileUtil;

import java.io.File;

public class OpenRecoderActivity extends BaseActivity {
	
	private ImageView btn_finish;
	private ImageView btn_cancel;
	private LinearLayout recoder_layout;
	
	private long clickDownTime;
	private File recorderFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowDeploy();
		setContentView(R.layout.openrecoderlayout);
		// Declared final so the anonymous touch listener captures this same recorder for both the
		// press and the release branch.
		final ExtAudioRecorder extAudioRecorder=ExtAudioRecorder.getInstanse(false);
		
		btn_finish=(ImageView) findViewById(R.id.btn_finish);
		recoder_layout=(LinearLayout) findViewById(R.id.recoder_layout);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// recorderFile is null when nothing was recorded or a short clip was discarded;
				// the activity then just closes without opening the report screen.
				if(recorderFile!=null&&recorderFile.getAbsolutePath()!=null){
					Intent intent=new Intent();
					 intent.setClass(OpenRecoderActivity.this, AudioreportActivity.class);
					 intent.putExtra("url", recorderFile.getAbsolutePath());
					 startActivity(intent);
				}
				finish();
			}
		});
		btn_cancel=(ImageView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		LinearLayout recoder=(LinearLayout) findViewById(R.id.recoder_layout);
		recoder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Masking strips the pointer-index bits from the action code before it is compared
				// with ACTION_DOWN and ACTION_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					clickDownTime = System.currentTimeMillis();

					recorderFile=recordChat(extAudioRecorder,
						FileUtil.generateFile(FileUtil.TYPE.VOICE_AMR, "wav").getAbsolutePath());
					recoder_layout.setBackgroundResource(R.drawable.btn_record_click);
					break;

				case MotionEvent.ACTION_UP:

					// 按住超过1秒才保留录音
					if (System.currentTimeMillis() - clickDownTime > 1000) {
						stopRecord(extAudioRecorder);
						
					} else {
						stopRecord(extAudioRecorder);
						recorderFile.delete();
						recorderFile = null;
						showText(R.string.yst_recording_time_is_too_short);
					}
					recoder_layout.setBackgroundResource(R.drawable.btn_record);
					break;
				}
				// Returning true consumes the gesture, so this view goes on to receive the
				// ACTION_UP that follows the ACTION_DOWN.
				return true;
			}
		});
		

	}
	
	public static File recordChat(final ExtAudioRecorder extAudioRecorder, String filePath) {
        File newFile = new File(filePath);
        // File.list() returns null when the parent directory does not exist, so mkdirs creates the
        // folder chain before the recorder writes there.
        if(newFile.getParentFile().list()==null){
			newFile.getParentFile().mkdirs();
		}
        File outPutfile = new File(filePath);
        extAudioRecorder.setOutputFile(filePath);
        extAudioRecorder.prepare();
        extAudioRecorder.start();
        return outPutfile;
    }

    /**
     * The recorder is stopped first so the recording ends before its resources are released.
     */
    public static void stopRecord(final ExtAudioRecorder extAudioRecorder) {
        extAudioRecorder.stop();
        extAudioRecorder.release();
    }

    /***
     * 窗口宽度设为屏幕宽度, 不透明
     */

    public void windowDeploy() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = getWindowManager().getDefaultDisplay().getWidth();
        wl.alpha = 1.0f;
        window.setAttributes(wl);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
