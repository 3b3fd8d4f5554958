package com.zalnetec.yili.http;

/**
 * json数据类型<br>
 * WEATHER 天气<br>
 * LIST 列表<br>
 * NORMAL 其他类型(非天气)<br>
 *
 */
public enum JsonType {
	WEATHER, LIST, NORMAL
}
