/*
 * Mirrors the nested weather reply as a status string and a list of results. Each result carries a
 * PM2.5 string, a list of index entries with a title and a description, and a list of weather
 * entries with a weather text and a temperature. Every value is kept as a string, so callers parse
 * any numbers themselves.
 */
package com.zalnetec.yili.entity.response;

import java.util.List;

/**
 * 天气接口返回
 */
public class WeatherResponse {

	private String status;
	private List<ResultsEntity> results;

	public String getStatus() {
		return status;
	}

	public List<ResultsEntity> getResults() {
		return results;
	}

	public static class ResultsEntity {
		private String pm25;
		private List<IndexEntity> index;
		private List<WeatherDataEntity> weather_data;

		public String getPm25() {
			return pm25;
		}

		public List<IndexEntity> getIndex() {
			return index;
		}

		public List<WeatherDataEntity> getWeather_data() {
			return weather_data;
		}

		public static class IndexEntity {
			private String title;
			private String des;

			public String getTitle() {
				return title;
			}

			public String getDes() {
				return des;
			}
		}

		public static class WeatherDataEntity {
			private String weather;
			private String temperature;

			public String getWeather() {
				return weather;
			}

			public String getTemperature() {
				return temperature;
			}
		}
	}
}
