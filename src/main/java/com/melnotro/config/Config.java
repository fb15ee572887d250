package com.melnotro.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings, as the config JSON holds them.
 */
public class Config {
	private AppSDK appSDK = new AppSDK();
	private App app = new App();

	public AppSDK getAppSDK() {
		return appSDK;
	}

	public App getApp() {
		return app;
	}

	public static class AppSDK {
		/**
		 * The server prefix that URLMapper joins the API paths to.
		 */
		private String prodUrl;
		private ConsumePing slowConsumePing = new ConsumePing();
		private ConsumePing fastConsumePing = new ConsumePing();

		public String getProdUrl() {
			return prodUrl;
		}

		void setProdUrl(String prodUrl) {
			this.prodUrl = prodUrl;
		}

		public ConsumePing getSlowConsumePingConfig() {
			return slowConsumePing;
		}

		public ConsumePing getFastConsumePingConfig() {
			return fastConsumePing;
		}
	}

	/**
	 * When queued consume events are pushed: at once when eventsLimit of them wait, else timeLimit
	 * seconds after the last push; a failed push is retried retryCount times, retryInterval seconds
	 * apart, and each request carries at most maxEventsForEachBatch events.
	 */
	public static class ConsumePing {
		private int eventsLimit = 10;
		private int timeLimit = 300;
		private int retryCount = 3;
		private int retryInterval = 60;
		private int maxEventsForEachBatch = 50;

		public int getEventsLimit() {
			return eventsLimit;
		}

		public int getTimeLimit() {
			return timeLimit;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public int getRetryInterval() {
			return retryInterval;
		}

		public int getMaxEventsForEachBatch() {
			return maxEventsForEachBatch;
		}
	}

	public static class App {
		private Urls urls;
		private List<Payin> payins = new ArrayList<Payin>();

		public Urls getUrls() {
			return urls;
		}

		public List<Payin> getPayins() {
			return payins;
		}
	}

	public static class Urls {
		private String feedbackUrl;
		private String faqUrl;

		public String getFeedbackUrl() {
			return feedbackUrl;
		}

		public String getFaqUrl() {
			return faqUrl;
		}
	}

	public static class Payin {
		private String payinId;
		private String funder;

		public String getPayinId() {
			return payinId;
		}

		public String getFunder() {
			return funder;
		}
	}
}
