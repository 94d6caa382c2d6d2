// Stand-in for the FFmpegAndroid library, whose served package holds only ffmpeg binaries built
// for Android devices. This one hands each command to the machine's ffmpeg (on the PATH) and
// reports through the handler: start, each output line as progress, success or failure with the
// whole output, then finish. execute runs the command to its end on the caller's thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
	private static FFmpeg instance;
	private boolean running;

	public static synchronized FFmpeg getInstance(Context context) {
		if (instance == null)
			instance = new FFmpeg();
		return instance;
	}

	/** Succeeds when the machine's ffmpeg answers "ffmpeg -version". */
	public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
		// Only checks that "ffmpeg -version" exits with 0 and never throws
		// FFmpegNotSupportedException, unlike the library, which throws that on a CPU it has no
		// binary for.
		handler.onStart();
		try {
			if (new ProcessBuilder("ffmpeg", "-version").start().waitFor() == 0)
				handler.onSuccess();
			else
				handler.onFailure();
		} catch (IOException | InterruptedException e) {
			handler.onFailure();
		}
		handler.onFinish();
	}

	/** Runs "ffmpeg" with the given arguments. */
	public void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
			throws FFmpegCommandAlreadyRunningException {
		// FFmpegAndroid's execute returns at once and runs the command in an AsyncTask; this one
		// returns only after onFinish.
		synchronized (this) {
			if (running)
				throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
			running = true;
		}
		handler.onStart();
		StringBuilder output = new StringBuilder();
		try {
			List<String> command = new ArrayList<String>();
			command.add("ffmpeg");
			command.addAll(Arrays.asList(cmd));
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getOutputStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				output.append(line).append('\n');
				handler.onProgress(line);
			}
			if (process.waitFor() == 0)
				handler.onSuccess(output.toString());
			else
				handler.onFailure(output.toString());
		} catch (IOException | InterruptedException e) {
			handler.onFailure(output + e.toString());
		} finally {
			synchronized (this) {
				running = false;
			}
		}
		handler.onFinish();
	}
}
