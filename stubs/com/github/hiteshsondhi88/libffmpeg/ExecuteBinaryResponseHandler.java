// Stand-in for the FFmpegAndroid library's handler (see FFmpeg.java): callbacks of execute.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
	public void onStart() {
	}

	/** One line of ffmpeg's output. */
	public void onProgress(String message) {
	}

	/** The whole output, when ffmpeg exited with 0. */
	public void onSuccess(String message) {
	}

	/** The whole output, when ffmpeg failed or could not start. */
	public void onFailure(String message) {
	}

	public void onFinish() {
	}
}
