/*
 * Persists one Java-serialized object per key as a file named by the key in the app's files
 * directory, and reads it back. Failures are printed and reported as null or false rather than
 * thrown.
 */
package com.zalnetec.yili.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以文件保存对象（Java序列化），每个key一个文件
 */
public class ObjectCacheUtil {

	/** 读取保存的对象，没有保存过或读取失败返回null */
	public static Object readObject(Context context, String key) {
		File file = new File(context.getFilesDir(), key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// Any failure, including stored data that no longer matches its class, is printed and
			// yields null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存对象，value为null时删除保存的对象 */
	public static boolean saveObject(Context context, String key, Object value) {
		File file = new File(context.getFilesDir(), key);
		if (value == null) {
			// Deleting a file that does not exist counts as success, so clearing the same key
			// twice returns true both times.
			return !file.exists() || file.delete();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
