package com.evberen.analytics.plugin.events;

import com.evberen.analytics.plugin.config.Configuration;
import com.evberen.analytics.plugin.utils.HttpUtils;
import com.evberen.analytics.plugin.utils.Response;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Singleton that queues events and sends them over HTTP from one daemon thread.
 */
public final class EventQueueManager {

	private static final Logger LOG = Logger
			.getLogger(EventQueueManager.class.getSimpleName());

	private static final EventQueueManager INSTANCE = new EventQueueManager();

	private BlockingQueue<Event> eventQueue;

	private ScheduledExecutorService executorService;

	/**
	 * Read once when INSTANCE is built, so later setServerURL or setAgentToken calls do not reach
	 * these fields.
	 */
	private final String url = Configuration.getServerURL();

	private final AtomicInteger clientCount = new AtomicInteger(0);

	private final String akey = Configuration.getAgentToken();

	private Map<String, Response> responses = Collections.synchronizedMap(new LinkedHashMap<String, Response>());

	private EventQueueManager() {
	}

	/**
	 * Only the first call from STOPPED creates the queue and scheduler. Calls while RUNNING return
	 * this without changes.
	 */
	public EventQueueManager start() {
		if (this.currentState != State.RUNNING) {
			this.eventQueue = new LinkedBlockingQueue<Event>();

			this.executorService = Executors.newScheduledThreadPool(1,
					new DaemonThreadFactory());

			Runnable httpRunner = new Runnable() {

				@Override
				public void run() {
					try {
						// sends at most 10 queued events per run
						Event event = pull();
						int count = 0;
						String json;
						while (event != null && count < 10) {
							count++;
							json = HttpUtils.writeValueAsString(event
									.getParameterMap());
							Response response = httpConnect(event, json);

							// Only successful responses that have a non-empty key are kept. A
							// repeated key replaces the earlier response.
							if (response != null && response.isOk()) {
								if (event.getResponseKey() != null	&& !"".equals(event.getResponseKey())) {
									responses.put(event.getResponseKey(),
											response);
								}
							}

							// the 11th stays queued for the next run
							event = count < 10 ? pull() : null;
						}
					} catch (Throwable ignore) {

					}
				}
			};

			// Runs every 500 ms and sends at most 10 events each time, so it drains at most 20
			// events per second. The task catches every Throwable because the scheduler cancels a
			// repeating task that throws.
			this.executorService.scheduleAtFixedRate(httpRunner, 500, 500,
					TimeUnit.MILLISECONDS);

			this.clientCount.incrementAndGet();
			this.currentState = State.RUNNING;
		}
		return this;
	}

	/**
	 * Returns null on any failure. The event has already been taken off the queue, so it is not
	 * retried.
	 */
	private Response httpConnect(final Event event, String json) {
		Response response = null;
		try {
			// POST only when the method is exactly "POST", which is case-sensitive. Anything else,
			// including an unset method, sends GET with a URL-encoded query.
			if (Configuration.getHttpMethod() != null
					&& "POST".equals(Configuration.getHttpMethod())) {
				Map<String, String> formParameters = new HashMap<String, String>();
				formParameters.put("data", json);
				formParameters.put("akey", akey);
				response = HttpUtils.httpPost(this.url, formParameters);
			} else {
				String urlParameters = String.format(
						"data=%s&akey=%s",
						URLEncoder.encode(json, "UTF-8"),
						URLEncoder.encode(akey, "UTF-8"));
				response = HttpUtils.httpGet(this.url + "?" + urlParameters);
			}

		} catch (Throwable cause) {

		}
		return response;
	}

	public static final EventQueueManager instance() {
		return INSTANCE;
	}

	public Event handleEvent(Map<String, String> eventData) {
		Event event = Event.create(eventData, null);
		this.push(event);
		return event;
	}

	public Event handleEvent(Map<String, String> eventData, String responseKey) {
		Event event = Event.create(eventData, responseKey);
		this.push(event);
		return event;
	}

	/**
	 * start() must run first, because eventQueue stays null until then.
	 */
	private void push(Event event) {
		this.eventQueue.offer(event);
	}

	private Event pull() {
		return this.eventQueue.poll();
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Response> getResponses() {
		return responses;
	}

	private State currentState = State.STOPPED;

	private enum State {
		RUNNING, STOPPED
	}
}
