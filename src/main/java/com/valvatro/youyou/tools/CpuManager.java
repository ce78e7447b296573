/*
 * Reads cpu0's cpufreq files under sysfs and returns the first line of each, trimmed, as a string
 * in kHz. An unreadable or empty file yields "0", so callers get a string to parse and should
 * treat "0" as unknown.
 */
package com.valvatro.youyou.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 读取CPU频率（单位KHz）
 */
public class CpuManager {

	private static final String CPU_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

	// 最大频率
	public static String getMaxCpuFreq() {
		return readFreq(CPU_DIR + "cpuinfo_max_freq");
	}

	// 最小频率
	public static String getMinCpuFreq() {
		return readFreq(CPU_DIR + "cpuinfo_min_freq");
	}

	// 当前频率
	public static String getCurCpuFreq() {
		return readFreq(CPU_DIR + "scaling_cur_freq");
	}

	private static String readFreq(String file) {
		// 读取不到时（设备未提供cpufreq）按 0 处理
		String result = "0";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			if (line != null) {
				result = line.trim();
			}
		} catch (IOException e) {
		} finally {
			// The reader is closed even after a failed read, and a failed close is ignored.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
