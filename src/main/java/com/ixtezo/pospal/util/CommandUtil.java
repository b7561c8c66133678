/*
 * Runs a command line through Runtime.exec, collects each line of its standard output and waits
 * for the process to exit. The exit code is ignored, and an IO failure or interruption is only
 * logged, so callers get whatever lines were read so far, possibly none.
 */
package com.ixtezo.pospal.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 执行系统命令
 */
public class CommandUtil {

	/**
	 * 执行命令并返回输出的各行，失败时返回已读到的行
	 */
	public static List<String> execute(String command) {
		List<String> lines = new ArrayList<String>();
		try {
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
			process.waitFor();
		} catch (IOException e) {
			Log.d("ixtezo", "execute failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Log.d("ixtezo", "execute interrupted: " + e.getMessage());
		}
		return lines;
	}
}
