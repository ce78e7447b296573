package com.valvatro.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.util.Log;

import com.valvatro.youyou.tools.SDcardTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 把录制的多段小视频按顺序合成一个视频，然后进入预览界面
 */
public class MakeVideoActivity extends Activity {
	public static final String TAG = "MakeVideoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> pathList = getIntent().getStringArrayListExtra("path");
		String videoPath = pathList.get(0);
		if (pathList.size() > 1) {
			String outPath = SDcardTools.getInstance().getVideoPath(this) + File.separator
					+ System.currentTimeMillis() + ".mp4";
			try {
				joinVideo(pathList, outPath);
				for (String name : pathList) {
					new File(name).delete();
				}
				videoPath = outPath;
			} catch (Exception e) {
				Log.e(TAG, "join video failed", e);
			}
		}
		Intent mIntent = new Intent(this, ShowVideoActivity.class);
		mIntent.putExtra("VIDEOPATH", videoPath);
		startActivity(mIntent);
		finish();
	}

	/** 依次把每段视频的音视频数据写入同一个文件 */
	private void joinVideo(ArrayList<String> pathList, String outPath) throws Exception {
		MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		int videoTrack = -1;
		int audioTrack = -1;
		long timeOffset = 0;
		ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		for (int n = 0; n < pathList.size(); n++) {
			MediaExtractor extractor = new MediaExtractor();
			extractor.setDataSource(pathList.get(n));
			int[] trackMap = new int[extractor.getTrackCount()];
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("video/")) {
					if (n == 0) {
						videoTrack = muxer.addTrack(format);
						muxer.setOrientationHint(format.containsKey("rotation-degrees")
								? format.getInteger("rotation-degrees") : 0);
					}
					trackMap[i] = videoTrack;
				} else if (mime.startsWith("audio/")) {
					if (n == 0) {
						audioTrack = muxer.addTrack(format);
					}
					trackMap[i] = audioTrack;
				} else {
					trackMap[i] = -1;
				}
				if (trackMap[i] >= 0) {
					extractor.selectTrack(i);
				}
			}
			if (n == 0) {
				muxer.start();
			}
			long lastTime = 0;
			while (true) {
				int size = extractor.readSampleData(buffer, 0);
				if (size < 0) {
					break;
				}
				int track = trackMap[extractor.getSampleTrackIndex()];
				if (track >= 0) {
					info.offset = 0;
					info.size = size;
					info.presentationTimeUs = timeOffset + extractor.getSampleTime();
					info.flags = extractor.getSampleFlags();
					muxer.writeSampleData(track, buffer, info);
					lastTime = Math.max(lastTime, info.presentationTimeUs);
				}
				extractor.advance();
			}
			extractor.release();
			timeOffset = lastTime + 33000;
		}
		muxer.stop();
		muxer.release();
	}
}
